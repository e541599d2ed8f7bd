/*
 * Shows one QRProductInfo as six label-and-value rows. The titles array fixes both the row count
 * and each row's label, and onBindNormalHolder chooses the product field for a row from its index
 * with a switch. setQrProductInfo swaps in a new product and calls notifyDataSetChanged, so all
 * six rows rebind against it. Every row is TYPE_NORMAL and counts as full span, so a grid or
 * staggered grid puts one row on each line.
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

/**
 * function:产品信息列表
 */

public class StockInProductInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private static final String TAG = StockInProductInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Private and assigned only here, so getPosition always returns -1.
     */
    private int mPosition = -1;

    /**
     * Index order must match the switch in onBindNormalHolder: 0 model, 1 category, 2 name, 3
     * specification, 4 appearance, 5 packing standard. A title added without a matching case shows
     * its label with an empty value.
     */
    private String [] titles = {"产品型号：","产品类别：","产品名称：","产品规格：","产品外观：","装箱标准："};
    /**
     * Starts as a new QRProductInfo so rows can bind before any product is set; a row whose getter
     * returns null shows only its label.
     */
    private QRProductInfo qrProductInfo = new QRProductInfo();
    //点击
    private OnItemClickListener onItemClickListener;

    private Activity activity;

    /**
     * The listener is stored for callers but no view in this adapter is wired to it.
     */
    public StockInProductInfoAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public QRProductInfo getQrProductInfo() {
        return qrProductInfo;
    }

    /**
     * Stores the reference rather than copying fields. Binding calls getters on it without a null
     * check, so passing null throws once rows bind.
     */
    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        this.qrProductInfo = qrProductInfo;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Always TYPE_NORMAL, so every row is full span and gets a NormalHolder.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {

        // Always six rows whatever the product holds, because the count comes from titles and not
        // from the data.
        return titles.length;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup replaces any earlier one on each attach. Every row is full span: with a
            // span count of 2, getSpanSize returns 2, so label rows never sit side by side.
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
                final View normalView = inflate(parent, R.layout.item_pick_productinfo);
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
        // attachToRoot is false so RecyclerView adds the view itself, while parent still lets the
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
                // The cast holds because every position is TYPE_NORMAL and that type is created as
                // a NormalHolder.
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            default:
                break;
        }
    }


    private void onBindNormalHolder(NormalHolder holder,final int position) {

        // position is always within 0..5 because getItemCount is titles.length, so the index
        // cannot run past the array.
        if (titles[position] != null) {
            holder.title.setText(titles[position]);
        }

        // A null field leaves the data view empty, so a recycled holder keeps no text from the row
        // it last showed.
        holder.data.setText("");
        // Example: position 2 sets the label to the third title and shows getProductName, or
        // leaves data empty when that returns null.
        switch (position){
            case 0:
                //显示产品型号
                if (qrProductInfo.getProductModel() != null) {
                    holder.data.setText(qrProductInfo.getProductModel());
                }
                break;
            case 1:
                //显示类别
                if (qrProductInfo.getProductCategory() != null) {
                    holder.data.setText(qrProductInfo.getProductCategory());
                }
                break;
            case 2:
                //显示名称
                if (qrProductInfo.getProductName() != null) {
                    holder.data.setText(qrProductInfo.getProductName());
                }
                break;
            case 3:
                //显示规格
                if (qrProductInfo.getProductSpecification() != null) {
                    holder.data.setText(qrProductInfo.getProductSpecification());
                }
                break;
            case 4:
                //显示外观
                if (qrProductInfo.getAppearanceColor() != null) {
                    holder.data.setText(qrProductInfo.getAppearanceColor());
                }
                break;
            case 5:
                //显示装箱标准
                if (qrProductInfo.getPackingStandard() != null) {
                    holder.data.setText(qrProductInfo.getPackingStandard());
                }
                break;
            default:

                break;
        }




    }


    //ViewHolder
    static class NormalHolder extends RecyclerView.ViewHolder {

        /**
         * title carries the fixed label from titles and data the product value for that row, both
         * found in item_pick_productinfo.
         */
        TextView title, data;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }


}
