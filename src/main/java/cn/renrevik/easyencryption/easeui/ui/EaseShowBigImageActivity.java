package cn.renrevik.easyencryption.easeui.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.renrevik.easyencryption.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

/**
 * Shows one image full screen; a tap closes it. The image is named by one of the extras:
 * "objectkey" (a user's phone: the avatar, with "icon" as its cache signature), "uri" (a local
 * file) or "url" (a path or a link).
 */
public class EaseShowBigImageActivity extends EaseBaseActivity {
    public static final String AVATAR_HOST = "http://avatars.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_big_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // the phone may come as a String or as a TextView's CharSequence
        CharSequence objectKey = extras.getCharSequence("objectkey");
        Uri uri = extras.getParcelable("uri");
        String url = extras.getString("url");
        if (objectKey != null) {
            String icon = extras.getString("icon");
            Glide.with(this).load(AVATAR_HOST + objectKey)
                    .signature(new StringSignature(icon == null ? "" : icon))
                    .placeholder(R.mipmap.ease_default_avatar)
                    .into(image);
        } else if (uri != null) {
            Glide.with(this).load(uri).placeholder(R.mipmap.ease_default_avatar).into(image);
        } else if (url != null) {
            Glide.with(this).load(url).placeholder(R.mipmap.ease_default_avatar).into(image);
        }
    }
}
