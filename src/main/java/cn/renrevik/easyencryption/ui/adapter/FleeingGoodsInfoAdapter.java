/*
 * Shows QRFleeingGoodsInfo records as timeline rows in a RecyclerView, from a list the adapter
 * creates and owns. setList clears the list and refills it, append adds to it, and each call
 * redraws everything with notifyDataSetChanged. Every position reports TYPE_NORMAL, which counts
 * as a full-span type, so under a GridLayoutManager or StaggeredGridLayoutManager each row takes
 * the whole width. Binding fills four text views, shows the closing circle instead of the
 * connector line on the last row, and passes taps on the second text view to the listener given to
 * the constructor.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRFleeingGoodsInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FleeingGoodsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FleeingGoodsInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private int mPosition = -1;

    private List<QRFleeingGoodsInfo> itemInfos;

    private Context mContext;
    private Activity activity;
    private OnItemClickListener onItemClickListener;


    public FleeingGoodsInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        itemInfos = new ArrayList<>();
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRFleeingGoodsInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Delegates to append after the clear, so only one notifyDataSetChanged fires per replacement.
     * Passing null throws from addAll after the old items are already gone.
     */
    public void setList(List<QRFleeingGoodsInfo> list) {
        itemInfos.clear();
        append(list);
    }

    /**
     * Keeps the existing items and adds the new ones at the end, then redraws every row rather
     * than only the inserted range.
     */
    public void append(List<QRFleeingGoodsInfo> list) {
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns TYPE_NORMAL for every position, so onCreateViewHolder and onBindViewHolder always
     * take their TYPE_NORMAL branch.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        type = TYPE_NORMAL;
        return type;
    }

    @Override
    public int getItemCount() {
        if (getItemInfos() != null && getItemInfos().size() > 0) {
            return getItemInfos().size();
        }
        return 0;
    }

    /**
     * Installs a span lookup only when the layout manager present at attach time is a
     * GridLayoutManager. A layout manager set after attaching gets no lookup.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = recyclerView.getAdapter().getItemViewType(position);
                    // A full-span type takes every column, so in a 3-column grid each TYPE_NORMAL
                    // row gets span 3 and fills its own line; any other type would get 1 cell.
                    return isFullSpanType(viewType) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 支持瀑布流式布局
     *
     * @param holder
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position at attach time to choose the type. Only
        // StaggeredGridLayoutManager params get setFullSpan; params of other layout managers are
        // left unchanged.
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int viewType) {
        return viewType == TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        // TYPE_NORMAL inflates the timeline row layout, and any value outside the two declared
        // types throws IllegalArgumentException.
        switch (viewType) {
            case TYPE_NORMAL:
                itemView = inflate(viewGroup, R.layout.item_manager_chuan_info);
                viewHolder = new NormalHolder(itemView);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return viewHolder;
    }

    private View inflate(ViewGroup viewGroup, int res) {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params for inflation.
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                // The cast holds because onCreateViewHolder builds a NormalHolder for TYPE_NORMAL.
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder viewHolder, int i) {
        QRFleeingGoodsInfo itemInfo = getItemInfos().get(i);
        viewHolder.tv1.setText(itemInfo.getTransregionalTime());
        viewHolder.tv3.setText("窜货地址：" + itemInfo.getNowIn());
        viewHolder.tv4.setText("源地址：" + itemInfo.getDeliveryArea());

        // With 4 items, index 3 hides the line and shows the circle, while indexes 0 to 2 do the
        // reverse. Both branches set both views because a recycled holder may still carry the
        // other state.
        if (i == getItemCount() - 1) {
            viewHolder.iv_line.setVisibility(View.GONE);
            viewHolder.iv_circle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_line.setVisibility(View.VISIBLE);
            viewHolder.iv_circle.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on each bind and captures the bound index i. The
        // listener given to the constructor must be non-null when a tap arrives.
        viewHolder.tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(i, v);
            }
        });
    }

    /**
     * Looks up the six child views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4;
        ImageView iv_circle;
        ImageView iv_line;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            iv_circle = itemView.findViewById(R.id.iv_circle);
            iv_line = itemView.findViewById(R.id.iv_line);
        }
    }
}
