/*
 * Shows the messages of one chat conversation in a RecyclerView, one row per message. Refresh,
 * refreshSelectLast and refreshSeekTo post messages to the handler. The handler copies the
 * conversation's messages into the messages array, marks them read, notifies the list and scrolls
 * it. Each message is mapped to a view-type code from its type, direction and big-expression flag.
 * onCreateViewHolder builds a matching row presenter and stores it as the row view's tag.
 * onBindViewHolder and onViewRecycled read the presenter back from that tag. Until the first
 * refresh the array is null, so the list shows no rows.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renrevik.easyencryption.callback.MessageListItemClickListener;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.easeui.model.styles.EaseMessageListItemStyle;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatBigExpressionPresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatFilePresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatImagePresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatLocationPresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatRowPresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatTextPresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatVideoPresenter;
import cn.renrevik.easyencryption.easeui.widget.presenter.EaseChatVoicePresenter;
import cn.renrevik.easyencryption.ui.fragment.ChatFragment;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * These are the `what` codes of the handler messages that refreshList, select-last and seek-to
     * dispatch on.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;


    /**
     * These are the view-type codes, one receive and one send code per message kind.
     * getItemViewType produces them, and onCreateViewHolder, createChatRowPresenter and
     * onBindViewHolder switch on them.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
    private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;

    /**
     * Passed to every presenter in setup on each bind.
     */
    private MessageListItemClickListener itemClickListener;
    private EMConversation conversation;
    private Context mContext;
    /**
     * The list that the select-last and seek-to handler messages scroll.
     */
    private SwipeRecyclerView listView;
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    private String toChatUsername;

    /**
     * Handed to a row's presenter each time the row is bound. A row bound before this is set gets
     * the new value only when it is bound again.
     */
    public ChatFragment.FragementCallback fragementCallback;

    public void setFragementCallback(ChatFragment.FragementCallback fragementCallback) {
        this.fragementCallback = fragementCallback;
    }

    public void refresh() {
        // Refreshes are merged: if a refresh is already queued and not yet handled, no second one
        // is queued.
        if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }
    }

    public void refreshSelectLast() {
        // Pending refreshes and scrolls are dropped first. Both messages are then queued with the
        // same 100 ms delay, in this order, so the list is rebuilt before the scroll reads the new
        // array length.
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
    }


    public void refreshSeekTo(int position) {
        // The refresh is queued ahead of the seek so the scroll happens after the array is
        // rebuilt. Unlike refresh, this always adds another refresh message.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }




    public EMMessage getItem(int position) {
        // Returns null before the first refresh or when the position is at or past the end of the
        // snapshot.
        if (messages != null && position < messages.length) {
            return messages[position];
        }
        return null;
    }



    /**
     * This snapshot is what every count, type and bind method reads. It is replaced only in
     * refreshList, on the handler's thread.
     */
    EMMessage[] messages = null;


    /**
     * The handler is built with no Looper argument, so it runs on the Looper of the thread that
     * constructs the adapter. Every refresh and scroll therefore runs there.
     */
    Handler handler = new Handler() {
        private void refreshList() {

            // Copying into an array gives the list a fixed snapshot until the next refresh, even
            // if the conversation's own list changes.
            List<EMMessage> eMMessages = conversation.getAllMessages();
            messages = eMMessages.toArray(new EMMessage[eMMessages.size()]);

            // Opening or refreshing the view counts as reading every message in the conversation.
            conversation.markAllMessagesAsRead();
            notifyDataSetChanged();

        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    // Scrolls to the last row, and does nothing when the snapshot is null or
                    // empty.
                    if (messages != null && messages.length > 0) {
                        listView.scrollToPosition(messages.length - 1);
                    }
                    break;

                case HANDLER_MESSAGE_SEEK_TO:
                    int position = message.arg1;
                    listView.scrollToPosition(position);
                    break;
                default:
                    break;
            }
        }
    };




    public ChatAdapter(Activity activity, EMConversation conversation,
                       SwipeRecyclerView listView,MessageListItemClickListener itemClickListener,
                       OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
        this.listView = listView;
        this.conversation = conversation;
        // The conversation id is kept as the chat partner's name.
        toChatUsername = conversation.conversationId();
        this.itemClickListener = itemClickListener;
    }


    /**
     * Picks the view type from the message type and direction. A text message whose
     * em_is_big_expression attribute is true becomes an expression row instead of a text row. A
     * null snapshot or any other message type gives -1.
     */
    public int getItemViewType(int position) {
        if (messages == null) {
            return -1;
        }
        EMMessage message = messages[position];

        if (message.getType() == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EXPRESSION : MESSAGE_TYPE_SENT_EXPRESSION;
            }
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }

        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        }

        if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        }

        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        }

        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        }

        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        }
        // A -1 type reaches the default branch of onCreateViewHolder, which throws.
        return -1;// invalid
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first refresh fills the array.
        return messages == null ? 0 : messages.length;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // With a grid layout, each row's span comes from isFullSpanType. Since that returns
            // true, each row takes the whole span count; with 3 spans, every row is 3 spans wide,
            // one message per line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For a staggered grid, the row is marked full-span at attach time, because span size
        // there is set per row's layout params rather than through a lookup.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * Accepts every type, so every row spans the full width in both grid layouts.
     */
    private boolean isFullSpanType(int itemViewType) {
       return true;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        RecyclerView.ViewHolder holder = null;
        Log.d(TAG, "onCreateViewHolder type =" + type);
        // A new presenter is made for each holder, so presenters are never shared between rows. A
        // type with no presenter still reaches the default branch and throws before the presenter
        // is used.
        EaseChatRowPresenter presenter = createChatRowPresenter(type);
        View itemView;
        switch (type) {
            case MESSAGE_TYPE_RECV_TXT:
                // The direction passed to the row comes from the view type, not from a message,
                // because no message is bound yet. The row view is tagged with its presenter so
                // binding and recycling can find it.
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_TXT:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_EXPRESSION:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_EXPRESSION:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_IMAGE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_IMAGE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_VOICE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_VOICE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_LOCATION:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_LOCATION:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_FILE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_FILE:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_SENT_VIDEO:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.SEND, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            case MESSAGE_TYPE_RECV_VIDEO:
                itemView = presenter.createChatRow(mContext, EMMessage.Direct.RECEIVE, this, -1);
                itemView.setTag(presenter);
                holder = new NormalHolder(itemView);
                break;
            default:
                // Raised for -1 and for any code not listed above.
                throw new IllegalArgumentException("Wrong type!");
        }

        return holder;
    }

    /**
     * 创建不同类型的Presenter
     *
     * @param type
     */
    protected EaseChatRowPresenter createChatRowPresenter(int type) {
        // Stays null for any type not listed here.
        EaseChatRowPresenter presenter = null;
        switch (type) {
            case MESSAGE_TYPE_RECV_TXT:
            case MESSAGE_TYPE_SENT_TXT:
                presenter = new EaseChatTextPresenter();
                break;
            case MESSAGE_TYPE_RECV_IMAGE:
            case MESSAGE_TYPE_SENT_IMAGE:
                presenter = new EaseChatImagePresenter();
                break;
            case MESSAGE_TYPE_RECV_LOCATION:
            case MESSAGE_TYPE_SENT_LOCATION:
                presenter = new EaseChatLocationPresenter();
                break;
            case MESSAGE_TYPE_RECV_VIDEO:
            case MESSAGE_TYPE_SENT_VIDEO:
                presenter = new EaseChatVideoPresenter();
                break;
            case MESSAGE_TYPE_RECV_FILE:
            case MESSAGE_TYPE_SENT_FILE:
                presenter = new EaseChatFilePresenter();
                break;
            case MESSAGE_TYPE_RECV_VOICE:
            case MESSAGE_TYPE_SENT_VOICE:
                presenter = new EaseChatVoicePresenter();
                break;
            case MESSAGE_TYPE_RECV_EXPRESSION:
            case MESSAGE_TYPE_SENT_EXPRESSION:
                presenter = new EaseChatBigExpressionPresenter();
                break;
        }
        return presenter;
    }


    /**
     * A plain holder; everything a row needs is reached through the presenter tag on its view.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        public NormalHolder(View itemView) {
            super(itemView);
        }
    }


    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        Log.d(TAG, "onBindViewHolder i =" + i);
            EaseChatRowPresenter presenter = null;
            // The presenter class is chosen from the same type the holder was created with, so the
            // cast matches the presenter stored in onCreateViewHolder.
            int type = getItemViewType(i);
            switch (type) {
                case MESSAGE_TYPE_RECV_TXT:
                case MESSAGE_TYPE_SENT_TXT:
                    presenter = (EaseChatTextPresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_EXPRESSION:
                case MESSAGE_TYPE_SENT_EXPRESSION:
                    presenter = (EaseChatBigExpressionPresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_IMAGE:
                case MESSAGE_TYPE_SENT_IMAGE:
                    presenter = (EaseChatImagePresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_LOCATION:
                case MESSAGE_TYPE_SENT_LOCATION:
                    presenter = (EaseChatLocationPresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_VOICE:
                case MESSAGE_TYPE_SENT_VOICE:
                    presenter = (EaseChatVoicePresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_VIDEO:
                case MESSAGE_TYPE_SENT_VIDEO:
                    presenter = (EaseChatVideoPresenter) viewHolder.itemView.getTag();
                    break;
                case MESSAGE_TYPE_RECV_FILE:
                case MESSAGE_TYPE_SENT_FILE:
                    presenter = (EaseChatFilePresenter) viewHolder.itemView.getTag();
                    break;

            }
             // The presenter is re-pointed at this position's message on every bind, with a style
             // from a default builder.
             presenter.setup(messages[i], i, itemClickListener,
                            new EaseMessageListItemStyle(new EaseMessageListItemStyle.Builder()));
             // The callback is set again on every bind, so a rebound row picks up the current
             // value of the field.
             presenter.setFragementCallback(fragementCallback);

    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
        // When a row is recycled, any pending Glide load for its image view is cleared, so a
        // reused row does not show a picture loaded for an earlier message.
        if (holder != null) {
            EaseChatRowPresenter presenter = (EaseChatRowPresenter) holder.itemView.getTag();
             if (presenter != null && presenter.getChatRow().getUsernickView() != null) {
                 Log.d(TAG, "Glide.clear");
                 Glide.clear(presenter.getChatRow().getUsernickView());
             }
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int position) {
        // The click listener is empty, so a click on the row does nothing here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

}
