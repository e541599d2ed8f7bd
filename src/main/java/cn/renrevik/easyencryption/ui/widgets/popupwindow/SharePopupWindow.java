/*
 * A share popup whose only wired control is the cancel view, which dismisses it. show() places the
 * popup at the top of the root view and dims the host activity to 30% alpha, and onDismiss()
 * restores full alpha whichever way the popup closes.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.Utils;

/**
 * 分享弹出框
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "SharePopupWindow";

    private View view;
    private Context context;
    private Activity activity;


    public SharePopupWindow(View contentView, int width, int height, boolean focusable, Context context, Activity activity) {
        super(contentView, width, height, focusable);
        this.view = contentView;
        this.context = context;
        this.activity = activity;
        init();
    }

    public void show(View rootView) {
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }


    private void init() {
        Log.d(TAG, " init()");
        // The content view must contain share_cancel, since that is the only view given a click
        // listener here.
        view.findViewById(R.id.share_cancel).setOnClickListener(this);


        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }


    @Override
    public void onClick(View view) {
        Log.d(TAG, " onClick()");
        // Only share_cancel is handled, so a click from any other id falls through the switch and
        // does nothing.
        switch (view.getId()) {
            case R.id.share_cancel:
                this.dismiss();
        }
    }


    @Override
    public void onDismiss() {
        Utils.setBackgroundAlpha(1f, activity);
    }
}
