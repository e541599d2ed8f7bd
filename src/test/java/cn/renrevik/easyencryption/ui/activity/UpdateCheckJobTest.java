/*
 * Drives the About screen's update check against the local test server. With no newer version, it
 * toasts that the app is the latest. Once version 2 is published, the check offers it in a popup.
 * If the download file is missing, confirming shows the download-failed popup. After the file is
 * restored, confirming saves encryption.apk in the external cache dir and starts a VIEW intent
 * with the APK MIME type.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.renrevik.easyencryption.R;
import localserver.AppApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckJobTest extends AccountJobTestCase {

    @Test
    public void aboutSaysLatestThenDownloadsTheNewerRelease() throws Exception {
        logIn(0);
        AboutActivity about = openFromDrawer(R.id.about, AboutActivity.class);
        about.findViewById(R.id.update_txt).performClick();
        waitFor(() -> about.getString(R.string.str_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "release 2.0".getBytes(StandardCharsets.UTF_8);
        AppApi.of(server).publishVersion(2, "2.0", "修复了一些问题", apk);
        // a failed download is told
        server.files.remove("/appVersion/download/2.apk");
        about.findViewById(R.id.update_txt).performClick();
        waitFor(() -> popupText().contains("更新版本：2.0"));
        clickPopupButton(R.id.sure);
        waitFor(() -> popupText().startsWith(about.getString(R.string.Failed_to_download_file)));
        clickPopupButton(R.id.sure);

        // Putting the same bytes back at that path lets the retry succeed.
        server.files.put("/appVersion/download/2.apk", apk);
        about.findViewById(R.id.update_txt).performClick();
        waitFor(() -> popupText().contains("更新版本：2.0"));
        clickPopupButton(R.id.sure);
        // The download finishes asynchronously, so the test waits for the install intent to
        // appear.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must match the published bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(about.getExternalCacheDir(), "encryption.apk").toPath()));
    }
}
