package cn.renrevik.easyencryption.ui.activity;

import android.app.Application;
import android.view.View;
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
        MiMiHomeActivity home = openHome();
        home.findViewById(R.id.layout_user).performClick();
        home.findViewById(R.id.satisfaction_survey_row).performClick();
        SatisfactionActivity survey = next(home, SatisfactionActivity.class);

        survey.findViewById(R.id.radio_btn8).performClick();
        View dialog = latestPopup().getContentView();
        assertEquals("确定给出8分的评价吗？", text(dialog, R.id.text));
        dialog.findViewById(R.id.sure).performClick();
        waitFor(() -> "8".equals(SharedPreferenceUtil.getSahrePreference(app, "satis")));
        assertEquals(8, account.accountSatisfaction);
    }

    @Test
    public void cancelledScoreGoesBackToTheSavedOne() throws Exception {
        logIn(0);
        SharedPreferenceUtil.setSharedPreference(app, "satis", "8");
        SatisfactionActivity survey = Robolectric.buildActivity(SatisfactionActivity.class).setup().get();
        assertTrue(((RadioButton) survey.findViewById(R.id.radio_btn8)).isChecked());

        survey.findViewById(R.id.radio_btn3).performClick();
        latestPopup().getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(((RadioButton) survey.findViewById(R.id.radio_btn8)).isChecked());
        assertEquals("8", SharedPreferenceUtil.getSahrePreference(app, "satis"));
        assertEquals(0, account.accountSatisfaction);
    }
}
