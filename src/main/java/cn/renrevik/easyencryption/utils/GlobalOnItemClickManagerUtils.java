/*
 * Keeps one shared instance that remembers the text field the emoji panel writes into.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.widget.EditText;

/**
 * Holds the EditText that the emoji panel types into.
 */
public class GlobalOnItemClickManagerUtils {
    private static GlobalOnItemClickManagerUtils instance;

    private EditText editText;

    /**
     * The context is not used; the first call creates the instance and later calls return it.
     */
    public static synchronized GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        // Replaces any field attached before, so the last attached field wins.
        this.editText = editText;
    }
}
