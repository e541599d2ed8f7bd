/*
 * A confirmation-style popup whose message and two buttons are configured through chained setters
 * that each return the same instance. show() places it at the top of the root view and dims the
 * host activity to 30% alpha, and onDismiss() restores full alpha. Neither button gets a listener
 * until setPositiveBtn or setNegativeBtn supplies one, so closing the popup from a button is left
 * to those listeners.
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

public class QrDialogPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private static final String TAG = "DialogPopupWindow";

    private Context context;
    private Activity activity;
    private View view;
    private RelativeLayout dialog_layout;
    private LinearLayout bottom_layout;

    private TextView text;
    private Button sure, cancel;
    public View line;

    public QrDialogPopupWindow(View contentView, int width, int height, boolean focusable, Context context, Activity activity) {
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
        // This line only logs. The navigation bar check and height are not used further here, and
        // the messages go under the tag DialogPopupWindow.
        Log.d(TAG, " init()  hasnav?" + FullScreenUtil.checkDeviceHasNavigationBar(context) + "   height =" + FullScreenUtil.getVirtualBarHeigh(activity));
        dialog_layout = (RelativeLayout) view.findViewById(R.id.dialog_layout);
        bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        text = (TextView) view.findViewById(R.id.text);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);
        line = view.findViewById(R.id.line);

        setOnDismissListener(this);
        setOutsideTouchable(false);
        // This overrides the focusable constructor argument, so the popup never takes key focus,
        // unlike the pay and share popups.
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    public QrDialogPopupWindow setText(String text) {
        this.text.setText(text);
        return this;
    }


    /**
     * Sets the label and listener and makes the button visible. setNegativeBtn follows the same
     * pattern for the cancel button.
     */
    public QrDialogPopupWindow setPositiveBtn(String btnText, View.OnClickListener listener) {
        sure.setText(btnText);
        sure.setOnClickListener(listener);
        sure.setVisibility(View.VISIBLE);
        return this;
    }

    public QrDialogPopupWindow setNegativeBtn(String btnText, View.OnClickListener listener) {
        cancel.setText(btnText);
        cancel.setOnClickListener(listener);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the message view itself, for callers that need more than setText offers.
     */
    public TextView getText() {
        return text;
    }

    @Override
    public void onDismiss() {
        Utils.setBackgroundAlpha(1f, activity);
    }
}
