/*
 * Tests decrypting .me files. received builds a file the way a friend's app would. Each test then
 * opens it, either from outside through ShareIntentActivity or by a new intent to the running home
 * screen. The key is typed on the key pad, and DecodeResultActivity shows the outcome. The checks
 * cover the wrong-key toast, the layout for each file kind, removing the decoded copy when the
 * screen closes unsaved, saving with the key kept in the database, and a VIP share being counted
 * on the server.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cmaketest.EncodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.EncryptionJobTestCase;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DecodeFileJobTest extends EncryptionJobTestCase {

    /**
     * Every file is encrypted with this key, and the tests type other six-digit keys to get the
     * wrong-key toast.
     */
    private static final String KEY = "246802";

    /** A .me file as the app of a friend makes it, received into Download. */
    private static File received(String extension, byte[] plain) throws Exception {
        // The plain source is written to Download and encrypted next to it, then deleted, so only
        // the .me file is left.
        File src = storageFile("Download/plain." + extension, plain);
        File me = encrypted(src, extension, KEY, src.getParentFile());
        src.delete();
        // For "text", the .me contents are replaced by EncodeUtil.runEncode over the UTF-8 string,
        // so the file holds text-encrypted output rather than file-encrypted bytes.
        if (extension.equals("text")) { // a text encrypted as text
            EncodeUtil.setPrivateKey(KEY);
            Files.write(me.toPath(), EncodeUtil.runEncode(new String(plain, "UTF-8")).getBytes("UTF-8"));
            // The static key is reset right after, so the key set here does not stay in effect for
            // later steps.
            EncodeUtil.setPrivateKey("");
        }
        return me;
    }

    private static byte[] png() {
        // A 40×30 red bitmap compressed to PNG at quality 100 gives real image bytes that the
        // result screen can decode into a drawable.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void fileOpenedFromOutsideNeedsTheRightKey() throws Exception {
        // The VIP level is set on the server account before anything opens; the app's user is
        // later awaited until it shows level 1.
        account.accountViplevel = 1;
        File me = received("png", png());
        // ShareIntentActivity receives ACTION_VIEW with the file's URI, finishes at once and hands
        // the file to the home screen.
        ShareIntentActivity share = Robolectric.buildActivity(ShareIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(me))).setup().get();
        assertTrue(share.isFinishing());
        MiMiHomeActivity home = open(waitForStart(share, MiMiHomeActivity.class));
        keypadOpens();

        // A wrong key only raises the "密码错误" toast and leaves the key pad up, so the right key can
        // be typed next.
        typeKey("111111");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey(KEY);
        Intent shown = waitForStart(home, DecodeResultActivity.class);
        // For this picture the result screen is started with the int extra "type" equal to 2.
        assertEquals(2, shown.getIntExtra("type", -1));
        DecodeResultActivity result = open(shown);
        assertEquals(View.VISIBLE, result.findViewById(R.id.enCode_file_layout).getVisibility());
        waitFor(() -> ((ImageView) result.findViewById(R.id.image)).getDrawable() != null);
        // The label joins the extension with 文件, giving "png文件".
        assertEquals("png文件", text(result, R.id.file_name));

        // a VIP's share of the picture is counted on the server as a picture
        waitFor(() -> BaseApplication.curUser.getAccountViplevel() == 1);
        // The share intent is read from inside the chooser's EXTRA_INTENT, and its type shows the
        // picture is shared as an image.
        result.findViewById(R.id.share).performClick();
        assertEquals("image/*", lastStarted(result).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // flows is the server's live list. The test waits for a newest entry with msgSendstyle 1
        // and then checks its msgTypes.
        List<AppState.Flow> flows = AppApi.of(server).state.flows;
        waitFor(() -> flows.size() > 0 && flows.get(flows.size() - 1).msgSendstyle == 1);
        assertEquals(2, flows.get(flows.size() - 1).msgTypes);
    }

    @Test
    public void resultShowsEachKindOfFileAndForgetsIt() throws Exception {
        MiMiHomeActivity home = openHome();
        DecodeResultActivity text = open(decodeInAppIntent(home, received("text", "明天见".getBytes("UTF-8"))));
        // A text file is shown as its decrypted string in enCode_text rather than as a file.
        assertEquals("明天见", text(text, R.id.enCode_text));

        // Layouts and extensions pair by index: mp4 with the video layout, pdf with the file
        // layout, mp3 with the music layout.
        int[] layouts = {R.id.enCode_video_layout, R.id.enCode_file_layout, R.id.enCode_music_layout};
        String[] extensions = {"mp4", "pdf", "mp3"};
        for (int i = 0; i < extensions.length; i++) {
            // The screen is built through a controller rather than open, so the test can pause,
            // stop and destroy it below.
            ActivityController<DecodeResultActivity> result = Robolectric.buildActivity(DecodeResultActivity.class,
                    decodeInAppIntent(home, received(extensions[i], ("content " + i).getBytes("UTF-8")))).setup();
            assertEquals(View.VISIBLE, result.get().findViewById(layouts[i]).getVisibility());
            // decodePath names the decoded copy. Its bytes must equal "content " + i, e.g.
            // "content 1" for the pdf.
            File decoded = new File(result.get().getIntent().getStringExtra("decodePath"));
            assertEquals("content " + i, new String(Files.readAllBytes(decoded.toPath()), "UTF-8"));
            // closed without saving: the decoded copy is removed
            result.pause().stop().destroy();
            assertFalse(decoded.exists());
        }
    }

    @Test
    public void closingAResultLeavesTheHomeScreenRunning() throws Exception {
        MiMiHomeActivity home = openHome();
        Intent shown = decodeInAppIntent(home, received("pdf", "合同".getBytes("UTF-8")));
        DecodeResultActivity result = open(shown);
        result.findViewById(R.id.close).performClick();
        assertTrue(result.isFinishing());
        // Robolectric does not hand the result back by itself. receiveResult passes the result
        // code and intent to home, which must not finish on a close.
        shadowOf(home).receiveResult(shown, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertFalse(home.isFinishing());
    }

    /** The home screen is running and another app opens a .me file with it: the key is typed, the result screen is asked for. */
    private Intent decodeInAppIntent(MiMiHomeActivity home, File me) throws Exception {
        // newIntent delivers the .me file's URI to the running home screen instead of starting a
        // new one.
        homeController.newIntent(new Intent(home, MiMiHomeActivity.class).setData(Uri.fromFile(me)));
        keypadOpens();
        typeKey(KEY);
        return waitForStart(home, DecodeResultActivity.class);
    }

    @Test
    public void savedResultOpensByTheStoredKeyAndCanBeDeleted() throws Exception {
        MiMiHomeActivity home = openHome();
        File me = received("pdf", "合同".getBytes("UTF-8"));
        ActivityController<DecodeResultActivity> first = Robolectric.buildActivity(DecodeResultActivity.class,
                decodeInAppIntent(home, me)).setup();
        String decodePath = first.get().getIntent().getStringExtra("decodePath");
        // Saving keeps the decoded copy at decodePath, and the toast names that path.
        first.get().findViewById(R.id.save).performClick();
        assertEquals("文件已经保存到目录：" + decodePath, ShadowToast.getTextOfLatestToast());
        first.pause().stop().destroy();
        // After the screen is destroyed, the database row for the .me path still holds KEY, and
        // the saved file stays.
        EncodeFileInfo stored = DBManager.getInstance(RuntimeEnvironment.getApplication()).isEncodeFileDecoded(me.getPath());
        assertEquals(KEY, stored.getPassword());
        assertTrue(new File(decodePath).exists());

        // the stored key answers at once, without decrypting again
        homeController.newIntent(new Intent(home, MiMiHomeActivity.class).setData(Uri.fromFile(me)));
        keypadOpens();
        // Even with a stored key, a wrong key is refused. The right key returns the same
        // decodePath, so nothing new is decrypted.
        typeKey("999999");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typeKey(KEY);
        Intent again = waitForStart(home, DecodeResultActivity.class);
        assertEquals(decodePath, again.getStringExtra("decodePath"));
        DecodeResultActivity second = open(again);
        TextView delete = second.findViewById(R.id.save);
        // Once the file is saved, the save button reads "删除" and deletes the decoded file instead.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        assertEquals("文件已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(decodePath).exists());
    }
}
