/*
 * Lists outbound stock records in a RecyclerView, one row per QROutStockRecordInfo held in
 * itemInfos. setList replaces the contents and append adds to the end; both go through append, so
 * one notifyDataSetChanged rebinds the list. Each row fills four text views from its record and
 * wires a fifth view to report the row position to the click listener, and the caller then looks
 * the record up through getItemInfos. Every row is TYPE_NORMAL and spans the full width of grid
 * and staggered-grid layouts.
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
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货单基本信息
 */
public class StockOutSingleInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockOutSingleInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    private Activity activity;
    private int mPosition = -1;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * The adapter mutates this list in place, and getItemInfos hands out this same list, so
     * changes made to it from outside show only after a notify call.
     */
    private List<QROutStockRecordInfo> itemInfos = new ArrayList<>();

    public StockOutSingleInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QROutStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears before appending, so passing the list returned by getItemInfos empties it first and
     * leaves the adapter with no rows.
     */
    public void setList(List<QROutStockRecordInfo> list) {
        itemInfos.clear();
        append(list);
    }

    /**
     * The argument must be non-null, since ArrayList.addAll throws on null; an empty list still
     * triggers a full rebind.
     */
    public void append(List<QROutStockRecordInfo> list) {
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Yields the list size, or 0 when the list is empty.
        return (getItemInfos() != null && getItemInfos().size() > 0) ? getItemInfos().size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView
                .getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            // With a span count of 2 every row returns 2, so records stack one per
                            // line.
                            return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                // Staggered grids have no span lookup, so each item is marked full span here
                // instead.
                StaggeredGridLayoutManager.LayoutParams sflp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sflp.setFullSpan(true);
            }
        }
    }

    /**
     * TYPE_NORMAL is full width; TYPE_CHILD and any other type take one span.
     */
    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_NORMAL: {
                return true;
            }
            case TYPE_CHILD: {
                return false;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only produces TYPE_NORMAL; a type outside both constants throws.
        switch (type) {
            case TYPE_NORMAL:
                View view = inflate(viewGroup, R.layout.item_coding_single_info);
                holder = new NormalHolder(view);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId,
                viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int position) {
        // position stays below getItemCount during a normal bind, so this get stays within the
        // list.
        QROutStockRecordInfo outStockRecordInfo = getItemInfos().get(position);
        holder.tv1.setText(outStockRecordInfo.getProductModel());
        holder.tv2.setText(outStockRecordInfo.getProductid());
        holder.tv3.setText(outStockRecordInfo.getPackingNumber());
        holder.tv4.setText(outStockRecordInfo.getDeliverytTime());
        // A new listener replaces the old one on every bind, so a recycled view reports its
        // current position; the listener given to the constructor must be non-null, or a click
        // throws.
        holder.tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    static class NormalHolder extends RecyclerView.ViewHolder {
        /**
         * tv1 to tv4 carry record text; tv5 is the view that reports clicks.
         */
        TextView tv1, tv2, tv3, tv4, tv5;

        public NormalHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
        }
    }
}
