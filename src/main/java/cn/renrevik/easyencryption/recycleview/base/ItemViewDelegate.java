package cn.renrevik.easyencryption.recycleview.base;

/**
 * Pairs one item layout with a predicate choosing which items it renders and the binding that
 * fills it.
 */
public interface ItemViewDelegate<T> {
    /**
     * 根据布局文件设置布局ID
     * 
     * @return
     */
    public int getItemViewLayoutId();

    /**
     * 判断当前item是否与指定数据模型对应
     * 
     * @param item
     * @param position
     * @return
     */
    public boolean isForViewType(T item, int position);

    /**
     * 将指定数据模型映射到视图，从而达到填充数据的目的
     * 
     * @param holder
     * @param t
     * @param position
     */
    public void convert(ViewHolder holder, T t, int position);

}
