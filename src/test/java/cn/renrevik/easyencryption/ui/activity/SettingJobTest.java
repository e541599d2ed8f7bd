/*
 * Opens settings from the user page and checks the shown version name. Each toggle click writes
 * its preference at once: read-destroy sets "isDestroy" to "1", and auto-update sets "isupdate" to
 * "0" and also clears BaseApplication.autoUpdate.
 */
package cn.renrevik.easyencryption.ui.activity;

import org.junit.Test;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingJobTest extends AccountJobTestCase {

    @Test
    public void userPageOpensSettingsWhoseTogglesAreStored() throws Exception {
        logIn(0);
        SettingActivity setting = openFromUserPage(R.id.setting_row, SettingActivity.class);
        assertEquals("1.0", text(setting, R.id.version_name));

        setting.findViewById(R.id.read_destroy_switch).performClick();
        assertEquals("1", pref("isDestroy"));
        setting.findViewById(R.id.auto_update_switch).performClick();
        assertEquals("0", pref("isupdate"));
        assertFalse(BaseApplication.autoUpdate);
    }
}
