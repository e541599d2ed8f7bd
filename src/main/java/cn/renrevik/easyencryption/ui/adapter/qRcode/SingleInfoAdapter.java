/*
 * Shows the details of one QRProductInfo as four fixed label/value rows: name, model,
 * specification and appearance colour. setQrProductInfo swaps in a new product and redraws.
 * onBindNormalHolder takes each row's label from titles and calls the getter matching its
 * position. The row count is fixed by titles rather than by the product, and every row shares one
 * view type that the span hooks make full width.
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
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

public class SingleInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SingleInfoAdapter.class.getSimpleName();
    /**
     * Labels indexed by position. Their count (4) sets getItemCount, and their order must match
     * the cases in onBindNormalHolder.
     */
    private String titles[] = {"名称：","型号：","规格：","外观颜色："};
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private int mPosition = -1;
    /**
     * Starts as a new instance rather than null, so rows can bind before setQrProductInfo is first
     * called.
     */
    private QRProductInfo qrProductInfo = new QRProductInfo();//单条扫码名称
    private Context mContext;
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    public QRProductInfo getQrProductInfo() {
        return qrProductInfo;
    }

    /**
     * Replaces the reference and redraws all four rows, which read the new object's getters at
     * bind time.
     */
    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        this.qrProductInfo = qrProductInfo;
        notifyDataSetChanged();
    }


    public int getPosition() {
        return mPosition;
    }

    /**
     * The Activity is stored both as a Context and as an Activity, and the listener is kept in a
     * field.
     */
    public SingleInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Always 4, even before a product is set.
        return titles.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView recyclerView0 = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView0.getAdapter();
                    // TYPE_NORMAL rows take all of the grid's spans, so each label/value pair
                    // fills a whole line.
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For staggered grids, full span is set on the view's layout params as it attaches,
        // because that layout manager has no span lookup.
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
        // getItemViewType only yields TYPE_NORMAL. Types not listed throw
        // IllegalArgumentException.
        switch (viewType) {
            case TYPE_NORMAL:
                View view = inflate(parent, R.layout.item_pick_productinfo);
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
        // attachToRoot is false because the RecyclerView adds the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int viewType = getItemViewType(i);
        switch (viewType) {
            case TYPE_NORMAL:
                // The cast holds because TYPE_NORMAL holders are always NormalHolder.
                onBindNormalHolder((NormalHolder) holder, i);
                break;
            default:
                break;
        }
    }





    /**
     * A value is written only when the field is non-null. Otherwise the value view is left empty.
     */
    private void onBindNormalHolder(NormalHolder holder, int i) {
        holder.title.setText(titles[i]);
        // Cleared before the switch because holders are recycled, so a null field does not leave
        // another position's value visible. For example, row 3 with a null colour shows only the
        // colour label.
        holder.data.setText("");
        switch (i){
            case 0:
                if (qrProductInfo.getProductName() != null){
                    holder.data.setText(qrProductInfo.getProductName());
                }
                break;
            case 1:
                if (qrProductInfo.getProductModel() != null){
                    holder.data.setText(qrProductInfo.getProductModel());
                }
                break;
            case 2:
                if (qrProductInfo.getProductSpecification() != null){
                    holder.data.setText(qrProductInfo.getProductSpecification());
                }
                break;
            case 3:
                if (qrProductInfo.getAppearanceColor() != null){
                    holder.data.setText(qrProductInfo.getAppearanceColor());
                }
                break;
        }
    }

    /**
     * Caches the title and data TextViews from item_pick_productinfo, found once per holder.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title,data;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }

}
