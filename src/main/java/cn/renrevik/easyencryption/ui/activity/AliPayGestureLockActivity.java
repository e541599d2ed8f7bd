/*
 * Runs a gesture-lock screen in one of two modes. In set mode, a pattern entered twice is saved
 * locally and on the server. In verify mode, the drawn pattern is checked against the current
 * user's account password. The mode depends on the intent's "type" extra and on whether the
 * account password is empty. In set mode the first entry is held in the "password" shared
 * preference until a second entry matches it, and then the createPwd request is sent. Its success
 * updates BaseApplication.curUser, persists it as JSON under UserInfo.localStorageKey and calls
 * skip(). skip() either sends a closePwd request (isToclose 1) or finishes, opening
 * MiMiHomeActivity unless check is 1.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;
import com.wangnan.library.GestureLockThumbnailView;
import com.wangnan.library.GestureLockView;
import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.painter.AliPayPainter;

import org.json.JSONObject;

public class AliPayGestureLockActivity extends BaseActivity implements OnGestureLockListener, View.OnClickListener, VolleyUtil.NetWorkCallback {

    TextView mCurrentPassword;
    GestureLockView mGestureLockView;
    GestureLockThumbnailView mGestureLockThumbnailView;
    TextView forget, review, skip , submit;
    /**
     * This is the saved account password, read once at creation; verify mode compares each drawn
     * pattern against it.
     */
    String paswword;
    /**
     * true while the screen is collecting a new pattern rather than verifying one.
     */
    boolean isSettinging;
    VolleyUtil volleyUtil;
    /**
     * Holds the last completed pattern; createPwd sends it and a successful response stores it as
     * the account password.
     */
    String result;
    /**
     * After createContentView this is either "forget" or "normal", so the later type.equals calls
     * see a non-null value.
     */
    String type="";
    /**
     * Both flags default to 0 when the extra is absent; only the value 1 changes what skip() does.
     */
    int  check = -1,isToclose = -1;
    private static final String TAG ="LockActivity" ;

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_alipay, container);
        volleyUtil = new VolleyUtil(this,this);
        mCurrentPassword = (TextView) findViewById(R.id.tv_current_passord);
        review= (TextView) findViewById(R.id.review);
        review.setOnClickListener(this);
        forget = (TextView) findViewById(R.id.forget);
        forget.setOnClickListener(this);
        submit= (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        mGestureLockThumbnailView = (GestureLockThumbnailView) findViewById(R.id.gltv);
        mGestureLockView = (GestureLockView) findViewById(R.id.glv);
        mGestureLockView.setPainter(new AliPayPainter());
        mGestureLockView.setGestureLockListener(this);
        paswword = BaseApplication.curUser.getAccountPwd();
        type = getIntent().getStringExtra("type");
        Log.d(TAG, "type ="+type );
        check = getIntent().getIntExtra("check",0);
        isToclose = getIntent().getIntExtra("isToclose",0);
        // On the forget path any stored first entry is overwritten, and the screen goes straight
        // into set mode with no skip option.
        if(type != null && type.equals("forget")){
            SharedPreferenceUtil.setSharedPreference(this,"password","");
            isSettinging = true;
            mCurrentPassword.setText("重新设置应用解锁密码");
            skip.setVisibility(View.GONE);
        }else {
            type = "normal";
            // With no saved password the user must set one; otherwise the screen verifies, and
            // forget is offered in place of review and skip.
            if (StringUtils.isEmpty(paswword)) {
                isSettinging = true;
                mCurrentPassword.setText("设置应用解锁密码");
            } else{
                mCurrentPassword.setText("输入应用解锁密码");
                review.setVisibility(View.GONE);
                forget.setVisibility(View.VISIBLE);
                skip.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    private void doTask() {
        // The user id is sent both as id and as userid, together with the pattern in result and
        // the telephone. This activity is the callback, so the reply lands in onResponse.
        String params = "id=" + BaseApplication.curUser.getId() + "&accountPwd=" + result+ "&userid="+ BaseApplication.curUser.getId() +"&telephone="+BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(params, "https://api.example/appAccount/createPwd", null, this, true, true);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgress(String passward) {

    }

    @Override
    public void onComplete(String psw) {
        // result is stored before any check so that doTask and the submit button send the latest
        // pattern.
        result = psw;
        if (!TextUtils.isEmpty(psw)) {
            if (isSettinging) {
                // This local variable hides the field; it holds the first entry from the
                // preference, not the account password.
                String paswword = SharedPreferenceUtil.getSahrePreference(
                        AliPayGestureLockActivity.this,"password");
                if (!StringUtils.isEmpty(paswword)) {
                    // When the second entry matches the first, both branches send the same
                    // createPwd request built from this pattern.
                    if (paswword.equals(psw)) {
                        isSettinging = false;
                        if(type.equals("forget")){
                            String paramsADD = "id=" + BaseApplication.curUser.getId() + "&accountPwd=" + psw + "&userid=" + BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
                            volleyUtil.getFromService(paramsADD, "https://api.example/appAccount/createPwd", null, this, true, true);
                        }else {
                            doTask();
                        }

                    } else {
                        // On a mismatch the first entry is kept and only the drawing is cleared,
                        // so the next attempt is compared against it again.
                        Toast.makeText(AliPayGestureLockActivity.this, "与上次设置密码不相同，请再设置", Toast.LENGTH_SHORT).show();
                        mGestureLockView.clearView();
                    }

                } else {
                    // With no first entry yet, this pattern becomes the first one and review is
                    // shown so the user can start over.
                    skip.setVisibility(View.GONE);
                    review.setVisibility(View.VISIBLE);
                    mCurrentPassword.setText("再次设置应用解锁密码");
                    SharedPreferenceUtil.setSharedPreference(this,"password",psw);
                    mGestureLockView.clearView();
                    if(type.equals("forget")){
                    }
                }
            } else {
                // Verify mode compares against the field loaded at creation. For example, a saved
                // "1235" and a drawn "1235" unlock, and any other pattern shows the error state.
                if(paswword.equals(psw)){
                    Toast.makeText(AliPayGestureLockActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
                    skip();
                }else{
                    Toast.makeText(AliPayGestureLockActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                    mGestureLockView.showErrorStatus(400);
                }

            }
        }
    }

    // 验证成功后跳转后另一个Activity
    private void skip() {
        // With isToclose 1, control passes to the closePwd request, which finishes the activity
        // from its own callbacks. Otherwise the activity finishes here, opening home first unless
        // check is 1.
        if(isToclose == 1){
            toClosePassword();
        }else {
            if(check!=1) {
                Intent intent = new Intent(this, MiMiHomeActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
            }
            finish();
        }
    }

    private void toClosePassword() {
        // A separate VolleyUtil with its own callback keeps the closePwd reply out of this
        // activity's onResponse. That method would otherwise store result as the new password.
        VolleyUtil volleyUtil = new VolleyUtil(this,new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if(isSuccess){
                    // On success the password is cleared and the user is persisted, so a later
                    // visit starts in set mode.
                    BaseApplication.curUser.setAccountPwd("");
                    SharedPreferenceUtil.setSharedPreference(AliPayGestureLockActivity.this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(BaseApplication.curUser));
                    Toast.makeText(AliPayGestureLockActivity.this,"操作成功！",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AliPayGestureLockActivity.this,"操作失败！",Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AliPayGestureLockActivity.this,"操作失败！",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        String params = "id=" + BaseApplication.curUser.getId() +"&userid="+BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
        // Unlike createPwd, this request passes a loading text and carries no password.
        volleyUtil.getFromService(params, "https://api.example/appAccount/closePwd", "正在关闭", this, true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-setup removes the stored first entry, so the next visit starts the two-step
        // entry afresh.
        if (isSettinging) {
            SharedPreferenceUtil.removeSharedPreference(this,"password");
        }
    }

    @Override
    public void onClick(View v) {
        int rId = v.getId();
        Intent intent;
        // review restarts setup: the first entry is removed and the view cleared, and skip is
        // offered only in normal mode.
        if (rId == R.id.review) {
            isSettinging = true;
            if(type.equals("forget")){
                submit.setVisibility(View.GONE);
                mCurrentPassword.setText("重新设置应用解锁密码");
            }else {
                skip.setVisibility(View.VISIBLE);
                mCurrentPassword.setText("设置应用解锁密码");
            }
            SharedPreferenceUtil.removeSharedPreference(this,"password");
            mGestureLockView.clearView();
            review.setVisibility(View.GONE);
        } else if (rId == R.id.skip) {
            skip();
        } else if (rId == R.id.forget) {
            intent = new Intent(this,ForgetPasswardActivity.class);
            startActivity(intent);
        }else if(rId == R.id.submit){
            String paramsADD = "id=" + BaseApplication.curUser.getId() + "&accountPwd=" + result + "&userid=" + BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
            volleyUtil.getFromService(paramsADD, "https://api.example/appAccount/createPwd", null, this, true, true);
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        // Only a successful reply changes state; when isSuccess is false nothing here happens and
        // the screen stays open.
        if (isSuccess) {
            if(type.equals("forget"))
                Toast.makeText(AliPayGestureLockActivity.this, "更改密码成功", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(AliPayGestureLockActivity.this, "设置密码成功", Toast.LENGTH_SHORT).show();
            // Storing result as the account password and persisting the user means the next launch
            // verifies against this pattern.
            BaseApplication.curUser.setAccountPwd(result);
            SharedPreferenceUtil.setSharedPreference(this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(BaseApplication.curUser));
            skip();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport error returns to set mode but keeps the stored first entry, so the next
        // pattern is compared against it and resent if it matches.
        Toast.makeText(AliPayGestureLockActivity.this,"操作失败！",Toast.LENGTH_SHORT).show();
        isSettinging = true;
        mGestureLockView.clearView();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsumed = false;

        // Back is swallowed and Home opens the launcher; other keys, Menu included, go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁用返回键
            isConsumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return isConsumed ? isConsumed : super.onKeyDown(keyCode, event);

    }
}
