/*
 * Pins two numeric rules the screens rely on: the send size limit in
 * EncryptionUtil.judgeSizeBeyond and the tolerance check in CameraPickActivity.caculateResult.
 * Files of exact sizes are made with setLength on temporary files, so no data has to be written.
 */
package cn.renrevik.easyencryption.ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import cn.renrevik.easyencryption.ui.activity.CameraPickActivity;
import cn.renrevik.easyencryption.utils.EncryptionUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the encryption screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File sized(long bytes) throws Exception {
        File file = folder.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength extends the new empty file to exactly that many bytes.
            raf.setLength(bytes);
        }
        return file;
    }

    @Test
    public void sendLimitCountsWholeMegabytesAndAllowsTheLimitItself() throws Exception {
        // 10 MB is 10 × 1024 × 1024 = 10485760 bytes. A file of that size is within a limit of 10,
        // and one byte more is beyond it.
        assertFalse(EncryptionUtil.judgeSizeBeyond(10, sized(10L * 1024 * 1024).getPath()));
        assertTrue(EncryptionUtil.judgeSizeBeyond(10, sized(10L * 1024 * 1024 + 1).getPath()));
    }

    @Test
    public void labelCheckToleranceIsRelativeAndInclusive() {
        // With reference 100 and tolerance 0.03 the allowed gap is 3. So 103 and 97 pass at the
        // edge, and 104, a gap of 4, fails.
        assertTrue(CameraPickActivity.caculateResult(100, 103, 0.03));
        assertTrue(CameraPickActivity.caculateResult(100, 97, 0.03));
        assertFalse(CameraPickActivity.caculateResult(100, 104, 0.03));
        // a zero reference compares the plain difference
        assertTrue(CameraPickActivity.caculateResult(0, 0.02, 0.03));
        // Against the 0.03 tolerance, a gap of 0.02 falls inside and a gap of 1 falls outside.
        assertFalse(CameraPickActivity.caculateResult(0, 1, 0.03));
    }
}
