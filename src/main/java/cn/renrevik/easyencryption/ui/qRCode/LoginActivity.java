/*
 * Runs the phone-number login screen of the QR-code section: the user asks for an SMS verification
 * code, enters it, and the server's reply decides which role screen opens next. Both requests go
 * through VolleyUtil with this activity as the callback, so every reply lands in onResponse. The
 * shared field messageType tells onResponse how to read that reply, so each click handler sets it
 * before sending. The screen also asks for location permission each time it starts, checks camera
 * permission before opening the scanner, and runs a one-minute countdown thread after a code is
 * sent.
 */
package cn.renrevik.easyencryption.ui.qRCode;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.activity.AliPayGestureLockActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.SystemPickActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and network callback, so both UI events and server replies come
 * back into this instance.
 */
public class LoginActivity extends QrBaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback
{

    private static final String TAG = "LoginActivity";
    private View contentView;
    private EditText numEdit;
    private EditText verifyEdit;
    private Button loginBtn;
    private Button skip;
    private TextView getVerifyNum;
    private Handler handler;
    /**
     * Shared between the countdown thread and the runnables it posts to the main thread. It goes
     * back to 60 when it reaches zero, so the next countdown starts at a full minute.
     */
    private int seconds = 60; // 倒计时60s
    /**
     * Records which request was sent last. Because both requests use the same callback, this is
     * the only thing that lets onResponse tell a code-send reply from a login reply.
     */
    private MessageType messageType;
    /**
     * Holds the parsed login result as a static field. onResponse also copies it into
     * BaseApplication.qrUserInfo, which is the copy judgeToSkip reads.
     */
    public static QRUserInfo userInfo;
    Bundle bundle;
    /**
     * Set in onResume from Utils.caculateTime, using the stored "experience" timestamp and 0.
     */
    float days;
    private enum MessageType {
        VERIFY, LOGIN
    }

    Location location;
    /**
     * Request codes for the permission prompts. onRequestPermissionsResult matches them as the
     * literals 200 and 300, so changing these values means changing those cases too.
     */
    private static  int REQUEST_LOCATION = 200;
    private static  int REQUEST_CARMER = 300;
    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG,"createContentView()");


        // Takes a single location reading before the views are built, and logs it only when one is
        // available.
        location = LocationUtils.getInstance(this).showLocation();
        if (location != null) {
            String address = "纬度：" + location.getLatitude() + "经度："
                    + location.getLongitude();
            Log.d(TAG,address);
        }
        // 软键盘弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // When inflate gets a non-null parent, it attaches the layout and returns the parent.
        // contentView is therefore the parent, and a lookup through it or through the activity
        // finds the same views.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_login_qr, parent);
        numEdit = (EditText) contentView.findViewById(R.id.num_edit);
        verifyEdit = (EditText) contentView.findViewById(R.id.verify_edit);
        loginBtn = (Button) contentView.findViewById(R.id.login_btn);
        skip = (Button) contentView.findViewById(R.id.skip);
        getVerifyNum = (TextView) findViewById(R.id.get_text);
        getVerifyNum.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        skip.setOnClickListener(this);
        handler = new Handler();
        // Captures the extras once, because the delayed task below reads them later.
        bundle = getIntent().getExtras();
        // 账号在别处登录被强制退出时，弹出提示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bundle!=null && "error".equals(bundle.getString("error"))) {
                    final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(LoginActivity.this)
                            .inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, LoginActivity.this, LoginActivity.this);
                    dialogPopupWindow.line.setVisibility(View.GONE);
                    dialogPopupWindow.setText("你的账号在别处登录，你已被强制退出")
                            .setNegativeBtn(getString(R.string.str_certain), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogPopupWindow.dismiss();
                                }
                            })
                            .show(contentView);
                }
            }
        },500);
        return contentView;
    }



    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()");
        // Runs on every onStart, so a user who denied location is asked again each time the screen
        // comes back. The handler belongs to the main thread, so runOnUiThread here runs the
        // request immediately.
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
        },200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume()");
        // On first run, stores the current time as epoch milliseconds in a string. Formatting and
        // re-parsing at second precision drops the milliseconds, so 12:00:00.750 is stored as
        // 12:00:00.000. On later runs, the stored value is read back to compute days.
        if (StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this,"experience"))){
            Log.d(TAG,"experience is null");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                SharedPreferenceUtil.setSharedPreference(this,"experience",String.valueOf(df.parse(df.format(System.currentTimeMillis())).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG,"compare experience time");
            days = Utils.caculateTime(Long.valueOf(SharedPreferenceUtil.getSahrePreference(this,"experience")),0);
        }
    }

    private void toRequestLocationPermisson(){
        // Below API 23, permissions are granted at install time, so no prompt is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
            if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG,"is not  GRANTED");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            } else {
                Log.d(TAG,"is GRANTED");
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,"requestCode="+requestCode);
        // An empty result array, as when the prompt is dismissed, is ignored. Only the first entry
        // is checked because each request asks for a single permission.
        if (grantResults.length > 0) {
            Log.d(TAG,"grantResults[0]="+grantResults[0]);
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A camera denial (300) opens the settings-guidance dialog. A location denial has
                // no case, so it is only logged.
                switch (requestCode) {
                    case 300:
                        toRequestCameraMySelfePermisson();
                        break;
                }
            } else {
                switch (requestCode) {
                    case 200:
                        // Once location is granted, reads through getLocation instead of the
                        // showLocation call used while building the view.
                        location = LocationUtils.getInstance(this).getLocation();
                        if (location != null) {
                            String address = "纬度：" + location.getLatitude() + "经度："
                                    + location.getLongitude();
                            Log.d(TAG,address);
                        }
                        break;
                    case 300:
                        toScanner();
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
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The skip button opens the scanner. On API 23 and above it first asks for the camera
            // permission, and the scanner then opens from onRequestPermissionsResult if permission
            // is granted.
            case R.id.skip:
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA);
                    if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG,"is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CARMER);
                    } else {
                        Log.d(TAG,"is  GRANTED");
                        toScanner();
                    }
                } else {
                    toScanner();
                }

                break;
            case R.id.get_text:
                // Sends only the phone number. messageType is set to VERIFY before the request so
                // the reply is treated as a code-send result.
                if (StringUtils.isEmpty(numEdit.getText().toString()))
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                else {
                    messageType = MessageType.VERIFY;
                    Map<String,String> params = new HashMap<>();
                    params.put("PhoneNumber",numEdit.getText().toString());
                    VolleyUtil qrVolleyUtil = new VolleyUtil(this,this);
                    qrVolleyUtil.getFromServiceByString(params,"http://203.0.113.10:9001/api/Login/Send",null,this,true,true);
                }
                break;
            case R.id.login_btn:
                // Both fields must be non-empty. The keyboard is hidden and messageType is set to
                // LOGIN before PhoneNumber and Verification are posted.
                if (StringUtils.isEmpty(numEdit.getText().toString()) || StringUtils.isEmpty(verifyEdit.getText().toString()))
                    Toast.makeText(this, "手机号或者验证码为空", Toast.LENGTH_SHORT).show();
                else {
                    Utils.hideInputMethod(this, numEdit);
                    messageType = MessageType.LOGIN;
                    VolleyUtil qrVolleyUtil = new VolleyUtil(this,this);
                    Map<String,String> params = new HashMap<>();
                    params.put("PhoneNumber",numEdit.getText().toString());
                    params.put("Verification",verifyEdit.getText().toString());
                    qrVolleyUtil.getFromServiceByString(params,"http://203.0.113.10:9001/api/Login/CheckLogin",null,this,true,true);

                }
                break;
        }
    }

    public  static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Explains how to enable the camera permission by hand. The positive button builds a
     * "package:" URI from this app's package name and opens its system details settings page.
     */
    private void toRequestCameraMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(LoginActivity.this)
                .inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG,"getPackageName(): " + getPackageName());
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).show(contentView);
    }
    /**
     * Opens SecondActivity with the extra "type" set to 104.
     */
    private void toScanner(){
        Intent intent = new Intent(this, SecondActivity.class);
        intent.putExtra("type", 104);
        startActivity(intent);
    }

    @Override
    public void onResponse(JSONObject object, boolean success, String json) {
        switch (messageType) {
            // On a successful send, the code link is made unclickable until the countdown thread
            // makes it clickable again, and focus moves to the code field. A failed send changes
            // nothing.
            case VERIFY:
                if (success) {
                    getVerifyNum.setClickable(false);
                    new Thread(new TimeBackRunnable()).start();
                    Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                    verifyEdit.requestFocus();
                    Utils.showInputMethod(handler, this,80);
                }
                break;
            case LOGIN:
                try {
                    // getString throws JSONException if "json" is missing. The catch below then
                    // skips parsing and navigation entirely.
                    String json1 = object.getString("json");
                    Log.d(TAG,"isSuccess ="+success);
                    Log.d(TAG,"json ="+json1);
                    if (success) {
                          // Converts "resultObj" to QRUserInfo with Gson. The result is stored in
                          // the static field, in BaseApplication and, as JSON, in shared
                          // preferences under QRUserInfo.localStorageKey. Navigation happens only
                          // when parsing produced an object.
                          JSONObject jsonObject = object.getJSONObject("resultObj");
                          userInfo = GSonUtil.createGSon().fromJson(jsonObject.toString(),QRUserInfo.class);
                          BaseApplication.qrUserInfo = userInfo;
                          Log.d(TAG,"userInfo ="+userInfo);
                          SharedPreferenceUtil.setSharedPreference(this,QRUserInfo.localStorageKey,GSonUtil.createGSon().toJson(userInfo));
                          if (userInfo!=null) {
                              judgeToSkip();
                          }
                    }
                } catch (JSONException e) {
                    Log.d(TAG,"JSONException");
                    e.printStackTrace();
                }
                break;
        }
    }
    private void judgeToSkip() {
        // Roles "3", "4" and "5" all open StockPickActivity. For an id outside 1 to 5 no activity
        // starts, but finish still runs, so the login screen closes anyway.
        String role_id = BaseApplication.qrUserInfo.getRole_id();
        if (role_id.equals("1")) {   // 管理员
            Intent intent = new Intent(this, ManagerActivity.class);
            startActivity(intent);
        }else if (role_id.equals("2")) {  // 编码员
            Intent intent = new Intent(this, CodingActivity.class);
            startActivity(intent);
        }else if (role_id.equals("3")) {
            Intent intent = new Intent(this, StockPickActivity.class);
            startActivity(intent);
        }else if (role_id.equals("4")) {
            Intent intent = new Intent(this, StockPickActivity.class);
            startActivity(intent);
        }else if (role_id.equals("5")) {
            Intent intent = new Intent(this, StockPickActivity.class);
            startActivity(intent);
        }
        finish();
    }
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Ticks once a second on a background thread and posts each label change to the main thread
     * through handler. Starting from 60, the first post shows 59 after one second. When the value
     * reaches 0 it resets to 60, restores the original text, makes the link clickable again and
     * stops the loop.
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
                seconds--;
                if (seconds == 0) {
                    seconds = 60;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getVerifyNum.setClickable(true);
                            getVerifyNum.setText(R.string.get_verify_num);
                        }
                    });
                    break;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads seconds when the posted runnable runs, not when it was posted, so
                        // the label shows whatever value the field holds at that moment.
                        getVerifyNum.setText(String.valueOf(seconds) + "秒后可重新发送");
                    }
                });
            }
        }
    }
    /**
     * Picks the next screen from BaseApplication.curUser. An empty account password with no stored
     * "opentime" goes to the gesture lock. An empty password with "opentime" set goes to
     * MiMiHomeActivity with type "login". A non-empty password goes to the gesture lock.
     */
    private void doTask(){
        Intent intent;
        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            if (StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this,"opentime"))){
                intent = new Intent(this,AliPayGestureLockActivity.class);
            } else {
                intent = new Intent(this,MiMiHomeActivity.class);
                intent.putExtra("type","login");
            }
        }else {
            intent = new Intent(this,AliPayGestureLockActivity.class);
        }
        startActivity(intent);
        // Finishes only the first SystemPickActivity found in ActivityManager.listActivity, then
        // closes this screen.
        for (Activity activity : ActivityManager.listActivity) {
            if (activity instanceof SystemPickActivity) {
                activity.finish();
                break;
            }
        }
        this.finish();
    }
}
