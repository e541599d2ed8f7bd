/*
 * Tests file encryption from the home screen: picked files, files shared in from another app,
 * camera photos and videos, gallery pictures and voice recordings. assertEncrypted checks every
 * case the same way. After the six-digit key, the app starts EncodeResultActivity with type 1 and
 * a .me path. Decrypting that file with the key and the original extension gives back the input
 * bytes. The camera helper plays the camera app by writing the bytes where the capture intent's
 * output Uri points. An empty picked file is refused with a toast, and no keypad is shown.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.EncryptionJobTestCase;
import cn.renrevik.easyencryption.ui.activity.EncodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.ShareIntentActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncryptFileJobTest extends EncryptionJobTestCase {

    /** The key opens the .me file the result screen names, and its name tells the original extension. */
    private static Intent assertEncrypted(Activity from, byte[] original, String extension) throws Exception {
        Intent result = waitForStart(from, EncodeResultActivity.class);
        // Type 1 marks a file result.
        assertEquals(1, result.getIntExtra("type", -1));
        File me = new File(result.getStringExtra("path"));
        assertTrue(me.getName().endsWith(".me"));
        // The original extension goes to the decrypt helper, and the original bytes must come back
        // exactly.
        assertArrayEquals(original, decrypted(me, "135790", extension));
        return result;
    }

    /** The camera app writes the picture or video where the app asked (a Uri of res/xml/file_paths.xml), and answers with no data. */
    private static void camera(Activity home, byte[] data) throws Exception {
        // Takes whichever capture intent, photo or video, the home screen started for a result.
        Intent capture = forResult(home, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
        String out = capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
        // Drops the Uri path's first segment. For example, /root/data/x.jpg becomes the absolute
        // /data/x.jpg, while /ext/Pictures/a.jpg gives /Pictures/a.jpg under external storage.
        String rest = out.substring(out.indexOf('/', 1));
        Files.write((out.startsWith("/root/") ? new File(rest) : new File(Environment.getExternalStorageDirectory(), rest)).toPath(), data);
        // Null data matches a camera app that writes to EXTRA_OUTPUT and returns no intent.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void pickedFileBecomesMeFile() throws Exception {
        MiMiHomeActivity home = openHome();
        byte[] data = "会议纪要 minutes".getBytes("UTF-8");
        encryptPicked(home, fragment(home, HomeFragment.class).getView().findViewById(R.id.file_layout), "Download/minutes.txt", data);

        EncodeResultActivity result = open(assertEncrypted(home, data, "txt"));
        // A file result shows the file layout and a .me file name.
        assertEquals(View.VISIBLE, result.findViewById(R.id.enCode_image_layout_file).getVisibility());
        assertTrue(text(result, R.id.file_name).endsWith(".me"));
    }

    @Test
    public void plainFileSharedFromOutsideIsEncrypted() throws Exception {
        byte[] data = "季度报表".getBytes("UTF-8");
        File src = storageFile("Download/report.xlsx", data);
        // A SEND intent with a file Uri, as another app's share would deliver it.
        ShareIntentActivity share = Robolectric.buildActivity(ShareIntentActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src))).setup().get();
        MiMiHomeActivity home = open(waitForStart(share, MiMiHomeActivity.class));
        // The key is asked without any click, because the shared file alone starts the encryption.
        keypadOpens();
        typeKey("135790");
        assertEncrypted(home, data, "xlsx");
    }

    @Test
    public void emptyFileIsRefused() throws Exception {
        MiMiHomeActivity home = openHome();
        fragment(home, HomeFragment.class).getView().findViewById(R.id.file_layout).performClick();
        pick(home, storageFile("Download/empty.txt", new byte[0]));
        assertEquals("此文件为空文件", ShadowToast.getTextOfLatestToast());
        PopupWindow keypad = latestPopup();
        // Either no popup was ever made or it is not showing; both mean no key was asked for.
        assertTrue(keypad == null || !keypad.isShowing());
    }

    @Test
    public void photoFromCameraOrGalleryBecomesMeFile() throws Exception {
        MiMiHomeActivity home = openHome();
        byte[] shot = "a camera picture".getBytes("UTF-8");
        fragment(home, HomeFragment.class).getView().findViewById(R.id.take_photo_layout).performClick();
        camera(home, shot);
        typeKey("135790");
        // A camera photo is checked as jpg, while the gallery pick keeps its own png extension.
        assertEncrypted(home, shot, "jpg");

        byte[] picked = "a gallery picture".getBytes("UTF-8");
        encryptPicked(home, fragment(home, CameraFragment.class).getView().findViewById(R.id.pick_photo), "Pictures/beach.png", picked);
        assertEncrypted(home, picked, "png");
    }

    @Test
    public void recordedVideoIsCompressedThenEncrypted() throws Exception {
        MiMiHomeActivity home = openHome();
        byte[] video = "a short video".getBytes("UTF-8");
        fragment(home, CameraFragment.class).getView().findViewById(R.id.take_video).performClick();
        clickPopupButton(R.id.cancel); // "不再提醒"
        // Declining further reminders stores "100" under tis.
        assertEquals("100", pref("tis"));
        camera(home, video);
        // The keypad appears only after the video step, so the test waits for the popup before
        // typing.
        waitFor(() -> latestPopup().isShowing());
        typeKey("135790");
        assertEncrypted(home, video, "mp4");
    }

    @Test
    public void voiceTabRecordsThenEncrypts() throws Exception {
        MiMiHomeActivity home = openHome();
        fragment(home, HomeFragment.class).getView().findViewById(R.id.voice_layout).performClick();
        VoiceFragment tab = fragment(home, VoiceFragment.class);
        View voice = tab.getView();
        View mic = voice.findViewById(R.id.iv_recording_icon);
        recordHalfASecond(mic);
        // The encrypt button is enabled once a recording exists.
        assertTrue(voice.findViewById(R.id.encode_record).isEnabled());
        voice.findViewById(R.id.encode_record).performClick();
        typeKey("135790");
        // The expected bytes are read from the recording file that the tab holds.
        assertEncrypted(home, Files.readAllBytes(new File(tab.encodeFilePath).toPath()), "mp3");
    }
}
