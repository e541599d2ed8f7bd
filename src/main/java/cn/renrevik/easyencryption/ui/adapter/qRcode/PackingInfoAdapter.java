/*
 * Shows the packing details of one QRProductInfo as five labelled rows: product name, model,
 * specification, appearance colour and packing standard, in that order. The row count comes from
 * the titles array alone. The rows therefore appear as soon as the adapter is attached, before
 * setQrProductInfo supplies a product. Each row fills its data view from one getter, chosen by
 * position, and the packing standard row adds a per-box suffix. Every row is a single full-span
 * type, as in the other product adapters.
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

public class PackingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = PackingInfoAdapter.class.getSimpleName();
    /**
     * The index of each title must match the case for the same position in onBindNormalHolder, and
     * the array length fixes the row count.
     */
    private String[] titles = {"名称：", "型号：", "规格：", "外观颜色：", "装箱数量：" };
    /**
     * This starts as an empty object rather than null, because onBindNormalHolder calls its
     * getters without a null check. setQrProductInfo must not be given null, or binding throws
     * NullPointerException.
     */
    private QRProductInfo qrProductInfo = new QRProductInfo();

    private int mPosition = -1;//当前选择位置

    private Context mContext;
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    public PackingInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public QRProductInfo getQrProductInfo() {
        return qrProductInfo;
    }

    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        // notifyDataSetChanged rebinds all five rows against the new product. The row count stays
        // the same.
        this.qrProductInfo = qrProductInfo;
        notifyDataSetChanged();
    }


    public int getPosition() {
        return mPosition;
    }

    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // titles is assigned once, so this is always 5, whatever the product holds.
        return titles != null ? titles.length : 0;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // In a grid, each full-span row takes all spans, so the five rows stack one per line.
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
        // Staggered grids have no span lookup, so full span is set on each holder's layout params
        // when it attaches.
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
        // attachToRoot is false, so the parent supplies layout params and RecyclerView attaches
        // the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                // The cast matches the NormalHolder that onCreateViewHolder returns for
                // TYPE_NORMAL.
                onBindNormalHolder(((NormalHolder) viewHolder), i);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, int position) {
        // position ranges from 0 to 4 because getItemCount returns titles.length, so this index
        // stays inside the array.
        holder.title.setText(titles[position]);
        // The data view is cleared first, so a null field shows as empty. The title is always
        // rewritten.
        holder.data.setText("");
        switch (position) {
            case 0:
                if (qrProductInfo.getProductName() != null) {
                    holder.data.setText(qrProductInfo.getProductName());
                }
                break;
            case 1:
                if (qrProductInfo.getProductModel() != null) {
                    holder.data.setText(qrProductInfo.getProductModel());
                }
                break;
            case 2:
                if (qrProductInfo.getProductSpecification() != null) {
                    holder.data.setText(qrProductInfo.getProductSpecification());
                }
                break;
            case 3:
                if (qrProductInfo.getAppearanceColor() != null) {
                    holder.data.setText(qrProductInfo.getAppearanceColor());
                }
                break;
            case 4:
                if (qrProductInfo.getPackingStandard() != null) {
                    // The literal suffix is appended to the stored value. For example, a packing
                    // standard of "20" shows as "20/箱".
                    holder.data.setText(qrProductInfo.getPackingStandard() + "/箱");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Holds only the title and data views of the shared row layout; its tv_select and line views
     * are left as the layout defines them.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView data;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }
}
