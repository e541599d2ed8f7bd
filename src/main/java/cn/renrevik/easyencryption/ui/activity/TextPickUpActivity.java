/*
 * Shows a choice screen with two buttons: one opens the normal text encoding screen, the other
 * opens the four-box top-level screen.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renrevik.easyencryption.R;

public class TextPickUpActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "TextPickUpActivity";
	private View contentView;

	@Override
	protected void initTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setMasterTitle(getString(R.string.text_code_stytle_pick));
	}

	@Override
	protected View createContentView(ViewGroup parent) {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_text_pick, parent);
		contentView.findViewById(R.id.normal).setOnClickListener(this);
		contentView.findViewById(R.id.toplevel).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.normal:
			Intent intentT = new Intent(this, TextCodeActivity.class);
			startActivity(intentT);
			break;
		case R.id.toplevel:
			Intent intentL = new Intent(this, TextCodeTopLevelActivity.class);
			startActivity(intentL);
			break;

		default:
			break;
		}
	}
}
