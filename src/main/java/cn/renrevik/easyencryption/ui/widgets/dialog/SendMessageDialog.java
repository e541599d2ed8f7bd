/*
 * Shows a centered dialog with a sender's avatar loaded from a URL, a nickname and a message, plus
 * an optional title and two configurable buttons. The constructors store the URL, nickname and
 * message, then call init, which inflates the layout, fills those views once and sizes the window.
 * Later setters overwrite the views directly and do not touch the stored fields.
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
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleNetworkImage;

public class SendMessageDialog extends Dialog {
	private Context mContext;
	private View contentView;

	private Button positiveBtn, negativeBtn;
	private TextView msgTV;
	private TextView textTitle;
	/**
	 * These three are read once, in init; after that, the views alone hold what is displayed.
	 */
	private String url;
	private String nickNmae;
	private String message;
	private TextView name;
	private CircleNetworkImage head;

	public SendMessageDialog( Context context,  String url, String nickName, String message) {
		this(context, R.style.dialog,url,nickName,message);
	}

	/**
	 * The fields must be assigned before init, because init reads them to fill the avatar, name
	 * and message.
	 */
	public SendMessageDialog(Context context, int themeResId, String url, String nickName, String message) {
		super(context, themeResId);
		mContext = context;
		this.url = url;
		this.nickNmae = nickName;
		this.message = message;
		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_sendmsg_dialog, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		textTitle = contentView.findViewById(R.id.text_title);
		msgTV = contentView.findViewById(R.id.dialog_message);
		positiveBtn = contentView.findViewById(R.id.positive_button);
		negativeBtn = contentView.findViewById(R.id.negative_button);
		head = contentView.findViewById(R.id.head);
		name = contentView.findViewById(R.id.name);

		// Image loading is delegated to the application's loadNetImage, given the avatar view and
		// the URL.
		BaseApplication.app.loadNetImage(mContext,head,url);
		name.setText(nickNmae);
		msgTV.setText(message);


		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundResource(R.drawable.code_text_bg);
		getWindow().setBackgroundDrawableResource(R.drawable.code_text_bg);

	}

	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Display width minus the dp_100 dimension in pixels; for example, 1080 minus 300 gives
		// 780.
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
		return dialogWidth;
	}

	/**
	 * Replaces the text shown from the constructor argument; the message field keeps its old
	 * value.
	 */
	public void setMessage(String msg) {
		msgTV.setText(msg);
	}

	public void setTextTitle(String title) {
		// A null or empty title leaves the title view as it was inflated.
		if (!TextUtils.isEmpty(title)) {
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(title);
		}
	}

	/**
	 * The button is shown only after this runs, and a repeat call swaps both its text and its
	 * listener.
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
