/*
 * Logs in a free user (VIP level 0) and opens the About and Help entries of the home screen's
 * drawer. It checks the version text on one screen and the guide's opening line on the other.
 */
package cn.renrevik.easyencryption.ui.activity;

import org.junit.Test;

import cn.renrevik.easyencryption.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutJobTest extends AccountJobTestCase {

    @Test
    public void drawerAboutShowsTheVersion() throws Exception {
        logIn(0);
        AboutActivity about = openFromDrawer(R.id.about, AboutActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.version_txt));
    }

    @Test
    public void drawerHelpShowsTheGuide() throws Exception {
        logIn(0);
        TextDetailActivity help = openFromDrawer(R.id.product_help, TextDetailActivity.class);
        assertTrue(text(help, R.id.content).startsWith("1、产品简介"));
    }
}
