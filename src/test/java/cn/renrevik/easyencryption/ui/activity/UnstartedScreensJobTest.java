/*
 * Exercises activities built straight from intents: the camera screen, the label check, history,
 * the image viewer and the voice recorder. Test pictures are 400x400 white bitmaps with one black
 * rectangle, compressed to JPEG or PNG. The DeviceCamera shadow feeds one of them into the camera
 * flow. The label check first receives a reference shot; for a genuine sample it carries
 * EncodeUtil's measured area colours. Each later shot is judged against that reference, and the
 * verdict appears in a popup. The voice test records, encrypts with a key, and checks that the .me
 * file decrypts to the recorded bytes.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.example.cmaketest.EncodeUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.EncryptionJobTestCase;
import cn.renrevik.easyencryption.ui.qRCode.SecondActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts: each opens from an intent and does its own work. */
public class UnstartedScreensJobTest extends EncryptionJobTestCase {

    /** A white picture with one dark rectangle. */
    private static Bitmap label(int left, int top, int right, int bottom) {
        // Fills the array row by row at index y*400+x. A pixel is black inside the half-open box
        // [left,right) by [top,bottom) and white elsewhere, so label(100,100,300,250) has 200x150
        // black pixels.
        int[] pixels = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                pixels[y * 400 + x] = x >= left && x < right && y >= top && y < bottom ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is passed for both formats; PNG ignores the value.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** The device's camera: it focuses at once and takes a real JPEG picture. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The real Camera being shadowed, passed back to each callback as the device would.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // A null callback is ignored; otherwise focus reports success at once, with no delay.
            if (callback != null) {
                callback.onAutoFocus(true, camera);
            }
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and delivers only the JPEG, of the same
            // rectangle the genuine label uses. The jpeg callback must not be null.
            jpeg.onPictureTaken(compress(label(100, 100, 300, 250), Bitmap.CompressFormat.JPEG), camera);
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void cameraScreenTakesCropsAndReturnsAPicture() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.capture).performClick();
        // Each step shows its next layout asynchronously, so the test waits for that layout to be
        // visible before the next click.
        waitFor(() -> camera.findViewById(R.id.crop_layout).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.tv_crop).performClick();
        waitFor(() -> camera.findViewById(R.id.show_layout).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.success).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra("path"));
        // The picture returned through the path extra still decodes to a width of 400.
        assertEquals(400, picture.getWidth());
    }

    /** SecondActivity's part: the label's picture, and for a genuine sample its measurement as the label check makes it. */
    private static Intent labelShot(Bitmap picture, boolean genuine) throws Exception {
        // Writes the picture as PNG to a temp file, whose path is returned the way
        // SecondActivity's result would carry it.
        File file = File.createTempFile("label", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(compress(picture, Bitmap.CompressFormat.PNG));
        }
        Intent data = new Intent().putExtra("path", file.getPath());
        if (genuine) {
            String outPng = file.getPath() + ".out.png";
            // Runs the native check on the file and writes its output image next to it with a
            // .out.png suffix. The 20 values read next are taken by index after this call, so it
            // has to run first.
            EncodeUtil.get_position_rect_and_check(file.getPath(), outPng, 400, 400, true, 60, 5, 100, false, 0);
            List<Integer> measured = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                measured.add(EncodeUtil.get_area_colour_by_index(i));
            }
            // listZ is JSON for a list holding one list of 20 measurements, because singletonList
            // wraps the single sample.
            data.putExtra("path_z", outPng).putExtra("listZ", new Gson().toJson(Collections.singletonList(measured)));
        }
        return data;
    }

    private static String verdict(CameraPickActivity pick, Bitmap sample) throws Exception {
        // Button two asks for a test shot. The reply carries only the picture's path, with no
        // measurements.
        pick.findViewById(R.id.two).performClick();
        Intent shot = shadowOf(pick).getNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(shot, Activity.RESULT_OK, labelShot(sample, false));
        pick.findViewById(R.id.three).performClick();
        // Button three runs the comparison, and the verdict popup is awaited until its text is
        // non-empty.
        waitFor(() -> !popupText().isEmpty());
        return popupText();
    }

    @Test
    public void labelCheckTellsGenuineFromForged() throws Exception {
        CameraPickActivity pick = Robolectric.buildActivity(CameraPickActivity.class).setup().get();
        pick.findViewById(R.id.one).performClick();
        Intent shot = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(SecondActivity.class.getName(), shot.getComponent().getClassName());
        // The reference shot is requested with type 100.
        assertEquals(100, shot.getIntExtra("type", 0));
        // The reference is the 200x150 rectangle with its measurements, and every later shot is
        // judged against it.
        shadowOf(pick).receiveResult(shot, Activity.RESULT_OK, labelShot(label(100, 100, 300, 250), true));

        // The same rectangle as the reference is judged genuine.
        assertEquals("此产品是正品！", verdict(pick, label(100, 100, 300, 250)));
        // The old verdict popup is closed so the next verdict is read from a new popup.
        latestPopup().dismiss();
        // A wider, flatter box of 280x70 pixels is judged forged.
        assertEquals("此产品是伪造产品！", verdict(pick, label(60, 160, 340, 230)));
        // the same outline, with less ink inside
        Bitmap outline = label(100, 100, 300, 250).copy(Bitmap.Config.ARGB_8888, true);
        // Whitens the inner 180x130 region and leaves a 10-pixel black border on each side: the
        // same outline with far less dark area.
        for (int y = 110; y < 240; y++) {
            for (int x = 110; x < 290; x++) {
                outline.setPixel(x, y, Color.WHITE);
            }
        }
        latestPopup().dismiss();
        assertEquals("此产品是伪造产品！", verdict(pick, outline));
    }

    @Test
    public void historyScreenLoadsTheDecodeHistory() throws Exception {
        // The signed-in user is set directly, because the screen is built without going through
        // login.
        BaseApplication.curUser = storedUser();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Loading is finished once the footer shows the all-loaded text.
        waitFor(() -> text(history, R.id.loading_more_text).equals("已经全部加载完毕"));
        history.findViewById(R.id.title_back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void showImageScreenShowsTheCachedPicture() throws Exception {
        Bitmap picture = label(0, 0, 10, 10);
        // Caches the bitmap under the same path the intent passes. assertSame then demands that
        // the screen show this very object, not a decoded copy.
        BaseApplication.app.cache.putBitmap("/sdcard/DCIM/shown.png", picture);
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent().putExtra("path", "/sdcard/DCIM/shown.png")).setup().get();
        assertSame(picture, ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void voiceScreenRecordsThenEncrypts() throws Exception {
        VoiceCodeActivity voice = Robolectric.buildActivity(VoiceCodeActivity.class).setup().get();
        View mic = voice.findViewById(R.id.iv_recording_icon);
        recordHalfASecond(mic);
        voice.findViewById(R.id.encode_record).performClick();
        typeKey("135790");
        File me = new File(waitForStart(voice, EncodeResultActivity.class).getStringExtra("path"));
        // Decrypting the .me file with the key and the extension mp3 must give exactly the bytes
        // of the file at encodeFilePath.
        assertArrayEquals(Files.readAllBytes(new File(voice.encodeFilePath).toPath()), decrypted(me, "135790", "mp3"));
    }
}
