/*
 * Shows a list of product records, one row per ProductRecordInfo, each laid out with item_record
 * and filled with time, company, detail and address. setList replaces the held records and append
 * adds to them, and both end in a full redraw. getItemCount follows the list size directly. Every
 * row has the same view type, which the span hooks make full width in grid and staggered grid
 * layouts.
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
import cn.renrevik.easyencryption.bean.ProductRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProductRecordAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private int mPosition = -1;
    private List<ProductRecordInfo> itemInfos = new ArrayList<>();
    private Context mContext;
    private Activity activity;
    public int getPosition() {
        return mPosition;
    }

    public ProductRecordAdapter(Activity activity) {
        this.mContext = activity;
        this.activity = activity;
    }

    public List<ProductRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears in place and delegates to append, so the list object handed out by getItemInfos stays
     * the same.
     */
    public void setList(List<ProductRecordInfo> newlist) {
        itemInfos.clear();
        append(newlist);
    }
    public void append(List<ProductRecordInfo> list){
        // Items are added at the end, and notifyDataSetChanged redraws all rows rather than only
        // the new ones.
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // One row per record, so an empty list shows no rows.
        return itemInfos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView recyclerView0 = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Every position has type TYPE_NORMAL, so every row spans the grid's full column
            // count.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView0.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on each view's layout params as
        // it attaches.
        int position = holder.getLayoutPosition();
        int itemType = getItemViewType(position);
        if (isFullSpanType(itemType)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        boolean isFullSpanType = false;
        if (type == TYPE_NORMAL) {
            isFullSpanType = true;
        }
        return isFullSpanType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder;
        // getItemViewType only produces TYPE_NORMAL. Types not listed throw
        // IllegalArgumentException.
        switch (viewType) {
            case TYPE_NORMAL:
                View view = inflate(parent,R.layout.item_record);
                holder =  new NormalHolder(view);
                break;
            case TYPE_CHILD:

                holder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // shapes its layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int viewType = getItemViewType(i);
        switch (viewType) {
            case TYPE_NORMAL:
                // The cast holds because TYPE_NORMAL holders are always built as NormalHolder.
                onBindNormalHolder((NormalHolder) holder, i);
                break;
            default:
                break;
        }
    }





    private void onBindNormalHolder(NormalHolder holder, int i) {
        // Position i indexes itemInfos directly, which stays in range because getItemCount equals
        // its size. The address gets a fixed label prefix, and the other three values are set as
        // returned.
        holder.tv_address.setText("地点："+itemInfos.get(i).getAddress());
        holder.tv_company.setText(itemInfos.get(i).getCompany());
        holder.tv_detail.setText(itemInfos.get(i).getDetail());
        holder.tv_time.setText(itemInfos.get(i).getTime());
    }

    /**
     * Caches the four TextViews of item_record, found once per holder.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_time,tv_company,tv_detail,tv_address;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

}
