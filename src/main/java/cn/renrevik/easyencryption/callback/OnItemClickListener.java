/*
 * Receives click and long-click events with the item position and view.
 */
package cn.renrevik.easyencryption.callback;

import android.view.View;

/**
 * desc： 点击监听
 */
public interface OnItemClickListener {
    void onItemClick(int position, View v);

    void onItemLongClick(int position, View v);
}
