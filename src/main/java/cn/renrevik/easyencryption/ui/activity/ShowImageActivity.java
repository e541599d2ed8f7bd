/*
 * Shows one picture under a titled bar. The image path arrives as the "path" extra, and the Bitmap
 * stored for that path in the application's cache is placed in the ImageView.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;

public class ShowImageActivity extends BaseActivity {

    private static final String TAG = "ShowImageActivity";
    private View contentView;
    private ImageView imageView;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.photo_look));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup container) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_image, container);

        init();

        return contentView;
    }

    private void init() {
        imageView = (ImageView) contentView.findViewById(R.id.image);
        // The starting intent must carry extras, or getExtras() is null and this line throws. The
        // bitmap is looked up only by this path.
        String filePath = getIntent().getExtras().getString("path");
        imageView.setImageBitmap(BaseApplication.app.cache.getBitmap(filePath));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
