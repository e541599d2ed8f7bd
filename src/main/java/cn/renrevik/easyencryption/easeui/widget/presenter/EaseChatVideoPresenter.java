/*
 * Presents video messages with a file row; a tap always opens the video screen with the message as
 * the "msg" extra, then reports it read if it was received.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.content.Intent;

import cn.renrevik.easyencryption.easeui.ui.EaseShowVideoActivity;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowFile;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Video message: a tap opens the player screen, which downloads the video when needed.
 */
public class EaseChatVideoPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowFile(cxt, direct, adapter, position);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        getContext().startActivity(new Intent(getContext(), EaseShowVideoActivity.class).putExtra("msg", message));
        // Acks even if the video is not downloaded yet; the tap alone counts.
        ackMessageRead(message);
    }
}
