package cn.renrevik.easyencryption.easeui.widget.chatrow;

import android.content.Context;

import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Big-expression bubble: a text message flagged em_is_big_expression. There are no expression
 * images in the app, so it is shown by its text.
 */
public class EaseChatRowBigExpression extends EaseChatRowText {

    public EaseChatRowBigExpression(Context context, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        super(context, direct, adapter, position);
    }
}
