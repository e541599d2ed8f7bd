/*
 * Collects a profile picture and a nickname, uploads the picture, then sends a confirm request
 * carrying the phone number, the encoded nickname and the picture name. On success it copies the
 * returned account fields into the shared current user, stores that user in preferences and moves
 * to the next screen. Tapping the head area checks the camera permission on Android 6.0+ and opens
 * the camera popup. The nickname row launches ModifyNameActivity for result code 400. The save
 * button blocks the request until upLoad has set pictureName, so the picture step has to come
 * first. On start, a missing storage permission is requested, and a refusal leads to a dialog that
 * either opens app settings or finishes the screen.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleImageView;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CameraPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPerfectInfoActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private final static String TAG = "LoginPerfectActivity";
    private View view;
    private CircleImageView userHead;
    private TextView textView_save, textView_command;
    private CameraPopupWindow cameraPopupWindow;

    private RelativeLayout command_layout;
    private VolleyUtil volleyUtil;

    /**
     * Kept as a field and set back to null by either button, so toRequestStoreMySelfePermisson
     * builds and shows a new dialog only when none is open.
     */
    DialogPopupWindow dialogRequestStorePopupWindow;

    /**
     * Set to the current user's phone number when an upload starts. It stays empty until then,
     * which blocks the save button, and doTask sends it as accountIcon.
     */
    private String pictureName;

    /**
     * Created on the main thread with the activity, so work posted to it runs on the UI thread.
     */
    private Handler handler = new Handler();

    private RelativeLayout head_layout;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.set_base_info));
    }

    @Override
    protected View createContentView(ViewGroup rootContainer) {
        // With a non-null parent, inflate attaches the layout and returns the parent, so view
        // holds rootContainer. init looks up widgets through it and popups use it as their anchor,
        // so init must run after this assignment.
        view = LayoutInflater.from(this).inflate(R.layout.activity_login_perfect_info, rootContainer);

        init();
        return view;
    }

    private void init() {
        // This instance reports to this activity's onResponse and onErrorResponse and serves the
        // confirm request in doTask.
        volleyUtil = new VolleyUtil(this, this);

        userHead = (CircleImageView) view.findViewById(R.id.user_headimg);
        textView_save = (TextView) view.findViewById(R.id.save);
        textView_command = (TextView) view.findViewById(R.id.textview_command);
        command_layout = (RelativeLayout) view.findViewById(R.id.command_layout);
        head_layout=(RelativeLayout)view.findViewById(R.id.head_layout);

        // The popup is built once and reused. onActivityResult reads its getPhotoUri back when the
        // camera result carries no Uri.
        cameraPopupWindow = new CameraPopupWindow(LayoutInflater.from(this).inflate(R.layout.camera_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);

        head_layout.setOnClickListener(this);
        command_layout.setOnClickListener(this);
        textView_save.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permissions exist only from Android 6.0 (M), so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                // We don't have permission so prompt the user
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The handler already delivers on the UI thread, so this runOnUiThread
                        // call runs its Runnable at once. The net effect is the request firing 200
                        // ms after onStart.
                        LoginPerfectInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRequestStorePermisson();
                            }
                        });

                    }
                }, 200);

            } else {
                Log.d(TAG, "is   GRANTED");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shown when the storage request with code 200 is refused. Cancel finishes the activity, so
     * the screen cannot be used without storage access. Settings opens this app's details page in
     * system settings.
     */
    private void toRequestStoreMySelfePermisson() {

        if (dialogRequestStorePopupWindow == null) {
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启存储空间权限，以正常使用加解密功能")
                    .setNegativeBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRequestStorePopupWindow.dismiss();
                            dialogRequestStorePopupWindow = null;
                            finish();
                        }
                    })
                    .setPositiveBtn("设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRequestStorePopupWindow.dismiss();
                            dialogRequestStorePopupWindow = null;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Log.d(TAG, "getPackageName(): " + getPackageName());
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            dialogRequestStorePopupWindow.show(view);
        }
    }

    /**
     * Code 200 routes the answer to the storage branch of onRequestPermissionsResult, where a
     * refusal opens the storage dialog.
     */
    private void toRequestStorePermisson() {
        ActivityCompat.requestPermissions(
                LoginPerfectInfoActivity.this,
                LoginActivity.PERMISSIONS_STORAGE,
                200
        );
    }


    /**
     * Camera counterpart of the storage dialog. A new dialog is built on each call, and Cancel
     * only dismisses it rather than finishing the activity.
     */
    private void toRequestCameraMySelfePermisson() {

        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                })
                .setPositiveBtn("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.d(TAG, "getPackageName(): " + getPackageName());
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

        dialogPopupWindow.show(view);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty result array, which Android delivers when the request was interrupted, is
        // ignored. Otherwise only the first result decides the outcome.
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Code 100 is the camera request from onClick, so granting it opens the popup the
                // user asked for. A granted storage request (200) needs no further step.
                if (requestCode == 100) {
                    cameraPopupWindow.show(view);
                }

            } else {
                //申请存储权限失弹出窗
                if (requestCode == 200) {
                    toRequestStoreMySelfePermisson();
                    //申请相机权限失弹出窗
                } else if (requestCode == 100) {
                    toRequestCameraMySelfePermisson();
                }
            }
        }

    }

    //开启活动获得返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes arrive here, and only RESULT_OK is acted on. With 200, data carries
        // an image Uri and a file path resolved by Utils. With 300, data may carry no Uri. With
        // 400, the nickname comes back from ModifyNameActivity.
        super.onActivityResult(requestCode, resultCode, data);
        //选择后返回图片且成功
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            Bitmap bm = Utils.customCompressImage(selectedImage, this);
            if (bm != null) {
                userHead.setImageBitmap(bm);
                upLoad(selectedImage, bm, Utils.getRealFilePath(this, selectedImage));
            } else {
                Toast.makeText(this, "获取照片失败！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            Log.d(TAG, "开始回调");
            // If the result has no Uri, the Uri stored by cameraPopupWindow is used. If that is
            // also null, bm stays null and the error toast is shown.
            Uri selectedImage = null;
            if(data!=null&&data.getData()!=null) {
                //通过content style 返回图片的Uri
                selectedImage = data.getData();
            }else if(data==null||data.getData()==null){
                //未返回图片Uri时使用拍照保存的Uri
                if(cameraPopupWindow.getPhotoUri()!=null)
                selectedImage = cameraPopupWindow.getPhotoUri();
            }
            //把图片赋值给ImageView显示
            Bitmap bm = selectedImage != null ? Utils.customCompressImage(selectedImage, this) : null;
            if (bm != null) {
                userHead.setImageBitmap(bm);
                upLoad(selectedImage, bm, selectedImage.getPath());
            } else {
                Toast.makeText(this, "获取照片失败！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 400&&resultCode==RESULT_OK) {
           // The reply is read under key "name", while ModifyNameActivity was started with the
           // current text under key "data".
           textView_command.setText(getText(data, "name"));
        }
    }

    //获取传递值
    private String getText(Intent mIntent, String key) {
        Bundle mBundle = mIntent.getExtras();
        String mData = mBundle.getString(key);
        return mData;
    }

    /**
     * Shows the chosen bitmap's upload under a loading dialog that outside touches do not dismiss.
     * The bitmap goes out as a byte array from Utils.getByteArrary under the phone-number name,
     * through a separate VolleyUtil created with a null callback.
     */
    private void upLoad(Uri data, Bitmap bitmap, String realPath) {

        // pictureName is assigned as soon as the upload is started, so the save check in onClick
        // only shows that an upload was started.
        pictureName = BaseApplication.curUser.getAccountTelephone();
        VolleyUtil volleyUtil = new VolleyUtil(this, null);
        LoadingDialog dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_photo_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        volleyUtil.upload(null, Utils.getByteArrary(bitmap), pictureName, dialog, this, null);
    }


    /**
     * The nickname is URL-encoded as UTF-8 because it is joined into a form-style parameter
     * string; "a b" becomes "a+b". The phone number and pictureName are appended as they are.
     */
    public void doTask(Activity contextActivity) {
        String name = "";
        try {
            name = URLEncoder.encode(textView_command.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String paramsADD = "phoneNum=" + BaseApplication.curUser.getAccountTelephone() + "&accountNickname=" + name + "&accountIcon=" + pictureName;
        volleyUtil.getFromService(paramsADD, "https://api.example/appAccount/confirmLogin", null, contextActivity, true, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The avatar is checked before the nickname, so when both are missing only the
                // avatar toast appears.
                if (StringUtils.isEmpty(pictureName)) {
                    Toast.makeText(this, "请设置头像", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(textView_command.getText().toString())) {
                    Toast.makeText(this, "请设置昵称", Toast.LENGTH_SHORT).show();
                } else {
                    doTask(LoginPerfectInfoActivity.this);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.head_layout:

                // Below Android 6.0 the popup opens directly. On 6.0+ a missing camera permission
                // is requested with code 100, and the popup opens from onRequestPermissionsResult
                // once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                    } else {
                        Log.d(TAG, "is  GRANTED");
                        cameraPopupWindow.show(view);
                    }
                } else {
                    cameraPopupWindow.show(view);
                }

                break;
            case R.id.command_layout:
                // The current nickname goes out under key "data", and the reply is handled in
                // onActivityResult under request code 400.
                Intent mIntent = new Intent(this, ModifyNameActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("data", textView_command.getText().toString());
                mIntent.putExtras(mBundle);
                startActivityForResult(mIntent, 400);
                break;

        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean success, String message) {
        // Only success is acted on; a response with success false changes nothing here.
        if (success) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            try {
                // getString and getInt throw when a key is missing. The log lines read id,
                // accountNickname and accountIcon before any setter runs, so one missing key skips
                // all three updates and the save. skip() still runs afterwards.
                JSONObject resultObj = jsonObject.getJSONObject("resultObj");

                Log.d(TAG, "id =" + resultObj.getInt("id"));
                Log.d(TAG, "accountNickname =" + resultObj.getString("accountNickname"));
                Log.d(TAG, "accountIcon =" + resultObj.getString("accountIcon"));

                BaseApplication.curUser.setAccountIcon(resultObj.getString("accountIcon"));
                BaseApplication.curUser.setAccountNickname(resultObj.getString("accountNickname"));
                BaseApplication.curUser.setId(resultObj.getInt("id"));

                // The whole current user is serialized with Gson and stored under
                // UserInfo.localStorageKey, overwriting the previous copy.
                SharedPreferenceUtil.setSharedPreference(this,
                        UserInfo.localStorageKey,
                        GSonUtil.createGSon().toJson(BaseApplication.curUser)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            skip();
        }
    }

    /**
     * There are three outcomes. No password and no stored "opentime" leads to
     * AliPayGestureLockActivity. No password with an "opentime" value leads to MiMiHomeActivity
     * with type "login". A password set leads to AliPayGestureLockActivity. finish() removes this
     * screen, so Back does not return to it.
     */
    private void skip() {
        Intent intent = null;
        if (StringUtils.isEmpty(BaseApplication.curUser.getAccountPwd())) {
            if (StringUtils.isEmpty(SharedPreferenceUtil.getSahrePreference(this, "opentime"))) {
                intent = new Intent(this, AliPayGestureLockActivity.class);
            }else{
                intent = new Intent(this, MiMiHomeActivity.class);
                intent.putExtra("type","login");
            }


        } else {
            intent = new Intent(this, AliPayGestureLockActivity.class);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The inputs and pictureName are left as they were, so pressing save again repeats the
        // same request.
        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
    }
}
