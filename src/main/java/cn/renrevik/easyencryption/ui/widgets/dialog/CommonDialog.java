/*
 * Shows a centered confirmation dialog built from one inflated layout, with an optional title, a
 * message and up to two buttons. The constructors run init, which inflates the layout, caches the
 * four views and sizes the window, so every setter relies on init having run first. Each setter
 * writes straight into its cached view. The button setters also make their button visible, so any
 * button the caller configures is shown.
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

/**
 * @描述 通用dialog
 */

public class CommonDialog extends Dialog {
	/**
	 * Kept for inflation and for reading screen metrics in getDialogWidth.
	 */
	private Context mContext;
	private View contentView;

	private Button positiveBtn, negativeBtn;
	private TextView msgTV;
	private TextView textTitle;

	public CommonDialog(Context context) {
		this(context, R.style.dialog);
	}

	public CommonDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_dialog, null);

		// MATCH_PARENT makes the content fill the window, whose own width is fixed further down.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		textTitle = contentView.findViewById(R.id.text_title);
		msgTV = contentView.findViewById(R.id.dialog_message);
		positiveBtn = contentView.findViewById(R.id.positive_button);
		negativeBtn = contentView.findViewById(R.id.negative_button);

		// The width goes into the window attributes rather than the content view, because the
		// window decides the dialog's on-screen size.
		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);

		// An outside tap cannot close the dialog, so the user has to act through the dialog
		// itself.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Subtracts the dp_70 dimension, in pixels, from the full display width; on a 1080-pixel
	 * screen where that dimension resolves to 210 pixels, the dialog is 870 pixels wide.
	 */
	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_70);
		return dialogWidth;
	}

	public void setMessage(String msg) {
		msgTV.setText(msg);
	}

	public void setTextTitle(String title) {
		// A null or empty title leaves the title view untouched, so it keeps whatever visibility
		// the layout gives it.
		if (!TextUtils.isEmpty(title)) {
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(title);
		}
	}

	/**
	 * A repeat call replaces the text and the earlier listener; the button is made visible once it
	 * is configured.
	 */
	public void setPositiveBtn(String btnText, View.OnClickListener listener) {
		positiveBtn.setText(btnText);
		positiveBtn.setOnClickListener(listener);
		positiveBtn.setVisibility(View.VISIBLE);
	}

	public void setNegativeBtn(String btnText, View.OnClickListener listener) {
		negativeBtn.setText(btnText);
		negativeBtn.setOnClickListener(listener);
		negativeBtn.setVisibility(View.VISIBLE);
	}

}
