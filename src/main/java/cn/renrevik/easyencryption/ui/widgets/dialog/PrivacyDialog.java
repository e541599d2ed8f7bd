/*
 * Shows a centered dialog with a title, a message and two buttons, plus a text view that opens
 * MemberAgreeActivity when tapped. Construction runs init, which inflates the layout, caches the
 * views, sizes the window and wires that link. The public setters then fill the views and return
 * the dialog, so calls can be chained before show().
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import cn.renrevik.easyencryption.ui.activity.MemberAgreeActivity;

public class PrivacyDialog extends Dialog {
	private Context mContext;
	private View contentView;

	private Button positiveBtn, negativeBtn;
	private TextView msgTV;
	private TextView textTitle;
	/**
	 * The tappable link view; its click listener is set once, in init.
	 */
	private TextView text3;

	public PrivacyDialog(Context context) {
		this(context, R.style.dialog);
	}

	public PrivacyDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_privacy_dialog, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		textTitle = contentView.findViewById(R.id.text_title);
		msgTV = contentView.findViewById(R.id.dialog_message);
		positiveBtn = contentView.findViewById(R.id.positive_button);
		negativeBtn = contentView.findViewById(R.id.negative_button);
		text3 = contentView.findViewById(R.id.text3);
		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);

		// Outside taps are ignored, so a stray touch beside the dialog does not close it.
		this.setCanceledOnTouchOutside(false);

		text3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getContext() is the themed context the Dialog wraps, and the activity is started
				// from it; the dialog is not dismissed here.
				Intent intent = new Intent(getContext(),MemberAgreeActivity.class);
				getContext().startActivity(intent);
			}
		});
	}

	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Display width minus the dp_70 dimension in pixels; for example, 1440 wide with a
		// 210-pixel offset gives 1230.
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_70);
		return dialogWidth;
	}

	public PrivacyDialog setMessage(String msg) {
		msgTV.setText(msg);
		return this;
	}

	public PrivacyDialog setTextTitle(String title) {
		// A null or empty title leaves the title view as the layout defines it, but the dialog is
		// still returned for chaining.
		if (!TextUtils.isEmpty(title)) {
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(title);
		}
		return this;
	}

	/**
	 * The button is made visible once configured; calling again replaces both its text and its
	 * listener.
	 */
	public PrivacyDialog setPositiveBtn(String btnText, View.OnClickListener listener) {
		positiveBtn.setText(btnText);
		positiveBtn.setOnClickListener(listener);
		positiveBtn.setVisibility(View.VISIBLE);
		return this;
	}

	public PrivacyDialog setNegativeBtn(String btnText, View.OnClickListener listener) {
		negativeBtn.setText(btnText);
		negativeBtn.setOnClickListener(listener);
		negativeBtn.setVisibility(View.VISIBLE);
		return this;
	}
}
