/*
 * Checks the scanner screen in the photo mode that CodingTakeSingleActivity.REQUEST_IMAGEZ
 * selects. The helper shows a label to the scanner with a given margin, waits for the picture
 * dialog, and the test presses its sure. An accepted photo finishes with RESULT_OK and returns the
 * scanned text, two image file paths and the readings as JSON. A refused one keeps the screen
 * open.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.GSonUtil;
import localserver.QrApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelPhotoJobTest extends QrJobTestCase {

    /** The scanner as the coding screens open it for the photo of a label, showing the label; waits for the photo's check. */
    private SecondActivity photograph(String label, int margin) throws Exception {
        // The DCIM folder is made first so that the photo files named in the answer can be
        // written.
        new File(FileRunable.pathDcim).mkdirs();
        showToScanner(label, margin);
        Intent intent = new Intent(app(), SecondActivity.class).putExtra("type", CodingTakeSingleActivity.REQUEST_IMAGEZ);
        SecondActivity scanner = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        // Both the picture fragment and its dialog must exist before a test can press sure.
        waitFor(() -> picture(scanner) != null && picture(scanner).getDialog() != null);
        return scanner;
    }

    @Test
    public void theCheckedPhotoGoesBackWithItsReadingsAndTheScannedText() throws Exception {
        String label = QrApi.of(server).newLabel("1001");
        SecondActivity scanner = photograph(label, 0);
        assertNotNull(((ImageView) picture(scanner).getDialog().findViewById(R.id.origin_picture_img)).getDrawable());
        picture(scanner).getDialog().findViewById(R.id.sure).performClick();
        waitFor(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Bundle answer = shadowOf(scanner).getResultIntent().getExtras();
        assertEquals(label, answer.getString("result"));
        assertTrue(new File(answer.getString("path")).isFile());
        assertTrue(new File(answer.getString("path_z")).isFile());
        // listZ parses as a list of integer lists. The second list must hold 20 values, with a
        // positive first value.
        List<List<Integer>> readings = GSonUtil.createGSon().fromJson(answer.getString("listZ"),
                new TypeToken<List<List<Integer>>>() {}.getType());
        assertEquals(2, readings.size());
        assertEquals(20, readings.get(1).size());
        assertTrue(readings.get(1).get(0) > 0);
    }

    @Test
    public void aPhotoWithTooLittleOfTheLabelIsRefused() throws Exception {
        // A margin of 300 around the label gets the photo refused, while a margin of 0 is
        // accepted.
        SecondActivity scanner = photograph(QrApi.of(server).newLabel("1001"), 300);
        picture(scanner).getDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> popupText().equals("图片不符合规格，请重新拍照！"));
        // The refusal keeps the activity open with RESULT_CANCELED, so the caller receives no
        // photo.
        assertFalse(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
