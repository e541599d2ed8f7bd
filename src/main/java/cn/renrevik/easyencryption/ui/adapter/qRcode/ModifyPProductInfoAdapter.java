/*
 * Shows one QRProductInfo as a fixed set of labelled rows, each pairing an entry of the titles
 * array with one field of the product. setQrProductInfo stores the object and refreshes the list.
 * Until a non-null product is set, the list has no rows; after that it has one row per title.
 * Binding chooses the field by row position, shows the tv_select marker only on the model row, and
 * hides the divider under the last row. A click on a row passes its position and view to the
 * listener given at construction, and every row is a single full-span type.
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

public class ModifyPProductInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ModifyPProductInfoAdapter.class.getSimpleName();
    /**
     * The row count and row order follow this array's length and order, and onBindNormalHolder
     * chooses each row's data by the same index. Adding or reordering titles needs a matching
     * change to the switch there.
     */
    private String[] titles = {"产品编码", "赋码时间", "产品型号：", "产品类别：", "产品名称：", "产品规格：", "产品外观："};
    /**
     * This starts as null, and getItemCount treats null as an empty list.
     */
    private QRProductInfo qrProductInfo;

    private int mPosition = -1;//当前选择位置
    private Context mContext;
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    public ModifyPProductInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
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
        // Passing null empties the list. notifyDataSetChanged rebinds every row, because any field
        // of the new product may differ.
        this.qrProductInfo = qrProductInfo;
        notifyDataSetChanged();
    }


    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // For example, a set product gives 7 rows and null gives 0. The product's own fields do
        // not change the count.
        return qrProductInfo != null ? titles.length : 0;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // In a grid, full-span types get the whole span count, so each row takes a full line.
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    return isFullSpanType(adapter.getItemViewType(position))
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A staggered grid has no span lookup, so each attached holder is marked full-span through
        // its layout params.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        switch (type) {
            case TYPE_NORMAL: {
                //初始NormalHolder
                View view = inflate(viewGroup, R.layout.item_pick_productinfo);
                return new NormalHolder(view);
            }
            case TYPE_CHILD: {

                return null;
            }
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // The view gets the parent's layout params, but with attachToRoot false RecyclerView adds
        // it itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                // The cast matches the NormalHolder that onCreateViewHolder creates for
                // TYPE_NORMAL.
                onBindNormalHolder(((NormalHolder) viewHolder), i);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int position) {
        // getItemCount reports rows only while the product is non-null, so binding normally runs
        // inside this branch.
        if (qrProductInfo != null) {
            if (titles[position] != null) {
                holder.title.setText(titles[position]);
            }
            // Rows 0 to 6 match titles in order: product id, encoding time, model, category, name,
            // specification, appearance colour. A null field leaves the data view empty.
            holder.data.setText("");
            switch (position) {
                case 0:
                    if (qrProductInfo.getProductid() != null) {
                        holder.data.setText(qrProductInfo.getProductid());
                    }
                    // Each case sets both tv_select and line explicitly, because holders are
                    // recycled. Without that, a holder that last showed the model row or the last
                    // row would carry its marker or hidden divider into another row.
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (qrProductInfo.getEncodingTime() != null) {
                        holder.data.setText(qrProductInfo.getEncodingTime());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (qrProductInfo.getProductModel() != null) {
                        holder.data.setText(qrProductInfo.getProductModel());
                    }
                    // Row 2, the product model, is the only row that shows the tv_select marker.
                    holder.tv_select.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (qrProductInfo.getProductCategory() != null) {
                        holder.data.setText(qrProductInfo.getProductCategory());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    if (qrProductInfo.getProductName() != null) {
                        holder.data.setText(qrProductInfo.getProductName());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    if (qrProductInfo.getProductSpecification() != null) {
                        holder.data.setText(qrProductInfo.getProductSpecification());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    if (qrProductInfo.getAppearanceColor() != null) {
                        holder.data.setText(qrProductInfo.getAppearanceColor());
                    }
                    holder.tv_select.setVisibility(View.GONE);
                    // Row 6 is the last of the seven title rows, so its divider is hidden. The
                    // earlier rows keep theirs visible.
                    holder.line.setVisibility(View.GONE);
                    break;
                case 7:
                    if (qrProductInfo.getPackingStandard() != null) {
                        holder.data.setText(qrProductInfo.getPackingStandard());
                    }
                    break;
                default:
                    break;

            }
        }

        // The listener captures the bound position, so a click reports the row as it was last
        // bound. A null listener would fail here on click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }

        });

    }

    /**
     * Caches the row's title, data, selection marker and divider views, so binding does no further
     * view lookups.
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
