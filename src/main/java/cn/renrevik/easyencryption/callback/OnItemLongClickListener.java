/*
 * Single long-click callback given position and view, returning a boolean.
 */
package cn.renrevik.easyencryption.callback;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onClickItemLongClick(int position, View v);
}
