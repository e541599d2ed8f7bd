/*
 * Settings screen. It loads two stored switches ("isDestroy" and "isupdate") into toggles and
 * writes each toggle change back to shared preferences. It also opens the feedback, password and
 * update-check actions, and runs logout. Logout is a confirm popup whose positive button first
 * logs out through the HuanXin helper. Only that call's success callback posts the local teardown
 * to the handler: it reports the account offline, clears the friend tables, drops the current user
 * and its stored JSON, resets several preferences and finishes every tracked activity.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.HuanXinHelper;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "SettingActivity";
    private View contentView;
    private TextView versionTV;
    private ToggleButton autoUdpSwitch;
    private ToggleButton readDestroy;
    /**
     * Created on the thread that builds the activity, so the logout teardown, including dismissing
     * the popup, runs there no matter which thread fires the success callback.
     */
    private Handler handler = new Handler();

    @Override
    protected View createContentView(ViewGroup container) {
        // Passing the container as root attaches the layout and returns the container itself, so
        // contentView is the container and every later findViewById searches inside it.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_setting, container);

        autoUdpSwitch = (ToggleButton) contentView.findViewById(R.id.auto_update_switch);
        readDestroy = (ToggleButton) contentView.findViewById(R.id.read_destroy_switch);

        // Listeners are attached before the switches are set from preferences below. Any
        // setChecked that changes a switch's state therefore also runs onCheckedChanged, which
        // stores the same value again and, for the update switch, sets BaseApplication.autoUpdate.
        autoUdpSwitch.setOnCheckedChangeListener(this);
        readDestroy.setOnCheckedChangeListener(this);

        contentView.findViewById(R.id.check_update).setOnClickListener(this);
        contentView.findViewById(R.id.loginout).setOnClickListener(this);
        contentView.findViewById(R.id.user_feedback).setOnClickListener(this);
        contentView.findViewById(R.id.modify_password).setOnClickListener(this);
        versionTV = (TextView) contentView.findViewById(R.id.version_name);

        //显示当前版本
        versionTV.setText(BaseApplication.app.getAppVersion());
        readDestroy.setChecked(false);
        // A stored "0" or an empty value leaves read-destroy off. Any other value turns it on and
        // rewrites the preference as "1"; for example, a stored "1" gives a checked switch and the
        // value stays "1".
        if (SharedPreferenceUtil.getSahrePreference(SettingActivity.this, "isDestroy").equals("0")
                || StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(SettingActivity.this, "isDestroy"))) {
            readDestroy.setChecked(false);
        } else {
            readDestroy.setChecked(true);
            SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isDestroy", "1");
        }
        // Only an exact "0" turns auto-update off. Any other value, such as an empty string,
        // checks the switch and saves "1", so auto-update starts on until the user turns it off.
        if (SharedPreferenceUtil.getSahrePreference(SettingActivity.this, "isupdate").equals("0")) {
            autoUdpSwitch.setChecked(false);
        } else {
            autoUdpSwitch.setChecked(true);
            SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isupdate", "1");
        }
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_setting));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_feedback:
                Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.modify_password:
                Intent intent = new Intent(this, ForgetPasswardActivity.class);
                startActivity(intent);
                break;
            case R.id.loginout:
                // Logout goes ahead only from the positive button; the cancel button just
                // dismisses the popup and leaves everything as it was.
                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
                dialogPopupWindow
                        .setText("确认退出？")
                        .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 关闭提示框
                                dialogPopupWindow.dismiss();
                            }
                        }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进行环信退出操作
                        HuanXinHelper.getInstance().logout(true, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "logout: onSuccess");
                                // 设置进行自己登录退出的操作
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogPopupWindow.dismiss();
                                        //上报账号离开接口
                                        VolleyUtil loginVolleyUtil = new VolleyUtil(SettingActivity.this, SettingActivity.this);
                                        // Both id and userid carry the current user's id. curUser
                                        // must still be set here, which is why this request is
                                        // built before curUser is cleared further down.
                                        String paramsVerify = "id=" + BaseApplication.curUser.getId()
                                                + "&userid=" + BaseApplication.curUser.getId()
                                                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                                        String outlineUrl = "http://app.example/appAccount/accountOutLine";
                                        // This activity is the callback, and its response methods
                                        // are empty, so the result is dropped and the teardown
                                        // carries on without waiting for the server.
                                        loginVolleyUtil.getFromService(paramsVerify, outlineUrl, null, SettingActivity.this, false, false);

                                        // Clears the locally stored IM friend and invite lists so
                                        // they do not carry over to the next account.
                                        DBManager.getInstance(SettingActivity.this).deleteAllIMFriendList();
                                        DBManager.getInstance(SettingActivity.this).deleteAllInviteFriendList();

                                        // With both the in-memory user and its stored JSON gone,
                                        // SplashActivity.doTask finds no stored user on the next
                                        // launch.
                                        BaseApplication.curUser = null;
                                        SharedPreferenceUtil.removeSharedPreference(SettingActivity.this, UserInfo.localStorageKey);

                                        // 初始化开屏时间
                                        SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "opentime", "");
                                        // 初始化解锁密码
                                        SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "password", "");
                                        // 初始化短信可发送条数
                                        SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "cansend", "100");
                                        // Ends the session by finishing every tracked activity; no
                                        // new screen is started here.
                                        ActivityManager.getInstance().finishAllActivity();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                Log.d(TAG, "logout: onError  ");
                                Log.d(TAG, "logout: code =  " + code);
                                Log.d(TAG, "logout: message =  " + message.toString());
                            }
                        });
                    }
                }).show(contentView);
                break;
            case R.id.check_update:
                // Runs the inherited update check with this activity as context.
                checkUpdate(SettingActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // Called both for user taps and for the setChecked calls in createContentView, whenever a
        // switch's state changes.
        Log.d(TAG, "onCheckedChanged  isCheck =" + isCheck);
        switch (compoundButton.getId()) {
            case R.id.auto_update_switch:
                // The auto-update choice is kept in two places, the static flag and the "isupdate"
                // preference, and both are written on every change so they stay in step.
                BaseApplication.autoUpdate = isCheck;
                Log.e("renrevik", "是否自动更新：" + BaseApplication.autoUpdate);
                if (!isCheck) {
                    SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isupdate", "0");
                } else {
                    SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isupdate", "1");
                }
                break;
            case R.id.read_destroy_switch:
                // Read-destroy is only stored as "0" or "1"; createContentView reads it back the
                // next time the screen opens.
                if (!isCheck) {
                    SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isDestroy", "0");
                } else {
                    SharedPreferenceUtil.setSharedPreference(SettingActivity.this, "isDestroy", "1");
                }
                break;
            default:
                break;
        }


    }

    /**
     * Left empty, so the offline report's success or failure has no effect on the logout.
     */
    @Override
    public void onResponse(JSONObject response, boolean isJsonArray, String url) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
