/*
 * Stand-in for the zoomable image view com.github.chrisbanes.photoview.PhotoView: the app only
 * shows an image in it, so it is a plain ImageView that fits the image.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
