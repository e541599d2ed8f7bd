/*
 * Checks that sharing a decrypted file depends on the user's level. With the free send quota used
 * up, the result screen shows the upgrade popup and starts nothing. Once the server account's VIP
 * level is 1 and the home screen has resumed, the same share starts a chooser. The home screen is
 * kept as a controller so its pause and resume can be driven. The cansend preference tells the
 * test that the quota check has come back.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import localserver.AppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipGateJobTest extends AccountJobTestCase {

    @Test
    public void usedUpQuotaStopsSharingADecryptedFileButVipShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(0);
        // Uses up every free send for this account on the server.
        recordFreeSends(account.id, AppApi.FREE_SENDS);
        ActivityController<MiMiHomeActivity> home = homeController();
        // Waits until cansend reads the string "-100", the sign that the home screen has processed
        // the quota.
        waitFor(() -> "-100".equals(pref("cansend")));

        // a decrypted file, as the home screen's decryption hands it to the result screen
        File decoded = new File(app.getCacheDir(), "report.pdf");
        Files.write(decoded.toPath(), new byte[]{1, 2, 3});
        // The static endotype is set to FILE before the result screen is built, matching a file
        // decryption.
        ChatActivity.endotype = HomeFragment.ENDOTYPE.FILE;
        DecodeResultActivity result = Robolectric.buildActivity(DecodeResultActivity.class, new Intent(app, DecodeResultActivity.class)
                .putExtra("type", 4).putExtra("decodePath", decoded.getPath()).putExtra("encodePath", decoded.getPath() + ".me")
                .putExtra("passWord", "123456").putExtra("isDestroy", "0")).setup().get();
        result.findViewById(R.id.share).performClick();
        assertTrue(latestPopup().isShowing());
        assertEquals(app.getString(R.string.to_inprove_level), popupText());
        // Nothing is started while the quota is used up.
        assertNull(shadowOf(result).getNextStartedActivity());

        // paid: the server raises the level, the home screen reads it on its next resume
        account.accountViplevel = 1;
        // Pause and resume drive the home screen's refresh. The user update is asynchronous, so
        // the share is retried only after curUser's level reads 1.
        home.pause().resume();
        waitFor(() -> BaseApplication.curUser.getAccountViplevel() == 1);
        result.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).getNextStartedActivity().getAction());
    }
}
