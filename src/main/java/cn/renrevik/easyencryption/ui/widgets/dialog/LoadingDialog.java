/*
 * Shows a progress-style dialog, built from a layout the caller chooses, with a status line that
 * can be replaced.
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class LoadingDialog extends Dialog {
    private TextView tv;
    private int layoutId;

    /**
     * layoutId must contain a TextView with id tv and a RelativeLayout with id LinearLayout, or
     * the lookups and casts below fail.
     */
    public LoadingDialog(Context context, int stytle, int layoutId) {
        super(context, stytle);
        this.layoutId = layoutId;
        setContentView(layoutId);
        tv = (TextView)findViewById(R.id.tv);
        tv.setText("正在加载...");
        RelativeLayout linearlayout = (RelativeLayout)findViewById(R.id.LinearLayout);
        // Drawable alpha runs from 0 to 255, so 210 leaves the background about 82% opaque.
        linearlayout.getBackground().setAlpha(210);
    }

    public void setText(String text) {
        tv.setText(text);
    }
}
