/*
 * Runs a capture, crop and confirm flow on the device camera: a SurfaceView preview, an
 * autofocus-then-shoot step, a crop screen and a review screen that returns the saved file path to
 * the caller. The camera is opened in onResume and released in onPause or when the surface is
 * destroyed, and the SurfaceHolder callbacks restart the preview whenever a camera is held. The
 * JPEG bytes and the cropped bitmap are handed through fields to PictureTask, which writes them to
 * files under FileRunable.pathDcim on a background thread and then switches layouts on the UI
 * thread. The isFinish flag holds off a new capture until the last one has reached the crop
 * screen, failed to focus or failed to save.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.json.JSONObject;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = "CameraActivity";
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private SurfaceView mPreview;
    private RelativeLayout camera_layout, show_layout, crop_layout;
    private ImageView focuse_image;
    private CropImageView iv_crop;
    /**
     * Set on the UI thread by the crop button and read by PictureTask in the background; each crop
     * overwrites it.
     */
    private Bitmap cropBitmap;
    /**
     * takefile holds the raw capture and tempfileSecond the cropped image; compressFileSecond is
     * set to the same file once Glide has decoded it, and its path is what the success button
     * returns.
     */
    private File tempfileSecond, takefile, compressFileSecond;
    private PhotoView easePhotoView;
    /**
     * Request codes passed to PictureTask; doInBackground hands the code back on success so
     * onPostExecute can branch on it, and SAVE_FAILED takes its place when a write throws.
     */
    public static final int TAKE_PICTURE = 100;
    public static final int CROP_PICTURE = 101;
    private static final int SAVE_FAILED = -1;
    /**
     * JPEG bytes from the latest onPictureTaken, kept in a field because PictureTask receives only
     * the Integer request code.
     */
    private byte[] dataR;
    private View contentView;
    /**
     * True while no capture is in flight; the capture button acts only when it is true.
     */
    private boolean isFinish = true;
    private LoadingDialog dialog = null;

    @Override
    protected View createContentView(ViewGroup parent) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_camera, parent);
        camera_layout = (RelativeLayout) contentView.findViewById(R.id.camera_layout);
        show_layout = (RelativeLayout) contentView.findViewById(R.id.show_layout);
        crop_layout = (RelativeLayout) contentView.findViewById(R.id.crop_layout);
        focuse_image = (ImageView) contentView.findViewById(R.id.focuse_image);
        iv_crop = (CropImageView) contentView.findViewById(R.id.iv_crop);

        mPreview = (SurfaceView) findViewById(R.id.preview);
        mPreview.setOnClickListener(this);

        mHolder = mPreview.getHolder();
        // Registering the callback lets surfaceCreated start the preview when the camera was
        // opened before the surface existed.
        mHolder.addCallback(this);

        contentView.findViewById(R.id.capture).setOnClickListener(this);
        contentView.findViewById(R.id.tv_crop).setOnClickListener(this);
        contentView.findViewById(R.id.rePick).setOnClickListener(this);
        contentView.findViewById(R.id.success).setOnClickListener(this);

        easePhotoView = (PhotoView) contentView.findViewById(R.id.easePhotoView);

        // One dialog serves both the capture and the crop processing; whichever completion path
        // runs dismisses it.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens only when none is held, so a repeated resume does not try to open a
        // second instance.
        if (null == mCamera) {
            mCamera = getCamera();
            if (null != mHolder) {
                if (null != mCamera) {
                    setStartPreview(mCamera, mHolder);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Returns null when Camera.open throws, for example when the camera is in use, so every caller
     * null-checks the result.
     */
    private Camera getCamera() {
        Camera camera;
        Log.d(TAG, "  getCamera()");
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
            Log.d(TAG, " camera = null");
        }
        return camera;
    }

    private void setStartPreview(Camera camera, SurfaceHolder holder) {

        Camera.Parameters params = camera.getParameters();

        try {
            camera.setPreviewDisplay(holder);
            // Any configuration that is not landscape, including an undefined one, takes the
            // portrait branch: display orientation 90 turns the preview upright, and rotation 90
            // is the rotation the camera applies to the pictures it takes. In landscape both are
            // 0. If setPreviewDisplay throws IOException, the exception is only logged and the
            // preview is not started.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                //这是竖屏
                Log.d(TAG, "  portrait");
                params.set("orientation", "landscape");
                params.set("rotation", 90);
                camera.setDisplayOrientation(90);
            } else {
                //这是横屏
                Log.d(TAG, "  landscape");
                params.set("orientation", "portrait");
                params.set("rotation", 0);
                camera.setDisplayOrientation(0);
            }
            camera.setParameters(params);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void capture() {
        Camera.Parameters params = mCamera.getParameters();
        //设置设置图片格式
        params.setPictureFormat(PixelFormat.JPEG);
        //设置预览尺寸
        params.setPreviewSize(800, 400);
        //设置对焦模式
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Shoots only after a successful focus; a failed focus resets isFinish so the user can
        // press capture again.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    mCamera.takePicture(null, null, mPictureCallback);
                } else {
                    isFinish = true;
                }
            }
        });
    }

    /**
     * Stops and releases the camera and nulls the field, so onResume opens a fresh one and the
     * surface callbacks skip it. It is called from both onPause and surfaceDestroyed; the null
     * check makes the second call do nothing.
     */
    private void releaseCamera() {
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        if (null != mCamera) {
            setStartPreview(mCamera, mHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
        if (null != mCamera) {
            // The preview is stopped before it is restarted, so the new surface size and
            // orientation take effect.
            mCamera.stopPreview();
            setStartPreview(mCamera, mHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        releaseCamera();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.preview:
                if (null != mCamera) {
                    // Tap-to-focus with no callback; it does not take a picture.
                    mCamera.autoFocus(null);// 触点聚焦方案
                }
                break;
            case R.id.capture:
                // isFinish goes false before capture() so repeated taps are ignored, and
                // startPreview restarts a preview that a previous takePicture may have stopped.
                if (isFinish && null != mCamera) {
                    focuse_image.setVisibility(View.VISIBLE);
                    focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
                    mCamera.startPreview();
                    isFinish = false;
                    capture();
                }
                break;
            case R.id.rePick:

                // Retake deletes both the raw and the cropped file and hides the review screen;
                // the crop screen stays hidden.
                if (null != takefile && takefile.exists()) {
                    takefile.delete();
                }

                if (null != compressFileSecond && compressFileSecond.exists()) {
                    compressFileSecond.delete();
                }

                show_layout.setVisibility(View.GONE);
                break;
            case R.id.success:
                // Only the raw capture is deleted here. The cropped file is kept and its absolute
                // path goes back under the "path" key with RESULT_OK. compressFileSecond is set
                // before show_layout is made visible, and that layout holds this button.
                if (null != takefile && takefile.exists()) {
                    takefile.delete();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", compressFileSecond.getAbsolutePath());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_crop:
                // crop() runs on the UI thread, and its result goes to PictureTask through the
                // cropBitmap field.
                cropBitmap = iv_crop.crop();
                dialog.setText("正在处理...");
                dialog.show();
                new PictureTask().execute(CROP_PICTURE);

                break;
            default:
                break;
        }
    }

    /**
     * Restarts the preview after the shot, keeps the bytes in dataR and starts the save task
     * behind the loading dialog.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "onPictureTaken start");
            dataR = data;
            focuse_image.setBackgroundResource(R.mipmap.ic_frame_ok);
            focuse_image.setVisibility(View.GONE);
            camera.startPreview();
            dialog.setText("正在处理...");
            dialog.show();
            new PictureTask().execute(TAKE_PICTURE);
        }
    };

    /**
     * Saves a capture or a crop off the UI thread. For TAKE_PICTURE the crop screen is opened in
     * onPostExecute. For CROP_PICTURE the review screen is opened from the runnable posted in
     * doInBackground, and onPostExecute does nothing for that code.
     */
    private class PictureTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {

            switch (params[0]) {
                case TAKE_PICTURE:
                    //拍照
                    Log.d(TAG, " ---TAKE_PICTURE----  ");
                    // The name comes from Utils.getPictureName(). An existing file is not
                    // recreated, and the stream opened with append false truncates it. A failed
                    // createNewFile is only logged; a failure to open the stream then returns
                    // SAVE_FAILED.
                    takefile = new File(FileRunable.pathDcim + Utils.getPictureName() + ".png");//保存的路径
                    if (!takefile.exists()) {
                        try {
                            takefile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try (FileOutputStream fos = new FileOutputStream(takefile, false)) {
                        fos.write(dataR);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return SAVE_FAILED;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return SAVE_FAILED;
                    }
                    break;
                case CROP_PICTURE:
                    //裁剪
                    Log.d(TAG, " ---CROP_PICTURE----  ");
                    Log.d(TAG, "剪裁图的位图大小 = " + Utils.getReadableFileSize(cropBitmap.getByteCount()));
                    tempfileSecond = new File(FileRunable.pathDcim + Utils.getPictureName() + ".png");//保存的路径
                    if (!tempfileSecond.exists()) {
                        try {
                            tempfileSecond.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try (FileOutputStream fosSecond = new FileOutputStream(tempfileSecond, false)) {

                        fosSecond.write(Utils.getByteArrary(cropBitmap));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return SAVE_FAILED;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return SAVE_FAILED;
                    }
                    Log.d(TAG, "剪裁图的原图大小： tempfileSecond size = " + Utils.getReadableFileSize(tempfileSecond.length()));
                    // Glide is started on the UI thread. It decodes the written file to read its
                    // size, which goes into Utils.setMaxHeight and setMaxWidth. Memory and disk
                    // caches are skipped so the freshly written file is always read from disk.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(contentView.getContext()).load(tempfileSecond.getAbsoluteFile()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Log.d(TAG, "onResourceReady--> get the width and  height");

                                    int bitmapWidth = resource.getWidth();
                                    int bitmapHeight = resource.getHeight();

                                    Log.d(TAG, "width " + bitmapWidth);
                                    Log.d(TAG, "height " + bitmapHeight);

                                    Utils.setMaxHeight = bitmapHeight;
                                    Utils.setMaxWidth = bitmapWidth;

                                    //显示图片
                                    compressFileSecond = tempfileSecond;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            crop_layout.setVisibility(View.GONE);
                                            show_layout.setVisibility(View.VISIBLE);
                                            // Clears the previous picture before Glide loads the
                                            // new file into the zoomable view.
                                            easePhotoView.setImageResource(0);
                                            Glide.with(CameraActivity.this).load(compressFileSecond).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(easePhotoView);

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
            }

            // Reached only when the write succeeded; each failure path has already returned
            // SAVE_FAILED.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer params) {
            super.onPostExecute(params);

            // For TAKE_PICTURE the saved file is decoded and handed to the crop view, and capture
            // is enabled again. SAVE_FAILED only resets isFinish and closes the dialog.
            switch (params) {
                case TAKE_PICTURE:
                    Glide.with(contentView.getContext()).load(takefile.getAbsoluteFile()).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_crop.setImageToCrop(bitmap);
                                    crop_layout.setVisibility(View.VISIBLE);
                                    isFinish = true;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                    break;
                case SAVE_FAILED:
                    isFinish = true;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both network callbacks have empty bodies here, and this class sends no request that would
     * call them.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
