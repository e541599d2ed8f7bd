/*
 * Collects a report text, checks it after trimming, and posts it with the user's id and phone to
 * the feedback endpoint. The right title button starts the submission, and the network callbacks
 * either toast success and finish or toast the error.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户反馈
 */
public class UserTipOffActivity extends BaseActivity implements VolleyUtil.NetWorkCallback {
    private EditText feedbackET;
    /**
     * Set from the trimmed input on each submit tap and sent only when it passes both checks.
     */
    private String content;

    @Override
    protected View createContentView(ViewGroup container) {
        // When container is non-null, inflate returns the container itself, and the input field is
        // still found through it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_user_tip_off, container);
        feedbackET = (EditText) contentView.findViewById(R.id.feedback_input);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.str_jubao));
        titleBar.setOnLeftTitleClicked(null);
        titleBar.setRightTitle("提交");
        titleBar.setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so input of only spaces counts as empty. The length check
                // then rejects 19 characters and accepts 20.
                content = feedbackET.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(UserTipOffActivity.this, R.string.tipoff_input_null_hint, Toast.LENGTH_SHORT).show();
                } else if (content.length() < 20) {
                    Toast.makeText(UserTipOffActivity.this, R.string.tipoff_length_tis, Toast.LENGTH_SHORT).show();
                } else {
                    // 上传服务器
                    VolleyUtil loginVolleyUtil = new VolleyUtil(UserTipOffActivity.this, UserTipOffActivity.this);
                    // The text is URL-encoded so characters like & or = in it cannot break the
                    // form fields.
                    String params = "acId=" + BaseApplication.curUser.getId() + "&" + "contentTx=" + URLEncoder.encode(content) +
                            "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                    loginVolleyUtil.getFromService(params, "http://api.example/appFeedback/appendFeedback", getString(R.string.is_submit), UserTipOffActivity.this, true, true);

                }
            }
        });


    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean flag, String msg) {
        // When flag is false, nothing happens and the user stays on the screen with the text
        // intact.
        if (flag){
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the Volley error message, or the generic network-error string when that message is
        // empty.
        Toast.makeText(this,
                TextUtils.isEmpty(error.getMessage()) ? getString(R.string.net_connect_error) : error.getMessage(),
                Toast.LENGTH_LONG).show();

    }
}
