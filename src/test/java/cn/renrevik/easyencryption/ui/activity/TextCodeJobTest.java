package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.cmaketest.EncodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

public class TextCodeJobTest extends AppTestCase {

    private static final int[] KEYS = {R.id.ps_one_zero, R.id.ps_one_one, R.id.ps_one_two, R.id.ps_one_three,
            R.id.ps_one_four, R.id.ps_one_five, R.id.ps_one_six, R.id.ps_one_seven, R.id.ps_one_eight, R.id.ps_one_night};

    /** Types the digits on the key pad of the last password popup. */
    static void typeKey(String digits) {
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pad.isShowing());
        for (char c : digits.toCharArray()) {
            pad.getContentView().findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Waits for the activity to start a screen of the class and opens it as the app would. */
    static <T extends Activity> T nextScreen(final Activity from, final Class<T> screen) throws Exception {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && !screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity(); // an earlier screen or system prompt
                return false;
            }
            return next != null;
        });
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void plainTextIsEncryptedToTextAndFileAndDecryptedWithItsKey() throws Exception {
        MiMiHomeActivity home = HomeShellJobTest.openHome(server).get();
        home.findViewById(R.id.layout_encry).performClick();
        home.findViewById(R.id.words_layout).performClick();
        waitFor(() -> home.findViewById(R.id.normal_encode) != null);
        home.findViewById(R.id.normal_encode).performClick();
        TextCodeActivity code = nextScreen(home, TextCodeActivity.class);

        ((EditText) code.findViewById(R.id.edittext)).setText("见面时间：周五 8 点");
        code.findViewById(R.id.encrypt_btn).performClick();
        typeKey("135790");
        EncodeResultActivity result = nextScreen(code, EncodeResultActivity.class);
        String cipher = ((TextView) result.findViewById(R.id.enCode_text)).getText().toString();
        assertTrue(EncodeUtil.isEncodeStr(cipher));
        assertFalse(cipher.contains("周五"));

        // "encrypt to file" writes the ciphertext into a .me file; the result screen shares it
        code.findViewById(R.id.encrypt_btn_file).performClick();
        typeKey("135790");
        EncodeResultActivity fileResult = nextScreen(code, EncodeResultActivity.class);
        File me = new File(((TextView) fileResult.findViewById(R.id.file_name)).getText().toString());
        assertTrue(me.getName().endsWith(".me"));
        String content = new String(Files.readAllBytes(me.toPath()), StandardCharsets.UTF_8);
        EncodeUtil.setPrivateKey("135790");
        assertEquals("见面时间：周五 8 点", EncodeUtil.runDecode(content));
        fileResult.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(fileResult).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(me.getName()));

        // the ciphertext typed back: a wrong key is told, the right one gives the text
        TextCodeActivity decode = Robolectric.buildActivity(TextCodeActivity.class).setup().get();
        ((EditText) decode.findViewById(R.id.edittext)).setText(cipher);
        decode.findViewById(R.id.decrypt_btn).performClick();
        typeKey("000000");
        waitFor(() -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey("135790");
        DecodeResultActivity plain = nextScreen(decode, DecodeResultActivity.class);
        assertEquals("见面时间：周五 8 点", ((TextView) plain.findViewById(R.id.enCode_text)).getText().toString());
    }
}
