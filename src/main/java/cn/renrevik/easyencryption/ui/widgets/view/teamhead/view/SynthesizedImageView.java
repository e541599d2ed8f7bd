package cn.renrevik.easyencryption.ui.widgets.view.teamhead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar of a group conversation, filled by GroupHeadImageLoader.
 */
public class SynthesizedImageView extends ImageView {

    public SynthesizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
