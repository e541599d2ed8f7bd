/*
 * Presenter for big expression message rows that reuses the text presenter's click handling but
 * builds EaseChatRowBigExpression rows.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;

import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowBigExpression;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMMessage;

public class EaseChatBigExpressionPresenter extends EaseChatTextPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowBigExpression(cxt, direct, adapter, position);
    }
    /**
     * This override is empty, so unlike the parent it sends no read acknowledgement here for
     * received big expression messages.
     */
    @Override
    protected void handleReceiveMessage(EMMessage message) {

    }
}
