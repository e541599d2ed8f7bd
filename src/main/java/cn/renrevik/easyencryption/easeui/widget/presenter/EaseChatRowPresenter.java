/*
 * Sits between the chat list and one row. createChatRow builds the row and keeps the context;
 * setup binds the message to the row, passing itself as the row's action callback, and then starts
 * sending for outgoing messages. Send status callbacks from the SDK are posted to the main looper,
 * where they redraw the row, and on success the chat screen is also told. A resend goes through
 * the chat screen's callback, which hands the message back through handleMsg.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.renrevik.easyencryption.callback.MessageListItemClickListener;
import cn.renrevik.easyencryption.easeui.model.styles.EaseMessageListItemStyle;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;
import cn.renrevik.easyencryption.ui.fragment.ChatFragment;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Binds one chat row to its message. A message of this device that is still in CREATE (saved
 * but not sent, or set back for a resend) is sent when it is bound; the row follows its sending
 * state, and a successful send is reported to the chat screen.
 */
public abstract class EaseChatRowPresenter implements EaseChatRow.EaseChatRowActionCallback, EaseChatRow.EaseChatRowPresenterCallback {
    /**
     * One handler on the main looper, shared by all presenters, so status callbacks touch views on
     * the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private EaseChatRow chatRow;
    private Context context;
    protected ChatFragment.FragementCallback fragementCallback;

    public View createChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        this.context = cxt;
        // createChatRow must run before setup, getChatRow or getContext, which all read these
        // fields.
        chatRow = onCreateChatRow(cxt, direct, adapter, position);
        return chatRow;
    }

    public void setup(EMMessage msg, int position, MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        // Binding first sets the row's message, so the updateView calls made while sending match
        // it.
        chatRow.setUpView(msg, position, itemClickListener, this, itemStyle);
        if (msg.direct() == EMMessage.Direct.SEND) {
            handleSendMessage(msg);
        } else {
            handleReceiveMessage(msg);
        }
    }

    public void setFragementCallback(ChatFragment.FragementCallback fragementCallback) {
        this.fragementCallback = fragementCallback;
    }

    @Override
    public void onResendClick(EMMessage message) {
        // Hands this presenter along so the chat screen can call handleMsg on it;
        // fragementCallback must be set by then.
        fragementCallback.onResendClick(message, this);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
    }

    @Override
    public void handleMsg(EMMessage message) {
        handleSendMessage(message);
    }

    protected void handleSendMessage(final EMMessage message) {
        // Registered before sending, so no status change of this send is missed.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        chatRow.updateView(message);
                        if (fragementCallback != null) {
                            fragementCallback.messagSendOrReceiveSuccess(message);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                updateViewLater(message);
            }

            @Override
            public void onProgress(int progress, String status) {
                updateViewLater(message);
            }
        });
        // Only CREATE messages are sent; a message rebound while INPROGRESS, SUCCESS or FAIL just
        // gets the callback and a redraw.
        if (message.status() == EMMessage.Status.CREATE) {
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        chatRow.updateView(message);
    }

    private void updateViewLater(final EMMessage message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                chatRow.updateView(message);
            }
        });
    }

    protected void handleReceiveMessage(EMMessage message) {
    }

    /**
     * Tells the sender that a received single-chat message was opened.
     */
    protected void ackMessageRead(EMMessage message) {
        // All three must hold: a received, not yet acked, single-chat message; group messages are
        // never acked here.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                // A failed ack is only logged, and the caller goes on.
                e.printStackTrace();
            }
        }
    }

    protected abstract EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position);

    public EaseChatRow getChatRow() {
        return chatRow;
    }

    public Context getContext() {
        return context;
    }
}
