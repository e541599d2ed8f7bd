/*
 * Lets the user pick one friend and send them either a text or a file, both given by the launching
 * intent. The friend list comes from the local IM-friend table when it has rows. When the table is
 * empty, the contact names are fetched from the chat server on a background thread, and each name
 * is looked up with one HTTP account query posted to the main thread. Each answered lookup is
 * added to the list and cached in the database. The list is sorted and redrawn once answers plus
 * failures reach the number of names. Tapping a friend asks for confirmation, saves the message
 * through the chat SDK with push attributes, opens ChatActivity for that friend and closes this
 * screen.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.widget.EaseChatPrimaryMenu;
import cn.renrevik.easyencryption.ui.adapter.ImFriendAdapter;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.EaseSidebar;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择好友发送消息的页面
 */
public class PickFriendToSendMsgActivity extends BaseActivity implements VolleyUtil.NetWorkCallback {

    /**
     * Backing list shared with the adapter; item positions in the list view index straight into
     * it, so it must be sorted in place rather than replaced.
     */
    private List<FriendInfo> mDatas = new ArrayList<>();
    private ImFriendAdapter mAdapter;
    private static final String TAG = "PickFriend";
    private ListView mListView;
    /**
     * Created while the view is being built, so the delayed load and the per-contact lookups all
     * run on the main thread.
     */
    private Handler handler;
    private VolleyUtil volleyUtil;
    /**
     * Filled by the background server query and null until that query returns.
     */
    private List<String> usernames;
    private String path;
    private String code;
    private View contentView;
    /**
     * Counts lookups that ended without a usable friend record; it is reset to zero each time a
     * server load starts.
     */
    private int failedCount;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.pick_friend));
    }

    @Override
    protected View createContentView(ViewGroup rootLayout) {

        // Both extras are required. A path of "text" means code is the message body; any other
        // path is the file to send.
        path = getIntent().getExtras().getString("path");
        code = getIntent().getExtras().getString("code");

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_pick_friend, rootLayout);

        handler = new Handler();
        volleyUtil = new VolleyUtil(PickFriendToSendMsgActivity.this, this);
        mListView = (ListView) contentView.findViewById(R.id.user_list);

        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(mListView);

        mAdapter = new ImFriendAdapter(this, R.layout.item_user, mDatas);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // The position indexes mDatas directly, which matches the adapter because the
                // sorts reorder that same list.
                final FriendInfo friendInfo = mDatas.get(i);
                String[] paths =  path.split("/");

                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(PickFriendToSendMsgActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, PickFriendToSendMsgActivity.this, PickFriendToSendMsgActivity.this);

                dialogPopupWindow.setText("确认发送？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogPopupWindow.dismiss();

                    }
                }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        JSONObject jsonObject = new JSONObject();

                        String em_push_content;
                        EMMessage message;
                        // The literal "text" selects a text message; every other path value is
                        // sent as a file message.
                        if (path.equals("text")){
                            //发文字
                            EaseChatPrimaryMenu.isEmojiconText = true  ;
                            // The friend's phone number is used as the chat username of the
                            // recipient.
                            message = EMMessage.createTxtSendMessage(code, mDatas.get(i).getAdbookTelephone());
                            EMTextMessageBody messageBody = (EMTextMessageBody) message.getBody();

                            em_push_content = messageBody.getMessage();
                        }else {
                            //发文件
                            message = EMMessage.createFileSendMessage(path, mDatas.get(i).getAdbookTelephone());
                            // File messages get the fixed push preview "[文件]" instead of file
                            // contents.
                            em_push_content  = "[文件]";

                        }

                        try {
                            // The push extension JSON carries the display name, preview text and
                            // channel, and is attached under the "em_apns_ext" attribute.
                            jsonObject.put("em_push_name", mDatas.get(i).getAdbookTelephone());
                            jsonObject.put("em_push_content", em_push_content);
                            jsonObject.put("em_push_channel_id", "chatmessage");

                            message.setAttribute("em_apns_ext",jsonObject);
                            // The message is saved through the chat manager before ChatActivity is
                            // opened for the same username.
                            EMClient.getInstance().chatManager().saveMessage(message);


                            Intent intent = new Intent(PickFriendToSendMsgActivity.this, ChatActivity.class);
                            ChatInfo chatInfo = new ChatInfo();
                            chatInfo.setChatType(EaseConstant.CHATTYPE_SINGLE);
                            chatInfo.setToChatUsername(mDatas.get(i).getAdbookTelephone());

                            Bundle bundle = new Bundle();
                            // ChatActivity receives the chat target as a Gson JSON string under
                            // the key "chatInfo".
                            bundle.putString("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
                            intent.putExtras(bundle);
                            startActivity(intent);

                            finish();
                            dialogPopupWindow.dismiss();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })

                        .show(contentView);

            }
        });
        // The friend load is deferred 300 ms and runs through the main-thread handler, after the
        // view has been returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                getFriends();
            }
        }, 300);

        return contentView;
    }

    /**
     * Maps one "resultObj" account record into two shapes: IMFriendInfo for the database cache and
     * FriendInfo for the list. The icon is the storage prefix followed by "accountIcon".
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String tag) {
        Log.d(TAG, "onResponse ");
        Log.d(TAG, "isSuccess =" + isSuccess);

        if (isSuccess) {
            try {
                JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");

                IMFriendInfo imFriendInfo = new IMFriendInfo();
                imFriendInfo.setPhone(jsonObject1.getString("accountTelephone"));
                imFriendInfo.setId(jsonObject1.getString("id"));
                imFriendInfo.setUuid(jsonObject1.getString("accountAppuuid"));
                imFriendInfo.setNickName(jsonObject1.getString("accountNickname"));
                imFriendInfo.setIcon("http://files.storage.example/" +jsonObject1.getString("accountIcon"));

                FriendInfo friendInfo = new FriendInfo();
                // FriendInfo needs the id as an int, while IMFriendInfo stores it as a string.
                friendInfo.setId(jsonObject1.getInt("id"));
                friendInfo.setAdbookTelephone(jsonObject1.getString("accountTelephone"));
                friendInfo.setAdbookUsername(jsonObject1.getString("accountNickname"));
                friendInfo.setAdbookIcon("http://files.storage.example/"+jsonObject1.getString("accountIcon"));
                mDatas.add(friendInfo);   //添加好友信息到适配器数据源

                Log.d(TAG, "imFriendInfo =" + imFriendInfo);
                DBManager.getInstance(PickFriendToSendMsgActivity.this).insertIMFriend(imFriendInfo);

                // The list is sorted and redrawn only when the number of loaded friends plus failed
                // lookups reaches the number of server contacts.
                redrawWhenAllLoaded();
            } catch (JSONException e) {
                // A missing or mistyped field counts as a failure so that the completion count can
                // still reach the total.
                e.printStackTrace();
                failedCount++;
                redrawWhenAllLoaded();
            }
        } else {
            failedCount++;
            redrawWhenAllLoaded();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Transport errors count as failures for the same completion check.
        failedCount++;
        redrawWhenAllLoaded();
    }

    /**
     * Example: with 5 server names, 3 loaded plus 2 failed gives 5 >= 5, so the list is sorted and
     * redrawn. Records that arrive before that point are added without a redraw. Because the test
     * is >=, any later answer redraws again.
     */
    private void redrawWhenAllLoaded() {
        if (mDatas.size() + failedCount >= usernames.size()) {
            // Relies on the natural ordering that FriendInfo defines.
            Collections.sort(mDatas);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void doTask(String username){

        String urlredpacket = "http://app.service.example/appAccount/querySingleAccount";
        // Sends the contact's phone number together with the current user's id and phone as form
        // parameters; the answer comes back in onResponse or onErrorResponse.
        String paramsADD = "phoneNumber=" + username + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();

        volleyUtil.getFromService(paramsADD, urlredpacket, null, PickFriendToSendMsgActivity.this, true, true);

    }


    public void getFriends() {


        Log.d(TAG, "mdata size =" + mDatas.size());
        // A non-empty cache is trusted as the full friend list, so the server is asked only when
        // the table has no rows.
        List<IMFriendInfo> infos = DBManager.getInstance(PickFriendToSendMsgActivity.this).queryIMFriendList();
        Log.d(TAG, "infos size =" + infos.size());


        if (infos.size() < 1) {
            Log.d(TAG, "getFriend from huanxin");
            // Clearing and redrawing first means the screen shows an empty list while the server
            // lookups run.
            mDatas.clear();
            failedCount = 0;
            Collections.sort(mDatas);
            mAdapter.notifyDataSetChanged();

            new Thread(new Runnable() {
                @Override
                public void run() {


                    try {

                        // A blocking server call, so it runs on its own thread.
                        usernames = EMClient.getInstance().contactManager().getAllContactsFromServer();

                        for (int i =0;i<usernames.size();i++){
                            final int j=i;
                            // Each lookup is handed to the main thread; j freezes the loop index
                            // for the posted runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    doTask(usernames.get(j));
                                }
                            });
                        }


                        Log.d(TAG, "usernames = " + String.valueOf(usernames));
                    } catch (HyphenateException e) {
                        // On failure no lookups are started and the list stays empty.
                        e.printStackTrace();

                        Log.d(TAG, "HyphenateException " + e.toString());
                        Log.d(TAG, "HyphenateException " + e.getMessage().toString());
                    }


                }
            }).start();
        }else {
            Log.d(TAG, "getFriend from database");

            mDatas.clear();


            for (int i = 0; i < infos.size(); i++) {

                FriendInfo friendInfo = new FriendInfo();
                // Cached rows with an empty id keep FriendInfo's default id.
                if (!StringUtils.isEmpty(infos.get(i).getId())) {
                    friendInfo.setId(Integer.valueOf(infos.get(i).getId()));
                }
                friendInfo.setAdbookTelephone(infos.get(i).getPhone());
                friendInfo.setAdbookUsername(infos.get(i).getNickName());
                friendInfo.setAdbookIcon(infos.get(i).getIcon());
                mDatas.add(friendInfo);
            }

            // All data is local here, so one sort and one redraw suffice.
            Collections.sort(mDatas);
            mAdapter.notifyDataSetChanged();
        }

    }
}
