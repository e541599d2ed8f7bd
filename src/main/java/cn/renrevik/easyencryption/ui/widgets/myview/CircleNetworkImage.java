package cn.renrevik.easyencryption.ui.widgets.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round avatar whose bitmap is loaded from the network (BaseApplication.loadNetImage).
 * isInWindow is set while the chat screen is open.
 */
public class CircleNetworkImage extends CircleImageView {
    public static boolean isInWindow = false;

    public CircleNetworkImage(Context context) {
        super(context);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
