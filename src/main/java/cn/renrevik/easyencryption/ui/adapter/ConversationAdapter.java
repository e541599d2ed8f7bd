package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.model.EaseAtMessageHelper;
import cn.renrevik.easyencryption.ui.widgets.view.teamhead.utils.GroupHeadImageLoader;
import cn.renrevik.easyencryption.ui.widgets.view.teamhead.view.SynthesizedImageView;
import cn.renrevik.easyencryption.utils.EaseCommonUtils;
import cn.renrevik.easyencryption.utils.LoadUtils;
import cn.renrevik.easyencryption.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the conversation list. itemInfos holds the rows currently shown, and tmpItemInfos
 * holds the full list that search() filters from.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private static final String TAG = ConversationAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds the row last long-pressed, or -1 if none has been pressed yet.
     */
    private int mPosition = -1;
    private List<EMConversation> itemInfos = new ArrayList<>();

    public int getPosition() {
        return mPosition;
    }

    private Activity activity;

    public List<EMConversation> getItemInfos() {
        return itemInfos;
    }

    private List<EMConversation> tmpItemInfos = new ArrayList<>();

    /**
     * Both lists are cleared first so the shown list and the search source start out identical.
     */
    public void setList(List<EMConversation> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    public void append(List<EMConversation> list) {
        // Appending to both keeps the search source in step with what is loaded.
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * An empty query restores a fresh copy of the full list, which replaces the list object. A
     * reference obtained earlier from getItemInfos() is left cleared.
     */
    public void search(String qString) {
        itemInfos.clear();
        if (StringUtils.isEmpty(qString)) {
            itemInfos = new ArrayList<EMConversation>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                EMConversation eMConversation = tmpItemInfos.get(i);
                String username = eMConversation.conversationId();
                String mUserId = username;
                // Runs one database query per conversation on every search.
                List<IMFriendInfo> listFriends = DBManager.getInstance(mContext).queryIMFriendListByPhone(username);
                if (listFriends != null && listFriends.size() > 0) {
                    // The nickname comes from the first matching friend record. Otherwise the
                    // conversation id is used.
                    mUserId = listFriends.get(0).getNickName();
                }

                EMGroup group = EMClient.getInstance().groupManager().getGroup(username);

                if (group != null) {
                    // For groups, the group name replaces the id, so the raw group id is no longer
                    // matched.
                    username = group.getGroupName();
                }
                // contains() is case-sensitive.
                if (username.contains(qString) || mUserId.contains(qString)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }


    public ConversationAdapter(Activity context, OnItemClickListener listener) {
        this.mContext = context;
        this.activity = context;
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same type.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // In a grid, full-span rows take every column. Since every row is TYPE_NORMAL, each
            // conversation fills the width.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridManager
                            .getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        // Does the same for staggered grids, which set full span per view instead of through a
        // lookup.
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView
                    .getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        if (type == TYPE_NORMAL) {
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                view = inflate(parent, R.layout.item_converstaion);
                holder = new NormalHolder(view);
                break;
            case TYPE_CHILD:
                holder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int layoutRes) {
        // Passing the parent with attach=false applies the parent's layout params, while leaving
        // RecyclerView to attach the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes,
                parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility is set in each branch because holders are reused across group and single chats.
     */
    private void onBindNormalHolder(NormalHolder viewHolder, final int position) {
        EMConversation eMConversation = getItemInfos().get(position);
        String username = eMConversation.conversationId();
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "username =" + username);

            // group message, show group avatar
        if (eMConversation.getType() == EMConversation.EMConversationType.GroupChat) {
            Log.d(TAG, " GroupChat");

            String groupId = eMConversation.conversationId();
            Log.d("EaseAtMessageHelper", "getView   groupId =" + groupId);
            // When someone @-mentions the user, a mention label replaces the message preview.
            if (EaseAtMessageHelper.get(activity).hasAtMeMsg(groupId)) {
                Log.d("EaseAtMessageHelper", "hasAtMeMsg" + groupId);
                //it is group chat
                viewHolder.motioned.setVisibility(View.VISIBLE);
                viewHolder.message.setVisibility(View.GONE);
            } else {
                viewHolder.motioned.setVisibility(View.GONE);
                viewHolder.message.setVisibility(View.VISIBLE);
            }
            viewHolder.avatar.setVisibility(View.GONE);
            viewHolder.synthesizedImageView.setVisibility(View.VISIBLE);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
            if (group != null) {
                String groupKey = group != null ? group.getGroupId() : String.valueOf(System.currentTimeMillis());
                // The composite group avatar is keyed by group id.
                GroupHeadImageLoader.getInstance(3, LoadUtils.context).loadImage(groupKey, viewHolder.synthesizedImageView, 1, group);
            }
            String mUserId = group != null ? group.getGroupName() : username;
            viewHolder.name.setText(mUserId);
        } else if (eMConversation.getType() == EMConversation.EMConversationType.ChatRoom) {
            Log.d(TAG, " ChatRoom");
            viewHolder.avatar.setBackgroundResource(R.mipmap.ease_group_icon);
            //show chat room name
            EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(username);
            // Falls back to the conversation id when the room is unknown or its name is empty.
            String mUserId = room != null && !TextUtils.isEmpty(room.getName()) ? room.getName() : username;
            viewHolder.name.setText(mUserId);

            viewHolder.motioned.setVisibility(View.GONE);
        } else {
            Log.d(TAG, " else Chat");
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.synthesizedImageView.setVisibility(View.GONE);
            List<IMFriendInfo> list = DBManager.getInstance(activity).queryIMFriendListByPhone(username);

            // When a friend record exists, its icon value is used as the Glide signature. Changing
            // the icon then gives a new cache key for the same URL, so the disk-cached image is
            // not reused.
            if (list != null && list.size() > 0) {
                String url_leaf = "http://avatars.example/" + username;
                Glide.with(activity).load(url_leaf)
                        .signature(new StringSignature(list.get(0).getIcon()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.avatar);
            } else {
                String url_leaf = "http://avatars.example/" + username;
                Glide.with(activity).load(url_leaf)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.avatar);
            }


            List<IMFriendInfo> listFriends = DBManager.getInstance(mContext).queryIMFriendListByPhone(username);

            if (listFriends != null && listFriends.size() > 0) {
                viewHolder.name.setText(listFriends.get(0).getNickName());
            } else {
                viewHolder.name.setText(username);
            }
            viewHolder.motioned.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the label's space, so the layout does not shift between rows.
        if (eMConversation.getUnreadMsgCount() > 0) {
            // show unread message count
            viewHolder.unreadLabel.setText(String.valueOf(eMConversation.getUnreadMsgCount()));
            viewHolder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadLabel.setVisibility(View.INVISIBLE);
        }

        // The preview, time and failure marker are set only when the conversation has messages.
        if (eMConversation.getAllMsgCount() != 0) {
            // show the content of latest message
            EMMessage lastMessage = eMConversation.getLastMessage();
            viewHolder.message.setText(EaseCommonUtils.getMessageDigest(lastMessage, (mContext)),
                    TextView.BufferType.SPANNABLE);
            viewHolder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // The failure marker is shown only for outgoing messages that failed.
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                viewHolder.msgState.setVisibility(View.VISIBLE);
            } else {
                viewHolder.msgState.setVisibility(View.GONE);
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at this bind.
                onItemClickListener.onItemClick(position, null);
            }
        });
        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so other long-press handling
                // still runs after the position is recorded.
                mPosition = position;
                return false;
            }
        });
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request stops a late avatar load from landing in a holder that now
        // shows another conversation.
        if (holder != null && ((NormalHolder) holder).avatar != null) {
            Log.d(TAG, "Glide.clear");
            Glide.clear(((NormalHolder) holder).avatar);
        }
    }

    static class NormalHolder extends RecyclerView.ViewHolder {

        RelativeLayout list_itease_layout;
        TextView name;
        TextView unreadLabel;
        TextView message;
        TextView time;
        ImageView avatar;
        TextView motioned;
        View msgState;
        SynthesizedImageView synthesizedImageView;

        public NormalHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            unreadLabel = (TextView) itemView.findViewById(R.id.unread_msg_number);
            message = (TextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            synthesizedImageView = (SynthesizedImageView) itemView.findViewById(R.id.avatar_group);
            msgState = itemView.findViewById(R.id.msg_state);
            list_itease_layout = (RelativeLayout) itemView.findViewById(R.id.list_itease_layout);
            motioned = (TextView) itemView.findViewById(R.id.mentioned);
        }

    }


}
