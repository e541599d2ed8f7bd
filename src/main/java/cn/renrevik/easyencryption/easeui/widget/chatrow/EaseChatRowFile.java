/*
 * Fills a file bubble from the bound message's file body: the name (or the burned notice), the
 * size for normal file bodies, and for received messages a downloaded or not-downloaded state,
 * found by whether the local path exists on disk.
 */
package cn.renrevik.easyencryption.easeui.widget.chatrow;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;

import java.io.File;

/**
 * File bubble (also used for photos, voice and video): the file's name, its size, and for a
 * received file whether it is on this device yet.
 */
public class EaseChatRowFile extends EaseChatRow {
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileStateView;

    public EaseChatRowFile(Context context, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        super(context, direct, adapter, position);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.ease_row_file;
    }

    @Override
    protected void onFindViewById() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
    }

    @Override
    protected void onSetUpView() {
        // The cast needs a file body; a message with another body type would throw here.
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        // A destroyed message hides its real file name.
        if (message.getBooleanAttribute("isDecodeDestroy", false)) {
            fileNameView.setText(R.string.message_burned);
        } else {
            fileNameView.setText(body.getFileName());
        }
        // The size is shown only for bodies of this type.
        if (body instanceof EMNormalFileMessageBody) {
            fileSizeView.setText(Formatter.formatFileSize(context, ((EMNormalFileMessageBody) body).getFileSize()));
        }
        if (direct == EMMessage.Direct.RECEIVE) {
            // Only checks that a file exists at the local path, not its size or contents.
            boolean downloaded = new File(body.getLocalUrl()).exists();
            fileStateView.setText(downloaded ? R.string.file_downloaded : R.string.file_not_downloaded);
        } else {
            // Sent rows clear the state text.
            fileStateView.setText("");
        }
    }
}
