/*
 * Presents voice messages with a file row. A tap on a recording already on disk hands it to
 * another app through OpenFileUtil's view intent; otherwise it opens the file screen to fetch it.
 * Either way the message is then reported read.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.content.Intent;

import cn.renrevik.easyencryption.easeui.ui.EaseShowNormalFileActivity;
import cn.renrevik.easyencryption.easeui.utils.OpenFileUtil;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowFile;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * Voice message: a tap plays the recording in a player app, or first downloads it.
 */
public class EaseChatVoicePresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowFile(cxt, direct, adapter, position);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        String path = ((EMFileMessageBody) message.getBody()).getLocalUrl();
        if (new File(path).exists()) {
            Intent intent = OpenFileUtil.openFile(path, getContext());
            // Lets the receiving app read the FileProvider content URI used on API 24 and up.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        } else {
            // The message itself travels as the "msg" extra.
            getContext().startActivity(new Intent(getContext(), EaseShowNormalFileActivity.class).putExtra("msg", message));
        }
        ackMessageRead(message);
    }
}
