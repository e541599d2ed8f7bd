/*
 * Tests the two mixed-text encryption screens. In TextCodeNewActivity, spans between braces
 * inserted by encode_start and encode_end are encrypted and the rest is kept. In
 * TextCodeTopLevelActivity, four fields alternate plain and encrypted parts. Each screen asks for
 * a key in a popup pad: setKey waits for the pad to appear, types the key and waits for the pad to
 * close. Results are checked by decrypting with EncodeUtil under the same key that was typed.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.cmaketest.EncodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;

import static cn.renrevik.easyencryption.ui.activity.TextCodeJobTest.openFromWordsPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MixedTextJobTest extends AppTestCase {

    /** The key pad that the screen shows 200 ms after it opens; it closes when the key is taken. */
    private static void setKey(String key) throws Exception {
        // Advances the main looper's clock by 200 ms so the pad's delayed show runs; without this,
        // latestPopup would not be the pad.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        typeKey(key);
        PopupWindow pad = latestPopup();
        waitFor(() -> !pad.isShowing());
    }

    private static String decode(String key, String text) {
        // The key is set through a static setter, so it stays in effect for any later EncodeUtil
        // call.
        EncodeUtil.setPrivateKey(key);
        return EncodeUtil.runDecode(text);
    }

    @Test
    public void bracedSpansAreEncryptedAsTyped() throws Exception {
        MiMiHomeActivity home = signInWithAFriend().get();
        TextCodeNewActivity mixed = openFromWordsPage(home, R.id.top_level_encode, TextCodeNewActivity.class);
        setKey("246802");

        EditText edit = mixed.findViewById(R.id.edittext);
        edit.append("明文");
        // The two buttons insert "{" and "}" at the cursor, as the asserted text shows.
        mixed.findViewById(R.id.encode_start).performClick();
        edit.append("密文");
        mixed.findViewById(R.id.encode_end).performClick();
        edit.append("尾巴");
        assertEquals("明文{密文}尾巴", edit.getText().toString());
        mixed.findViewById(R.id.encrypt_text_btn).performClick();
        EncodeResultActivity result = open(waitForStart(mixed, EncodeResultActivity.class));
        String text = text(result, R.id.enCode_text);
        // Plain parts stay as they are and the braced part is replaced. Decrypting the whole
        // result gives all three parts with no braces.
        assertTrue(text.startsWith("明文") && text.endsWith("尾巴") && !text.contains("密文"));
        assertEquals("明文密文尾巴", decode("246802", text));

        // The file button writes a ".me" file whose path appears in file_name. Its UTF-8 content
        // decrypts to the same text.
        mixed.findViewById(R.id.encrypt_btn).performClick();
        EncodeResultActivity fileResult = open(waitForStart(mixed, EncodeResultActivity.class));
        File me = new File(text(fileResult, R.id.file_name));
        assertTrue(me.getName().endsWith(".me"));
        assertEquals("明文密文尾巴", decode("246802", new String(Files.readAllBytes(me.toPath()), StandardCharsets.UTF_8)));
    }

    @Test
    public void fourFieldTextJoinsPlainAndCipherParts() throws Exception {
        TextPickUpActivity pick = Robolectric.buildActivity(TextPickUpActivity.class).setup().get();
        pick.findViewById(R.id.toplevel).performClick();
        TextCodeTopLevelActivity top = open(waitForStart(pick, TextCodeTopLevelActivity.class));
        setKey("112233");
        // Fields 1 and 3 stay plain and fields 2 and 4 are encrypted. The result updates as the
        // fields are filled, with no button press.
        int[] fields = {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.edittext4};
        String[] parts = {"to ", "Bob", " at ", "noon"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) top.findViewById(fields[i])).setText(parts[i]);
        }
        String result = text(top, R.id.result);
        assertTrue(result.startsWith("to ") && result.contains(" at ") && !result.contains("Bob") && !result.contains("noon"));
        assertEquals("to Bob at noon", decode("112233", result));

        top.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result, clip.getPrimaryClip().getItemAt(0).getText().toString());
        top.findViewById(R.id.share).performClick();
        // Share starts a chooser; the shared intent, with its text, is inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(top).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(result, share.getStringExtra(Intent.EXTRA_TEXT));
        top.findViewById(R.id.send).performClick();
        Intent send = shadowOf(top).getNextStartedActivity();
        assertEquals(PickFriendToSendMsgActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(result, send.getStringExtra("code"));
    }

    @Test
    public void braceRulesAndWhatIsRefused() throws Exception {
        TextCodeNewActivity mixed = Robolectric.buildActivity(TextCodeNewActivity.class).setup().get();
        setKey("246802");
        // match keeps text without braces, and keeps empty braces, unchanged.
        assertEquals("no braces", mixed.match("no braces"));
        assertEquals("{}", mixed.match("{}"));
        // In "{a{b}}" the outer "{a" and "}" remain and the text as a whole counts as encoded.
        // Adjacent spans are both encrypted with their braces removed, and they decrypt together
        // to "ab". A span containing "$" is returned unchanged.
        String nested = mixed.match("{a{b}}");
        assertTrue(nested.startsWith("{a") && nested.endsWith("}") && EncodeUtil.isEncodeStr(nested));
        String adjacent = mixed.match("{a}{b}");
        assertFalse(adjacent.contains("{") || adjacent.contains("}"));
        assertEquals("ab", decode("246802", adjacent));
        assertEquals("{a$b}", mixed.match("{a$b}"));

        EditText edit = mixed.findViewById(R.id.edittext);
        edit.setText("没有标志");
        mixed.findViewById(R.id.encrypt_text_btn).performClick();
        assertEquals("没有检测到加密启始或加密结束标志", ShadowToast.getTextOfLatestToast());
        // Empty braces count as empty content, so the file button only toasts and the screen stays
        // open.
        edit.setText("空的{}");
        mixed.findViewById(R.id.encrypt_btn).performClick();
        assertEquals("加解密内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(mixed.isFinishing());

        // closing the key pad without a key leaves the screen
        TextCodeNewActivity noKey = Robolectric.buildActivity(TextCodeNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        latestPopup().dismiss();
        assertTrue(noKey.isFinishing());
    }
}
