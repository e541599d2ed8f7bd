/*
 * Stand-in for the picker library's cn.addapp.pickers.picker.SinglePicker: a dialog listing the
 * items, one of them selected; the confirm button hands the selected item to the listener.
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.addapp.pickers.listeners.OnItemPickListener;

import java.util.List;

public class SinglePicker<T> {

    private final Activity activity;
    private final List<T> items;
    private CharSequence title;
    private int selectedIndex;
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemPickListener(OnItemPickListener<T> onItemPickListener) {
        this.onItemPickListener = onItemPickListener;
    }

    /** Shows the list; "确定" picks the selected item, "取消" closes without a pick. */
    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        if (selectedIndex < 0 || selectedIndex >= labels.length) {
            selectedIndex = 0;
        }
        // This stub shows the items as radio rows of a plain AlertDialog with fixed 确定 and 取消
        // buttons, where the library's picker scrolls them on a wheel.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels, labels.length == 0 ? -1 : selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onItemPickListener != null && selectedIndex < items.size()) {
                            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
