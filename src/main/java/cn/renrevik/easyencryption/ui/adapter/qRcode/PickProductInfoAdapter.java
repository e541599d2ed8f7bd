/*
 * Shows one QRProductInfo as a fixed list of six label and value rows in a RecyclerView.
 * setQrProductInfo stores the object and calls notifyDataSetChanged. After that, getItemCount
 * reports one row per entry in titles, or zero while no object is set. Every row has type
 * TYPE_NORMAL, which isFullSpanType treats as full width. So onAttachedToRecyclerView makes each
 * row fill a GridLayoutManager row, and onViewAttachedToWindow marks it full span under
 * StaggeredGridLayoutManager. onBindNormalHolder picks the field shown from the row position and
 * passes row taps to the OnItemClickListener given to the constructor.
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

public class PickProductInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PickProductInfoAdapter.class.getSimpleName();
    /**
     * Single source for every row; while it is null the list has no rows and nothing is bound.
     */
    private QRProductInfo qrProductInfo;
    private Context mContext;
    private Activity activity;
    private int mPosition = -1;
    private OnItemClickListener onItemClickListener;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Row labels indexed by adapter position. Their length sets the row count, so adding a label
     * also needs a matching case in onBindNormalHolder or that row shows only its title.
     */
    private String[] titles = {"产品型号：", "产品类别：",
            "产品名称：", "产品规格：", "产品外观：", "装箱标准："};

    public PickProductInfoAdapter(Activity activity, OnItemClickListener onItemClickListener){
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

    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        this.qrProductInfo = qrProductInfo;
        // Each row reads a different field of the object, so replacing it rebinds every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The count ignores the object's contents: any non-null object gives six rows, even one
        // whose fields are all null.
        return qrProductInfo != null ? titles.length : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The lookup asks the attached adapter for the view type. With
                            // TYPE_NORMAL at every position, each row takes
                            // gridManager.getSpanCount() spans, for example all 3 columns of a
                            // 3-column grid.
                            RecyclerView.Adapter adapter = recyclerView
                                    .getAdapter();
                            return isFullSpanType(adapter.getItemViewType(position)) ? gridManager
                                    .getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // 当Item类型为整行时，设置为StaggeredGridLayoutManager独占一行
        if (isFullSpanType(type)) {
            // Only StaggeredGridLayoutManager params carry a full-span flag; under other layout
            // managers nothing is changed here.
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * 判断该Item类型是否占满一行
     */
    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_NORMAL:
                return true;
        }
        // TYPE_CHILD and any unknown value fall through to false, so only TYPE_NORMAL rows fill a
        // whole line.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder = null;
        // TYPE_NORMAL inflates item_pick_productinfo into a NormalHolder; a value other than the
        // two type constants throws IllegalArgumentException.
        switch (viewType) {
            case TYPE_NORMAL:
                holder = new NormalHolder(inflate(parent, R.layout.item_pick_productinfo));
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int resource) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, int position) {
        // Title and value are set only when an object is present; the click listener below is
        // attached either way.
        if(qrProductInfo != null){
            if(titles[position] != null){
                holder.title.setText(titles[position]);
            }
            // Position picks the field: 0 model, 1 category, 2 name, 3 specification, 4 appearance
            // color, 5 packing standard. Row 0 always shows tv_select, and row 5 shows it when its
            // value is non-null. Row 5 hides the divider line because it is the last row.
            switch (position){
                case 0:
                    // Cleared first because holders are recycled; without this, a null model would
                    // leave the text of whatever row this view showed before.
                    holder.data.setText(null);
                    if(qrProductInfo.getProductModel() != null){
                        holder.data.setText(qrProductInfo.getProductModel());
                    }
                    holder.tv_select.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.tv_select.setVisibility(View.GONE);
                    if(qrProductInfo.getProductCategory() != null){
                        holder.tv_select.setVisibility(View.GONE);
                    }
                    holder.line.setVisibility(View.VISIBLE);
                    holder.data.setText(qrProductInfo.getProductCategory());
                    break;
                case 2:
                    holder.tv_select.setVisibility(View.GONE);
                    if(qrProductInfo.getProductName() != null){
                        holder.tv_select.setVisibility(View.GONE);
                    }
                    holder.line.setVisibility(View.VISIBLE);
                    holder.data.setText(qrProductInfo.getProductName());
                    break;
                case 3:
                    holder.data.setText(null);
                    if(qrProductInfo.getProductSpecification() != null){
                        holder.data.setText(qrProductInfo.getProductSpecification());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.data.setText(null);
                    if(qrProductInfo.getAppearanceColor() != null){
                        holder.data.setText(qrProductInfo.getAppearanceColor());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    if(qrProductInfo.getPackingStandard() != null){
                        holder.tv_select.setVisibility(View.VISIBLE);
                    }
                    holder.data.setText(qrProductInfo.getPackingStandard());
                    holder.line.setVisibility(View.GONE);
                    break;
            }
        }

        // position is captured at bind time, so the listener receives the index the row had when
        // it was bound, plus the tapped row view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Caches the views of item_pick_productinfo so that binding does not search the view tree each
     * time.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView data;
        TextView tv_select;
        View line;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
            line = itemView.findViewById(R.id.line);
        }
    }
}
