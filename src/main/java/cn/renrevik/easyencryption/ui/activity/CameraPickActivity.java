/*
 * Lets the user capture a reference (genuine) photo and a product photo through SecondActivity,
 * then judges whether the product matches the reference. Photo paths, the reference's feature
 * lists and the toggle state are kept in shared preferences, and onResume reloads them from there,
 * so the preferences are the state shared across visits. The system check runs testView on an
 * AsyncTask: EncodeUtil processes the product photo into a new output image, 20 values are read
 * back and compared with each stored reference list using the relative-difference test in
 * caculateResult. The toggle decides which comparison runs and whether reference values are first
 * loaded into EncodeUtil. The manual check opens PeopleActivity with the two output images.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.ui.qRCode.SecondActivity;
import cn.renrevik.easyencryption.ui.qRCode.foucssurfaceview.PeopleActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.cmaketest.EncodeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CameraPickActivity extends BaseActivity {

    /**
     * Tag for every log line here, including those written from the static comparison helpers.
     */
    private static final String TAG = CameraPickActivity.class.getSimpleName();
    private View contentView;
    private ImageView image_z;
    private ImageView image_s;
    private ToggleButton toggleButton;
    public static final int REQUEST_IMAGEZ = 100;
    public static final int REQUEST_IMAGES = 101;
    private Handler handler;
    /**
     * paths is the product photo and pathz the reference photo; onResume resets either to null
     * when its file is missing, so each use tests emptiness and file existence first.
     */
    private String paths = null;
    private String pathz = null;
    /**
     * paths_s is the output image written by the system check and pathz_z the extra image returned
     * with the reference capture; the manual check needs both files to exist.
     */
    private String paths_s;
    private String pathz_z;
    DialogPopupWindow dialogRequestStorePopupWindow;
    /**
     * One inner list per stored reference result, restored from the "listZ" JSON preference;
     * testView walks the outer list and reads indexes 0 to 19 of each inner list.
     */
    private List<List<Integer>> listZP;
    private LoadingDialog dialog = null;
    /**
     * Written by the background task and read afterwards in the UI-thread runnable that shows the
     * verdict.
     */
    private boolean myJudgeSuccess = false;
    private boolean systemSuccess = false;

    /**
     * Each grey value is one more attempt of the system check for the same reference entry; only
     * the first size value is used, passed as both width and height.
     */
    private Integer[] greyValues = { 60, 70};
    private Integer[] widthAndHeighValues = { 400};

    /**
     * Inflates the layout, wires all click handlers, creates the loading dialog and restores the
     * reference list and toggle state from preferences.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_camera_pick, container);
        image_z = (ImageView) contentView.findViewById(R.id.image_z);
        image_s = (ImageView) contentView.findViewById(R.id.image_s);
        toggleButton = (ToggleButton) contentView.findViewById(R.id.t_switch);
        // Persists the toggle as "1" or "0" under "switch_wen", the same key read back further
        // down to restore it.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                if (isCheck) {
                    SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "switch_wen", "1");
                } else {
                    SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "switch_wen", "0");
                }
            }
        });
        image_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size viewer only when a reference photo is known; onResume clears
                // pathz when its file is gone.
                if (!StringUtils.isEmpty(pathz)) {
                    Intent intent = new Intent(CameraPickActivity.this, EaseShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pathz);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        image_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(paths)) {
                    Intent intent = new Intent(CameraPickActivity.this, EaseShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", paths);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //正品
        contentView.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both captures open the same screen; only the request code tells onActivityResult
                // which slot the returned path belongs to.
                toTakeCamera(REQUEST_IMAGEZ);
            }
        });
        //产品
        contentView.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTakeCamera(REQUEST_IMAGES);
            }
        });
        //系統鑑別
        contentView.findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reference photo is checked first, so when both are missing the message names
                // the reference sample.
                if (!StringUtils.isEmpty(pathz) && new File(pathz).exists()) {
                    if (!StringUtils.isEmpty(paths) && new File(paths).exists()) {
                        dialog.setText("正在识别...");
                        dialog.show();
                        // The argument is just returned by doInBackground; the dialog shown above
                        // is dismissed in onPostExecute.
                        new PictureTask().execute(0);
                    } else {
                        Toast.makeText(CameraPickActivity.this, "缺少产品采样图！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CameraPickActivity.this, "缺少正品采样图！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //人工鑑別
        contentView.findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual check needs the toggle on and both output images, so a system check
                // must have written paths_s after the reference capture supplied pathz_z.
                if (toggleButton.isChecked()) {//开启状态
                    if (!StringUtils.isEmpty(pathz_z) && new File(pathz_z).exists()) {
                        if (!StringUtils.isEmpty(paths_s) && new File(paths_s).exists()) {
                            Intent intent = new Intent(CameraPickActivity.this, PeopleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paths", paths_s);
                            bundle.putString("pathz", pathz_z);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CameraPickActivity.this, "产品采样系统输出图片不存在，请重新拍照采样！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CameraPickActivity.this, "正品采样系统输出图片不存在，请重新拍照采样！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CameraPickActivity.this, "人工识别需要开启纹路检测功能！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Created here so the system-check handler always finds a dialog to show.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // The reference list is restored only while the reference photo file still exists;
        // otherwise listZP stays null until a new reference capture.
        pathz = SharedPreferenceUtil.getSahrePreference(this, "pathz");
        if (!StringUtils.isEmpty(pathz) && new File(pathz).exists()) {
            String listZ = SharedPreferenceUtil.getSahrePreference(this, "listZ");
            Log.d(TAG, "listZ =" + listZ);
            if (!StringUtils.isEmpty(listZ)) {
                Gson gson = new Gson();
                listZP = gson.fromJson(listZ, new TypeToken<List<List<Integer>>>() {
                }.getType());
            }
            Log.d(TAG, "listZP =" + listZP);
        }
        // Anything other than a stored "1", including no value at all, leaves the toggle off.
        String switch_wen = SharedPreferenceUtil.getSahrePreference(this, "switch_wen");//开关
        if (!StringUtils.isEmpty(switch_wen) && switch_wen.equals("1")) {//开启状态
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }
        // Used by onStart to post the delayed permission request.
        handler = new Handler();
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "---onResume---");
        // Every resume reloads the paths from preferences; Glide skips both caches so a file
        // rewritten at the same path shows its new content.
        pathz = SharedPreferenceUtil.getSahrePreference(CameraPickActivity.this, "pathz");
        Glide.with(CameraPickActivity.this).load(pathz).
                skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(image_z);
        // A missing file shows the "no image" hint and clears the field, so the click handlers and
        // the system check treat the photo as absent.
        if (StringUtils.isEmpty(pathz) || !new File(pathz).exists()) {
            findViewById(R.id.tv_no1).setVisibility(View.VISIBLE);
            pathz = null;
        }
        paths = SharedPreferenceUtil.getSahrePreference(CameraPickActivity.this, "paths");
        Glide.with(CameraPickActivity.this).load(paths)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(image_s);
        if (StringUtils.isEmpty(paths) || !new File(paths).exists()) {
            findViewById(R.id.tv_no2).setVisibility(View.VISIBLE);
            paths = null;
        }
        // These two are not checked here; the manual-check handler tests that their files exist.
        pathz_z = SharedPreferenceUtil.getSahrePreference(CameraPickActivity.this, "pathz_z");
        paths_s = SharedPreferenceUtil.getSahrePreference(CameraPickActivity.this, "paths_s");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission is needed only from API 23; when storage read is not granted the
        // request is posted 200 ms later and run on the UI thread.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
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

    /**
     * Shown only after the system request is denied; the null check keeps a second popup from
     * being built while one is open. Cancel closes this screen, and Settings opens the app's
     * details page; both clear the field so the popup can be rebuilt.
     */
    private void toRequestStoreMySelfePermisson() {

        if (dialogRequestStorePopupWindow == null) {
            View mView = LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null);
            dialogRequestStorePopupWindow = new DialogPopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启存储空间权限，以正常使用加解密功能")
                    .setNegativeBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRequestStorePopupWindow.dismiss();
                            dialogRequestStorePopupWindow = null;
                            CameraPickActivity.this.finish();
                        }
                    })
                    .setPositiveBtn("设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRequestStorePopupWindow.dismiss();
                            dialogRequestStorePopupWindow = null;
                            Intent intent = new Intent();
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

    /**
     * Request code 200 is the value onRequestPermissionsResult matches before showing the settings
     * popup.
     */
    private void toRequestStorePermisson() {
        ActivityCompat.requestPermissions(this, LoginActivity.PERMISSIONS_STORAGE, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty result array, as when the request is interrupted, is ignored; only the first
        // permission's result is checked.
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                if (requestCode == 200)
                    toRequestStoreMySelfePermisson();
        }
    }

    /**
     * Passes the same "type" value of 100 for both captures; the caller's request code carries the
     * difference.
     */
    private void toTakeCamera(int requestCode) {
        Intent intent = new Intent(CameraPickActivity.this, SecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "---onActivityResult---");
        // Cancelled captures are ignored; both captures return the photo under "path", and the
        // reference capture also returns "path_z" and the "listZ" JSON.
        if (resultCode == RESULT_OK) {
            String path = data.getExtras().getString("path");
            Log.d(TAG, "path =" + path);
            if (requestCode == REQUEST_IMAGEZ) {
                pathz_z = data.getExtras().getString("path_z");
                SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "pathz_z", pathz_z);
                String listZ = data.getExtras().getString("listZ");
                Log.d(TAG, "listZ =" + listZ);
                // Saving the JSON lets createContentView rebuild listZP after a restart; the
                // previous reference list is replaced.
                SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "listZ", listZ);
                Gson gson = new Gson();
                listZP = gson.fromJson(listZ, new TypeToken<List<List<Integer>>>() {
                }.getType());
                Log.d(TAG, "listZP =" + listZP);
                findViewById(R.id.tv_no1).setVisibility(View.GONE);
                // The new reference path is saved so onResume, which reloads from preferences,
                // keeps it.
                pathz = path;//正得到的图片路径
                SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "pathz", pathz);
                // Unlike onResume this load uses Glide's default caching, with a placeholder until
                // the image decodes.
                Glide.with(this).load(path).placeholder(R.mipmap.ease_default_expression).into(image_z);
            } else if (requestCode == REQUEST_IMAGES) {
                // The product capture carries no feature list; only its path is stored.
                findViewById(R.id.tv_no2).setVisibility(View.GONE);
                paths = path;//得到的图片路径
                SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "paths", paths);
                Glide.with(this).load(path).placeholder(R.mipmap.ease_default_expression).into(image_s);
            }
        }
    }

    /**
     * Runs testView in the background and, on the UI thread, dismisses the loading dialog; the
     * verdict popup is posted by testView itself.
     */
    private class PictureTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            testView();
            return params[0];
        }

        //该方法运行在UI线程中,可直接更新UI
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Tries each reference entry against the product photo, and for each entry each grey value,
     * stopping at the first match. For example, with two reference entries and two grey values
     * there are at most four EncodeUtil calls; a match on entry 0 at the second grey value stops
     * after two. color_base is 8 with the toggle on and 0 otherwise, and is passed to every call.
     */
    private void testView() {
        int color_base = 0;
        if (toggleButton.isChecked()) {//开启状态 也就是人工的情况，使用色度基础
            color_base = 8;
        }
        Log.d(TAG, "color_base = " + color_base);
        myJudgeSuccess = false;
        systemSuccess = false;
        Log.d(TAG, "pathz = " + pathz);
        List<List<Integer>> list = listZP;
        Log.d(TAG, "listZP =" + listZP);
        // A new output file name is made for each run and saved as paths_s before processing, so
        // the manual check later opens this output.
        String path2 = FileRunable.pathDcim + Utils.getPictureName() + ".png";//文件名
        paths_s = path2;
        SharedPreferenceUtil.setSharedPreference(CameraPickActivity.this, "paths_s", paths_s);

        Log.d(TAG, "paths =" + paths);
        Log.d(TAG, "path2 =" + path2);
        for (int k = 0; k < listZP.size(); k++) {//正品的次数
            if (myJudgeSuccess) {
                break;
            }
            // With the toggle on, the 20 reference values of this entry are loaded into EncodeUtil
            // by index before the check runs.
            if (toggleButton.isChecked()) {
                for (int l = 0; l < 20; l++) {
                    int index = list.get(k).get(l);
                    EncodeUtil.set_area_colour_by_index(index, l);
                }
            }


            // Each attempt reads the product photo and writes path2; the verdict depends only on
            // myJudgeSuccess, while systemSuccess is kept and logged.
            for (int i = 0; i < greyValues.length; i++) {
                //系统的
                systemSuccess = EncodeUtil.get_position_rect_and_check(paths, path2,
                        widthAndHeighValues[0], widthAndHeighValues[0], true, greyValues[i],
                        5, 100, true, color_base);
                Log.d(TAG, "########################  START   #####################");
                Log.d(TAG, "systemSuccess =" + systemSuccess);
                List<Integer> list1 = list.get(k);
                List<Integer> list2 = new ArrayList<>();
                // Reads back the 20 values left in EncodeUtil after the call, in the same index
                // order as the reference list, so list1 and list2 compare position by position.
                for (int j = 0; j < 20; j++) {
                    int index = EncodeUtil.get_area_colour_by_index(j);
                    list2.add(index);
                }
                Log.d(TAG, "list1 =" + list1);
                Log.d(TAG, "list2 =" + list2);
                Log.d(TAG, "myJudgeSuccess =" + myJudgeSuccess + ",systemSuccess =" + systemSuccess + ",widthAndHeigh =" + widthAndHeighValues[0]
                        + ",greyValues =" + greyValues[i] + ",color_base = " + color_base);
                // The toggle picks the comparison: indexes 0 to 5 with it on, derived sizes,
                // distances and sums from indexes 8 to 19 with it off.
                if (toggleButton.isChecked()) {
                    myJudgeSuccess = isSuccessJudgeByColorBAse(list1, list2);
                } else {
                    myJudgeSuccess = isSuccessJudge(list1, list2);
                }

                Log.d(TAG, "########################  END   #####################");
                if (myJudgeSuccess) {
                    break;
                }
            }
        }
        // testView runs on the background thread, so the popup must be posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myJudgeSuccess) {
                    Utils.showPopuWindow("此产品是正品！", CameraPickActivity.this);
                } else {
                    Utils.showPopuWindow("此产品是伪造产品！", CameraPickActivity.this);
                }
            }
        });
    }

    /**
     * Compares the first six values one by one and returns false at the first one out of range;
     * index 0 allows a 4% difference and indexes 1 to 5 allow 3%.
     */
    private boolean isSuccessJudgeByColorBAse(List<Integer> list1, List<Integer> list2) {
        Log.d(TAG, "有效面积差率：");
        Boolean isTrueNo7 = caculateResult(list1.get(0), list2.get(0), 0.04);//有效面积
        if (!isTrueNo7) {
            return false;
        }
        Log.d(TAG, "无效面积差率：");
        Boolean isTrueNo8 = caculateResult(list1.get(1), list2.get(1), 0.03);//无效面积
        if (!isTrueNo8) {
            return false;
        }
        Log.d(TAG, "坐标1差率：");
        Boolean isTrueNo9 = caculateResult(list1.get(2), list2.get(2), 0.03);//坐标1
        if (!isTrueNo9) {
            return false;
        }
        Log.d(TAG, "坐标2差率：");
        Boolean isTrueNo10 = caculateResult(list1.get(3), list2.get(3), 0.03);//坐标2
        if (!isTrueNo10) {
            return false;
        }
        Log.d(TAG, "坐标3差率：");
        Boolean isTrueNo11 = caculateResult(list1.get(4), list2.get(4), 0.03);//坐标3
        if (!isTrueNo11) {
            return false;
        }
        Log.d(TAG, "坐标4差率：");
        Boolean isTrueNo12 = caculateResult(list1.get(5), list2.get(5), 0.03);//坐标4
        return isTrueNo12;
    }

    /**
     * Compares derived quantities in order and returns false at the first failure: two coordinate
     * differences and two point distances within 3%, then ten sums built from indexes 16 to 19
     * within 2%. For example, reference values 50 at index 11 and 10 at index 9 give 40; a product
     * giving 41 differs by 1/40 = 0.025 and passes.
     */
    public static boolean isSuccessJudge(List<Integer> list1, List<Integer> list2) {
        Log.d(TAG, "内图高差率：");
        Boolean isTrueNo1 = caculateResult(list1.get(11) - list1.get(9),
                list2.get(11) - list2.get(9), 0.03);//正品的高差 - 另品的高差
        if (!isTrueNo1) {
            return false;
        }
        Log.d(TAG, "内图宽差率：");
        Boolean isTrueNo2 = caculateResult(list1.get(14) - list1.get(12),
                list2.get(14) - list2.get(12), 0.03);//正品的宽差 - 另品的宽差
        if (!isTrueNo2) {
            return false;
        }
        Log.d(TAG, "内图上下顶点距离差率：");
        Boolean isTrueNo3 = caculateResult(caculateDistance(list1, 8, 9, 10, 11),
                caculateDistance(list2, 8, 9, 10, 11), 0.03);//正品的上下顶点距离 - 另品的上下顶点距离
        if (!isTrueNo3) {
            return false;
        }
        Log.d(TAG, "内图左右顶点距离差率：");
        Boolean isTrueNo4 = caculateResult(caculateDistance(list1, 12, 13, 14, 15),
                caculateDistance(list2, 12, 13, 14, 15), 0.03);//正品的左右顶点距离 - 另品的左右顶点距离
        if (!isTrueNo4) {
            return false;
        }

        Log.d(TAG, "面积1差率：");
        Boolean isTrueNo13;
        // The first four sums each add three of the four values at indexes 16 to 19, leaving out a
        // different one each time; the last six add each possible pair.
        int allColorCount = list1.get(16) + list1.get(17);
        int allColorCount2 = list2.get(16) + list2.get(17);
        isTrueNo13 = caculateResult((list1.get(18) + allColorCount), (list2.get(18) + allColorCount2), 0.02);//面积1
        if (!isTrueNo13) {
            return false;
        }
        Log.d(TAG, "面积2差率：");
        Boolean isTrueNo14;
        allColorCount = list1.get(16) + list1.get(17);
        allColorCount2 = list2.get(16) + list2.get(17);
        isTrueNo14 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积2
        if (!isTrueNo14) {
            return false;
        }
        Log.d(TAG, "面积3差率：");
        Boolean isTrueNo15;
        allColorCount = list1.get(16) + list1.get(18);
        allColorCount2 = list2.get(16) + list2.get(18);
        isTrueNo15 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积3
        if (!isTrueNo15) {
            return false;
        }
        Log.d(TAG, "面积4差率：");
        Boolean isTrueNo16;
        allColorCount = list1.get(17) + list1.get(18);
        allColorCount2 = list2.get(17) + list2.get(18);
        isTrueNo16 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积4
        if (!isTrueNo16) {
            return false;
        }
        Log.d(TAG, "面积5差率：");
        Boolean isTrueNo17;
        allColorCount = list1.get(16);
        allColorCount2 = list2.get(16);
        isTrueNo17 = caculateResult((list1.get(17) + allColorCount), (list2.get(17) + allColorCount2), 0.02);//面积5
        if (!isTrueNo17) {
            return false;
        }
        Log.d(TAG, "面积6差率：");
        Boolean isTrueNo18;
        allColorCount = list1.get(16);
        allColorCount2 = list2.get(16);
        isTrueNo18 = caculateResult((list1.get(18) + allColorCount), (list2.get(18) + allColorCount2), 0.02);//面积6
        if (!isTrueNo18) {
            return false;
        }
        Log.d(TAG, "面积7差率：");
        Boolean isTrueNo19;
        allColorCount = list1.get(16);
        allColorCount2 = list2.get(16);
        isTrueNo19 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积7
        if (!isTrueNo19) {
            return false;
        }
        Log.d(TAG, "面积8差率：");
        Boolean isTrueNo20;
        allColorCount = list1.get(17);
        allColorCount2 = list2.get(17);
        isTrueNo20 = caculateResult((list1.get(18) + allColorCount), (list2.get(18) + allColorCount2), 0.02);//面积8
        if (!isTrueNo20) {
            return false;
        }
        Log.d(TAG, "面积9差率：");
        Boolean isTrueNo21;
        allColorCount = list1.get(17);
        allColorCount2 = list2.get(17);
        isTrueNo21 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积9
        if (!isTrueNo21) {
            return false;
        }
        Log.d(TAG, "面积10差率：");
        Boolean isTrueNo22;
        allColorCount = list1.get(18);
        allColorCount2 = list2.get(18);
        isTrueNo22 = caculateResult((list1.get(19) + allColorCount), (list2.get(19) + allColorCount2), 0.02);//面积10
        return isTrueNo22;
    }

    /**
     * Euclidean distance between point (index1, index2) and point (index3, index4); for example
     * (0, 0) and (3, 4) give 5.
     */
    public static double caculateDistance(List<Integer> list1, int index1, int index2, int index3, int index4) {
        double pow1 = Math.pow((list1.get(index1) - list1.get(index3)),
                2);
        double pow2 = Math.pow((list1.get(index2) - list1.get(index4)),
                2);
        return Math.sqrt(pow1 + pow2);
    }

    /**
     * Passes when the relative difference |value2 - value1| / value1 is at most value3; an exact
     * tie passes because the test is "not greater". For example, 100 against 104 gives 0.04, which
     * passes at 0.04 and fails at 0.03.
     */
    public static boolean caculateResult(double value1, double value2, double value3) {
        boolean isTrue = false;
        Log.d(TAG, "caculateResult --->value1 = " + value1 + ",value2=" + value2 + ",value3=" + value3);
        // The inputs come from integers here, so these decimals hold them exactly.
        BigDecimal b1 = new BigDecimal(value1);
        BigDecimal b2 = new BigDecimal(value2);
        BigDecimal result = b2.subtract(b1);//后者 - 前者

        // A zero reference cannot be divided by, so the raw difference is compared instead; with
        // integer inputs any nonzero difference is at least 1 and fails every threshold used here.
        if (b1.doubleValue() == 0) {
            Log.d(TAG, "percent = " + Math.abs(result.doubleValue()));
            if (!(Math.abs(result.doubleValue()) > value3)) {//差值 绝对值
                isTrue = true;
            }
        } else {
            // Twenty decimal places with half-up rounding keep the ratio precise before it is
            // compared as a double.
            BigDecimal div = result.divide(b1, 20, BigDecimal.ROUND_HALF_UP);
            Log.d(TAG, "percent = " + Math.abs(div.doubleValue()));
            if (!(Math.abs(div.doubleValue()) > value3)) {//差率 绝对值
                isTrue = true;
            }
        }
        return isTrue;
    }
}
