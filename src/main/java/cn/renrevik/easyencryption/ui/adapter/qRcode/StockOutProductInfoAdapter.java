/*
 * Displays one QRProductInfo in a RecyclerView as a fixed list of six title/value rows. The row
 * index picks both the title in titles and the product field shown beside it. Callers push data
 * through setQrProductInfo, which rebinds every row, and each bind reads the current object
 * directly, so no per-row copy has to be kept in sync. Every row reports TYPE_NORMAL, and the two
 * attach hooks use that type to stretch each row across a grid or staggered-grid layout; a linear
 * layout ignores them.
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
 * 出库
 * 产品信息
 */
public class StockOutProductInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockOutProductInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;


    private Activity activity;
    private int mPosition = -1;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts as an empty object, so binding before setQrProductInfo shows only the titles. A null
     * value in a field leaves that data view empty.
     */
    private QRProductInfo qrProductInfo = new QRProductInfo();
    /**
     * Order is fixed: index 0 to 5 must line up with the cases in onBindNormalHolder, so inserting
     * a title means adding a matching case and shifting the later ones.
     */
    private String[] titles = {"产品型号：", "产品类别：", "产品名称：", "产品规格：", "产品外观：", "装箱标准："};

    public StockOutProductInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public QRProductInfo getQrProductInfo() {
        return qrProductInfo;
    }

    /**
     * The argument must be non-null, because onBindNormalHolder calls its getters without
     * checking; notifyDataSetChanged rebinds all six rows since any field may have changed.
     */
    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        this.qrProductInfo = qrProductInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles and not the data, so six rows appear even when every
        // product field is null.
        return titles.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a span lookup, and it must already be set on the
        // RecyclerView when the adapter attaches; otherwise this check fails and rows keep a span
        // of 1.
        final RecyclerView.LayoutManager layoutManager = recyclerView
                .getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            // Full-span types take the whole span count: with a span count of 3
                            // each row gets 3, so the grid shows one row per line.
                            return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so full width is set on each item's
        // layout params as its view attaches.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sflp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sflp.setFullSpan(true);
            }
        }
    }

    /**
     * TYPE_NORMAL is full width; TYPE_CHILD and any unknown type take a single span.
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
        // getItemViewType only returns TYPE_NORMAL, so the first branch is the one that runs; a
        // type outside both constants throws.
        switch (type) {
            case TYPE_NORMAL:
                View view = inflate(viewGroup, R.layout.item_pick_productinfo);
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
        // Passing the parent with attachToRoot false lets the XML layout params resolve against
        // the RecyclerView while RecyclerView adds the view itself.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId,
                viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int i) {
        if (titles[i] != null) {
            holder.title.setText(titles[i]);
        }

        // Holders are recycled, so without this a null field would keep the text of whatever row
        // the view showed before.
        holder.data.setText("");
        // Example: i = 2 pairs titles[2] with getProductName; an index past 5 hits default and
        // leaves the value empty.
        switch (i) {
            case 0:
                if (qrProductInfo.getProductModel() != null) {
                    holder.data.setText(qrProductInfo.getProductModel());
                }
                break;
            case 1:
                if (qrProductInfo.getProductCategory() != null) {
                    holder.data.setText(qrProductInfo.getProductCategory());
                }
                break;
            case 2:
                if (qrProductInfo.getProductName() != null) {
                    holder.data.setText(qrProductInfo.getProductName());
                }
                break;
            case 3:
                if (qrProductInfo.getProductSpecification() != null) {
                    holder.data.setText(qrProductInfo.getProductSpecification());
                }
                break;
            case 4:
                if (qrProductInfo.getAppearanceColor() != null) {
                    holder.data.setText(qrProductInfo.getAppearanceColor());
                }
                break;
            case 5:
                if (qrProductInfo.getPackingStandard() != null) {
                    holder.data.setText(qrProductInfo.getPackingStandard());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the two text views once at creation, so each bind reuses them.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView data;

        public NormalHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            data = view.findViewById(R.id.data);
        }
    }

}
