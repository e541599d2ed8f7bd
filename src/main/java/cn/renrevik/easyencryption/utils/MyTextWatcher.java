/*
 * Checks an EditText after each edit: input longer than maxLength is cut back with a toast,
 * otherwise whether the text has any non-blank character is passed to the InputFinish callback and
 * mirrored by the error view. The callback also receives the EditText, so one callback can serve
 * several fields.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Tells the screen whether the name typed is usable: not empty and at most maxLength characters
 * (longer input is cut back). The error view shows while the field is empty.
 */
public class MyTextWatcher implements TextWatcher {

    /**
     * Gets true when the field holds at least one non-whitespace character, together with the
     * field it came from.
     */
    public interface InputFinish {
        void isInputFinish(boolean inputFinish, EditText editText);
    }

    private final EditText editText;
    private final int maxLength;
    private final Context context;
    private final InputFinish inputFinish;
    private final TextView errorView;

    public MyTextWatcher(EditText editText, int maxLength, Context context, InputFinish inputFinish, TextView errorView) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.context = context;
        this.inputFinish = inputFinish;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting from the Editable calls afterTextChanged again with the shortened text, so
        // returning here leaves the report to that second pass. Example: with maxLength 10 and 12
        // characters pasted, two are removed, the toast shows, and the rerun sees 10 characters.
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            Toast.makeText(context, "最多输入" + maxLength + "个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        // Whitespace-only input counts as not finished, so the error view shows for "   " as for
        // "".
        boolean finished = s.toString().trim().length() > 0;
        if (errorView != null) {
            errorView.setVisibility(finished ? View.INVISIBLE : View.VISIBLE);
        }
        if (inputFinish != null) {
            inputFinish.isInputFinish(finished, editText);
        }
    }
}
