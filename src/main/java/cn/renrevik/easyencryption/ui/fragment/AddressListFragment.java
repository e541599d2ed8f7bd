/*
 * Shows the user's friend list with an alphabet sidebar, a red marker for unread friend invites,
 * and entry points to the new-friend, group and QR-scanner screens. getFriends reads friends from
 * the local database first. If the database has none, it requests them over the network through
 * VolleyUtil. onResponse then saves each friend to the database and appends it to mDatas, the list
 * behind the adapter. The isLoadingFriends flag keeps onResume and the "action_contact_changed"
 * local broadcast from starting a second load while one is running. The receiver is registered in
 * onAttach and unregistered in onDetach.
 */
package cn.renrevik.easyencryption.ui.fragment;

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
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.GroupsActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.NewFriendActivity;
import cn.renrevik.easyencryption.ui.activity.UpdateFriendInfoActivity;
import cn.renrevik.easyencryption.ui.adapter.ImFriendAdapter;
import cn.renrevik.easyencryption.ui.qRCode.SecondActivity;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.EaseSidebar;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.baidu.mobstat.StatService;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录列表Fragment
 */
public class AddressListFragment extends BaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = "AddressListFragment";
    private Activity activity;
    private ImageView newFriend_btn;

    private VolleyUtil volleyUtil;
    private RelativeLayout newFriend_layout;
    private ListView mListView;
    private ImFriendAdapter mAdapter;
    //好友列表数据
    private List<FriendInfo> mDatas = new ArrayList<>();

    private TextView red;
    /**
     * Row index of the last tapped friend, recorded just before the edit screen is opened.
     */
    private int deletePosition;
    private RelativeLayout add_group_layout;
    /**
     * Request code for the camera permission. onRequestPermissionsResult compares against the
     * literal 300, so both values must stay equal.
     */
    private static int REQUEST_CARMER = 300;

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    private View rootView;
    private Handler handler;
    private List<String> usernames;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView start");
        rootView = inflater.inflate(R.layout.fragment_layout_address_list, null);
        rootView.findViewById(R.id.meau).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MiMiHomeActivity) getActivity()).openNavigationView();
            }
        });
        newFriend_layout = (RelativeLayout) rootView.findViewById(R.id.newfriend_layout);
        add_group_layout = (RelativeLayout) rootView.findViewById(R.id.add_group_layout);
        newFriend_btn = (ImageView) rootView.findViewById(R.id.adduser_btn);
        red = (TextView) rootView.findViewById(R.id.unread_msg_number);
        rootView.findViewById(R.id.scanner_layout).setOnClickListener(this);
        newFriend_layout.setOnClickListener(this);
        add_group_layout.setOnClickListener(this);
        newFriend_btn.setOnClickListener(this);
        handler = new Handler();
        init(rootView);
        // A stored "new" value of "1" shows the invite marker. Any other value hides it with GONE,
        // so it takes no space in the layout.
        if (SharedPreferenceUtil.getSahrePreference(getActivity(), "new").equals("1")) {
            refreshRed(View.VISIBLE);
        } else {
            refreshRed(View.GONE);
        }
        Log.d(TAG, "onCreateView end");
        StatService.onPageStart(getActivity(), TAG);
        return rootView;
    }

    //更新 获得未读申请的数量，然后更新提示
    public void updateUnreadAddressLable() {
        // Uses INVISIBLE rather than GONE when there are no unread invites, so the marker keeps
        // its space. For example, a count of 2 shows it and a count of 0 hides it.
        int count = getUnreadAddressCountTotal();
        Log.d(TAG, "updateUnreadAddressLable count =" + count);
        if (count > 0) {
            refreshRed(View.VISIBLE);
        } else {
            refreshRed(View.INVISIBLE);
        }
    }

    /**
     * Counts stored invites whose isReceived flag is 0 (unread). Invites flagged 0, 1, 0 give 2.
     * An empty table gives 0.
     */
    public int getUnreadAddressCountTotal() {
        int unreadAddressCountTotal = 0;
        //获取邀请好友的信息
        List<InviteFriendInfo> friendInfos = DBManager.getInstance(getActivity()).queryInviteFriendList();
        if (friendInfos.size() > 0) {
            for (InviteFriendInfo inviteFriendInfo : friendInfos) {
                //判断是否是未读状态，0是未读 1是已读
                if (inviteFriendInfo.getIsReceived() == 0) {
                    unreadAddressCountTotal += 1;
                }
            }
        }
        return unreadAddressCountTotal;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume  +" + isLoadingFriends);
        //正在获取好友时不重复获取
        if (!isLoadingFriends) {
            getFriends();
        }
        // Runs on every resume, so invites read on other screens clear the marker on return.
        updateUnreadAddressLable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated start");
        Log.d(TAG, "onActivityCreated end ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // Registered before the view exists, so a broadcast can arrive before red is assigned.
        // refreshRed's null check covers that case.
        registerBroadcastReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        // Guards against the receiver never having been registered.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Safe to call before onCreateView has run. It does nothing while red is still null.
     */
    public void refreshRed(int visibility) {
        if (red != null) {
            red.setVisibility(visibility);
        }
    }

    /**
     * 初始化控件，并设置了item的点击事件
     *
     * @param rootView
     */
    private void init(View rootView) {
        Log.d(TAG, "init start");
        mListView = (ListView) rootView.findViewById(R.id.user_list);
        EaseSidebar sidebar = (EaseSidebar) rootView.findViewById(R.id.sidebar);
        // Links the sidebar to the list so that picking a letter can move the list.
        sidebar.setListView(mListView);
        // After this point the list is refreshed only by changing mDatas in place and calling
        // notifyDataSetChanged. mDatas is never replaced by a new list.
        mAdapter = new ImFriendAdapter(getActivity(), R.layout.item_user, mDatas);
        if (mAdapter == null) {
            Log.d(TAG, "init start  mAdapter==null");
        } else {
            Log.d(TAG, "init start  mAdapter!=null");
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deletePosition = position;
                Intent intent = new Intent(getActivity(), UpdateFriendInfoActivity.class);
                FriendInfo data = mDatas.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                intent.putExtras(bundle);
                // Request code 200 is also used when launching the new-friend screen.
                startActivityForResult(intent, 200);
            }
        });
        Log.d(TAG, "init end");
    }

    /**
     * True while a friend load is in progress. It is cleared by the database path, by onResponse,
     * by onErrorResponse and by onDestroy.
     */
    public boolean isLoadingFriends;

    /**
     * Builds mDatas from the local database. If the database is empty, it clears the list and
     * leaves the filling to the network reply.
     */
    public
    void getFriends() {
        Log.d(TAG, "getFriends");

        //适配器可能尚未初始化
        if (mAdapter == null) {
            Log.d(TAG, "mAdapter == null");
            mAdapter = new ImFriendAdapter(getActivity(), R.layout.item_user, mDatas);
        }
        isLoadingFriends = true;
        Log.d(TAG, "mdata size =" + mDatas.size());
        //直接从数据库里面获取好友信息
        List<IMFriendInfo> infos = DBManager.getInstance(getActivity()).queryIMFriendList();
        Log.d(TAG, "infos size =" + infos.size());
        // Created fresh on every call. doTask uses this instance, so getFriends must have run at
        // least once before doTask.
        volleyUtil = new VolleyUtil(getActivity(), this);
        //本地数据库为空
        if (infos.size() < 1) {
            Log.d(TAG, "getFriend from huanxin");
            // Shows an empty list until the network reply arrives. isLoadingFriends stays true
            // until onResponse or onErrorResponse clears it.
            mDatas.clear();
            Collections.sort(mDatas);
            mAdapter.notifyDataSetChanged();
            //网络获取好友信息
            getFriendFromService();
        } else {//本地数据库不为空
            Log.d(TAG, "getFriend from database");
            mDatas.clear();
            for (int i = 0; i < infos.size(); i++) {
                FriendInfo friendInfo = new FriendInfo();
                // An empty id leaves FriendInfo's default id in place. A non-empty id is parsed
                // with Integer.valueOf, so "42" becomes 42 and a non-numeric id throws
                // NumberFormatException.
                if (!StringUtils.isEmpty(infos.get(i).getId())) {
                    friendInfo.setId(Integer.valueOf(infos.get(i).getId()));
                }
                friendInfo.setAdbookTelephone(infos.get(i).getPhone());
                friendInfo.setAdbookUsername(infos.get(i).getNickName());
                friendInfo.setAdbookIcon(infos.get(i).getIcon());
                mDatas.add(friendInfo);
            }
            //排序
            Collections.sort(mDatas);
            mAdapter.notifyDataSetChanged();
            Log.d(TAG, "mDatas =" + mDatas);
            isLoadingFriends = false;
        }
    }


    /**
     * Queries a single account by phone number for the current user. The phone number is
     * URL-encoded, and String.valueOf turns a null number into "null". onResponse does not check
     * the url, so the reply goes through the same friend-parsing path.
     */
    public void doTask(String phoneNumber) {
        String paramsADD = "phoneNumber=" + VolleyUtil.encode(String.valueOf(phoneNumber)) + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        Log.d("id", paramsADD);
        volleyUtil.getFromService(paramsADD, "http://app.example/appAccount/querySingleAccount", null, getActivity(), false, true);
    }


    private void getFriendFromService() {
        // ownId and userid both carry the current user's id.
        String paramsADD = "ownId=" + BaseApplication.curUser.getId() + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        Log.d("id", paramsADD);
        volleyUtil.getFromService(paramsADD, "http://app.example/appFriends/getFriends", null, getActivity(), false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break here, so the add-user button falls through and behaves exactly like tapping
            // the new-friend row.
            case R.id.adduser_btn:

            case R.id.newfriend_layout:
                //将本地标志置为0，并使得提示红点不可见
                SharedPreferenceUtil.setSharedPreference(getActivity(), "new", "0");
                refreshRed(View.GONE);
                Intent nIntent = new Intent(getActivity(), NewFriendActivity.class);
                startActivityForResult(nIntent, 200);
                break;
            case R.id.add_group_layout:
                //跳转到群组界面
                startActivity(new Intent(getActivity(), GroupsActivity.class));
                break;
            case R.id.scanner_layout:
                // Runtime permissions exist only from API 23. On older versions the camera
                // permission is granted at install time, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        //1、申请权限,系统弹出权限申请框
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CARMER);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        toScanner();
                    }
                } else {
                    toScanner();
                }
                break;
            default:
                break;
        }
    }

    //处理相机权限申请的结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty grantResults array, as on a cancelled request, is ignored.
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 300:
                        toScanner();
                        break;
                }
            } else {
                switch (requestCode) {
                    case 300:
                        // After a refusal, the app shows its own dialog that points to the app's
                        // system settings.
                        toRequestCameraMySelfePermisson();
                        break;
                }
            }
        }
    }

    /**
     * 自己弹出对话框来申请权限，而不是系统自带的弹出框
     */
    private void toRequestCameraMySelfePermisson() {
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                // Opens the system details page for this app, addressed by a "package:" URI built
                // from the package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Log.d(TAG, "getPackageName(): " + getActivity().getPackageName());
                android.net.Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(rootView);
    }

    /**
     * 跳转到二维码扫描界面
     */
    private void toScanner() {
        Intent intent = new Intent(getActivity(), SecondActivity.class);
        Bundle bundle = new Bundle();
        // Passes type 104 to the scanner screen, which decides how it treats the scan result.
        bundle.putInt("type", 104);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String url) {
        Log.d(TAG, "onResponse  isSuccess =" + isSuccess);
        if (isSuccess) {
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray("resultObj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    IMFriendInfo imFriendInfo = new IMFriendInfo();
                    imFriendInfo.setPhone(jsonObject1.getString("accountTelephone"));
                    imFriendInfo.setId(jsonObject1.getString("id"));
                    imFriendInfo.setUuid(jsonObject1.getString("accountAppuuid"));
                    imFriendInfo.setNickName(URLDecoder.decode(jsonObject1.getString("accountNickname"), "UTF-8"));
                    imFriendInfo.setIcon("http://icons.example/" + jsonObject1.getString("accountIcon"));
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.setId(jsonObject1.getInt("id"));
                    friendInfo.setAdbookTelephone(jsonObject1.getString("accountTelephone"));
                    friendInfo.setAdbookUsername(URLDecoder.decode(jsonObject1.getString("accountNickname"), "UTF-8"));
                    friendInfo.setAdbookIcon(jsonObject1.getString("accountIcon"));
                    // Appends without clearing first. On the network path, getFriends has already
                    // emptied mDatas.
                    mDatas.add(friendInfo);
                    Log.d(TAG, "imFriendInfo =" + imFriendInfo);
                    //保存到本地数据库
                    DBManager.getInstance(getActivity()).insertIMFriend(imFriendInfo);
                }
                // The list is sorted and redrawn once, after all elements are added.
                Collections.sort(mDatas);
                mAdapter.notifyDataSetChanged();
                isLoadingFriends = false;
            } catch (JSONException e) {
                e.printStackTrace();
                isLoadingFriends = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            isLoadingFriends = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Clearing the flag lets the next onResume or contact-change broadcast retry the load.
        isLoadingFriends = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoadingFriends = false;
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app's process reach the
        // receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        //创建一个IntentFilter对象，然后将我们需要的广播的action都添加到这个对象中，这样广播接收器就能收到对应action的广播
        IntentFilter intentFilter = new IntentFilter();
        //联系人变动
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_contact_receive_invite");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive " + intent.getAction());
                String action = intent.getAction();
                // A contact change reloads the list only when no load is running. A change that
                // arrives during a load is dropped.
                if (action.equals("action_contact_changed") && !isLoadingFriends) {
                    getFriends();
                }
                if (action.equals("action_contact_receive_invite")) {
                    // An incoming invite shows the marker but does not set the "new" preference,
                    // so a view recreated later relies on updateUnreadAddressLable instead.
                    refreshRed(View.VISIBLE);
                }
            }
        };
        //注册广播接收器
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
}
