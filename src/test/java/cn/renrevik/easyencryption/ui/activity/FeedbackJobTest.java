/*
 * Drives the feedback and report screens and checks what reaches the local server after a
 * logged-in account submits text. Each test logs in first, fills the screen's input through submit
 * and presses the title-bar button. Accepted text leaves the screen finishing and adds an entry to
 * the server's feedback list. Refused text only shows a hint toast and keeps the screen open.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedbackJobTest extends AccountJobTestCase {

    /**
     * Shared by both screens, which use the same input and button ids; the text is set before the
     * click so the click handler reads it.
     */
    private static void submit(BaseActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.feedback_input)).setText(text);
        screen.findViewById(R.id.title_right).performClick();
    }

    @Test
    public void settingsFeedbackIsStoredOnTheServer() throws Exception {
        logIn(0);
        SettingActivity setting = openFromUserPage(R.id.setting_row, SettingActivity.class);
        setting.findViewById(R.id.user_feedback).performClick();
        UserFeedbackActivity feedback = openNext(setting, UserFeedbackActivity.class);

        submit(feedback, "希望增加夜间模式 & 更多主题");
        waitFor(feedback::isFinishing);
        // Only this feedback is sent in the test, so it is the first entry; the stored entry also
        // carries the submitting account's id.
        AppState.Feedback stored = AppApi.of(server).state.feedbacks.get(0);
        assertEquals("希望增加夜间模式 & 更多主题", stored.contentTx);
        assertEquals(account.id, stored.acId);
        assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportOfTwentyCharactersIsStored() throws Exception {
        logIn(0);
        UserTipOffActivity report = Robolectric.buildActivity(UserTipOffActivity.class).setup().get();
        // The text is exactly 20 characters, so it is the shortest report that can pass the length
        // rule checked below.
        submit(report, "这个用户一直在发送骚扰信息和广告链接请查");
        waitFor(report::isFinishing);
        assertEquals(account.id, AppApi.of(server).state.feedbacks.get(0).acId);
    }

    @Test
    public void emptyFeedbackAndShortOrEmptyReportsAreRefused() throws Exception {
        logIn(0);
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // Whitespace alone counts as empty and gets the empty-input hint rather than being sent.
        submit(feedback, "   ");
        assertEquals(feedback.getString(R.string.feedback_input_null_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        UserTipOffActivity report = Robolectric.buildActivity(UserTipOffActivity.class).setup().get();
        submit(report, "");
        assertEquals(report.getString(R.string.tipoff_input_null_hint), ShadowToast.getTextOfLatestToast());
        // At 19 characters, counting the comma, this passes the empty check but fails the length
        // check, one character short of the report above.
        submit(report, "只有十九个字的举报内容不够长，不能提交");
        assertEquals(report.getString(R.string.tipoff_length_tis), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }
}
