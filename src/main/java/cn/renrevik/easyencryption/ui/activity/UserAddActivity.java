/*
 * Shows the add-contact menu together with the signed-in user's own login phone. Tapping the
 * search entry opens `SearchActivity`. Tapping the phone entry opens `ContactActivity` with
 * request code 200. The external entry has a listener registered, but no `switch` case handles its
 * id, so tapping it does nothing.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;

public class UserAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserAddActivity";
    private LinearLayout externalLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout search_layout;
    private TextView myphone;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.add_user));
    }

    /**
     * The annotation only affects lint checks for `createContentView`; it adds no runtime version
     * check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup parent) {
        // ADJUST_PAN shifts the window up when the soft keyboard opens instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_user_add, parent);
        externalLayout = (LinearLayout) view.findViewById(R.id.add_external_layout);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.add_phone_layout);
        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
        myphone =(TextView) view.findViewById(R.id.myphone);
        externalLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        // The phone is read from `BaseApplication.curUser`, so a signed-in user must be set before
        // this screen opens.
        myphone.setText("我的登录手机号："+ BaseApplication.curUser.getAccountTelephone());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.add_phone_layout:
                Intent phonelIntent = new Intent(this, ContactActivity.class);
                // Started for a result with code 200, but this class does not override
                // `onActivityResult`.
                startActivityForResult(phonelIntent, 200);
                break;
        }
    }
}
