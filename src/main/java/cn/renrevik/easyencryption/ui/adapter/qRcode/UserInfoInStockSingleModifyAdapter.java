/*
 * Shows one QRInStockRecordInfo as four labeled rows in a RecyclerView, keyed by product id rather
 * than packing number. The titles array sets both the labels and the fixed count of four rows.
 * After setQrInStockRecordInfo swaps the record and calls notifyDataSetChanged, onBindNormalHolder
 * chooses a record value by position and writes the value text in every branch. Row 1 maps the
 * isInStock flag to one of two fixed status strings. Clicking a row passes its index and view to
 * the listener given at construction, and rows are forced to full width in grid and staggered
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

public class UserInfoInStockSingleModifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    private static final int TYPE_NORMAL = 1;

    private static final int TYPE_CHILD = 2;

    private static final String TAG = UserInfoInStockSingleModifyAdapter.class.getSimpleName();

    /**
     * An empty instance is created in the constructor, so binding works before any record is
     * supplied.
     */
    private QRInStockRecordInfo qrInStockRecordInfo;

    /**
     * Sets the row count, four, and its order must match the position cases in onBindNormalHolder.
     */
    private String[] titles;

    private int mPosition;

    /**
     * Finds the four child views of item_pick_productinfo once when the row is inflated, so later
     * binds reuse them.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title, data, tv_select;
        View line;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Stores the activity under both field types, creates an empty record, fills the labels and
     * keeps the listener that every row click calls directly.
     */
    public UserInfoInStockSingleModifyAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mPosition = -1;
        mContext = activity;
        this.activity = activity;
        qrInStockRecordInfo = new QRInStockRecordInfo();
        titles = new String[4];
        titles[0] = "产品编码：";
        titles[1] = "状态：";
        titles[2] = "来源：";
        titles[3] = "送货人：";
        this.onItemClickListener = onItemClickListener;
    }


    public QRInStockRecordInfo getQrInStockRecordInfo() {
        return qrInStockRecordInfo;
    }

    /**
     * The adapter holds the passed object itself and rebinds every row afterwards.
     */
    public void setQrInStockRecordInfo(QRInStockRecordInfo qrInStockRecordInfo) {
        this.qrInStockRecordInfo = qrInStockRecordInfo;
        notifyDataSetChanged();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Always TYPE_NORMAL, so each row is full span and built as a NormalHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Installs a span lookup on a GridLayoutManager so each row takes the whole span count, e.g. 2
     * of 2 spans with spanCount 2, giving one row per line.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Makes each attached holder full span when it sits in a StaggeredGridLayoutManager, which has
     * no span lookup.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }


    /**
     * Decides full-width rows for both the grid lookup and the staggered path.
     */
    private boolean isFullSpanType(int type) {
        return type == TYPE_NORMAL;
    }

    /**
     * TYPE_NORMAL inflates a row and wraps it in a NormalHolder; a type the switch does not list
     * throws IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case TYPE_NORMAL:
                View view = inflate(viewGroup, R.layout.item_pick_productinfo);
                viewHolder = new NormalHolder(view);
                break;
            case TYPE_CHILD:

                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return viewHolder;
    }

    /**
     * attachToRoot is false so the RecyclerView, not the inflater, adds the row while it still
     * gets proper LayoutParams.
     */
    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * The NormalHolder cast relies on onCreateViewHolder creating NormalHolder for TYPE_NORMAL.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final int i = position;
        Log.d(TAG, "onBindViewHolder i =" + i);
        final int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            case TYPE_CHILD:

                break;
        }
    }


    /**
     * Recycled holders are safe here because every case sets the value text in both branches.
     */
    private void onBindNormalHolder(final NormalHolder holder, final int position) {

        holder.title.setText(titles[position]);


        // Position picks the value: 0 getProductid, 1 the isInStock status, 2 getSourceProducts, 3
        // getDeliveryMan; tv_select shows only on rows 2 and 3.
        switch (position) {
            case 0:
                if (qrInStockRecordInfo.getProductid() != null) {

                    holder.data.setText(qrInStockRecordInfo.getProductid());
                } else {
                    holder.data.setText("");
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.GONE);
                break;
            case 1:
                // Never blank: true and false each map to one fixed status string.
                if (qrInStockRecordInfo.isInStock()) {

                    holder.data.setText("已入库");
                } else {
                    holder.data.setText("待入库");

                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.GONE);
                break;
            case 2:

                if (qrInStockRecordInfo.getSourceProducts() != null) {

                    holder.data.setText(qrInStockRecordInfo.getSourceProducts ());
                } else {
                    holder.data.setText("");
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                break;
            case 3://送货人
                if (qrInStockRecordInfo.getDeliveryMan() != null) {

                    holder.data.setText(qrInStockRecordInfo.getDeliveryMan());
                } else {
                    holder.data.setText("");
                }
                // The last row hides its divider while rows 0 to 2 show it.
                holder.line.setVisibility(View.GONE);
                holder.tv_select.setVisibility(View.VISIBLE);
                break;
        }


        // The listener set on each bind replaces the earlier one and reports the position captured
        // at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position, view);
            }
        });


    }

}
