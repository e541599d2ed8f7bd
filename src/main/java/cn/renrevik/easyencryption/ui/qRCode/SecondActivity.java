/*
 * Hosts a QR scanner and routes what it decodes. createContentView stores the "type" extra in a
 * static field, installs a CaptureFragment with the my_camera layout, and wires analyzeCallback to
 * it; tapping linear1 toggles the torch. Decoded camera text takes one of three paths by type: 104
 * goes to success, 103 asks the fragment for a picture, and any other type first gives the
 * fragment getCodeType's result and the raw text. Images returned under REQUEST_IMAGE go straight
 * to success. onStart asks for storage read access on Android M and later, and a refusal opens a
 * dialog that leads to the app settings page or closes the screen.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;
import cn.renrevik.easyencryption.ui.activity.BaseActivity;
import cn.renrevik.easyencryption.ui.activity.LoginActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.ImageUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.uuzuche.lib_zxing.activity.CaptureFragment;
import cn.uuzuche.lib_zxing.activity.CodeUtils;

import com.google.gson.JsonSyntaxException;

public class SecondActivity extends BaseActivity {
    private CaptureFragment captureFragment;

    private static final String TAG = "SecondActivity";
    private View contentView;
    /**
     * Request code that toPick passes to the picker and that onActivityResult matches before
     * decoding the chosen image.
     */
    public final static int REQUEST_IMAGE = 112;
    /**
     * Static torch flag shared by every instance; createContentView resets it to false and each
     * linear1 tap flips it together with the light icon.
     */
    public static boolean isOpen = false;
    /**
     * Static, so a later launch whose intent has no extras keeps the value from an earlier launch
     * (0 if none), which leads analyzeCallback into its final else branch.
     */
    public static int type;
    /**
     * Callback for frames decoded live by the camera fragment; gallery images use a separate
     * callback in onActivityResult.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.d(TAG, "onAnalyzeSuccess result =---->" + result);
            if (type == 104) {
                Log.d(TAG, " REQUEST_CODING");
                success(result);
            } else if (type == 103) {
                Log.d(TAG, " REQUEST_IMAGEZ");
                captureFragment.takePicture();
            } else {
                Log.d(TAG, " REQUEST_IMAGES");
                // The parsed code type (1, 2 or -1) and the raw text are set before takePicture so
                // the fragment holds both when the picture is taken.
                captureFragment.setType(getCodeType(result));
                captureFragment.setResult(result);
                captureFragment.takePicture();
            }


        }

        @Override
        public void onAnalyzeFailed() {
            // Only a toast is shown; no preview restart is requested here, unlike the all-digit
            // case in success.
            Toast.makeText(SecondActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
        }
    };
    DialogPopupWindow dialogRequestStorePopupWindow;
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_second, viewGroup);
        // Without extras the type field is left unchanged; type 103 also hides the tis view.
        if (getIntent().getExtras()!=null){
            type = getIntent().getExtras().getInt("type");
            if (type == 103){
                contentView.findViewById(R.id.tis).setVisibility(View.GONE);
            }
        }
        /**
         * 执行扫面Fragment的初始化操作
         */
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);

        captureFragment.setAnalyzeCallback(analyzeCallback);
        // Resets the shared torch flag so the first linear1 tap on this screen takes the turn-on
        // branch.
        isOpen = false;

        /**
         * 替换我们的扫描控件
         */
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        initView();
        return contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runtime permission checks only apply from Android M; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG,"is not  GRANTED");

                // The answer arrives in onRequestPermissionsResult under request code 800.
                toRequestStorePermisson();

            } else {
                Log.d(TAG,"is   GRANTED");
            }
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("扫一扫");

    }

    private void toPick(){
        BaseApplication.isTakePictureOrVideo = true;
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent , REQUEST_IMAGE);
    }

    private void initView() {
        LinearLayout linear1 = (LinearLayout) contentView.findViewById(R.id.linear1);
        linear1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                    contentView.findViewById(R.id.image_light).setBackgroundResource(R.mipmap.light_on);
                } else {
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                    contentView.findViewById(R.id.image_light).setBackgroundResource(R.mipmap.light_off);
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is tested, so a pick that returns no intent does nothing;
        // resultCode is not examined.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                // Path resolution or decoding may throw; any exception ends in the same failure
                // toast as a failed decode.
                try {
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            // Gallery images skip the type branching of analyzeCallback and always
                            // go to success.
                            success(result);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(SecondActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SecondActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    private void success(String result) {
        Log.d(TAG, "result =" + result);

        // Text that Utils.isAllNumber accepts is not handled: the fragment's handler gets
        // restart_preview so the camera keeps scanning.
        if (Utils.isAllNumber(result)) {
            captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
        } else if (getCallingActivity() != null) {
            // 被要求返回结果时，把扫描内容交回调用者
            setResult(RESULT_OK, new Intent().putExtra("result", result));
            // Finishing right after setResult hands the text back to whatever started this screen
            // for a result.
            finish();
        } else {
            Toast.makeText(this, "扫描成功！", Toast.LENGTH_SHORT).show();

            // When nothing waits for a result, QRcodeResultActivity opens with the text and its
            // parsed type, and this screen stays open.
            Intent intent = new Intent(this, QRcodeResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putInt("type", getCodeType(result));
            Log.d(TAG, "CodeType =" + getCodeType(result));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Splits the text at "c=", parses the second piece as QRcodeDataInfo JSON and compares its
     * productid with two fixed strings, giving 1 or 2; everything else gives -1. Example:
     * x?c={"productid":"p"} splits into x? and {"productid":"p"}, parses, matches neither string
     * and yields -1. Only the text between the first and second "c=" is used.
     */
    private int getCodeType(String result) {
        int CodeType = -1;
        Log.d(TAG, "judgeData");
        String content = result;
        Log.d(TAG, "content =" + content);
        String[] datas = content.split("c=");
        // split drops trailing empty pieces, so text ending in "c=" yields one piece and returns
        // -1 silently; c=c=x yields "", "", "x", so the empty second piece triggers the toast.
        if (datas.length > 1) {
            content = datas[1];
            Log.d(TAG, "content =" + content);
            if (!StringUtils.isEmpty(content)) {
                try {
                    // Malformed JSON throws JsonSyntaxException, caught below to return -1; other
                    // exceptions are not caught here.
                    QRcodeDataInfo qRcodeDataInfo = GSonUtil.createGSon().fromJson(content, QRcodeDataInfo.class);
                    Log.d(TAG, "qRcodeDataInfo =" + qRcodeDataInfo);
                    if (qRcodeDataInfo != null) {
                        String productid = qRcodeDataInfo.getProductid();
                        qRcodeDataInfo.getCode_type();
                        Log.d(TAG, "productid =" + productid);
                        if (!StringUtils.isEmpty(productid)) {
                            // Only an exact match of either fixed string sets a type; a missing or
                            // empty productid keeps -1.
                            if (productid.equals("1nubnpKjQFJgK5/Q2igMD~M2(Qn}pM2/Qv9pKD9Q4AHMD]Nr7Lr]11pPsQ.dQdjQ4}pMDpP0Q2}pL4]P3yNlHKD]P97Pr]11pPu~KkHMm7Ln/QfkQC~L3gL3HP4gNo/Q`iQC$QE}&11?Q4fQfjQClQ2AgL4]P3/Qm9gKD]P97Pr]1")) {
                                CodeType = 1;
                            } else if (productid.equals("144C6G.`OjB3P2aDM`bSfn7D3`vdBM9Cn]DM[m$Cr[11G>`3rD46v9ftdH0ClfKcFufy9oQiD;6~}|11|B2(Cb(D3/Fm6t}oL`4}oKAfwSfy7HM[a$BS[11GvgF2PL}o4jH<fwAfy9fQiD;6~}|1")) {
                                CodeType = 2;
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {

                    return CodeType;
                }

            } else {
                Toast.makeText(this, "二维码扫描失败！", Toast.LENGTH_SHORT).show();
            }

        }
        return CodeType;

    }

    /**
     * Requests every permission in LoginActivity.PERMISSIONS_STORAGE; 800 must match the check in
     * onRequestPermissionsResult.
     */
    private void toRequestStorePermisson() {
        ActivityCompat.requestPermissions(this,
                LoginActivity.PERMISSIONS_STORAGE,
                800);
    }
    /**
     * The dialog is built only when none is showing; both buttons dismiss it and clear the field
     * so a later refusal can build a new one. Cancel closes this screen, while Settings leaves it
     * open behind the settings page.
     */
    private void toRequestStoreMySelfePermisson() {
        if (dialogRequestStorePopupWindow == null) {
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), -1, -1, true, this, this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启存储空间权限，以正常使用加解密功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    finish();
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    Intent intent = new Intent();
                    // This action string is the app details screen, and the package URI built
                    // below selects this app's entry.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Log.d(TAG, "getPackageName(): " + getPackageName());
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

            dialogRequestStorePopupWindow.show(contentView);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty result array, as with an interrupted request, is ignored, and only the first
        // grant is checked even if several permissions were requested.
        if (grantResults.length > 0
                ) {
            if (requestCode == 800) {
                Log.d(TAG, "grantResults[0]=" + grantResults[0]);
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    toRequestStoreMySelfePermisson();
                }

            }

        }

    }
}
