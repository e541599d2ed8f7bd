package cn.renrevik.easyencryption.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renrevik.easyencryption.R;

/**
 * The chat input bar: a text field with its send button, the buttons that attach a photo, a new
 * photo, a video or a file, and the hold-to-talk button.
 */
public class EaseChatPrimaryMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Set to true by the screens right before they send a message that is already final (after
     * the encryption step, signed, or a friend request); the chat screen sets it back to false when
     * it closes. The bar itself always hands typed text to the screen first.
     */
    public static boolean isEmojiconText;

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        /**
         * One of the attach buttons, by its view id.
         */
        void onMenuItemClicked(int itemId);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    private final EditText editText;
    private EaseChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_file).setOnClickListener(this);
        findViewById(R.id.btn_press_to_speak).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_send) {
            String content = editText.getText().toString();
            editText.setText("");
            listener.onSendBtnClicked(content);
        } else {
            listener.onMenuItemClicked(v.getId());
        }
    }
}
