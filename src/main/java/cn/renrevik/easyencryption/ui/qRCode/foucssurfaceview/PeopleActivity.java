/*
 * Shows two images for side-by-side comparison. createContentView inflates the layout into the
 * container that BaseActivity supplies, then init reads the image paths from the Intent extras
 * "pathz" and "paths" and loads each one into its ImageView with Glide. Tapping either image opens
 * EaseShowBigImageActivity with that path as "url". The click handler routes the feedback and
 * update-check views.
 */
package cn.renrevik.easyencryption.ui.qRCode.foucssurfaceview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.ui.activity.BaseActivity;
import cn.renrevik.easyencryption.ui.activity.UserFeedbackActivity;
import cn.renrevik.easyencryption.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 人工对比页面
 */
public class PeopleActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PeopleActivity";


    private View contentView;
    private ImageView image_z;
    private ImageView image_s;
    private String pathz;
    private String paths;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected View createContentView(ViewGroup bodyContainer) {
        // init must run after this assignment, because it finds both image views through
        // contentView.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_people, bodyContainer);
        init();
        return contentView;
    }


    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle("人工对比");
    }

    private void init() {
        // getExtras() must be non-null, so the activity has to be started with an extras Bundle. A
        // missing key leaves the path null, and the tap handler below then does nothing.
        pathz = getIntent().getExtras().getString("pathz");
        paths = getIntent().getExtras().getString("paths");
        image_z = (ImageView) contentView.findViewById(R.id.image_z);
        image_s = (ImageView) contentView.findViewById(R.id.image_s);
        // Memory and disk caching are both turned off, so every load reads the file again and a
        // file rewritten at the same path is never shown from cache.
        Glide.with(this).load(pathz).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image_z);
        Glide.with(this).load(paths).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image_s);

        image_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty path skips opening the full-screen view.
                if (!StringUtils.isEmpty(pathz)) {
                    Intent intent = new Intent(PeopleActivity.this, EaseShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pathz);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        image_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(paths)) {
                    Intent intent = new Intent(PeopleActivity.this, EaseShowBigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", paths);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the feedback and update ids are handled; any other id matches no case.
        switch (view.getId()) {
            case R.id.idea_txt:
                Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.update_txt:
                checkUpdate(this);
                break;

        }
    }


}
