/*
 * Lists in-stock records in a RecyclerView, one row per record, each showing the product model and
 * a quantity whose unit depends on the storage type. Callers fill it with setList, which empties
 * the backing list and then appends, or with append alone to add rows. Both paths end in one
 * notifyDataSetChanged. getItemInfos returns the adapter's own list, so edits through that
 * reference show on the next bind but trigger no refresh. Every row has one type, which the
 * layout-manager hooks make full width.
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
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StockInfoSumTempAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockInfoSumTempAdapter.class.getSimpleName();

    private Activity activity;
    private Context mContext;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    private int mPosition = -1;

    private OnItemClickListener onItemClickListener;

    /**
     * Keeps the activity and the click listener; the list starts empty until setList or append is
     * called.
     */
    public StockInfoSumTempAdapter(Activity activity, OnItemClickListener onItemClickListener) {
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
     * Never reassigned: setList clears and refills this same list, so a reference taken from
     * getItemInfos stays current.
     */
    private List<QRInStockRecordInfo> itemInfos = new ArrayList<>();

    public List<QRInStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears, then appends, so the rows equal the given list's elements in order. The element
     * references are copied in, so a later change to the caller's list itself is not seen. A null
     * argument makes addAll throw after the clear, leaving the adapter empty.
     */
    public void setList(List<QRInStockRecordInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * Adds at the end and redraws every row with notifyDataSetChanged rather than an insert range.
     */
    public void append(List<QRInStockRecordInfo> itemInfos) {
        this.itemInfos.addAll(itemInfos);
        this.notifyDataSetChanged();
    }

    /**
     * The null and empty checks both yield 0; otherwise the list size, for example 3 records give
     * 3 rows.
     */
    @Override
    public int getItemCount() {
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }

    /**
     * In a GridLayoutManager each row gets the full span count, since its only type is full span;
     * other managers are untouched.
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
        // The holder's layout position picks the type. In a staggered grid, full span is set on
        // the item's params when it attaches.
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
     * TYPE_NORMAL is full width; TYPE_CHILD and unknown types take one span.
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
     * Uses item_coding_info2 for TYPE_NORMAL. TYPE_CHILD yields no holder, and other types throw
     * IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_NORMAL:
                View normalView = inflate(parent, R.layout.item_coding_info2);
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
     * Inflates against the parent for its layout params but leaves attaching to RecyclerView.
     */
    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Only TYPE_NORMAL is bound. The position lies within getItemCount, so the list lookup below
     * stays in range while the list and notifications stay in step.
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

    private void onBindNormalHolder(final NormalHolder holder, int position) {
        // Reads the record at the adapter position; no listener is set, so rows here are display
        // only.
        final QRInStockRecordInfo stockInfo = getItemInfos().get(position);
        // Both fields are cleared first, then each is set only when non-empty, so recycled holders
        // do not keep the text of an earlier row.
        holder.tv1.setText("");
        holder.tv2.setText("");
        if(!StringUtils.isEmpty(stockInfo.getProductModel())){
            holder.tv1.setText(stockInfo.getProductModel());
        }
        // "包装" shows the case count followed by "箱"; any other non-empty type shows the piece
        // count followed by "件". Cases "12" gives "12箱", pieces "30" gives "30件". An empty storage
        // type leaves tv2 blank.
        if(!StringUtils.isEmpty(stockInfo.getStorageType())){
            if(stockInfo.getStorageType().equals("包装")){
                // Under 包装 only cases count: if cases is empty, tv2 stays blank even when pieces
                // are set.
                if(!StringUtils.isEmpty(stockInfo.getNumberCases())){
                    holder.tv2.setText(stockInfo.getNumberCases() + "箱");
                }
            }else{
                // Reached by any non-empty type other than exactly 包装. equals is case- and
                // whitespace-sensitive, so a type like " 包装" shows pieces.
                if(!StringUtils.isEmpty(stockInfo.getNumberPieces())){
                    holder.tv2.setText(stockInfo.getNumberPieces() + "件");
                }
            }
        }
    }

    /**
     * Finds the model and quantity views once per holder.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
        }
    }
}
