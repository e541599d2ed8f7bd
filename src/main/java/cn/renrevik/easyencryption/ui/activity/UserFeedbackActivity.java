/*
 * Collects free-text feedback and submits it when the title bar's right button is tapped. Empty or
 * whitespace-only input shows a hint and sends nothing. Otherwise the URL-encoded text is sent
 * with the user's id and phone through `VolleyUtil`, and the reply arrives at this class's own
 * callbacks. A successful reply shows a toast and closes the screen; a network error shows the
 * error message or a generic one.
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

public class UserFeedbackActivity extends BaseActivity implements VolleyUtil.NetWorkCallback {
    private EditText feedbackET;
    private String content;
    @Override
    protected View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_user_feedback, parent);
        feedbackET = (EditText) view.findViewById(R.id.feedback_input);
        return view;
    }

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.setting_user_feedback));
        // Passing null clears any custom handler for the left title.
        titleBar.setOnLeftTitleClicked(null);
        titleBar.setRightTitle("提交");
        titleBar.setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input that is only spaces counts as empty.
                content = feedbackET.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(UserFeedbackActivity.this,R.string.feedback_input_null_hint,Toast.LENGTH_SHORT).show();
                }else{
                    VolleyUtil volleyUtil = new VolleyUtil(UserFeedbackActivity.this, UserFeedbackActivity.this);
                    // The feedback text is URL-encoded because it goes into the query string. The
                    // single-argument `encode` uses the platform default charset.
                    String paramsGet = "acId=" + BaseApplication.curUser.getId()
                            + "&contentTx="+ URLEncoder.encode(content)
                            + "&userid=" + BaseApplication.curUser.getId()
                            + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                    // The submitting-message string passed here is shown while the request runs.
                    volleyUtil.getFromService(paramsGet, "http://app.service.example/appFeedback/appendFeedback", getString(R.string.is_submit), UserFeedbackActivity.this, true, true);
                }
            }
        });

    }

    /**
     * 数据返回处理
     */
    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String resultObj) {
        // An unsuccessful reply leaves the screen open with the text still in the field, so the
        // user can submit again.
        if(isSuccess){
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 数据处理异常
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Falls back to the generic network-error string when Volley's message is null or empty.
        Toast.makeText(UserFeedbackActivity.this,TextUtils.isEmpty(volleyError.getMessage())?getString(R.string.net_connect_error):volleyError.getMessage(),Toast.LENGTH_LONG).show();
    }
}
