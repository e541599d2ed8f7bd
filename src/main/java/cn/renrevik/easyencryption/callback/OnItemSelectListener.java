/*
 * Callbacks to switch action bar contextual mode and report selected positions.
 */
package cn.renrevik.easyencryption.callback;

public interface OnItemSelectListener {
    void setActionBar(boolean isContextualMode);

    void onItemSelectClick(int position);
}
