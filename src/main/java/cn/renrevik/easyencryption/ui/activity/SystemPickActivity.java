/*
 * Chooser between two systems. One button opens the account LoginActivity; the other leads into
 * the QR-code system. The QR path checks the camera permission on API 23 and above and requests it
 * if missing. Once it is granted, toScanner loads QR user info from memory or shared preferences,
 * then routes by role id or opens the QR login. A denied request shows a popup that leads to this
 * app's page in system settings.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.qRCode.CodingActivity;
import cn.renrevik.easyencryption.ui.qRCode.ManagerActivity;
import cn.renrevik.easyencryption.ui.qRCode.StockPickActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;

public class SystemPickActivity extends BaseActivity {

    private static final String TAG = "SystemPickActivity";
    private View contentView;
    /**
     * Request code for the camera permission; onRequestPermissionsResult matches it as the literal
     * 300.
     */
    private static int REQUEST_CARMER = 300;

    @Override
    protected View createContentView(ViewGroup container) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_system_pick, container);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView.findViewById(R.id.system_mimi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so it stays on the stack under the login screen.
                Intent intent = new Intent(SystemPickActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.system_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测是否有相机权限
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    //验证是否许可权限
                    int permissionsResult = ContextCompat.checkSelfPermission(SystemPickActivity.this, Manifest.permission.CAMERA);
                    if (permissionsResult != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(permissions, REQUEST_CARMER);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        toScanner();
                    }
                } else {
                    toScanner();
                }

            }
        });
        return contentView;
    }

    /**
     * Maps role_id to a screen: "1" opens ManagerActivity, "2" CodingActivity, and "3", "4" and
     * "5" StockPickActivity. Any other value starts nothing and the user stays here. role_id must
     * be non-null, or equals throws.
     */
    private void judgeToSkip() {
        String role_id = BaseApplication.qrUserInfo.getRole_id();
        if (role_id.equals("1")) {
            Intent intent = new Intent(SystemPickActivity.this, ManagerActivity.class);
            startActivity(intent);
        } else if (role_id.equals("2")) {
            Intent intent = new Intent(SystemPickActivity.this, CodingActivity.class);
            startActivity(intent);
        } else if (role_id.equals("3")) {
            Intent intent = new Intent(SystemPickActivity.this, StockPickActivity.class);
            startActivity(intent);
        } else if (role_id.equals("4")) {
            Intent intent = new Intent(SystemPickActivity.this, StockPickActivity.class);
            startActivity(intent);
        } else if (role_id.equals("5")) {
            Intent intent = new Intent(SystemPickActivity.this, StockPickActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty grantResults array is ignored, so neither the scanner nor the settings popup
        // opens.
        if (grantResults.length > 0) {
            //判断是否拒绝
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            // Only the first result is read, which matches the single CAMERA permission requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 300:
                        //跳转扫描界面
                        toScanner();
                        break;
                    default:
                        break;
                }
            } else {
                switch (requestCode) {
                    case 300:
                        //自定义提示框，跳转权限管理页面
                        toRequestCameraMySelfePermisson();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void toRequestCameraMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null)
                , WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow
                .setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭提示框
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + getPackageName());
                // A "package" Uri with this app's package name opens its own details page in
                // system settings. Nothing checks the permission again on return, so the user has
                // to tap the scanner button again.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(contentView);

    }


    private void toScanner() {
        // Looks in memory first, then in the stored JSON. A successful parse is cached in
        // BaseApplication.qrUserInfo, so later taps skip the preference read.
        if (BaseApplication.qrUserInfo == null) {
            //判断本地是否存有二维码用户信息
            String qrInfoJson = SharedPreferenceUtil.getSahrePreference(SystemPickActivity.this, QRUserInfo.localStorageKey);
            if (!StringUtils.isEmpty(qrInfoJson)) {
                BaseApplication.qrUserInfo = GSonUtil.createGSon().fromJson(qrInfoJson, QRUserInfo.class);
            }
        }
        if (BaseApplication.qrUserInfo != null) {
            judgeToSkip();
        } else {
            // No QR user info exists in memory or in storage, so the QR login opens; its "skip"
            // goes on to SecondActivity with type 104.
            Intent intent = new Intent(SystemPickActivity.this, cn.renrevik.easyencryption.ui.qRCode.LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        // Key codes 1, 3 and 4 start the home screen (ACTION_MAIN with CATEGORY_HOME), which sends
        // the app to the background without finishing this activity. The method returns false for
        // every key and never calls the superclass.
        if (keyCode == 0x000003 || keyCode == 0x000004 || keyCode == 0x000001) {
            Log.d(TAG, "do it");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return false;
    }


}
