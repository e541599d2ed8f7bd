/*
 * Shows the pending friend invitations stored in the local database and gives two ways to add a
 * friend: a search screen, or a phone-contact picker that first needs the contacts permission. The
 * list is reloaded from the database whenever a local broadcast with action
 * "action_contact_changed" arrives; the receiver is registered while the view is built and removed
 * in onDestroy. Child screens are started with request code 200. When one of them returns
 * RESULT_OK, this screen passes RESULT_OK to its own caller and closes. A successful network
 * callback opens a user-detail screen for the returned account.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.NewFriendsAdapter;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新添加好友的页面
 */
public class NewFriendActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "NewFriendActivity";
    private RelativeLayout phoneLayout;
    private RelativeLayout search_layout;
    private VolleyUtil volleyUtil;
    private ListView listView;
    private NewFriendsAdapter newFriendsAdapter;
    /**
     * Starts as an empty list and is replaced by the database query when the view is built and on
     * every broadcast, so it always holds the list most recently handed to the adapter.
     */
    private List<InviteFriendInfo> mdatas = new ArrayList<>();
    /**
     * Both contacts permissions are requested together, but only READ_CONTACTS is checked before
     * the request and only the first result is read afterwards.
     */
    private static String[] PERMISSIONS_CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    /**
     * Kept because the permission dialog needs a view to anchor to.
     */
    View contentView ;

    /**
     * Both broadcast fields are kept so onDestroy can unregister the same receiver instance.
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void initTitleBar() {

        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.address_new_friend));

    }

    /**
     * Inflates the layout into the base activity's root, wires both click rows, fills the list
     * from the database and creates the VolleyUtil with this activity as its callback; the
     * returned view becomes the page content.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup rootLayout) {

        // Pan mode moves the window rather than resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_new_friend, rootLayout);
        search_layout = (RelativeLayout) contentView.findViewById(R.id.search_layout);
        phoneLayout = (RelativeLayout) contentView.findViewById(R.id.add_phone_layout);
        phoneLayout.setOnClickListener(this);
        listView = (ListView) contentView.findViewById(R.id.newfriend_list);
        search_layout.setOnClickListener(this);

        // The adapter is built on this list, so later reloads must go through the adapter's
        // refresh to reach the screen.
        mdatas = DBManager.getInstance(NewFriendActivity.this).queryInviteFriendList();
        Log.d(TAG,"mdatas size="+mdatas.size());
        Log.d(TAG,"mdatas ="+mdatas);
        newFriendsAdapter = new NewFriendsAdapter(NewFriendActivity.this, mdatas);   //得到本地数据库的数据
        listView.setAdapter(newFriendsAdapter);
        newFriendsAdapter.notifyDataSetChanged();

        volleyUtil  = new VolleyUtil(NewFriendActivity.this,this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerBroadcastReceiver();

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 200 is used for both ContactActivity and SearchInfoActivity, so a RESULT_OK from
        // either closes this screen with an empty result intent; cancelled results leave it open.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 跳到设置默认页面申请通讯录权限
     */
    private void toRequestContactMySelfePermisson() {

        // Shown after the user denies the runtime request: cancel just dismisses it, and "设置"
        // opens this app's system details page so the permission can be switched on by hand.
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(NewFriendActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, NewFriendActivity.this, NewFriendActivity.this);


        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启通讯录权限，以正常使用通讯录功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPopupWindow.dismiss();

                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Log.d(TAG, "getPackageName(): " + getPackageName());
                // A "package:" URI with this app's package name tells the details-settings action
                // which app to open.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });


        dialogPopupWindow.show(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                Intent searchIntent = new Intent(NewFriendActivity.this,SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.add_phone_layout:
                Log.d(TAG,"phone_layout onclick");

                // Runtime permissions exist only from API 23; below that the permission is granted
                // at install, so the contact picker opens directly.
                if (Build.VERSION.SDK_INT >= 23) {

                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not  GRANTED");

                        // Returns without opening anything; the picker is opened later from
                        // onRequestPermissionsResult once the user answers.
                        ActivityCompat.requestPermissions(NewFriendActivity.this, PERMISSIONS_CONTACTS, 100);
                        return;
                    } else {
                        //已经有权限
                        Log.d(TAG, "is GRANTED");
                        Intent phonelIntent = new Intent(NewFriendActivity.this,ContactActivity.class);
                        startActivityForResult(phonelIntent, 200);

                    }
                } else {

                    Intent phonelIntent = new Intent(NewFriendActivity.this,ContactActivity.class);
                    startActivityForResult(phonelIntent, 200);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Does not check requestCode and reads only grantResults[0], which is READ_CONTACTS because it
     * comes first in PERMISSIONS_CONTACTS. An empty array, as happens when the request is
     * interrupted, leaves the screen unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            //得到了权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent phonelIntent = new Intent(NewFriendActivity.this, ContactActivity.class);
                startActivityForResult(phonelIntent, 200);
            } else {
                //code = grantResults[0]=-1 拒绝权限
                //跳转到系统设置页面权限 -----》 应用程序--》权限--》把所选权限开启
                toRequestContactMySelfePermisson();

            }
        }
    }

    /**
     * On success reads "resultObj", maps it to UserInfo with Gson and passes it as the
     * Serializable extra "info" to SearchInfoActivity under code 200. A failed response is
     * ignored, and a missing "resultObj" only prints the stack trace.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String tag) {
        if (isSuccess) {
            try {
                JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");

                UserInfo userInfo = GSonUtil.createGSon().fromJson(jsonObject1.toString(), UserInfo.class);

                Log.d(TAG,"userInfo ="+userInfo);

                Intent intent = new Intent(NewFriendActivity.this, SearchInfoActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("info", userInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Network errors are ignored on this screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }


    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        // On each change notice the receiver reloads the invitations from the database and gives
        // the new list to the adapter, which redraws without building a new adapter.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d(TAG, "onReceive   " + intent.getAction());
                //更新界面上邀请通知信息。
                mdatas = DBManager.getInstance(context).queryInviteFriendList();
                Log.d(TAG,"mdatas size="+mdatas.size());
                Log.d(TAG,"mdatas ="+String.valueOf(mdatas));
                newFriendsAdapter.refresh(mdatas);
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver(){
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * The receiver is unregistered after the base class has finished its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }
}
