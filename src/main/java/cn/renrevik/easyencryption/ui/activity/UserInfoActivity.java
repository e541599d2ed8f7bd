/*
 * Shows the signed-in user's profile from BaseApplication.curUser and lets the user change the
 * avatar and nickname, sending the changes to the server only when the user leaves the screen. A
 * picked image comes back through onActivityResult under code 200 or 300. It is compressed, shown
 * and uploaded, and the upload sets pictureName. A new nickname comes back from ModifyNameActivity
 * under code 400. The back key and title-bar back both run judgeToDoTask, which either finishes or
 * sends the edit request. The logout flow and the edit flow share onResponse and onErrorResponse,
 * and isQuit tells those callbacks which request answered.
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
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.callback.ossResultCallBack;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.model.EaseImageCache;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CameraPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.HuanXinHelper;
import cn.renrevik.easyencryption.utils.LoadUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    /**
     * Holds the nickname as currently shown, including unsaved edits from ModifyNameActivity.
     * judgeToDoTask compares it with curUser's nickname to decide whether the name changed.
     */
    private TextView nameEdit;
    private ImageView userHead;
    private TextView text_phone;
    private TextView text_Level;
    private View contentView;
    private RelativeLayout setting_my_name;
    private RelativeLayout setting_head;
    /**
     * 是否退出登录
     */
    private boolean isQuit;

    /**
     * Built once in init. Besides showing the picker, it supplies getPhotoUri as a fallback when a
     * code-300 result carries no URI.
     */
    private CameraPopupWindow cameraPopupWindow;
    /**
     * Created at field initialisation, so it is bound to the thread that constructs the activity.
     * The logout success callback uses it to post its UI work.
     */
    private Handler handler = new Handler();
    private static final String TAG = "UserInfoActivity";


    @Override
    protected View createContentView(ViewGroup container) {
        // With a non-null container, inflate attaches the layout and returns the container itself.
        // In that case contentView is the container, and findViewById on it still reaches the
        // inflated children.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_user_info, container);
        // Must run after contentView is assigned, because init looks up every view through it.
        init();
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_label_info));
        // Passes this activity as the left-title listener, so title-bar clicks are routed into
        // onClick.
        titleBar.setOnLeftTitleClicked(this);
    }

    private void init() {
        userHead = (ImageView) contentView.findViewById(R.id.user_headimg);
        text_phone = (TextView) contentView.findViewById(R.id.user_phone);
        text_Level = (TextView) contentView.findViewById(R.id.user_level);
        nameEdit = (TextView) contentView.findViewById(R.id.user_name);
        contentView.findViewById(R.id.quit).setOnClickListener(this);
        contentView.findViewById(R.id.motify_guest_pas).setOnClickListener(this);
        setting_my_name = (RelativeLayout) contentView.findViewById(R.id.setting_my_name);
        setting_head = (RelativeLayout) contentView.findViewById(R.id.setting_head);

        // Reads straight from BaseApplication.curUser, so a user must be signed in before this
        // screen opens.
        nameEdit.setText(BaseApplication.curUser.getAccountNickname());
        text_phone.setText("手机号码：" + BaseApplication.curUser.getAccountTelephone());
        // 显示的等级为后台等级加一
        text_Level.setText(String.valueOf(BaseApplication.curUser.getAccountViplevel() + 1));
        // The avatar URL is built only from the phone number and does not change when the avatar
        // does. Using accountIcon as the signature changes Glide's cache key after an edit, which
        // forces a fresh download instead of the cached image.
        Glide.with(this)
                .load("http://avatars.example/" + BaseApplication.curUser.getAccountTelephone())
                .signature(new StringSignature(BaseApplication.curUser.getAccountIcon()))
                .placeholder(R.mipmap.ease_default_avatar)
                .into(userHead);
        setting_head.setOnClickListener(this);
        setting_my_name.setOnClickListener(this);
        cameraPopupWindow = new CameraPopupWindow(LayoutInflater.from(this).inflate(R.layout.camera_pick_layout, null), ViewGroup.LayoutParams
                .MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
    }

    /**
     * Returns true for every key, so the default back handling never finishes the activity. Back
     * leaves only through judgeToDoTask's finish or after a successful edit response.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        Log.d(TAG, "onKeyDown  getAction=" + event.getAction());
        // Acts only on ACTION_DOWN, so one back press runs the check once rather than again on
        // key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) ||
                    keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
                String nameControl = nameEdit.getText().toString();
                // Refuses to leave while the shown nickname is empty or the literal text "null",
                // and shows a toast instead.
                if (nameControl.equals("") || nameControl.equals("null") || nameControl == null) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    judgeToDoTask();
                }
            }
        }

        return true;
    }

    /**
     * 根据不同结果，判断是否需要请求服务器
     */
    private void judgeToDoTask() {
        // Branches on two facts: whether an avatar was uploaded this session (pictureName set) and
        // whether the nickname changed. No upload and a changed name sends the request; no upload
        // and the same name just finishes. Any upload sends the request whatever the name, so the
        // last two branches behave the same.
        if (StringUtils.isEmpty(pictureName) && !nameEdit.getText().toString().
                equals(BaseApplication.curUser.getAccountNickname())) {
            // Restores the last picked image URI from preferences, so the result intent still
            // carries an "icon" value when no image was picked in this session.
            selectedImage = SharedPreferenceUtil.getSahrePreference(this, "selectedImage");
            doTask(UserInfoActivity.this);
        } else if (StringUtils.isEmpty(pictureName) && nameEdit.getText().toString().
                equals(BaseApplication.curUser.getAccountNickname())) {
            finish();
        } else if (!StringUtils.isEmpty(pictureName) && !nameEdit.getText().toString().
                equals(BaseApplication.curUser.getAccountNickname())) {
            doTask(UserInfoActivity.this);
        } else if (!StringUtils.isEmpty(pictureName) && nameEdit.getText().toString().
                equals(BaseApplication.curUser.getAccountNickname())) {
            doTask(UserInfoActivity.this);
        }
    }

    /**
     * Sends the current avatar name, nickname and the user's id and phone to the profile-edit
     * endpoint. The answer arrives in onResponse or onErrorResponse, because this activity is the
     * callback.
     */
    public void doTask(final Activity context) {
        String name = "";
        try {
            // Percent-encodes the nickname as UTF-8 so characters such as & or = cannot split the
            // form. For example, "a&b" is sent as "a%26b", and onResponse decodes the returned
            // nickname back.
            name = URLEncoder.encode(nameEdit.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The avatar value is pictureName (the phone number) joined by an underscore to
        // Utils.getPictureName(). The user id is sent twice, as acId and as userid.
        String paramsADD = "accountIcon=" + pictureName + "_" + Utils.getPictureName() +
                "&accountNickname=" + name + "&acId=" + BaseApplication.curUser.getId() +
                "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        VolleyUtil loginVolleyUtil = new VolleyUtil(this, this);
        loginVolleyUtil.getFromService(paramsADD, "http://api.example/appAccount/editAcInfo", null, this, true, true);


    }


    /**
     * Reads one string extra by key from the returned intent's extras. It expects the intent to
     * carry a bundle.
     */
    private String getText(Intent data, String params) {
        Bundle bundle = data.getExtras();
        String result = bundle.getString(params);
        return result;
    }


    /**
     * Null until upLoad runs. A non-empty value marks that a new avatar was uploaded in this
     * session, which judgeToDoTask uses to force a server request.
     */
    private String pictureName;
    /**
     * URI string of the picked image. It is kept in preferences under "selectedImage" and returned
     * to the caller as the "icon" extra after a successful edit.
     */
    private String selectedImage;

    /**
     * 上传头像图片
     */
    private void upLoad(Uri uri, Bitmap photo) {
        // The URI is saved before the upload starts, so it survives even if the activity is
        // recreated before the edit request is sent.
        selectedImage = uri.toString();
        SharedPreferenceUtil.setSharedPreference(this, "selectedImage", selectedImage);
        // Names the upload after the phone number, the same value that ends the avatar URL Glide
        // loads in init.
        pictureName = BaseApplication.curUser.getAccountTelephone();
        // No network callback is given here. The loading dialog is passed to upload, and nothing
        // else in this class dismisses it.
        VolleyUtil loginVolleyUtil = new VolleyUtil(this, null);
        LoadingDialog loadingDialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_photo_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The bitmap is turned into bytes with Utils.getByteArrary. The ossResultCallBack body is
        // empty, so the upload's outcome does not affect the later edit request.
        loginVolleyUtil.upload(null, Utils.getByteArrary(photo), pictureName, loadingDialog, UserInfoActivity.this, new ossResultCallBack() {
            @Override
            public void isSuccess(boolean flag) {
            }
        });


    }

    /**
     * Codes 200 and 300 return a picked avatar image, and 400 returns the nickname from
     * ModifyNameActivity. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 可以根据多个请求代码来作相应的操作
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Code 200 reads the URI straight from data, so it expects a non-null intent with a
            // URI.
            Uri uri = data.getData();
            Bitmap photo = Utils.customCompressImage(uri, UserInfoActivity.this);
            if (photo != null) {
                userHead.setImageBitmap(photo);
                upLoad(uri, photo);
            } else {
                Toast.makeText(UserInfoActivity.this, "获取图片失败！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            Log.d(TAG, "开始回调");
            // A code-300 result may come back without an intent or a URI. In that case the URI is
            // taken from the popup's getPhotoUri, and it stays null if that is null too.
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            if (uri == null) {
                if (cameraPopupWindow.getPhotoUri() != null) {
                    uri = cameraPopupWindow.getPhotoUri();
                }
            }
            // If compression yields no bitmap, only a toast is shown, and neither pictureName nor
            // the preferences are touched.
            Bitmap photo = Utils.customCompressImage(uri, UserInfoActivity.this);
            if (photo != null) {
                userHead.setImageBitmap(photo);
                upLoad(uri, photo);
            } else {
                Toast.makeText(UserInfoActivity.this, "获取图片失败！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Only changes the displayed text; the new name reaches the server when the user
            // leaves through judgeToDoTask.
            nameEdit.setText(getText(data, "name"));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.quit:
                qiut();
                break;
            case R.id.title_back:
                // Applies the same empty or "null" nickname check as the back key before
                // judgeToDoTask.
                String nameControl = nameEdit.getText().toString();
                if (nameControl.equals("") || nameControl.equals("null") || nameControl == null) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    judgeToDoTask();
                }
                break;
            case R.id.setting_head:
                // From Android 6.0 the camera permission is checked at runtime. If it is missing,
                // the permission is requested with code 100 and the method returns, and
                // onRequestPermissionsResult opens the popup once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        return;
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        cameraPopupWindow.show(v);
                    }
                } else {
                    cameraPopupWindow.show(v);
                }

                break;
            case R.id.setting_my_name:
                // Sends the current nickname under "data". ModifyNameActivity is expected to
                // return the new one under "name" with code 400.
                Intent nameIntent = new Intent(this, ModifyNameActivity.class);
                Bundle nameBundle = new Bundle();
                nameBundle.putString("data", nameEdit.getText().toString());
                nameIntent.putExtras(nameBundle);
                startActivityForResult(nameIntent, 400);
                break;
            case R.id.motify_guest_pas:
                Intent intent1 = new Intent(this, ForgetPasswardActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Asks for confirmation first. The positive button logs out of the chat service, and only its
     * success callback clears local data and returns to login; the cancel button just closes the
     * dialog.
     */
    private void qiut() {
        final DialogPopupWindow dialogPopupWindow =
                new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams
                        .MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("确认退出？").
                setNegativeBtn(getString(R.string.str_cancel), new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn(getString(R.string.str_certain), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 *  退出环信并将数据清空
                 */
                HuanXinHelper.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "logout: onSuccess");
                        // The chat SDK's callback may arrive on another thread, so the UI and data
                        // work is posted to the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 请求退出上传服务器
                                isQuit = true;
                                dialogPopupWindow.dismiss();
                                // isQuit is set before this request so that the shared callbacks
                                // skip the profile-update branch. That branch reads curUser, which
                                // is cleared below.
                                VolleyUtil loginVolleyUtil1 = new VolleyUtil(UserInfoActivity.this, UserInfoActivity.this);
                                // The parameters read curUser, so they must be built before
                                // curUser is set to null a few lines below.
                                String paramsVerify = "id=" + BaseApplication.curUser.getId() + "&userid=" + BaseApplication.curUser.getId() +
                                        "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                                loginVolleyUtil1.getFromService(paramsVerify, "http://api.example/appAccount/accountOutLine", null, UserInfoActivity.this, false, false);
                                // 删除所有联系人
                                DBManager.getInstance(UserInfoActivity.this).deleteAllInviteFriendList();
                                // Empties both locally stored friend lists so the next account
                                // does not see them.
                                DBManager.getInstance(UserInfoActivity.this).deleteAllIMFriendList();
                                // Clears the in-memory user, then removes the stored profile under
                                // the same key onResponse writes it to.
                                BaseApplication.curUser = null;
                                SharedPreferenceUtil.removeSharedPreference(UserInfoActivity.this, UserInfo.localStorageKey);
                                // Resets saved login values. "cansend" is set to "100" rather than
                                // cleared.
                                SharedPreferenceUtil.setSharedPreference(UserInfoActivity.this, "opentime", "");
                                SharedPreferenceUtil.setSharedPreference(UserInfoActivity.this, "password", "");
                                SharedPreferenceUtil.setSharedPreference(UserInfoActivity.this, "cansend", "100");
                                // 跳转到登录界面
                                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                // Login is started before finishAllActivity runs.
                                startActivity(intent);
                                ActivityManager.getInstance().finishAllActivity(true);

                            }
                        });


                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    // A logout failure is only logged. The dialog stays open and no local data is
                    // cleared.
                    @Override
                    public void onError(final int code, String message) {
                        Log.d(TAG, "logout: onError  ");
                        Log.d(TAG, "logout: code =  " + code);
                        Log.d(TAG, "logout: message =  " + message.toString());
                    }
                });
            }
        }).show(contentView);
    }

    /**
     * Explains that the camera permission was refused. The positive button opens this app's system
     * settings page so the user can grant it there.
     */
    private void toRequestCameraMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow =
                new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams
                        .MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常" +
                "使用拍摄功能").
                setNegativeBtn("取消", new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn("设置", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                // This action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                // which needs a package: URI naming the app.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Log.d(TAG, "getPackageName(): " + getPackageName());
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(contentView);
    }

    /**
     * Does not check requestCode and looks only at the first result. An empty result array, which
     * happens when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPopupWindow.show(contentView);
            } else {
                toRequestCameraMySelfePermisson();
            }
        }
    }


    /**
     * Handles both the profile-edit response and the logout-offline response. The profile branch
     * runs only when flag is true and isQuit is false.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean flag, String msg) {
        if (flag) {
            if (!isQuit) {
                /**
                 * 清除各处缓存的旧头像
                 */
                BaseApplication.app.cache.removeBitmap("http://avatars.example/" + BaseApplication.curUser.getAccountTelephone());
                // The avatar URL does not change when the avatar changes, so its entry is evicted
                // from each cache to force the new image to load.
                LoadUtils.cache.removeBitmap("http://avatars.example/" + BaseApplication.curUser.getAccountTelephone());
                EaseImageCache.getInstance().removeBitmap("http://avatars.example/" + BaseApplication.curUser.getAccountTelephone());


                try {
                    // The server returns the updated user under "resultObj", and Gson maps it onto
                    // a new UserInfo.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");
                    UserInfo curUser = GSonUtil.createGSon().fromJson(jsonObject1.toString(), UserInfo.class);
                    Log.d(TAG, "nickname =" + curUser.getAccountNickname());
                    // The nickname comes back URL-encoded, so "a%26b" becomes "a&b". An empty
                    // value is kept as it is.
                    if (!StringUtils.isEmpty(curUser.getAccountNickname())) {
                        curUser.setAccountNickname(URLDecoder.decode(curUser.getAccountNickname(), "UTF-8"));
                    } else {
                        curUser.setAccountNickname(curUser.getAccountNickname());
                    }
                    // accountIcon is taken directly from the JSON and overrides Gson's value. If
                    // the key is missing, a JSONException is caught below and the activity stays
                    // open.
                    curUser.setAccountIcon(jsonObject1.getString("accountIcon"));
                    BaseApplication.curUser = curUser;
                    // Replaces the in-memory user and persists it under the same key that logout
                    // removes.
                    SharedPreferenceUtil.setSharedPreference(this, UserInfo.localStorageKey, GSonUtil.createGSon().toJson(curUser));
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Returns the picked image URI to the caller; it is null if no image was ever
                    // picked or stored.
                    bundle.putString("icon", selectedImage);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset after every response, so the next callback is treated as a profile edit again.
        isQuit = false;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Suppresses the error toast for the logout request, because the screen is already moving
        // to login.
        if (!isQuit) {
            Toast.makeText(this, TextUtils.isEmpty(error.getMessage()) ? getString(R.string.net_connect_error) : error.getMessage(), Toast
                    .LENGTH_LONG).show();
        }
        isQuit = false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
