/*
 * Shows the about screen inside BaseActivity's frame, with a visible title bar and the app
 * version. The feedback and yinsi_txt entries open other activities, and the update entry calls
 * checkUpdate. The class implements VolleyUtil.NetWorkCallback with empty methods, so any response
 * delivered to volleyUtil here is ignored.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "AboutActivity";
    private TextView version_num;
    private TextView update;
    private TextView yinsi_txt;
    private TextView idea;
    private VolleyUtil volleyUtil;
    private View contentView;
    private Handler handler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup container) {
        // inflate with a non-null container attaches the layout to it, so the views exist before
        // init looks them up through findViewById.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_about, container);
        init();
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_label_about));
    }

    private void init() {
        // The same activity serves as both the context and the callback, and its callback methods
        // do nothing.
        volleyUtil = new VolleyUtil(this,this);
        version_num = (TextView) findViewById(R.id.version_txt);
        idea= (TextView) findViewById(R.id.idea_txt);
        update = (TextView) findViewById(R.id.update_txt);
        yinsi_txt = (TextView) findViewById(R.id.yinsi_txt);
        idea.setOnClickListener(this);
        update.setOnClickListener(this);
        yinsi_txt.setOnClickListener(this);
        // The version label is filled once at creation from BaseApplication.app.
        version_num.setText("版本号：" + BaseApplication.app.getAppVersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by the clicked view's id; ids not listed fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.idea_txt://意见反馈
                Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.update_txt:// 检查更新
                // checkUpdate receives this activity and is called on every tap of the update
                // entry.
                checkUpdate(this);
                break;
             case R.id.yinsi_txt:
                Intent privacyIntent =new Intent(this, MemberAgreeActivity.class);
                startActivity(privacyIntent);
                break;

            default:
                break;
        }

    }

    /**
     * Both network callbacks are left empty, so nothing on this screen reacts to a VolleyUtil
     * result.
     */
    @Override
    public void onResponse(JSONObject response, boolean mIsSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

}
