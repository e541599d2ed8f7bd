/*
 * Confirmation popup with a message and up to two buttons. It is configured through setters that
 * return this, so calls chain before show, as in setText(...).setPositiveBtn(...).show(parent).
 * The buttons do not close the popup; their listeners must call dismiss. show passes alpha 0.3f to
 * Utils.setBackgroundAlpha and onDismiss restores 1f.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.FullScreenUtil;
import cn.renrevik.easyencryption.utils.Utils;

public class DialogPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private static final String TAG = "DialogPopupWindow";

    private View view;
    private RelativeLayout dialog_layout;
    private LinearLayout bottom_layout;
    private TextView text;
    private Button sure;
    private Button cancel;
    /**
     * Public, so callers can reach the separator view directly.
     */
    public View line;


    private Context context;
    private Activity activity;

    public DialogPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity) {
        super(view, width, height, focusable);
        this.view = view;
        this.context = context;
        this.activity = activity;
        init();
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.TOP, 0, 0);
        /* set background alpha */
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    private void init() {
        // The navigation bar check and its height are computed only for the log line below.
        final boolean hasNavigationBar = FullScreenUtil.checkDeviceHasNavigationBar(context);
        final int virtualBarHeigh = FullScreenUtil.getVirtualBarHeigh(activity);
        Log.d(TAG, " init()"+"  hasnav?"+hasNavigationBar+"   height ="+virtualBarHeigh);

        dialog_layout = view.findViewById(R.id.dialog_layout);
        bottom_layout = view.findViewById(R.id.bottom_layout);
        text = view.findViewById(R.id.text);

        sure = view.findViewById(R.id.sure);
        cancel = view.findViewById(R.id.cancel);
        line = view.findViewById(R.id.line);

        setOnDismissListener(this);

        setOutsideTouchable(false);
        // Unlike the other popups this one does not take focus, so key input keeps going to the
        // window underneath.
        setFocusable(false);

        /* set background transparent */
        setBackgroundDrawable(new BitmapDrawable());

        /* set popup window animation style */
        setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public DialogPopupWindow setText(String str){
        text.setText(str);
        return this;
    }

    /**
     * The listener replaces any earlier one and does not dismiss the popup on its own.
     */
    public DialogPopupWindow setPositiveBtn(String btnText,
                                            View.OnClickListener listener){
        sure.setText(btnText);
        sure.setOnClickListener(listener);
        sure.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same as setPositiveBtn for the cancel button: the text and listener are replaced, and no
     * dismiss is added.
     */
    public DialogPopupWindow setNegativeBtn(String btnText,
                                            View.OnClickListener listener){
        cancel.setText(btnText);
        cancel.setOnClickListener(listener);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the TextView itself so callers can change more than its text.
     */
    public TextView getText(){
        return text;
    }

    @Override
    public void onDismiss() {
        Utils.setBackgroundAlpha(1f, activity);
    }
}
