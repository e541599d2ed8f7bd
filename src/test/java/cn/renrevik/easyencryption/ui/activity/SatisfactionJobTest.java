/*
 * Checks the satisfaction score's two outcomes. A confirmed choice is saved in the "satis"
 * preference and on the server account. A cancelled one re-checks the button of the saved score
 * and leaves the server at 0.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Application;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SatisfactionJobTest extends AccountJobTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userPageScoreIsKeptByTheServer() throws Exception {
        logIn(0);
        SatisfactionActivity survey = openFromUserPage(R.id.satisfaction_survey_row, SatisfactionActivity.class);

        survey.findViewById(R.id.radio_btn8).performClick();
        // Choosing a score first asks for confirmation in a popup that names the score.
        assertEquals("确定给出8分的评价吗？", popupText());
        clickPopupButton(R.id.sure);
        waitFor(() -> "8".equals(pref("satis")));
        assertEquals(8, account.accountSatisfaction);
    }

    @Test
    public void cancelledScoreGoesBackToTheSavedOne() throws Exception {
        logIn(0);
        // The saved score is read when the screen is created, so button 8 starts checked.
        SharedPreferenceUtil.setSharedPreference(app, "satis", "8");
        SatisfactionActivity survey = Robolectric.buildActivity(SatisfactionActivity.class).setup().get();
        assertTrue(((RadioButton) survey.findViewById(R.id.radio_btn8)).isChecked());

        survey.findViewById(R.id.radio_btn3).performClick();
        clickPopupButton(R.id.cancel);
        assertTrue(((RadioButton) survey.findViewById(R.id.radio_btn8)).isChecked());
        assertEquals("8", pref("satis"));
        // A cancelled choice never reaches the server.
        assertEquals(0, account.accountSatisfaction);
    }
}
