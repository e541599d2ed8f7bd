/*
 * Shows a list of QRInStockRecordInfo records, one row each, with three record fields as text and
 * a fourth view that reports taps. The caller fills the list through setList or append, and both
 * end in notifyDataSetChanged, so RecyclerView asks getItemCount again and rebinds every row from
 * the same list by position. Every position has view type TYPE_NORMAL, which isFullSpanType
 * accepts, so under a GridLayoutManager or StaggeredGridLayoutManager each row takes the full
 * width. Taps go to the OnItemClickListener passed to the constructor.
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
 * function:筛选库存装箱列表
 */

public class StockInPackingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private static final String TAG = StockInPackingInfoAdapter.class.getSimpleName();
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
     * The same activity is kept both as a Context and as an Activity; the listener is called in
     * onClick without a null check, so it must be non-null before a row is tapped.
     */
    public StockInPackingInfoAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns the backing list itself; changing it directly skips notifyDataSetChanged, so the
     * shown rows fall out of step with getItemCount.
     */
    public List<QRInStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Replaces the contents. clear runs before append, so passing the very list getItemInfos
     * returned would empty it before it is copied and leave no rows.
     */
    public void setList(List<QRInStockRecordInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    //填充数据
    public void append(List<QRInStockRecordInfo> list) {
        // addAll throws NullPointerException on a null list; an empty list adds nothing but still
        // refreshes every row.
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position gets TYPE_NORMAL, so TYPE_CHILD is never produced here and every holder
        // is built as a NormalHolder.
        int type;
        type = TYPE_NORMAL;

        return type;
    }

    @Override
    public int getItemCount() {

        // itemInfos starts as an empty ArrayList and is never reassigned, so this yields its size,
        // and an empty list gives 0 rows.
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup replaces any earlier one each time the adapter is attached to a grid.
            // Every item is TYPE_NORMAL and so full span: with a span count of 3, getSpanSize
            // returns 3 and each item fills a row.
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
        // getLayoutPosition is the holder's place in the latest layout; since every type here is
        // full span, the outcome is the same for any position.
        final int position = holder.getLayoutPosition();
        final int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Only a StaggeredGridLayoutManager hands out these LayoutParams; under a linear or
            // plain grid manager this step changes nothing.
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
                final View normalView = inflate(parent, R.layout.item_coding_packing_info);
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
        // Passing parent with attachToRoot false lets the item's layout parameters resolve against
        // the RecyclerView while RecyclerView adds the view itself.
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
                // The cast holds because getItemViewType only returns TYPE_NORMAL and
                // onCreateViewHolder makes a NormalHolder for it.
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            default:

                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder,final int position) {

        // get throws IndexOutOfBoundsException for a position outside the list; positions stay in
        // range while every change goes through setList or append.
        QRInStockRecordInfo info = getItemInfos().get(position);
        holder.tv3.setText(info.getStorageTime());
        holder.tv1.setText(info.getPackingNumber());
        holder.tv2.setText(info.getNumberPieces());

        // Each bind sets a fresh listener, so a recycled tv4 reports the row it now shows. The
        // position is captured at bind time and is renewed when notifyDataSetChanged rebinds the
        // rows.
        holder.tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position, view);
            }
        });

    }


    //ViewHolder
    static class NormalHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder from item_coding_packing_info: tv1 shows the packing number,
         * tv2 the piece count, tv3 the storage time, and tv4 takes taps.
         */
        TextView tv1,tv2,tv3,tv4;
        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);

        }
    }


}
