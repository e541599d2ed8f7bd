/*
 * A RecyclerView adapter base that reserves position 0 for an optional header view and the last
 * position for an optional footer view. Every other position goes to subclasses with the header
 * offset removed. Subclasses create item holders in getViewHolder and bind data in
 * bindRefreshViewHolder. The header and footer are wrapped in RefreshLayout.RefreshViewHolder and
 * are never bound.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_ITEM = 1;
    public static final int ITEM_VIEW_TYPE_FOOTER = 2;
    View mHeaderView;
    View mFooterView;

    public RefreshAdapter(View headerView, View footerView) {
        mHeaderView = headerView;
        mFooterView = footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Either view may be null. getItemViewType only yields the header or footer type when the
        // matching view is set, so those holders are only built around non-null views.
        return viewType == ITEM_VIEW_TYPE_HEADER ? new RefreshLayout.RefreshViewHolder(mHeaderView, ITEM_VIEW_TYPE_HEADER)
                : viewType == ITEM_VIEW_TYPE_FOOTER ? new RefreshLayout.RefreshViewHolder(mFooterView, ITEM_VIEW_TYPE_FOOTER)
                : getViewHolder(parent, viewType);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, with both views set and getItemCount() returning 5, position 0 is the
        // header, 4 is the footer, and positions 1 to 3 bind as data indexes 0 to 2.
        if (!isHeader(position) && !isFooter(position)) {
            //这里减一是因为在添加头部View之后position会加一，所以为了不出现index偏移现象，所以要减去这个偏移量
            bindRefreshViewHolder(holder, mHeaderView != null ? position - 1 : position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM_VIEW_TYPE_ITEM;
        if (isHeader(position)) {
            viewType = ITEM_VIEW_TYPE_HEADER;
        }
        // The footer test runs second, so if both views are set and there is only one position,
        // that position is treated as the footer.
        if (isFooter(position)) {
            viewType = ITEM_VIEW_TYPE_FOOTER;
        }
        return viewType;
    }

    //如果头部View存在，并且position等于0，则为头部View
    public boolean isHeader(int position) {
        boolean isHeader = false;
        if (mHeaderView != null && position == 0) {
            isHeader = true;
        }
        return isHeader;
    }

    //如果尾部View存在，并且position是最后一项(getItemCount()是数据源数量加头部View数量加尾部View数量之和)，则为尾部View
    public boolean isFooter(int position) {
        boolean isFooter = false;
        if (mFooterView != null && position == getItemCount() - 1) {
            isFooter = true;
        }
        return isFooter;
    }

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    public abstract void bindRefreshViewHolder(RecyclerView.ViewHolder holder, int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
