/*
 * Tests the text encryption screen end to end. The home screen's words page opens
 * TextCodeActivity, whose buttons and keyboard action ask for a key on a keypad and then start a
 * result screen. Encrypting gives ciphertext that EncodeUtil recognises and that hides the
 * plaintext. Encrypting to a file writes a .me file; EncodeUtil decodes its content back with the
 * same key, and the result screen shares the file through a chooser. Decrypting first waits for
 * the error toast on a wrong key, then shows the original text once the right key is entered.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.example.cmaketest.EncodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests either sign in and walk from the home screen, or build TextCodeActivity directly when no
 * sign-in is needed.
 */
public class TextCodeJobTest extends AppTestCase {

    /** Opens a screen from a button of the home screen's words page. */
    static <T extends Activity> T openFromWordsPage(MiMiHomeActivity home, int button, Class<T> screen) throws Exception {
        // Switches to the encryption tab, then to the words page. The page's buttons may not exist
        // right after that click, so the helper waits until the requested one is found before
        // clicking it.
        home.findViewById(R.id.layout_encry).performClick();
        home.findViewById(R.id.words_layout).performClick();
        waitFor(() -> home.findViewById(button) != null);
        home.findViewById(button).performClick();
        // Returns the activity the click started, built from the intent once it has been seen.
        return open(waitForStart(home, screen));
    }

    @Test
    public void plainTextIsEncryptedToTextAndFileAndDecryptedWithItsKey() throws Exception {
        MiMiHomeActivity home = signInWithAFriend().get();
        TextCodeActivity code = openFromWordsPage(home, R.id.normal_encode, TextCodeActivity.class);

        ((EditText) code.findViewById(R.id.edittext)).setText("见面时间：周五 8 点");
        code.findViewById(R.id.encrypt_btn).performClick();
        // Every encryption asks for a key; the same six digits are used throughout, so the later
        // decryption matches.
        typeKey("135790");
        EncodeResultActivity result = open(waitForStart(code, EncodeResultActivity.class));
        String cipher = text(result, R.id.enCode_text);
        // The ciphertext must be recognised by EncodeUtil and must not contain the plaintext word.
        assertTrue(EncodeUtil.isEncodeStr(cipher));
        assertFalse(cipher.contains("周五"));

        // "encrypt to file" writes the ciphertext into a .me file; the result screen shares it
        code.findViewById(R.id.encrypt_btn_file).performClick();
        typeKey("135790");
        EncodeResultActivity fileResult = open(waitForStart(code, EncodeResultActivity.class));
        // The result screen's file_name view holds the full path of the written file, so it can be
        // opened directly.
        File me = new File(text(fileResult, R.id.file_name));
        assertTrue(me.getName().endsWith(".me"));
        String content = new String(Files.readAllBytes(me.toPath()), StandardCharsets.UTF_8);
        // runDecode takes no key argument, so setPrivateKey has to come first.
        EncodeUtil.setPrivateKey("135790");
        assertEquals("见面时间：周五 8 点", EncodeUtil.runDecode(content));
        fileResult.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(fileResult).getNextStartedActivity();
        // The started intent is a chooser; the actual send intent is nested in its EXTRA_INTENT
        // extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(me.getName()));

        // the ciphertext typed back: a wrong key is told, the right one gives the text
        TextCodeActivity decode = Robolectric.buildActivity(TextCodeActivity.class).setup().get();
        ((EditText) decode.findViewById(R.id.edittext)).setText(cipher);
        decode.findViewById(R.id.decrypt_btn).performClick();
        // A wrong key leaves the screen open and shows the error toast, so the same screen can
        // then take the right key.
        typeKey("000000");
        waitFor(() -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey("135790");
        DecodeResultActivity plain = open(waitForStart(decode, DecodeResultActivity.class));
        assertEquals("见面时间：周五 8 点", text(plain, R.id.enCode_text));
    }

    @Test
    public void theKeyboardsGoGivesTextAfterTheFileKeyWasClosed() throws Exception {
        MiMiHomeActivity home = signInWithAFriend().get();
        TextCodeActivity code = openFromWordsPage(home, R.id.normal_encode, TextCodeActivity.class);
        EditText edit = code.findViewById(R.id.edittext);
        edit.setText("见面时间：周五 8 点");
        code.findViewById(R.id.encrypt_btn_file).performClick();
        // The file-key popup is closed without a key, and the next action must still work.
        latestPopup().dismiss();

        // 2 is EditorInfo.IME_ACTION_GO, the keyboard's Go key. After the file popup was
        // dismissed, Go must encrypt as text, not as a file.
        edit.onEditorAction(2);
        typeKey("135790");
        Intent result = waitForStart(code, EncodeResultActivity.class);
        // The type here is 0, against 1 for the file results in EncryptFileJobTest. The path extra
        // carries the ciphertext itself, not a file path.
        assertEquals(0, result.getIntExtra("type", -1));
        assertTrue(EncodeUtil.isEncodeStr(result.getStringExtra("path")));
    }

    @Test
    public void skippingTheKeyFromTheKeyboardGivesTheTypedText() throws Exception {
        TextCodeActivity code = Robolectric.buildActivity(TextCodeActivity.class).setup().get();
        EditText edit = code.findViewById(R.id.edittext);
        edit.setText("周五见");
        edit.onEditorAction(2);
        // Skipping the key passes the text through unchanged, so the result shows it exactly as
        // typed.
        clickPopupButton(R.id.skip_btn_new);
        EncodeResultActivity result = open(waitForStart(code, EncodeResultActivity.class));
        assertEquals("周五见", text(result, R.id.enCode_text));
    }
}
