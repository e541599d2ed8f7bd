/*
 * Stand-in for the scanner library's cn.uuzuche.lib_zxing.activity.CaptureFragment (the camera
 * scanner of a zxing library fork). There is no camera: its frames come from an image file named
 * by the setting "scanner_image" (SharedPreferences "easyencryption"). The frame is decoded with
 * zxing core when the fragment resumes and whenever the setting changes while it scans.
 */
package cn.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renrevik.easyencryption.ui.qRCode.foucssurfaceview.PictureFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREFERENCES_NAME = "easyencryption";
    public static final String KEY_SCANNER_IMAGE = "scanner_image";
    private static final String TAG = "CaptureFragment";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private SharedPreferences preferences;
    /** True while the scanner waits for a code; a decoded code stops it until a restart. */
    private boolean scanning;
    private Bitmap frame;
    private int type;
    private String result;

    /** The app sends it only restart_preview: scanning goes on with the next frame. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scanning = true;
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        scanning = true;
        scan();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanning = false;
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_SCANNER_IMAGE.equals(key)) {
            scan();
        }
    }

    /** Takes the current frame and reports its code; a frame without one is reported as failed. */
    private void scan() {
        if (!scanning || analyzeCallback == null) {
            return;
        }
        String path = preferences.getString(KEY_SCANNER_IMAGE, "");
        Bitmap bitmap = path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        frame = bitmap;
        String text = CodeUtils.decode(bitmap);
        if (text != null) {
            scanning = false;
            analyzeCallback.onAnalyzeSuccess(bitmap, text);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    /**
     * Saves the current frame as a JPEG photo and shows it in PictureFragment for the check,
     * with the decoded text and its code type.
     */
    public void takePicture() {
        if (frame == null || getActivity() == null) {
            return;
        }
        File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir();
        File photo = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photo);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "takePicture", e);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "takePicture", e);
                }
            }
        }
        Bitmap picture = BitmapFactory.decodeFile(photo.getAbsolutePath());
        Bundle bundle = new Bundle();
        bundle.putParcelable(PictureFragment.ORIGIN_PICTURE, picture);
        bundle.putParcelable(PictureFragment.CROP_PICTURE, picture);
        bundle.putString("path", photo.getAbsolutePath());
        bundle.putString("result", result);
        bundle.putInt("type", type);
        PictureFragment pictureFragment = new PictureFragment();
        pictureFragment.setArguments(bundle);
        pictureFragment.show(getActivity().getFragmentManager(), PictureFragment.class.getSimpleName());
    }
}
