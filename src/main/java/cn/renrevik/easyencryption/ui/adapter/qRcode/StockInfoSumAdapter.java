/*
 * Shows a summary list of QRStockInfo records, one row each with five text fields. setList and
 * append fill a single shared list and call notifyDataSetChanged, after which RecyclerView takes
 * the row count from getItemCount and binds each row from the same list by position. Every row is
 * TYPE_NORMAL and counts as full span, so grid and staggered-grid managers give each row the full
 * width. Each field falls back to empty text when it has no value, so recycled rows keep nothing
 * from earlier data.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRStockInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * function:汇总信息列表
 */

public class StockInfoSumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private static final String TAG = StockInfoSumAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Private and assigned only here, so getPosition always returns -1.
     */
    private int mPosition = -1;
    //数据源（List对象）
    private List<QRStockInfo> itemInfos = new ArrayList<>();
    //点击
    private OnItemClickListener onItemClickListener;

    private Activity activity;
    /**
     * The listener is stored for callers, but no view in this adapter is wired to it.
     */
    public StockInfoSumAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns the backing list itself, so edits made through it only show after a notify call.
     */
    public List<QRStockInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * clear runs before append, so passing in the list that getItemInfos returned empties it first
     * and leaves no rows.
     */
    public void setList(List<QRStockInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    //填充数据
    public void append(List<QRStockInfo> list) {
        // A null list makes addAll throw NullPointerException; an empty one still refreshes every
        // row.
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        // Every position is TYPE_NORMAL, so every holder is a NormalHolder and every row is full
        // span.
        type = TYPE_NORMAL;
        return type;
    }

    @Override
    public int getItemCount() {

        // itemInfos starts as an empty ArrayList and is never reassigned, so this is its size, and
        // 0 rows for an empty list.
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Replaces any earlier lookup on each attach. Every item is full span: with a span
            // count of 2, getSpanSize returns 2, so no two summary rows share a line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int position = holder.getLayoutPosition();
        final int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Only a StaggeredGridLayoutManager hands out these LayoutParams; other managers leave
            // the item unchanged.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        if (type == TYPE_NORMAL) {
            return true;
        } else {
            return false;
        }
    }

    //创建一个新的视图持有者
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                // Only TYPE_NORMAL builds a holder; a viewType other than 1 or 2 throws
                // IllegalArgumentException.
                final View normalView = inflate(parent, R.layout.item_stock_info_sum);
                holder = new NormalHolder(normalView);
                break;
            case TYPE_CHILD:
                break;

            default:
                throw new IllegalArgumentException("Wrong type!");

        }
        return holder;
    }

    //填充布局
    private View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent lets the item's
        // layout parameters resolve.
        return LayoutInflater.from(parent.getContext()).
                inflate(layoutId, parent, false);
    }


    //绑定视图持有者
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                // The cast holds because TYPE_NORMAL is the only type returned and it is created
                // as a NormalHolder.
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            default:

                break;
        }
    }


    private void onBindNormalHolder(NormalHolder holder,final int position) {
        // RecyclerView only binds positions below getItemCount, the list size, so with an empty
        // list this method is not reached.
        if (getItemInfos().size() > 0) {
            // A position at or past the list size would throw IndexOutOfBoundsException; it stays
            // in range while changes go through setList or append.
            QRStockInfo info = getItemInfos().get(position);
            // A field that StringUtils.isEmpty reports as empty clears its view's text,
            // so a recycled holder does not keep the value from the row it last showed.
            if (!StringUtils.isEmpty(info.getProductModel())) {
                holder.tv1.setText(info.getProductModel());
            } else {
                holder.tv1.setText("");
            }
            if (!StringUtils.isEmpty(info.getProductName())) {
                holder.tv2.setText(info.getProductName());
            } else {
                holder.tv2.setText("");
            }
            if (!StringUtils.isEmpty(info.getStorageType())) {
                holder.tv3.setText(info.getStorageType());
            } else {
                holder.tv3.setText("");
            }
            if (!StringUtils.isEmpty(info.getNumberCases())) {
                holder.tv4.setText(info.getNumberCases());
            } else {
                holder.tv4.setText("");
            }
            if (!StringUtils.isEmpty(info.getNumberPieces())) {
                holder.tv5.setText(info.getNumberPieces());
            } else {
                holder.tv5.setText("");
            }
        }

    }


    //ViewHolder
    static class NormalHolder extends RecyclerView.ViewHolder {

        /**
         * Found in item_stock_info_sum: tv1 shows the product model, tv2 the product name, tv3 the
         * storage type, tv4 the case count and tv5 the piece count.
         */
        TextView tv1, tv2, tv3, tv4, tv5;
        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
            tv5 = (TextView) itemView.findViewById(R.id.tv5);


        }
    }


}
