/*
 * Shows contact invitations in a BaseAdapter list and lets the user accept them. getView loads
 * each avatar with Glide and marks an invitation accepted, either from its stored flag or because
 * the local database already holds a friend with that phone, in which case it writes the flag
 * back. Tapping the add button sends a request through VolleyUtil with this adapter as the
 * callback. The pending contact and its row are kept in imFriendInfo and viewHolder, and isAdding
 * allows only one request at a time. onResponse finishes on a worker thread with EMClient and
 * database writes, then updates the UI on the UI thread, so context must be an Activity.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for contact invitation.
 */
public class NewFriendsAdapter extends BaseAdapter implements VolleyUtil.NetWorkCallback {
    private static final String TAG = "NewFriendsAdapter";
    private Context context;
    /**
     * The invitation whose request is in flight, set on tap and read back in onResponse.
     */
    private InviteFriendInfo imFriendInfo;
    /**
     * The row holder that was tapped. On completion it is updated only if its item is still the
     * same contact, since the row may have been recycled.
     */
    private ViewHolder viewHolder;
    private List<InviteFriendInfo> contacts = new ArrayList<>();
    /**
     * volatile because the worker thread in onResponse clears it while click handlers read it on
     * the UI thread. Each response and error path sets it back to false.
     */
    volatile boolean isAdding = false;

    public NewFriendsAdapter(Context cxt, List<InviteFriendInfo> contactsList) {
        context = cxt;
        contacts = contactsList;
    }

    /**
     * Swaps in the caller's list object directly and redraws; later changes to that list show on
     * the next redraw.
     */
    public void refresh(List<InviteFriendInfo> news) {
        contacts = null;
        contacts = news;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        boolean isReycle = false;
        // A new row is inflated and its holder is kept in the view tag; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.user_headimg);
            holder.name = (TextView) convertView.findViewById(R.id.name_text);
            holder.message = (TextView) convertView.findViewById(R.id.content_text);
            holder.addBtn = (TextView) convertView.findViewById(R.id.receive);
            holder.hasReceived = (TextView) convertView.findViewById(R.id.has_add);
            holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);

        } else {
            isReycle = true;
            holder = (ViewHolder) convertView.getTag();
        }
        // Cancels any avatar load still pending for the contact this recycled row showed before,
        // so it cannot land on the new contact's row.
        if (isReycle && holder != null && holder.headImg != null) {
            Log.d(TAG, "Glide.clear");
            Glide.clear(holder.headImg);
        }
        final InviteFriendInfo contact = contacts.get(position);
        holder.item = contact;
        // The URL depends only on the phone. The signature built from getIcon changes the cache
        // key when the icon value changes, so a new image is fetched even though the URL is the
        // same.
        Glide.with(context).load("http://oss-bucket.example/" + contact.getPhone())
                .signature(new StringSignature(contact.getIcon()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ease_default_avatar)
                .into(holder.headImg);
        holder.name.setText(contact.getNickName());
        holder.message.setText(contact.getMessage());
        // A flag of 1 means accepted. The row shows the received label, and tapping it opens
        // ChatActivity with a single-chat ChatInfo, serialized to JSON under "chatInfo".
        if (contact.getIsReceived() == 1) {
            holder.hasReceived.setVisibility(View.VISIBLE);
            holder.addBtn.setVisibility(View.GONE);
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setChatType(EaseConstant.CHATTYPE_SINGLE);
                    chatInfo.setToChatUsername(contact.getPhone());
                    Bundle bundle = new Bundle();
                    bundle.putString("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            // A friend row with the same phone means the invitation is already accepted. The flag
            // is saved so later binds take the first branch, although this pass sets no chat click
            // listener.
            List<IMFriendInfo> getFriend = DBManager.getInstance(context).queryIMFriendListByPhone(contact.getPhone());
            if (getFriend != null && getFriend.size() > 0) {
                contact.setIsReceived(1);
                DBManager.getInstance(context).updateInviteFriend(contact);
                holder.hasReceived.setVisibility(View.VISIBLE);
                holder.addBtn.setVisibility(View.GONE);
            } else {
                holder.hasReceived.setVisibility(View.GONE);
                holder.addBtn.setVisibility(View.VISIBLE);
                final ViewHolder holder1 = holder;
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick  isAdding =" + isAdding);
                        // A second tap while a request is pending only shows a toast, so at most
                        // one request runs at a time.
                        if (isAdding == false) {
                            isAdding = true;
                            viewHolder = holder1;
                            imFriendInfo = contact;
                            addFriendToService(imFriendInfo.getId());
                        } else {
                            Toast.makeText(context, "操作太频繁了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
        return convertView;
    }

    public void addFriendToService(String friendId) {
        VolleyUtil volleyUtil = new VolleyUtil(context, this);
        // Sends the current user's id twice, once as ownId and once as userid, together with the
        // friend id and the user's phone. BaseApplication.curUser must be set.
        String paramsADD = "ownId=" + BaseApplication.curUser.getId() + "&friendId=" + friendId
                + "&userid=" + BaseApplication.curUser.getId()
                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(paramsADD, "http://app.example/appFriends/createFriends", null, null, true, false);
    }

    @Override
    public void onResponse(JSONObject response, boolean success, String message) {
        Log.d(TAG, "onResponse  isSuccess =" + success);
        if (success) {
            // The database work and the blocking acceptInvitation call run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<IMFriendInfo> getFriend = DBManager.getInstance(context).queryIMFriendListByPhone(imFriendInfo.getPhone());
                    // Not yet stored as a friend: accept through EMClient, then save the flag,
                    // then insert the friend row. If acceptInvitation throws, only the toast runs
                    // and nothing is written.
                    if (getFriend == null || getFriend.size() < 1) {
                        Log.d(TAG, "getFriend is not saved");
                        try {
                            EMClient.getInstance().contactManager().acceptInvitation(imFriendInfo.getPhone());
                            imFriendInfo.setIsReceived(1);
                            DBManager.getInstance(context).updateInviteFriend(imFriendInfo);
                            // This is the same object, assigned to an IMFriendInfo variable. Its
                            // id is cleared after the invitation row is updated, so the invitation
                            // row's id is not passed to insertIMFriend.
                            final IMFriendInfo friendInfo = imFriendInfo;
                            friendInfo.set_id(null);
                            DBManager.getInstance(context).insertIMFriend(friendInfo);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                    broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
                                    // Identity check: the row is changed directly only while it
                                    // still shows this contact; notifyDataSetChanged redraws the
                                    // rest.
                                    if (viewHolder.item == imFriendInfo) {
                                        viewHolder.hasReceived.setVisibility(View.VISIBLE);
                                        viewHolder.addBtn.setVisibility(View.GONE);
                                    }
                                    NewFriendsAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            Log.d(TAG, "HyphenateException  acceptInvitation failed");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "接受失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // Already a friend locally, so only the accepted flag is saved and no new
                        // friend row is inserted.
                        Log.d(TAG, "getFriend is  saved");
                        imFriendInfo.setIsReceived(1);
                        DBManager.getInstance(context).updateInviteFriend(imFriendInfo);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.item == imFriendInfo) {
                                    viewHolder.hasReceived.setVisibility(View.VISIBLE);
                                    viewHolder.addBtn.setVisibility(View.GONE);
                                }
                                NewFriendsAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                    Log.d(TAG, "onResponse  Runnable  end");
                    // Runs after either branch, including a caught HyphenateException, and may run
                    // before the posted UI runnable does.
                    isAdding = false;
                }
            }).start();
        } else {
            // A failed response frees the lock so the user can tap again.
            isAdding = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "onErrorResponse");
        // A network error frees the lock the same way.
        isAdding = false;
    }


    class ViewHolder {
        /**
         * The contact this row currently shows, compared by identity in onResponse.
         */
        private InviteFriendInfo item;
        private ImageView headImg;
        private TextView name;
        private TextView message;
        private TextView addBtn;
        private TextView hasReceived;
        private RelativeLayout item_layout;

    }
}
