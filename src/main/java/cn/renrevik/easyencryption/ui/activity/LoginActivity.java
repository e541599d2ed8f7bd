/*
 * Runs the phone-number login screen: the user asks for an SMS verification code, then submits the
 * phone number and the code. Both requests go through VolleyUtil with this activity as the
 * callback, and the messageType field tells onResponse which reply it is reading. A successful
 * login builds the UserInfo held in BaseApplication.curUser, signs into the EMClient chat service,
 * stores the user and routes to the gesture-lock or home screen. Alongside this, the screen asks
 * for location permission so coordinates can go with the login, asks for camera permission before
 * the skip button opens the scanner, and records a first-use timestamp in shared preferences.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.qRCode.SecondActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.PortalMd5Util;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = "LoginActivity";

    private EditText numEdit;
    private EditText verifyEdit;
    private Button loginBtn;
    private TextView getVerifyNum;

    private Handler handler;
    private View contentView;

    private Button skip;

    /**
     * Both requests share one onResponse, so the value set in onClick decides how the reply is
     * parsed. A later request overwrites the value set by an earlier one.
     */
    private enum MessageType {VERIFY, LOGIN}

    private MessageType messageType;
    /**
     * Countdown in seconds shown on the get-code text after an SMS is sent. TimeBackRunnable
     * decrements it on a worker thread and resets it to 60 when it reaches zero.
     */
    private int seconds = 60;

    /**
     * Last known position, read when the login request is built; the request sends 0/0 when it is
     * null.
     */
    Location location;

    Bundle bundle;

    /**
     * Request codes for the location and camera permission prompts. onRequestPermissionsResult
     * matches them as the literals 200 and 300, so changing these values needs the same change
     * there.
     */
    private static int REQUEST_LOCATION = 200;

    private static int REQUEST_CARMER = 300;

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Result of Utils.caculateTime on the stored first-use timestamp, filled in onResume on each
     * resume after the timestamp exists.
     */
    float days;

    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");
        // 1、获取位置管理器
        location = LocationUtils.getInstance(this).showLocation();
        if (location != null) {
            String address = "纬度：" + location.getLatitude() + "经度：" + location.getLongitude();
            Log.d(TAG, address);
        }

        // Pans the window instead of resizing it when the keyboard opens, so the inflated layout
        // keeps its size while the user types.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_login, container);

        numEdit = (EditText) contentView.findViewById(R.id.num_edit);
        verifyEdit = (EditText) contentView.findViewById(R.id.verify_edit);
        loginBtn = (Button) contentView.findViewById(R.id.login_btn);
        skip = (Button) contentView.findViewById(R.id.skip);
        //获取验证码
        getVerifyNum = (TextView) findViewById(R.id.get_text);
        getVerifyNum.setOnClickListener(this);

        loginBtn.setOnClickListener(this);
        skip.setOnClickListener(this);
        handler = new Handler();

        // Extras from the starting intent. A value of "error" under the key "error" means this
        // screen was opened after a forced logout.
        bundle = getIntent().getExtras();

        // The forced-logout notice is posted 500 ms later instead of being shown here, so it is
        // displayed against contentView after this method has returned it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) {
                    String what = bundle.getString("error");
                    if ("error".equals(what)) {
                        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true, LoginActivity.this, LoginActivity.this);
                        dialogPopupWindow.line.setVisibility(View.GONE);
                        dialogPopupWindow.setText("你的账号在别处登录，你已被强制退出")
                                .setNegativeBtn(getString(R.string.str_certain), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogPopupWindow.dismiss();

                                    }
                                })
                                .show(contentView);
                    }
                }


            }
        }, 500);

        return contentView;
    }

    /**
     * Location permission is checked 200 ms after every start, so coming back to the screen after
     * a denial prompts again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toRequestLocationPermisson();

                    }
                });
            }
        }, 200);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // The first resume with no stored "experience" value saves the current time. Later resumes
        // compute days from that saved value.
        String experience = SharedPreferenceUtil.getSahrePreference(LoginActivity.this, "experience");
        if (StringUtils.isEmpty(experience)) {
            Log.d(TAG, "experience is null");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            try {
                // Formatting and then parsing with the seconds-only pattern drops milliseconds:
                // 12:00:00.789 is stored as the millisecond value of 12:00:00.000.
                SharedPreferenceUtil.setSharedPreference(LoginActivity.this, "experience", String.valueOf(df.parse(df.format(System.currentTimeMillis())).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "compare experience time");
            // The stored value must parse as a long, as the branch above writes it. Otherwise
            // Long.valueOf throws NumberFormatException.
            days = Utils.caculateTime(Long.valueOf(SharedPreferenceUtil.getSahrePreference(LoginActivity.this, "experience")), 0);

        }


    }

    /**
     * 先判断有没有权限 ，没有就在这里进行权限的申请
     */
    private void toRequestLocationPermisson() {
        // Runtime permissions exist from API 23. On older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查该权限是否已经获取
            int i = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (i != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                // 如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            } else {
                Log.d(TAG, "is GRANTED");
            }
        }

    }


    /**
     * 开启权限之后返回调用
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 200:
                        // 1、获取位置管理器
                        location = LocationUtils.getInstance(this).getLocation();
                        if (location != null) {
                            String address = "纬度：" + location.getLatitude() + "经度：" + location.getLongitude();
                            Log.d(TAG, address);
                        }
                        break;
                    case 300:
                        toScanner();
                        break;

                }
            } else {
                switch (requestCode) {
                    case 300:
                        toRequestCameraMySelfePermisson();
                        break;

                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 5、移除位置更新监听器
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View view) {
        String paramsVerify = null;//手机号和验证码
        switch (view.getId()) {


            // Skip goes to the scanner in SecondActivity. On API 23 and later it first needs
            // camera permission, and a fresh grant continues to the scanner from
            // onRequestPermissionsResult.
            case R.id.skip:
                if (Build.VERSION.SDK_INT >= 23) {
                    // 检查该权限是否已经获取
                    int i = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CARMER);

                    } else {
                        Log.d(TAG, "is  GRANTED");
                        toScanner();
                    }
                } else {
                    toScanner();
                }


                break;
            case R.id.get_text:
                if (StringUtils.isEmpty(numEdit.getText().toString())) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                messageType = MessageType.VERIFY;

                // The phone number is URL-encoded by VolleyUtil.encode before it goes into the
                // query string.
                paramsVerify = "phoneNum=" + VolleyUtil.encode(numEdit.getText().toString());

                // This activity is passed as the network callback, so the reply is handled in
                // onResponse under the VERIFY branch.
                VolleyUtil verifyVolleyUtil = new VolleyUtil(this,this);
                verifyVolleyUtil.getFromService(paramsVerify, "http://app.example/appAccount/appSendsms", null, this, true, true);
                break;
            case R.id.login_btn:
                if (StringUtils.isEmpty(numEdit.getText().toString()) || StringUtils.isEmpty(verifyEdit.getText().toString())) {
                    Toast.makeText(this, "手机号或者验证码为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.hideInputMethod(this, numEdit);

                messageType = MessageType.LOGIN;

                // Both branches send the same fields, with accountOstype and accountViewstage
                // fixed at 1 and accountTocken empty. Only the coordinates differ, falling back to
                // 0/0 without a location.
                if (location != null) {

                    paramsVerify = "phoneNum=" + VolleyUtil.encode(numEdit.getText().toString()) + "&vertifyCode=" + VolleyUtil.encode(verifyEdit.getText().toString())
                            + "&accountOstype=1&accountOsversion=" + VolleyUtil.encode(Build.VERSION.RELEASE) + "&accountViewstage=1&accountTocken=" + "&accountLongitude=" + location.getLongitude() + "&accountLatitude=" + location.getLatitude();
                } else {
                    paramsVerify = "phoneNum=" + VolleyUtil.encode(numEdit.getText().toString()) + "&vertifyCode=" + VolleyUtil.encode(verifyEdit.getText().toString())
                            + "&accountOstype=1&accountOsversion=" + VolleyUtil.encode(Build.VERSION.RELEASE) + "&accountViewstage=1&accountTocken=" + "&accountLongitude=0&accountLatitude=0";
                }
                VolleyUtil loginVolleyUtil = new VolleyUtil(this,this);
                loginVolleyUtil.getFromService(paramsVerify, "http://app.example/appAccount/appLogin", null, this, true, true);
                break;
        }
    }

    /**
     * Shown after the camera prompt is denied. The positive button opens this app's system details
     * page through ACTION_APPLICATION_DETAILS_SETTINGS and a package URI built from
     * getPackageName(), where the user can enable the camera by hand.
     */
    private void toRequestCameraMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();

                    }
                })
                .setPositiveBtn("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.d(TAG, "getPackageName(): " + getPackageName());
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        dialogPopupWindow.show(contentView);
    }

    private void toScanner() {
        Intent intent = new Intent(this, SecondActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResponse(JSONObject responses, boolean ifSuccess, String msg) {
        // messageType is set in onClick just before each request.
        switch (messageType) {
            case VERIFY:
                if (ifSuccess) {
                    // A successful send disables the get-code text and starts a countdown thread;
                    // TimeBackRunnable makes the text clickable again after 60 seconds.
                    getVerifyNum.setClickable(false);
                    TimeBackRunnable timeBackRunnable = new TimeBackRunnable();
                    new Thread(timeBackRunnable).start();
                    Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                    verifyEdit.requestFocus();

                    Utils.showInputMethod(handler, this, 80);

                }
                break;
            case LOGIN:
                try {

                    // getString throws JSONException when the key is missing, which skips the
                    // whole login branch and is only logged. "json" is read for logging before the
                    // success check.
                    String json = responses.getString("json");
                    Log.d(TAG, "isSuccess =" + ifSuccess);
                    Log.d(TAG, "json =" + json);

                    if (ifSuccess) {

                        JSONObject object = responses.getJSONObject("resultObj");
                        // The user is mapped from resultObj by Gson. Then accountIcon is copied
                        // from the raw object, and the nickname is URL-decoded when it is
                        // non-empty, e.g. "a%20b" becomes "a b".
                        UserInfo userInfo = GSonUtil.createGSon().fromJson(object.toString(), UserInfo.class);
                        userInfo.setAccountIcon(object.getString("accountIcon"));
                        if (!StringUtils.isEmpty(userInfo.getAccountNickname())) {
                            userInfo.setAccountNickname(URLDecoder.decode(userInfo.getAccountNickname(), "UTF-8"));
                        } else {
                            userInfo.setAccountNickname(userInfo.getAccountNickname());
                        }
                        Log.d(TAG, "userInfo =" + userInfo);
                        // curUser must be set before the chat login and doTask, because both read
                        // it.
                        BaseApplication.curUser = userInfo;
                        Log.d(TAG, "id1 = " + object.getString("id"));
                        Log.d(TAG, "id2 = " + userInfo.getId());

                        //登录环信聊天服务器
                        try {
                            // The chat login uses the telephone number as the user name and its
                            // MD5 digest from PortalMd5Util as the password. It completes in the
                            // callback, so the navigation below does not wait for it, and a
                            // failure is only logged.
                            EMClient.getInstance().login(BaseApplication.curUser.getAccountTelephone(), PortalMd5Util.MD5(BaseApplication.curUser.getAccountTelephone()), new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                    EMClient.getInstance().groupManager().loadAllGroups();
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    Log.d(TAG, "登录聊天服务器成功！");
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {
                                    Log.d(TAG, "code =" + code);
                                    Log.d(TAG, "登录聊天服务器失败！" + message);
                                }
                            });
                        } catch (Exception e) {
                            Log.d(TAG, "Exception =" + e.getMessage());
                        }


                        // An empty id sends the user to LoginPerfectInfoActivity to complete the
                        // profile, without saving the user locally or finishing this screen.
                        // Otherwise the user is stored as JSON under UserInfo.localStorageKey
                        // before doTask navigates.
                        if (StringUtils.isEmpty(object.getString("id"))) {
                            Log.d(TAG, "id == null ");
                            Intent intent = new Intent(this, LoginPerfectInfoActivity.class);
                            startActivity(intent);
                        } else {
                            Log.d(TAG, "id != null ");
                            SharedPreferenceUtil.setSharedPreference(this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(userInfo));
                            doTask();
                        }
                    }

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException");
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * 登录密码或手势  执行跳转
     */

    private void doTask() {
        Intent intent;

        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {

            if (StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "opentime"))) {

                intent = new Intent(this, AliPayGestureLockActivity.class);
            } else {

                intent = new Intent(this, MiMiHomeActivity.class);
                intent.putExtra("type", "login");
            }

        } else {

            intent = new Intent(this, AliPayGestureLockActivity.class);
        }
        startActivity(intent);
        //销毁之前的activity
        for (Activity activity : ActivityManager.listActivity) {
            if (activity instanceof SystemPickActivity) {
                activity.finish();
                break;
            }
        }
        finish();
    }

    /**
     * Counts down on its own thread, sleeping one second per tick and posting text changes through
     * handler, which was created in createContentView. Starting from 60, the label shows 59 down
     * to 1. On the 60th tick seconds reaches 0, is reset to 60 and the label is re-enabled.
     */
    public class TimeBackRunnable implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --seconds;
                if (seconds == 0) {
                    seconds = 60;
                    handler.post(new Runnable() {
                        public void run() {
                            getVerifyNum.setClickable(true);
                            getVerifyNum.setText(R.string.get_verify_num);
                        }
                    });
                    break;
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            // The posted runnable reads seconds when it runs, not when it was
                            // posted.
                            getVerifyNum.setText(seconds + "秒后可重新发送");
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);

        // Back opens SystemPickActivity. Returning false reports the key as not handled by this
        // override.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "do it");
            Intent intent = new Intent(this, SystemPickActivity.class);
            startActivity(intent);
        }
        return false;

    }
}
