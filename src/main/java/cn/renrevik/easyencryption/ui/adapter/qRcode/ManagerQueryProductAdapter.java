/*
 * Shows a list of QRCodingProductInfo records in a RecyclerView, one item_coding_info2 row per
 * record. Callers fill it with setList, which empties the backing list before appending, or with
 * append, which adds to the end, and both refresh every row. Every position is reported as
 * TYPE_NORMAL, and the span hooks turn that into a full-width row under GridLayoutManager or
 * StaggeredGridLayoutManager, so either grid shows one row per line. Binding copies the product id
 * and model into the row and wires a click that reports the bound position.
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
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for up to ten product rows, each showing two fields of a QRCodingProductInfo;
 * row clicks go to the OnItemClickListener.
 */
public class ManagerQueryProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = ManagerQueryProductAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1 ; //一个item
    private static final int TYPE_CHILD = 2 ;
    /**
     * Created once in the constructor and only mutated after that. getItemInfos returns this same
     * object, so changes a caller makes through it reach the adapter but are not shown until a
     * notify.
     */
    private List<QRCodingProductInfo> itemInfos;
    private Context mContext;
    private Activity activity;
    private int mPosition = -1;  //标记选中的状态
    private OnItemClickListener onItemClickListener;

    public ManagerQueryProductAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        itemInfos = new ArrayList<>();
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRCodingProductInfo> getItemInfos(){
        return itemInfos;
    }

    /**
     * Clears before appending, so passing the list returned by getItemInfos empties it and leaves
     * zero rows.
     */
    public void setList(List<QRCodingProductInfo> list){
        itemInfos.clear();
        append(list);
    }

    //加载刷新
    public void append(List<QRCodingProductInfo> info) {
        // ArrayList.addAll throws NullPointerException for a null argument. notifyDataSetChanged
        // rebinds all visible rows, not only the added ones.
        itemInfos.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position yields TYPE_NORMAL, so the create and bind switches only take their
        // TYPE_NORMAL branch when driven by this method.
        final int type;
        type = TYPE_NORMAL;
        return type;
    }

    @Override
    public int getItemCount() {
        // The row count follows itemInfos, capped at ten.
        return Math.min(itemInfos.size(), 10);
    }

    //与recyclerview使用方法一样
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This runs when the adapter is set on the RecyclerView, so a GridLayoutManager must
        // already be installed by then for the span lookup to take effect.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The adapter is read back from the RecyclerView on each call. With every type
                    // full-span, a grid of spanCount 3 gives each row all 3 spans.
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so full width is set per view as it
        // attaches, based on the type at its layout position.
        final int position = holder.getLayoutPosition();
        final int type = getItemViewType(position);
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG,"onCreateViewHolder type ="+i);
        RecyclerView.ViewHolder viewHolder;
        switch (i) {
            case TYPE_NORMAL:
                View view = inflate(viewGroup, R.layout.item_coding_info2);
                viewHolder = new NormalHolder(view);
                break;

            case TYPE_CHILD:
                viewHolder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return viewHolder;
    }

    private View inflate(ViewGroup viewGroup, int layoutId) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the layout's root size attributes be applied.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG,"onBindViewHolder i ="+i);
        final int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int i) {
        // If the index is out of range or the record is null, tv1 and tv2 keep whatever text the
        // recycled holder showed last.
        if(getItemInfos().size()>i){
            QRCodingProductInfo info = getItemInfos().get(i);
            if(info != null){
                holder.tv1.setText(info.getProductid());
                holder.tv2.setText(info.getProductModel());
            }
        }
        // A fresh listener is set on every bind, so a recycled view reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(i,view);
            }
        });
    }

    /**
     * Caches the two text views found in item_coding_info2 so binding does not search the view
     * tree.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        TextView tv2;

        public NormalHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
        }
    }

}
