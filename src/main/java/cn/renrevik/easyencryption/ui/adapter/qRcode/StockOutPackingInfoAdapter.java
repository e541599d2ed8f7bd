/*
 * Lists out-stock packing records in a RecyclerView, one row per record, showing delivery time,
 * packing number and piece count. A fourth view passes taps to the listener given at construction.
 * setList replaces the adapter-owned list's contents by clearing and appending, append adds at the
 * end, and both redraw every row. Each bind sets its texts directly from the record, and every row
 * shares one full-width view type.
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

public class StockOutPackingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockOutPackingInfoAdapter.class.getSimpleName();

    private Activity activity;
    private Context mContext;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    private int mPosition = -1;

    private OnItemClickListener onItemClickListener;

    /**
     * Holds the listener that tv4 taps are forwarded to; the list starts empty.
     */
    public StockOutPackingInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        super();
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    /**
     * Kept for the adapter's lifetime; setList clears and refills it, so references from
     * getItemInfos stay live.
     */
    private List<QROutStockRecordInfo> itemInfos = new ArrayList<>();

    public List<QROutStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Empties, then appends, leaving exactly the given records in order; a null argument throws in
     * addAll after the list is already empty.
     */
    public void setList(List<QROutStockRecordInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * Appends the record references and calls notifyDataSetChanged, which rebinds all rows.
     */
    public void append(List<QROutStockRecordInfo> itemInfos) {
        this.itemInfos.addAll(itemInfos);
        this.notifyDataSetChanged();
    }

    /**
     * A null or empty list gives 0 rows, otherwise one row per record.
     */
    @Override
    public int getItemCount() {
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }

    /**
     * With GridLayoutManager, full-span types take every span and others one; the lookup asks the
     * RecyclerView's adapter at lookup time.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 当View附加到窗口时调用
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position for the type and, in a staggered grid, sets full span on the
        // item's params.
        int position = holder.getLayoutPosition();
        int itemType = getItemViewType(position);
        if (isFullSpanType(itemType)) {//设置StaggeredGridLayoutManager跨度
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
                sGridLayoutParams.setFullSpan(true);
            }
        }
    }

    /**
     * Only TYPE_NORMAL is full span; TYPE_CHILD and any other value take one span.
     */
    private boolean isFullSpanType(int itemViewType) {
        switch (itemViewType) {
            case TYPE_NORMAL:
                return true;
            case TYPE_CHILD:
                return false;
            default:
                return false;
        }
    }

    /**
     * Inflates item_coding_packing_info for TYPE_NORMAL. TYPE_CHILD returns no holder, and an
     * unknown type throws IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_NORMAL:
                View normalView = inflate(parent, R.layout.item_coding_packing_info);
                holder = new NormalHolder(normalView);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    /**
     * Inflates with the parent's layout params, leaving attachment to RecyclerView.
     */
    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Binds only TYPE_NORMAL, matching the holder type built in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    private void onBindNormalHolder(final NormalHolder holder, final int position) {
        // Read by adapter position, which lies within getItemCount while the list and
        // notifications stay in step.
        QROutStockRecordInfo qrOutStockRecordInfo = getItemInfos().get(position);

        // All three texts are set on each bind, so a recycled holder's earlier values are
        // overwritten with this record's, even when they are null or empty.
        holder.tv3.setText(qrOutStockRecordInfo.getDeliverytTime());
        holder.tv1.setText(qrOutStockRecordInfo.getPackingNumber());
        holder.tv2.setText(qrOutStockRecordInfo.getNumberPieces());

        // Only tv4 takes taps here. The listener is replaced on each bind and passes the bind-time
        // position with the tapped view to onItemClick, so the caller can look the record up with
        // getItemInfos().get(position).
        holder.tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Finds the four views once per holder: three for values and tv4 for taps.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
        }
    }

}
