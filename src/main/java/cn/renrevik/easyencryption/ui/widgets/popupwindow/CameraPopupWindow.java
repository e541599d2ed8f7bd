/*
 * Popup offering three choices: take a photo, pick an image from the gallery, or cancel. A photo
 * or gallery choice is launched on the host activity with startActivityForResult, using request
 * code 300 for the camera and 200 for the gallery. For camera shots the output location is kept in
 * photoUri, and the host reads it with getPhotoUri when the result arrives. show passes alpha 0.3f
 * to Utils.setBackgroundAlpha and onDismiss passes 1f. Each of the four click branches ends in
 * dismiss, so the 1f call runs whichever choice is made. Before launching either activity the code
 * sets BaseApplication.isTakePictureOrVideo to true.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.Utils;

import java.io.File;

public class CameraPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "CameraPopupWindow";

    private View view;
    private RelativeLayout camera_layout;
    private Button camera_take;
    private Button camera_local;
    private Button camera_cancel;


    private Context context;
    private Activity activity;
    /**
     * Set only when the camera branch runs with storage mounted. It stays null until then and is
     * overwritten on each later shot.
     */
    private Uri photoUri;

    /**
     * The path ends with a separator so that a file name can be appended directly.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

    /**
     * The view must contain the four ids looked up in init. The context's package name forms the
     * FileProvider authority.
     */
    public CameraPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity) {
        super(view, width, height, focusable);
        this.view = view;
        this.context = context;
        this.activity = activity;
        init();
    }

    public Uri getPhotoUri(){
        return photoUri;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.TOP, 0, 0);
        /* set background alpha */
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    private void init() {
        Log.d(TAG, " init()");
        camera_layout = view.findViewById(R.id.camera_layout);
        camera_take = view.findViewById(R.id.camera_take);
        camera_local = view.findViewById(R.id.camera_local);
        camera_cancel = view.findViewById(R.id.camera_cancel);


        // camera_layout dismisses on click, which gives a tap-to-close area even though outside
        // touches are disabled.
        camera_layout.setOnClickListener(this);
        camera_take.setOnClickListener(this);
        camera_local.setOnClickListener(this);
        camera_cancel.setOnClickListener(this);


        setOnDismissListener(this);

        setOutsideTouchable(false);
        setFocusable(true);

        /* set background transparent */
        setBackgroundDrawable(new BitmapDrawable());

        /* set popup window animation style */
        setAnimationStyle(R.style.popwin_anim_style);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, " onClick()");
        switch(v.getId()){
            case R.id.camera_layout:
                dismiss();
                break;
            case R.id.camera_take:
                /* get SDcard's state */
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(path);
                    /* check the dir or create a new one */
                    if(!file.exists()){
                        file.mkdir();
                    }
                    /* combine photo's name with .jpg */
                    String fileName = Utils.getPictureName() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    /* fix the android 7.0 cant use file */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(
                                context.getApplicationContext(),
                                context.getPackageName() + ".fileprovider",
                                new File(path + fileName));
                    } else {
                        /* specify the location of photo */
                        photoUri = Uri.fromFile(new File(path + fileName));
                    }
                    /* save picture */
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    BaseApplication.isTakePictureOrVideo = true;
                    activity.startActivityForResult(intent, 300);
                }

                dismiss();
                break;
            case R.id.camera_local:
                BaseApplication.isTakePictureOrVideo = true;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image's content Uri comes back in the result intent's data under
                // request code 200.
                activity.startActivityForResult(intent, 200);
                dismiss();
                break;
            case R.id.camera_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including the ones triggered from onClick.
        Utils.setBackgroundAlpha(1f, activity);
    }
}
