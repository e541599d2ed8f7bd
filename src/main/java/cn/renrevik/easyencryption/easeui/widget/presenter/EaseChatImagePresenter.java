/*
 * Presents photo messages with a file row; a tap opens the full-screen viewer when the photo is on
 * disk and the file screen otherwise, then reports the message read.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.easeui.ui.EaseShowNormalFileActivity;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowFile;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * Photo message: a tap shows the photo full screen, or first downloads it.
 */
public class EaseChatImagePresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowFile(cxt, direct, adapter, position);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        // The local path decides which screen opens; the cast needs a file body.
        File file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
        if (file.exists()) {
            // Passed as a file URI under the "uri" extra, which the viewer loads.
            getContext().startActivity(new Intent(getContext(), EaseShowBigImageActivity.class).putExtra("uri", Uri.fromFile(file)));
        } else {
            getContext().startActivity(new Intent(getContext(), EaseShowNormalFileActivity.class).putExtra("msg", message));
        }
        // Runs after either screen is started; it sends a read ack only for a received, unacked
        // single-chat message.
        ackMessageRead(message);
    }
}
