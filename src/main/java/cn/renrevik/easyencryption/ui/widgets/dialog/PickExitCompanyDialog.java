/*
 * Presents a list of strings in a RecyclerView and hands the tapped string to an OnCreateNewTask
 * callback before closing. The data is fixed at construction. init builds the views, attaches a
 * MakeDirAdapter with this dialog as its item listener, and sizes the window by list length.
 * Callers then chain setTitle and setListener, and setListener must come before the first tap
 * because onItemClick calls the callback without a check. Any key press closes the dialog.
 */
package cn.renrevik.easyencryption.ui.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.MakeDirAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickExitCompanyDialog extends Dialog implements DialogInterface.OnDismissListener, OnItemClickListener,View.OnClickListener {
	private static String TAG = "PickLabDialog";
	private Context mContext;

	private View contentView;
	/**
	 * Replaced by a copy, or filled with five fixed entries, before init reads it; its size
	 * decides the window height.
	 */
	private List<String> listCompany = new ArrayList<>();
	private RecyclerView recyclerView;
	private MakeDirAdapter makeDirAdapter;
	private OnCreateNewTask onCreateNewTask;


	/**
	 * The other constructors chain here and then call init themselves, so this constructor alone
	 * builds no content; setTitle and item taps need one of the others.
	 */
	public PickExitCompanyDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	public PickExitCompanyDialog(Context context) {
		this(context, R.style.dialog);
		mContext = context;
		// Without a list argument, these five fixed entries are shown.
		listCompany.add("测试数据1");
		listCompany.add("测试数据2");
		listCompany.add("测试数据3");
		listCompany.add("测试数据4");
		listCompany.add("测试数据5");
		init();
	}

	public PickExitCompanyDialog(Context context, List<String> listCompany) {
		this(context, R.style.dialog);
		mContext = context;
		// The copy means later changes to the caller's list do not alter the rows or the height
		// decision.
		this.listCompany = new ArrayList<>(listCompany);

		init();
	}

	private void init() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_company, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, params);

		int dialogWidth = getDialogWidth(mContext);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		recyclerView = contentView.findViewById(R.id.list);
		dialogWindow.setAttributes(lp);

		this.setCanceledOnTouchOutside(true);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		makeDirAdapter = new MakeDirAdapter(mContext, (Activity) mContext);
		makeDirAdapter.setListener(this);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
		recyclerView.setLayoutManager(layoutManager);
		if(makeDirAdapter != null){
			recyclerView.setAdapter(makeDirAdapter);
		}
		makeDirAdapter.setList(listCompany);
		// Called last, after the list is set, because the height depends on the size of
		// listCompany.
		setDialogHeight();
	}

	// Long lists are capped at half the screen height
	private void setDialogHeight(){
		WindowManager m = (WindowManager)mContext.getSystemService(Context. WINDOW_SERVICE);
		Display d = m .getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();

		// With 11 or more entries the height is half the display height, so 12 entries on a
		// 1920-pixel-tall display give 960; exactly 10 entries still wrap their content.
		if(listCompany.size() > 10){
			p.height = (int) (d.getHeight() * 0.5);
		}
		if(listCompany.size() <= 10){
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		getWindow().setAttributes(p);
	}

	private int getDialogWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Screen width minus the dp_100 dimension in pixels; CENTER gravity splits the remaining
		// margin equally between the two sides.
		int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
		return dialogWidth;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

	}

	/**
	 * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text
	 * lands in the layout's title view instead of the window title; returns this for chaining.
	 */
	public PickExitCompanyDialog setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		return this;
	}

	public PickExitCompanyDialog setListener(OnCreateNewTask onCreateNewTask) {
		this.onCreateNewTask = onCreateNewTask;
		return this;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(final int childPosition, View parent) {
		// The position is looked up in the adapter's list, not in listCompany, and the dialog is
		// dismissed right after, so one tap yields one callback.
		onCreateNewTask.createNewTask(makeDirAdapter.getList().get(childPosition));
		dismiss();
	}

	@Override
	public void onItemLongClick(int childPosition, View parent) {

	}

	/**
	 * 重写系统的按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Runs for every key, not only back, and returns false without calling super, so any key
		// press dismisses the dialog.
		Log.d(TAG, "onKeyDown");
		dismiss();
		return false;
	}
}
