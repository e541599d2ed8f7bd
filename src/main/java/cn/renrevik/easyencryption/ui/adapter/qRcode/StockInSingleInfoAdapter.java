/*
 * Shows a list of QRInStockRecordInfo records as stock-in rows: four fields as text and a fifth
 * view that reports taps with the row position. setList and append fill one shared list and call
 * notifyDataSetChanged, so getItemCount and onBindViewHolder both read that list by position.
 * Every row is TYPE_NORMAL, which isFullSpanType accepts, so grid and staggered-grid managers give
 * each row the full width. The OnItemClickListener from the constructor receives the taps.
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * function:入库单信息列表
 */

public class StockInSingleInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private static final String TAG = StockInSingleInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Private and assigned only here, so getPosition always returns -1.
     */
    private int mPosition = -1;
    //数据源（List对象）
    private List<QRInStockRecordInfo> itemInfos = new ArrayList<>();
    //点击
    private OnItemClickListener onItemClickListener;

    private Activity activity;
    /**
     * The listener is called in onClick without a null check, so it must be non-null before any
     * row's tv5 is tapped.
     */
    public StockInSingleInfoAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns the backing list itself, so edits made through it are only shown after a notify
     * call.
     */
    public List<QRInStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * clear runs before append, so handing back the list from getItemInfos empties it first and
     * the adapter ends with no rows.
     */
    public void setList(List<QRInStockRecordInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    //填充数据
    public void append(List<QRInStockRecordInfo> list) {
        // A null list makes addAll throw NullPointerException; an empty one adds nothing but still
        // refreshes all rows.
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        // Every position is TYPE_NORMAL, so every holder created and bound is a NormalHolder.
        type = TYPE_NORMAL;

        return type;
    }

    @Override
    public int getItemCount() {

        // itemInfos is never reassigned from its initial empty ArrayList, so this is its size,
        // with 0 rows for an empty list.
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Replaces any earlier lookup on each attach. All items are full span: with a span
            // count of 4, getSpanSize returns 4 and each item fills one row.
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
            // Only a StaggeredGridLayoutManager uses these LayoutParams; under other managers the
            // holder is left as it is.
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
                // Only TYPE_NORMAL builds a holder; any viewType besides 1 and 2 throws
                // IllegalArgumentException.
                final View normalView = inflate(parent, R.layout.item_coding_single_info);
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
        // attachToRoot is false because RecyclerView attaches the item itself; parent is passed so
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
                // Safe to cast because TYPE_NORMAL is the only type returned and
                // onCreateViewHolder makes a NormalHolder for it.
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            default:

                break;
        }
    }


    private void onBindNormalHolder(NormalHolder holder,final int position) {

        // get throws IndexOutOfBoundsException for an out-of-range position; positions stay valid
        // while changes go through setList or append.
        QRInStockRecordInfo info = getItemInfos().get(position);
        holder.tv1.setText(info.getProductModel());
        holder.tv2.setText(info.getProductid());
        holder.tv3.setText(info.getPackingNumber());
        holder.tv4.setText(info.getStorageTime());
        // The listener is replaced on every bind, so a recycled tv5 reports its current row; the
        // captured position is renewed whenever notifyDataSetChanged rebinds.
        holder.tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position, view);
            }
        });

    }


    //ViewHolder
    static class NormalHolder extends RecyclerView.ViewHolder {

        /**
         * Found in item_coding_single_info: tv1 shows the product model, tv2 the product id, tv3
         * the packing number, tv4 the storage time, and tv5 takes taps.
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
