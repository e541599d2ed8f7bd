/*
 * Presenter for text message rows, and the base of the big expression presenter. A bubble click
 * runs the parent handling and then stops with a toast when the message is marked isDecodeDestroy.
 * For messages from another user it also stops when the time since firstReadTime has reached
 * destroy_time, and in that case it calls fragementCallback.toUpdateMessage. Otherwise the text of
 * a non-ding message goes to fragementCallback.toDecodeText. Received one-to-one messages are
 * acknowledged as read in handleReceiveMessage.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.easeui.model.EaseDingMessageHelper;
import cn.renrevik.easyencryption.easeui.utils.StringUtils;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowText;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;
import cn.renrevik.easyencryption.utils.Utils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

public class EaseChatTextPresenter extends EaseChatRowPresenter {
    private static final String TAG = "EaseChatTextPresenter";

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowText(cxt, direct, adapter, position);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        // The parent handling runs before the burn checks, so it happens even for messages that
        // are then reported as burned.
        super.onBubbleClick(message);

        try {
            Log.d(TAG, "isDestroy =" + message.getBooleanAttribute("isDestroy"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        try {
            Log.d(TAG, "isDecodeDestroy =" + message.getBooleanAttribute("isDecodeDestroy"));
            if (message.getBooleanAttribute("isDecodeDestroy")) {
                // A failed read of isDecodeDestroy is only printed, and the click continues to the
                // timed check.
                Toast.makeText(getContext(), "此消息已被阅后焚烧", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        //判断是否是阅后即焚消息
        if (!message.getFrom().equals(BaseApplication.curUser.getAccountTelephone())) {
            // numStard stays 0 when destroy_time is missing (the read throws) or empty.
            float numStard = 0;
            try {
                String destroy_time = message.getStringAttribute("destroy_time");
                if (!StringUtils.isEmpty(destroy_time)) {
                    numStard = Float.valueOf(destroy_time);
                }
                Log.d(TAG, "numStard =" + numStard);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            try {
                float numDiffer = Float.valueOf(Utils.caculateTime(Long.valueOf(message.getStringAttribute("firstReadTime")), 1));
                Log.d(TAG, "numDiffer =" + numDiffer);
                // The test is >=, so with destroy_time "10" an elapsed value of exactly 10 already
                // counts as burned and the text is not decoded.
                if (numDiffer >= numStard) {
                    Toast.makeText(getContext(), "此消息已被阅后焚烧", Toast.LENGTH_SHORT).show();
                    fragementCallback.toUpdateMessage(message);//通知更新消息
                    return;
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // Ding messages are not sent for decoding; the body is cast to EMTextMessageBody only for
        // other messages.
        if (!EaseDingMessageHelper.get().isDingMessage(message)) {
            EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
            fragementCallback.toDecodeText(emTextMessageBody.getMessage(), message);
        }
    }

    @Override
    protected void handleReceiveMessage(EMMessage message) {
        // Group and chat room messages and already-acked ones are skipped; the ack goes to the
        // sender with the message id.
        if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

}
