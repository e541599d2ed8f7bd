/*
 * Lets the user edit a name in an EditText, with confirm and cancel views whose listeners the
 * caller supplies and a clear icon that empties the field. init inflates and sizes the dialog, and
 * setEditText seeds the text. The caller reads the result through getName or getEdt inside its own
 * listeners. Every key press is routed to the cancel view's listener, so back behaves like tapping
 * cancel.
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class RenameDialog extends Dialog implements DialogInterface.OnDismissListener {
	private Context mContext;
	private View contentView;
	private static String TAG = "RenameDialog";
	private TextView sure, cancel;
	private ImageView delet;
	private EditText editText;
	/**
	 * Holds only the text passed to setEditText; typing does not update it, so getName is the way
	 * to read the edited value.
	 */
	public String content = "";

	public RenameDialog(Context context) {
		this(context, R.style.dialog);
	}

	public RenameDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		// Looked up on the dialog itself, which works because setContentView has just installed
		// the layout.
		editText = findViewById(R.id.edit);
		sure = findViewById(R.id.sure);
		cancel = findViewById(R.id.cancel);
		delet = findViewById(R.id.delet);


		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);

		// Outside taps are ignored, so a stray touch beside the dialog does not discard the edit.
		this.setCanceledOnTouchOutside(false);

		delet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}

	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
		return dialogWidth;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Dialog calls this only if it is registered through setOnDismissListener; implementing
		// the interface alone does not hook it up.
		editText.setText("");
	}

	/**
	 * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
	 * into the layout's title view.
	 */
	public RenameDialog setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		return this;
	}

	public RenameDialog setEditText(String content) {
		this.content = content;
		editText.setText(content);
		// Places the cursor after the last character, so "notes" puts it at index 5; a null
		// content throws at length().
		editText.setSelection(content.length());
		return this;
	}

	public EditText getEdt(){
		return editText;
	}

	public RenameDialog setPositiveBtn(View.OnClickListener listener) {
		sure.setOnClickListener(listener);
		return this;
	}

	public RenameDialog setCancelBtn(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
		return this;
	}

	public String getName(){
		return editText.getText().toString();
	}

	/**
	 * 重写系统的按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// If no cancel listener was set, callOnClick finds none and the dialog stays open;
		// returning true without calling super skips the Dialog's own back-key handling.
		cancel.callOnClick();
		return true;
	}
}
