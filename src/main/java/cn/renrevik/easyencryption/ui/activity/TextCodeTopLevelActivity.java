/*
 * Builds one combined text from four input boxes and lets the user copy, share or send it. Boxes
 * one and three are used as typed, while boxes two and four are encoded through EncodeUtil with
 * the current password as the private key. Every edit in any box rebuilds the result by joining
 * the four parts in box order. Shortly after the screen first starts, a popup asks for the
 * password, and its callback setResult stores it. Copy, share and send all use the last result
 * that was built.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.example.cmaketest.EncodeUtil;

public class TextCodeTopLevelActivity extends BaseActivity implements
		View.OnClickListener, CodePopupWindow.CodeCallback {
	private static final String TAG = "TextCodeTopLevel";
	private CodePopupWindow codePopupWindow;
	/**
	 * True from content creation until the first onStart, so the password popup is scheduled once
	 * per creation and not again when the activity restarts.
	 */
	private boolean isCreated;
	private String codePwd = "";
	private EditText editText1; //明文
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private TextView textViewResult;
	/**
	 * Latest part each box adds to the result: raw text for boxes one and three, encoded text for
	 * two and four, and empty when the box is empty.
	 */
	private String code1 = "";
	private String code2 = "";
	private String code3 = "";
	private String code4 = "";
	/**
	 * Joined text shown in the result view and used by copy, share and send; only refreshResult
	 * rewrites it.
	 */
	private String result = "";
	private View contentView;
	private Handler handler = new Handler();  //在更新UI中使用
	/**
	 * Key used when encoding boxes two and four; this initial value stays in use until setResult
	 * replaces it.
	 */
	private String password = "000000";
	@Override
	protected void initTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setMasterTitle(getString(R.string.text_code_top));
	}

	@Override
	protected View createContentView(ViewGroup parent) {
		isCreated = true;

		// 设置 键盘和软键盘不相互重叠
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_code_text_top, parent);
		contentView.findViewById(R.id.copy).setOnClickListener(this);
		contentView.findViewById(R.id.share).setOnClickListener(this);
		contentView.findViewById(R.id.send).setOnClickListener(this);
		contentView.findViewById(R.id.close).setOnClickListener(this);
		editText1 = (EditText) contentView.findViewById(R.id.edittext1);
		editText2 = (EditText) contentView.findViewById(R.id.edittext2);
		editText3 = (EditText) contentView.findViewById(R.id.edittext3);
		editText4 = (EditText) contentView.findViewById(R.id.edittext4);
		textViewResult = (TextView) contentView.findViewById(R.id.result);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view=layoutInflater.inflate(R.layout.float_window,null);
		// The activity itself is passed for several constructor arguments, among them the callback
		// whose setResult receives the entered password.
		codePopupWindow = new CodePopupWindow(
				view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true, this, this, this); // 展示输入用户密码框
		initTextChangedListener();
		return contentView;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() isCreated=" + isCreated);
		if (isCreated) {
			// 实现一个延时效果
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					codePopupWindow.show(contentView,"pwd",true);
					codePopupWindow.setSkipbtnVisible(View.GONE);
				}
			},200);
			isCreated=false;
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() ");
	}

	private void initTextChangedListener() {
		editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				Log.d(TAG, "onTextChanged  " + s.toString());
				// Box one is taken verbatim, with no encoding.
				code1 = s.toString();
				refreshResult();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "afterTextChanged  " + s.toString());
			}
		});
		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if(!StringUtils.isEmpty(s.toString())){
					// The key is set from the current password just before encoding and reset to
					// empty right after, so EncodeUtil's key is empty again once each edit is
					// handled. For example, typing "hi" sets code2 to the encoded form of its
					// UTF-8 text, and the result is rebuilt before the key is cleared.
					EncodeUtil.setPrivateKey(Utils.getUtf8String(password));
					code2 = EncodeUtil.runEncode(Utils.getUtf8String(s.toString()));
					refreshResult();
					EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
				}
				else{
					// An emptied box removes its part from the result instead of encoding an empty
					// string.
					code2="";
					refreshResult();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Box three, like box one, is used verbatim.
				code3 = s.toString();
				refreshResult();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if(!StringUtils.isEmpty(s.toString())){
					// Same sequence as box two (set key, encode, rebuild, reset key), but the
					// output goes to code4.
					EncodeUtil.setPrivateKey(Utils.getUtf8String(password));
					code4 = EncodeUtil.runEncode(Utils.getUtf8String(s.toString()));
					refreshResult();
					EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
				}else{
					code4="";
					refreshResult();
				}


			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Joins the parts in fixed box order, and result stays empty when all four parts are empty.
	 * For example, code1 "ab", code2 "", code3 "c" and code4 "X" give "abcX".
	 */
	private void refreshResult() {
		result = "";
		if (!StringUtils.isEmpty(code1) || !StringUtils.isEmpty(code2)
				|| !StringUtils.isEmpty(code3) || !StringUtils.isEmpty(code4)) {
			result = code1 + code2 + code3 + code4;
		}
		textViewResult.setText(result);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				finish();
				break;

			case R.id.copy:
				// Copying is refused with a toast when no box has added anything.
				if (StringUtils.isEmpty(code1) && StringUtils.isEmpty(code2)
						&& StringUtils.isEmpty(code3)
						&& StringUtils.isEmpty(code4)) {
					Toast.makeText(this, "至少输入一段明文或者密文", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				ClipData mClipData = ClipData.newPlainText("Label", result);
				ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setPrimaryClip(mClipData);
				Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
				break;

			case R.id.share:
				if (StringUtils.isEmpty(code1) && StringUtils.isEmpty(code2)
						&& StringUtils.isEmpty(code3)
						&& StringUtils.isEmpty(code4)) {
					Toast.makeText(this, "至少输入一段明文或者密文", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Opens the system chooser with result as plain text.
				Intent sendIntent=new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,result);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,"分享"));

				break;

			case R.id.send:
				// When the home screen's static type is "skip", sending is blocked and a dialog
				// offers login instead. Its positive button opens LoginActivity, finishes every
				// tracked MiMiHomeActivity and then this activity.
				if(MiMiHomeActivity.type!=null&&MiMiHomeActivity.type.equals("skip")){
					DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null),ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT,true,this,this);
					dialogPopupWindow.setText("使用此功能需以手机号登录以便收信方验证您的身份")
							.setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogPopupWindow.dismiss();
								}
							})
							.setPositiveBtn("去登录", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogPopupWindow.dismiss();
									Intent intent = new Intent(TextCodeTopLevelActivity.this,LoginActivity.class);
									startActivity(intent);
									// 关闭首页
									for(Activity activity : ActivityManager.listActivity) {
										if(activity != null && activity instanceof MiMiHomeActivity) {
											Log.d(TAG,"activity instanceof MainActivity");
											activity.finish();
										}
									}
									finish();
								}
							})
							.show(contentView);
					return;
				}
				// Same empty check as copy and share, but applied only after the login gate.
				if (StringUtils.isEmpty(code1) && StringUtils.isEmpty(code2)
						&& StringUtils.isEmpty(code3)
						&& StringUtils.isEmpty(code4)) {
					Toast.makeText(this, "至少输入一段明文或者密文", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Passes result to the friend picker under the key "code", with "path" set to
				// "text".
				Intent intentS = new Intent(this, PickFriendToSendMsgActivity.class);
				Bundle b = new Bundle();
				b.putString("path", "text");
				b.putString("code",result);
				intentS.putExtras(b);
				startActivity(intentS);
				break;

			default:
				break;
		}
	}

	@Override
	public void setResult(String text, boolean isEncode, String password, boolean isSign) {
		Log.d(TAG, "password updated");
		this.password = password;
		if (isEncode) {
			Log.d(TAG, "isEncode ");
			if (!StringUtils.isEmpty(password)) {
				Log.d(TAG, "is not Empty password ");
				EncodeUtil.setPrivateKey(Utils.getUtf8String(password));
			} else{
				EncodeUtil.setPrivateKey(Utils.getUtf8String(""));
			}
		}
	}
}
