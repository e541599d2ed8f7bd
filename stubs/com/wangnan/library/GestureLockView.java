/*
 * Stand-in for the gesture lock library's com.wangnan.library.GestureLockView: a 3x3 grid of
 * points over the view's size. A touch that goes down, moves over points and comes up is
 * reported to the listener with the touched points' numbers, 0 to 8 row by row.
 */
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.painter.AliPayPainter;
import com.wangnan.library.painter.Painter;

import java.util.ArrayList;
import java.util.List;

public class GestureLockView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> points = new ArrayList<>();
    private Painter painter = new AliPayPainter();
    private OnGestureLockListener listener;
    private boolean touching;
    private boolean error;
    private float touchX;
    private float touchY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearView();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    /** Removes the drawn pattern and the error state. */
    public void clearView() {
        removeCallbacks(clearRunnable);
        points.clear();
        error = false;
        invalidate();
    }

    /** Shows the pattern in the error colour for the given time, then clears it. */
    public void showErrorStatus(long millis) {
        removeCallbacks(clearRunnable);
        error = true;
        invalidate();
        postDelayed(clearRunnable, millis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearView();
                touching = true;
                if (listener != null) {
                    listener.onStarted();
                }
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!points.isEmpty() && listener != null) {
                    listener.onComplete(pattern());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addPointAt(float x, float y) {
        float cell = cellSize();
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= cell * cell * 0.16f && !points.contains(i)) {
                points.add(i);
                if (listener != null) {
                    listener.onProgress(pattern());
                }
                return;
            }
        }
    }

    private String pattern() {
        StringBuilder builder = new StringBuilder();
        for (int point : points) {
            builder.append(point);
        }
        return builder.toString();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (point / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() * 0.25f;
        int activeColor = error ? painter.getErrorColor() : painter.getPressColor();
        paint.setStrokeWidth(radius / 4);
        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i < points.size(); i++) {
            canvas.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)),
                    centerX(points.get(i)), centerY(points.get(i)), paint);
        }
        if (touching && !points.isEmpty()) {
            int last = points.get(points.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = points.contains(i);
            paint.setColor(selected ? activeColor : painter.getNormalColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
            }
        }
    }
}
