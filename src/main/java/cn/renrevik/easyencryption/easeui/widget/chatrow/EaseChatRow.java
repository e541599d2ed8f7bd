/*
 * Builds one chat list row and keeps it in step with its message. The constructor inflates the
 * shared frame, moves the avatar to the right for sent messages, inflates the subclass's bubble
 * layout and lets the subclass find its views. setUpView then binds a message: the time header,
 * avatar, nickname, click wiring, the subclass's content and finally the sending state. updateView
 * can be called again later from the presenter's send callbacks, and it acts only while the row
 * still shows a message with the same id.
 */
package cn.renrevik.easyencryption.easeui.widget.chatrow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.callback.MessageListItemClickListener;
import cn.renrevik.easyencryption.easeui.model.styles.EaseMessageListItemStyle;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * One row of the chat list: time, avatar, nickname, the bubble that a subclass fills, and the
 * sending state (progress, or the failed mark that resends on a tap). Sent rows sit on the right.
 */
public abstract class EaseChatRow extends LinearLayout {
    /** Shows the time above a message sent more than five minutes after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;
    public static final String AVATAR_HOST = "http://avatars.example/";

    /**
     * Lets a row's owner send a message again (after a resend sets it back to CREATE).
     */
    public interface EaseChatRowPresenterCallback {
        void handleMsg(EMMessage message);
    }

    /**
     * What a row reports to its presenter.
     */
    public interface EaseChatRowActionCallback {
        /**
         * Fired by a tap on the failed mark.
         */
        void onResendClick(EMMessage message);

        /**
         * Fired by a bubble tap that the item click listener did not consume.
         */
        void onBubbleClick(EMMessage message);
    }

    protected final Context context;
    protected final EMMessage.Direct direct;
    protected final ChatAdapter adapter;
    /**
     * Null until setUpView, so updateView does nothing on a row that was never bound.
     */
    protected EMMessage message;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected ViewGroup bubbleLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    public EaseChatRow(Context context, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        super(context);
        this.context = context;
        this.direct = direct;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        // RecyclerView item params, full width and as tall as the content.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.ease_row_message, this);
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        bubbleLayout = (ViewGroup) findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        if (direct == EMMessage.Direct.SEND) {
            // the avatar goes to the right end, the bubble before it
            LinearLayout row = (LinearLayout) findViewById(R.id.row_layout);
            row.removeView(userAvatarView);
            // Removing the avatar and adding it again puts it last in the row.
            row.addView(userAvatarView);
            row.setGravity(Gravity.END);
        }
        // Order matters: the subclass content goes into the bubble only after the base layout is
        // inflated, and onFindViewById runs last. It runs inside this super constructor, before
        // the subclass's field initializers, so a subclass field set there must carry no
        // initializer or the initializer would reset it.
        LayoutInflater.from(context).inflate(getContentLayout(), bubbleLayout);
        onFindViewById();
    }

    public void setUpView(EMMessage message, int position, final MessageListItemClickListener itemClickListener,
                          final EaseChatRowActionCallback itemActionCallback, EaseMessageListItemStyle itemStyle) {
        this.message = message;
        // Compares with the message above, at position - 1; the first row has none and always
        // shows its time.
        EMMessage previous = position > 0 ? adapter.getItem(position - 1) : null;
        // With TIME_GAP at 300000 ms, a message exactly 300000 ms after the previous one hides its
        // time, while one 300001 ms after shows it.
        if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_GAP) {
            timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeStampView.setVisibility(View.VISIBLE);
        } else {
            timeStampView.setVisibility(View.GONE);
        }
        // Sent rows show the logged-in user, received rows the sender.
        final String username = direct == EMMessage.Direct.SEND ? EMClient.getInstance().getCurrentUser() : message.getFrom();
        if (itemStyle.isShowAvatar()) {
            userAvatarView.setVisibility(View.VISIBLE);
            Glide.with(context).load(AVATAR_HOST + username).placeholder(R.mipmap.ease_default_avatar).into(userAvatarView);
        } else {
            userAvatarView.setVisibility(View.GONE);
        }
        usernickView.setText(username);
        usernickView.setVisibility(itemStyle.isShowUserNick() ? View.VISIBLE : View.GONE);

        // Kept in a final local so the listeners below refer to the message bound now.
        final EMMessage rowMessage = message;
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns true consumes the tap; otherwise the presenter handles
                // it.
                if (itemClickListener != null && itemClickListener.onBubbleClick(rowMessage)) {
                    return;
                }
                itemActionCallback.onBubbleClick(rowMessage);
            }
        });
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(rowMessage);
                }
                // Always consumed, so a long press never also fires the click.
                return true;
            }
        });
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(username);
                }
            }
        });
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemActionCallback.onResendClick(rowMessage);
            }
        });
        // The subclass content is filled first, then the state, which relies on the message set
        // above.
        onSetUpView();
        updateView(message);
    }

    /**
     * Shows the sending state of the message; a late callback for a message this row no longer
     * shows is ignored.
     */
    public void updateView(EMMessage msg) {
        // Matching is by message id, not by object, so a fresh object for the same message still
        // updates the row.
        if (message == null || !message.getMsgId().equals(msg.getMsgId())) {
            return;
        }
        EMMessage.Status status = msg.status();
        // Progress shows only for sent messages in CREATE or INPROGRESS; received rows never show
        // progress or the failed mark.
        boolean sending = direct == EMMessage.Direct.SEND
                && (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS);
        progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
        boolean failed = direct == EMMessage.Direct.SEND && status == EMMessage.Status.FAIL;
        statusView.setVisibility(failed ? View.VISIBLE : View.GONE);
        // Subclass hook, empty by default, run after every matching update.
        onViewUpdate(msg);
    }

    public View getUsernickView() {
        return usernickView;
    }

    /**
     * The layout put into the bubble.
     */
    protected abstract int getContentLayout();

    /**
     * Looks up the subclass views inside the bubble; called from the constructor.
     */
    protected abstract void onFindViewById();

    /**
     * Fills the bubble for the current message.
     */
    protected abstract void onSetUpView();

    protected void onViewUpdate(EMMessage msg) {
    }
}
