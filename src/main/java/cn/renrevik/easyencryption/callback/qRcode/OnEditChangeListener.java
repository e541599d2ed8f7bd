package cn.renrevik.easyencryption.callback.qRcode;

/**
 * A single listener receives every edit; position identifies which field changed.
 */
public interface OnEditChangeListener {
    /**
     * 编辑框内容变化监听
     * @param position
     * @param value
     */
    void onEditChange(int position, String value);
}
