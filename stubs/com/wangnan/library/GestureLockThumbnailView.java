/*
 * Stand-in for the gesture lock library's com.wangnan.library.GestureLockThumbnailView: a small
 * 3x3 grid of points beside the lock. The app gives it no pattern, so it shows the empty grid.
 */
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GestureLockThumbnailView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockThumbnailView(Context context) {
        this(context, null);
    }

    public GestureLockThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xBB, 0xBB, 0xBB));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
