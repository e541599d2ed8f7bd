package cn.renrevik.easyencryption.ui.activity;

import org.junit.Test;

import cn.renrevik.easyencryption.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutJobTest extends AccountJobTestCase {

    @Test
    public void drawerAboutShowsTheVersion() throws Exception {
        logIn(0);
        MiMiHomeActivity home = openHome();
        drawer(home, R.id.about);
        AboutActivity about = next(home, AboutActivity.class);
        assertEquals("版本号：1.0", text(about.getWindow().getDecorView(), R.id.version_txt));
    }

    @Test
    public void drawerHelpShowsTheGuide() throws Exception {
        logIn(0);
        MiMiHomeActivity home = openHome();
        drawer(home, R.id.product_help);
        TextDetailActivity help = next(home, TextDetailActivity.class);
        assertTrue(text(help.getWindow().getDecorView(), R.id.content).startsWith("1、产品简介"));
    }
}
