package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;

import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowText;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Location message: shown as text (its digest); there is no map to open.
 */
public class EaseChatLocationPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowText(cxt, direct, adapter, position);
    }
}
