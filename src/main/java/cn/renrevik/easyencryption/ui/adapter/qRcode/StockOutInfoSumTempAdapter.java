/*
 * Lists out-stock records in a RecyclerView, one row per record, showing the product model and a
 * quantity whose unit depends on the storage type. setList empties the adapter-owned list and
 * appends the given records, append adds more at the end, and both redraw through
 * notifyDataSetChanged. getItemInfos hands out the same list, so changes through it appear on the
 * next bind but fire no refresh. All rows share one view type, made full width by the
 * layout-manager hooks.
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
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StockOutInfoSumTempAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockOutInfoSumTempAdapter.class.getSimpleName();

    private Activity activity;
    private Context mContext;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    private int mPosition = -1;

    private OnItemClickListener onItemClickListener;

    /**
     * Stores the activity and listener; rows stay empty until records are supplied.
     */
    public StockOutInfoSumTempAdapter(Activity activity, OnItemClickListener onItemClickListener) {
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
     * The one backing list for the adapter's lifetime; setList refills it in place rather than
     * replacing it.
     */
    private List<QROutStockRecordInfo> itemInfos = new ArrayList<>();

    public List<QROutStockRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * The old rows are dropped before the new ones are added, so the result mirrors the argument,
     * for example 4 old and 2 new records give 2 rows. A null argument fails in addAll after the
     * clear has run.
     */
    public void setList(List<QROutStockRecordInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * Each call redraws all rows, including for a single added record.
     */
    public void append(List<QROutStockRecordInfo> itemInfos) {
        this.itemInfos.addAll(itemInfos);
        this.notifyDataSetChanged();
    }

    /**
     * Yields 0 for a null or empty list, else its size.
     */
    @Override
    public int getItemCount() {
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }

    /**
     * For GridLayoutManager, maps full-span types to the whole span count and others to 1, asking
     * the RecyclerView's current adapter at lookup time.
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
        // Resolves the type from the layout position, then marks staggered-grid params full span;
        // other params are ignored.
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
     * Maps TYPE_NORMAL to full width and everything else to a single span.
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
     * Inflates item_coding_info2 for TYPE_NORMAL. TYPE_CHILD gives no holder, and an unknown type
     * throws IllegalArgumentException.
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
     * attachToRoot false keeps the view detached while still using the parent's layout params.
     */
    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Casts to NormalHolder only for TYPE_NORMAL, the one type onCreateViewHolder builds a holder
     * for.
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
        // The record at this adapter position. No click handling is attached, so these rows only
        // display.
        final QROutStockRecordInfo stockInfo = getItemInfos().get(position);
        // Both views are cleared first, so empty values leave them blank on a recycled holder.
        holder.tv1.setText("");
        holder.tv2.setText("");
        // An empty model leaves tv1 blank from the reset above.
        if(!StringUtils.isEmpty(stockInfo.getProductModel())){
            holder.tv1.setText(stockInfo.getProductModel());
        }
        if(!StringUtils.isEmpty(stockInfo.getStorageType())){
            // Storage type "包装" shows cases with "箱"; other non-empty types show pieces with "件".
            // Cases "5" shows "5箱", pieces "40" shows "40件". An empty storage type leaves tv2
            // blank.
            if(stockInfo.getStorageType().equals("包装")){
                // An empty case count leaves tv2 blank here, even if pieces are set.
                if(!StringUtils.isEmpty(stockInfo.getNumberCases())){
                    holder.tv2.setText(stockInfo.getNumberCases() + "箱");
                }
            }else{
                // Any non-empty type not exactly equal to 包装 falls here, unknown values included.
                if(!StringUtils.isEmpty(stockInfo.getNumberPieces())){
                    holder.tv2.setText(stockInfo.getNumberPieces() + "件");
                }
            }
        }
    }

    /**
     * Looks up the model and quantity views once per holder.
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
