/*
 * Previews a captured photo and its crop, checks the crop off the UI thread, then returns a result
 * to the hosting activity. Pressing sure runs PictureTask with SAVE_FILE: saveFile writes the crop
 * to a PNG, and checkFile runs EncodeUtil's check once per grey value, collecting 20 area readings
 * each time. On success demoMy returns RESULT_OK with the paths and JSON readings and finishes the
 * activity. On failure the saved PNG is deleted and a popup asks for a new photo. The background
 * work and the UI-thread callbacks share tempfileSecond, path_out, lists, listZ and the success
 * flags.
 */
package cn.renrevik.easyencryption.ui.qRCode.foucssurfaceview;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.CameraPickActivity;
import cn.renrevik.easyencryption.ui.qRCode.QRcodeResultActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.uuzuche.lib_zxing.activity.CodeUtils;

import com.example.cmaketest.EncodeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照预览页面
 */
public class PictureFragment extends DialogFragment {
    private static final String TAG = PictureFragment.class.getSimpleName();
    /**
     * Argument keys under which the caller passes the full and cropped bitmaps as Parcelables.
     */
    public static final String ORIGIN_PICTURE = "originPic";
    public static final String CROP_PICTURE = "cropPic";
    private Bitmap mOriginPicBitmap;
    private Bitmap mCropPicBitmap;

    /**
     * Selects the branch run by PictureTask.doInBackground: SAVE_FILE saves and checks,
     * ANALYZE_CRICLE runs toAnalyzeCircle.
     */
    public static final int SAVE_FILE = 0;
    public static final int ANALYZE_CRICLE = 1;


    /**
     * Null until saveFile runs. Read by checkFile, demoMy and both analyze methods, and deleted by
     * repick or by a failed check.
     */
    private File tempfileSecond; // 原图文件
    private LoadingDialog dialog = null;

    private File mOriginfile; // 原图文件
    private String listZ;
    private String path_out;
    private List<List<Integer>> lists;

    /**
     * Set in onViewCreated to 8 or 0 from a preference and passed as the last argument of the
     * check in checkFile.
     */
    private int color_base = 0;
    private boolean isColor = false;

    /**
     * Set only in toAnalyzeCircle. success reads it to choose between the decoded text and
     * "failed".
     */
    private boolean myJudgeSuccess = false; //平台提供人识别成功与否
    private boolean systemSuccess = false; //平台识别成功与否

    /**
     * Each grey value is tried in turn as the sixth argument of get_position_rect_and_check. The
     * single size supplies both the width and the height arguments.
     */
    private Integer[] greyValues = new Integer[]{60, 70};
    private Integer[] widthAndHeighValues = new Integer[]{400};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both bitmaps stay null, and the image views are given null.
        Bundle data = getArguments();
        if(data != null){
            mOriginPicBitmap = data.getParcelable(ORIGIN_PICTURE);
            mCropPicBitmap = data.getParcelable(CROP_PICTURE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picture_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "-----onViewCreated------");
        // Only the exact value "1" selects color_base 8 and isColor true. A missing, empty or
        // other value gives 0 and false.
        String switch_wen = SharedPreferenceUtil.getSahrePreference(getActivity(), "switch_wen");
        if (!StringUtils.isEmpty(switch_wen) && switch_wen.equals("1")) {
            color_base = 8;
            isColor = true;
        } else {
            color_base = 0;
            isColor = false;
        }

        Log.d(TAG, "color_base =" + color_base);
        ImageView originImg = (ImageView) view.findViewById(R.id.origin_picture_img);
        originImg.setImageBitmap(mOriginPicBitmap);
        ImageView cropImg = (ImageView) view.findViewById(R.id.crop_picture_img);
        cropImg.setImageBitmap(mCropPicBitmap);

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is created at the end of onViewCreated, before any click can arrive, so
                // it is non-null here.
                dialog.setText("正在保存...");
                dialog.show();
                // The photo is saved and then checked off the UI thread.
                new PictureTask().execute(SAVE_FILE);

            }
        });

        view.findViewById(R.id.repick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before sure is pressed no file exists yet, so repick only dismisses.
                if (tempfileSecond != null && tempfileSecond.exists()) {
                    tempfileSecond.delete();
                }
                dismiss();
            }
        });

        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);

    }


    /**
     * 保存文件
     */
    private void saveFile() {
        Log.d(TAG, "----saveFile-----");
        // The name comes from Utils.getPictureName in the DCIM path. A failed createNewFile is
        // only logged, and checkFile still runs afterwards.
        tempfileSecond = new File(FileRunable.pathDcim + Utils.getPictureName() + ".png");
        if (!tempfileSecond.exists()) {
            try {
                tempfileSecond.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // false truncates any existing content, and try-with-resources closes the stream even when
        // write throws.
        try (FileOutputStream fos = new FileOutputStream(tempfileSecond, false)) {
            fos.write(Utils.getByteArrary(mCropPicBitmap));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This method runs on the AsyncTask thread, so the dialog text change is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setText("正在检测标准...");
            }
        });
    }

    private void checkFile() {
        Log.d(TAG, "----checkFile-----");

        // Results and the flag are reset on each call so that a previous run cannot leak into this
        // one.
        lists = new ArrayList<>();
        systemSuccess = false;
        // With one size and two grey values there are always two attempts. A success is kept, so a
        // later grey value cannot overwrite it. lists
        // gets one entry of 20 readings per attempt, e.g. two entries of 20.
        for (int i = 0; i < widthAndHeighValues.length && !systemSuccess; i++) {
            for (int j = 0; j < greyValues.length; j++) {
                // Each attempt writes to a fresh output path. Only the last one stays in path_out,
                // which demoMy returns as path_z and the failure branch may delete.
                path_out = FileRunable.pathDcim + Utils.getPictureName() + ".png";
                systemSuccess = EncodeUtil.get_position_rect_and_check(tempfileSecond.getAbsolutePath(), path_out, widthAndHeighValues[i], widthAndHeighValues[i], true, greyValues[j], 5, 100, false, color_base) || systemSuccess;
                Log.d(TAG, "########################  START   #####################");
                List<Integer> list2 = new ArrayList<>();
                for (int z = 0; z < 20; z++) {
                    // The readings are read straight after the check, so they reflect the state
                    // that call left behind, with indices 0 to 19.
                    int value = EncodeUtil.get_area_colour_by_index(z);
                    list2.add(value);
                }
                Log.d(TAG, "list2 =" + list2);
                Log.d(TAG, "systemSuccess =" + systemSuccess + ",widthAndHeighValues =" + widthAndHeighValues[i] + ",greyValues =" + greyValues[j] + ",color_base =" + color_base + ",isColor =" + isColor);
                lists.add(list2);
            }
        }
        if (systemSuccess) {
            Gson gson = new Gson();
            // Produces a nested JSON array with one inner array of 20 numbers per attempt, e.g.
            // [[...],[...]] for the two grey values.
            listZ = gson.toJson(lists);
            Log.d(TAG, "lists =" + lists);
            Log.d(TAG, "listZ =" + listZ);
        } else {
            // On failure, only the file at the last path_out is removed, and only in colour mode;
            // with isColor false it stays on disk.
            if (isColor && new File(path_out).exists()) {
                new File(path_out).delete();
            }
        }
        // The dialog is closed first. Success leads to demoMy, which finishes the host. Failure
        // dismisses the fragment, deletes the saved photo and shows the retake popup.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (systemSuccess) {
                    Log.d(TAG, "listZ =" + listZ);
                    demoMy();
                } else {
                    dismiss();
                    tempfileSecond.delete();
                    Utils.showPopuWindow("图片不符合规格，请重新拍照！", getActivity());
                }

            }
        });

    }

    /**
     * Hands the saved photo path, the JSON readings, the last output image path and the scanned
     * text (argument "result") back to the caller.
     */
    private void demoMy() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // The scanned text comes from the fragment arguments and is null when there are none.
        bundle.putString("result", getArguments() == null ? null : getArguments().getString("result"));
        bundle.putString("path", tempfileSecond.getAbsolutePath());
        bundle.putString("listZ", listZ);
        bundle.putString("path_z", path_out);
        resultIntent.putExtras(bundle);
        // 返回原图的路径
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }


    /**
     * 解析二维码
     */
    private void toAnalyzeCode() {
        Log.d(TAG, "----toAnalyzeCode-----");
        try {
            // Decodes a QR code from the saved file. A success hands the text to success, a
            // failure dismisses and shows a popup, and exceptions are only printed.
            CodeUtils.analyzeBitmap(tempfileSecond.getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                    success(result);

                }

                @Override
                public void onAnalyzeFailed() {
                    dismiss();
                    Utils.showPopuWindow("解析二维码失败,请重新拍照！", getActivity());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void success(String result) {
        Log.d("SecondActivity", "result =" + result);
        Toast.makeText(getActivity(), "识别成功！", Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent(getActivity(), QRcodeResultActivity.class);
        Bundle bundle = new Bundle();
        // The decoded text is passed on only when the reference match succeeded; otherwise the
        // literal "failed" is sent. Either way QRcodeResultActivity starts and the host finishes.
        if (myJudgeSuccess) {
            bundle.putString("result", result);
        } else {
            bundle.putString("result", "failed");
        }
        resultIntent.putExtras(bundle);
        startActivity(resultIntent);
        getActivity().finish();

    }

    /**
     * 解析圆形二维码
     */

    private Integer[] listZ_Vuitual = new Integer[]{179, 12, 175, 249, 20, 60, 262, 138, 211, 0, 205, 319, 0, 68, 319, 173, 8057, 8000, 9449, 9531};
    /**
     * Every reference array has 20 entries, one per area reading, and is compared with a reading
     * list by CameraPickActivity.isSuccessJudge. Type 1 uses the first pair and any other type the
     * second pair.
     */
    private Integer[] listZ_Vuitual2 = new Integer[]{180, 12, 176, 249, 20, 59, 263, 138, 212, 0, 205, 319, 0, 67, 319, 173, 8280, 8091, 9537, 9721};

    private Integer[] listZ_Vuitual3 = new Integer[]{45, 28, 46, 280, 18, 67, 292, 147, 31, 0, 32, 319, 0, 53, 319, 156, 7981, 7972, 7133, 7387};
    private Integer[] listZ_Vuitual4 = new Integer[]{46, 27, 46, 280, 17, 66, 292, 148, 33, 0, 33, 319, 0, 54, 319, 157, 8023, 7927, 7271, 7508};

    private void toAnalyzeCircle() {
        Log.d(TAG, "----toAnalyzeCircle-----");
        // This local shadows the field, so circle analysis always passes 0 whatever the preference
        // says.
        int color_base = 0;
        Log.d(TAG, "color_base = " + color_base);
        myJudgeSuccess = false; //设置人工识别标准
        systemSuccess = false; //设置平台识别标准

        List<List<Integer>> listZp = new ArrayList<>();
        List<Integer> list = new ArrayList<>();
        List<Integer> list1 = new ArrayList<>();
        // type is read from the host activity's Intent, not from the fragment arguments, so that
        // Intent must carry extras.
        int type = getActivity().getIntent().getExtras().getInt("type");
        Log.d(TAG, "CodeType =" + getActivity().getIntent().getExtras().getInt("type"));
        if (type == 1) {
            for (int i = 0; i < listZ_Vuitual.length; i++) {
                list.add(listZ_Vuitual[i]);
            }
            for (int j = 0; j < listZ_Vuitual2.length; j++) {
                list1.add(listZ_Vuitual2[j]);
            }
        } else {
            for (int m = 0; m < listZ_Vuitual3.length; m++) {
                list.add(listZ_Vuitual3[m]);
            }
            for (int n = 0; n < listZ_Vuitual4.length; n++) {
                list1.add(listZ_Vuitual4[n]);
            }
        }
        listZp.add(list);
        listZp.add(list1);
        Log.d(TAG, "listZp =" + listZp);
        String path2 = FileRunable.pathDcim + Utils.getPictureName() + ".png";
        // Each reference list is tried at every grey value, and all attempts overwrite path2. A
        // match breaks the inner loop and the outer condition then stops, so there are at most 2 ×
        // 2 = 4 attempts. systemSuccess keeps only the last attempt's result.
        for (int s = 0; s < listZp.size() && !myJudgeSuccess; s++) {
            for (int j = 0; j < greyValues.length; j++) {
                systemSuccess = EncodeUtil.get_position_rect_and_check(tempfileSecond.getAbsolutePath(), path2, widthAndHeighValues[0], widthAndHeighValues[0], true, greyValues[j], 5, 100, true, color_base);
                Log.d(TAG, "########################  START   #####################");
                Log.d(TAG, "systemSuccess =" + systemSuccess);
                List<Integer> list2 = new ArrayList<>();
                for (int z = 0; z < 20; z++) {
                    int value = EncodeUtil.get_area_colour_by_index(z);
                    list2.add(value);
                }
                Log.d(TAG, "list1 =" + listZp.get(s));
                Log.d(TAG, "list2 =" + list2);
                // Example: reference 0 fails at grey 60 and matches at grey 70, which breaks the
                // inner loop. The outer loop then ends after two attempts with myJudgeSuccess
                // true.
                myJudgeSuccess = CameraPickActivity.isSuccessJudge(listZp.get(s), list2);
                Log.d(TAG, "myJudgeSuccess =" + myJudgeSuccess + ",widthAndHeigh =" + widthAndHeighValues[0] + ",greyValues =" + greyValues[j] + ",color_base = " + color_base);
                if (myJudgeSuccess) {
                    break;
                }
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // success runs whether or not any reference matched; without a match it sends
                // "failed" in place of this result.
                String result = getActivity().getIntent().getExtras().getString("result");
                success(result);
            }
        });
    }

    /**
     * No onPostExecute is defined, so the called methods post their own UI work with
     * runOnUiThread. A type other than the two constants does nothing and is returned unchanged.
     */
    private class PictureTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... types) {
            switch (types[0]) {
                case SAVE_FILE:
                    saveFile();
                    checkFile();
                    break;
                case ANALYZE_CRICLE:
                    toAnalyzeCircle();
                    break;
            }
            return types[0];
        }

    }
}
