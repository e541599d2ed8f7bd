/*
 * Builds a centered dialog from an inflated layout whose title, message and two buttons are filled
 * in by setters after construction. Both constructors end in init. It inflates the layout,
 * installs it as content, caches the four views and then sets the window's gravity and width. The
 * setters only write into those cached views, so they can be called at any point after
 * construction. The title and buttons become visible only through their setters; until then their
 * visibility is whatever the layout gives them.
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class UpdateDialog extends Dialog {
    private Context mContext;
    private TextView textTitle;
    private TextView msgTV;
    private Button positiveBtn, negativeBtn;
    // 布局View
    private View contentView;

    /**
     * Uses the R.style.dialog theme when no theme is given.
     */
    public UpdateDialog(Context context) {
        this(context, R.style.dialog);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with a null parent drops the layout root's own layout attributes, which is why
        // explicit MATCH_PARENT by WRAP_CONTENT params are passed to setContentView.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_update_dialog, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);

        textTitle = (TextView) contentView.findViewById(R.id.text_title);
        msgTV = (TextView) contentView.findViewById(R.id.dialog_message);
        positiveBtn = (Button) contentView.findViewById(R.id.positive_button);
        negativeBtn = (Button) contentView.findViewById(R.id.negative_button);


        // The window width set here replaces the MATCH_PARENT width. lp.y of 0 leaves no vertical
        // offset from the centered position.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The width is the screen width minus the dp_100 dimension in pixels. For example, a
        // 1080px screen with that dimension resolving to 300px gives 780px.
        // getDimensionPixelOffset truncates any fraction.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    /**
     * 设置消息体的显示

     */
    public void setMessage(String msg) {
        msgTV.setText(msg);
    }

    /**
     * 设置标题

     */
    public void setTextTitle(String title) {
        // A null or empty title is ignored, so the view keeps its previous visibility and text.
        if (!TextUtils.isEmpty(title)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        }
    }

    /**
     * 设置左、右按钮的名称和事件

     */
    public void setPositiveBtn(String btnText,
                               View.OnClickListener listener) {
        // The listener replaces any earlier one and does not close the dialog; it must call
        // dismiss itself if the dialog should close.
        positiveBtn.setText(btnText);
        positiveBtn.setOnClickListener(listener);
        positiveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左、右按钮的名称和事件

     */
    public void setNegativeBtn(String btnText,
                               View.OnClickListener listener) {
        // Same contract as setPositiveBtn: it replaces the text and the listener, and the click
        // does not dismiss the dialog by itself.
        negativeBtn.setText(btnText);
        negativeBtn.setOnClickListener(listener);
        negativeBtn.setVisibility(View.VISIBLE);
    }
}
