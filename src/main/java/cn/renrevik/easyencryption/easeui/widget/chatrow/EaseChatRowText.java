/*
 * Puts one piece of content into a text bubble, picking in order the burned notice, the text body,
 * or the digest from EaseCommonUtils for any other body, which is how location messages are shown.
 */
package cn.renrevik.easyencryption.easeui.widget.chatrow;

import android.content.Context;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;
import cn.renrevik.easyencryption.utils.EaseCommonUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Text bubble. A burned message (read and destroyed) shows a notice instead of its text; a
 * message that is not text shows its digest.
 */
public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        super(context, direct, adapter, position);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.ease_row_text;
    }

    @Override
    protected void onFindViewById() {
        // The content view lives in the inflated ease_row_text bubble.
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // Checked first, so a destroyed message's text never shows, even when its body is still
        // text.
        if (message.getBooleanAttribute("isDecodeDestroy", false)) {
            contentView.setText(R.string.message_burned);
        } else if (message.getBody() instanceof EMTextMessageBody) {
            contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        } else {
            contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
        }
    }
}
