package cn.renrevik.easyencryption.ui.activity;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingJobTest extends AccountJobTestCase {

    @Test
    public void userPageOpensSettingsWhoseTogglesAreStored() throws Exception {
        logIn(0);
        MiMiHomeActivity home = openHome();
        home.findViewById(R.id.layout_user).performClick();
        home.findViewById(R.id.setting_row).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        assertEquals("1.0", text(setting.getWindow().getDecorView(), R.id.version_name));

        Application app = RuntimeEnvironment.getApplication();
        setting.findViewById(R.id.read_destroy_switch).performClick();
        assertEquals("1", SharedPreferenceUtil.getSahrePreference(app, "isDestroy"));
        setting.findViewById(R.id.auto_update_switch).performClick();
        assertEquals("0", SharedPreferenceUtil.getSahrePreference(app, "isupdate"));
        assertFalse(BaseApplication.autoUpdate);
    }
}
