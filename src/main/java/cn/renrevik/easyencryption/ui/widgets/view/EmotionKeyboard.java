package cn.renrevik.easyencryption.ui.widgets.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Switches a comment bar between its emotion panel and the soft keyboard: touching the text field
 * puts the keyboard in place of the panel. Made through with(...)...build().
 */
public class EmotionKeyboard {
    private final Activity activity;
    private View emotionLayout;

    private EmotionKeyboard(Activity activity) {
        this.activity = activity;
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        emotionLayout = emotionView;
        return this;
    }

    /**
     * The content above the bar (may be null). It needs nothing of its own: the window resizes it
     * when the keyboard shows (see build).
     */
    public EmotionKeyboard bindToContent(View contentView) {
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        if (editText == null) {
            return this;
        }
        editText.requestFocus();
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && emotionLayout != null && emotionLayout.isShown()) {
                    emotionLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return this;
    }

    public EmotionKeyboard build() {
        // the keyboard starts hidden and, when shown, shrinks the content instead of covering it
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return this;
    }
}
