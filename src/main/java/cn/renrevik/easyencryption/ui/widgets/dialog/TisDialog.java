/*
 * Shows a centered dialog, built from the dialog_upload layout, with five text fields, a title and
 * three clickable views for confirm, cancel and detail. init inflates the layout, caches the views
 * and sizes the window. Callers then chain setTitle, setContent and the listener setters before
 * show(). The dialog ignores outside taps and consumes every key, so it closes through the
 * caller's listeners or an explicit dismiss.
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;

public class TisDialog extends Dialog implements DialogInterface.OnDismissListener {
	private Context mContext;
	private View contentView;
	private static String TAG = "DeleteDialog";
	private TextView sure, cancel;
	private TextView tv_detail;
	private TextView tv_num, tv_num2, tv_arrive, tv_1, tv_2;
	private QRcodeDataInfo qRcodeDataInfo;



	/**
	 * Defaults to the dialog_info theme.
	 */
	public TisDialog(Context context) {
		this(context, R.style.dialog_info);
	}

	public TisDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		sure = findViewById(R.id.sure);
		cancel = findViewById(R.id.cancel);

		// Every lookup goes through the dialog, which is valid only after the setContentView call
		// above.
		tv_num = findViewById(R.id.tv_num);
		tv_num2 = findViewById(R.id.tv_num2);
		tv_detail = findViewById(R.id.tv_detail);
		tv_arrive = findViewById(R.id.tv_arrive);
		tv_1 = findViewById(R.id.tv_1);
		tv_2 = findViewById(R.id.tv_2);

		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);

		this.setCanceledOnTouchOutside(false);
	}

	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Display width minus the dp_100 dimension in pixels; for example, 720 minus 200 gives
		// 520.
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
		return dialogWidth;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

	}

	/**
	 * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
	 * to the layout's title view.
	 */
	public TisDialog setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		return this;
	}

	/**
	 * The parameters shadow the fields of the same names, so this. is needed to reach the views;
	 * each string goes to the view with the matching name.
	 */
	public TisDialog setContent(String tv_num,String tv_num2,String tv_arrive,String tv_1,String tv_2) {
		this.tv_num.setText(tv_num);
		this.tv_num2.setText(tv_num2);
		this.tv_arrive.setText(tv_arrive);
		this.tv_1.setText(tv_1);
		this.tv_2.setText(tv_2);
		return this;
	}

	/**
	 * Only stores the object and returns the dialog for chaining; no view is updated.
	 */
	public TisDialog setUploadDataInfo(QRcodeDataInfo qRcodeDataInfo) {
		this.qRcodeDataInfo = qRcodeDataInfo;
		return this;
	}

	public TisDialog setPositiveBtn(View.OnClickListener listener) {
		sure.setOnClickListener(listener);
		return this;
	}

	public TisDialog setCancelBtn(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
		return this;
	}

	/**
	 * tv_detail is a TextView that serves as a third button.
	 */
	public TisDialog setDetailBtn(View.OnClickListener listener) {
		tv_detail.setOnClickListener(listener);
		return this;
	}

	/**
	 * 重写系统的按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Returning true without calling super consumes every key, including back, so the Dialog's
		// own back-key cancel never runs.
		return true;
	}
}
