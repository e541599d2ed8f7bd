/*
 * Shows a list of QRCodingProductInfo entries in a RecyclerView, one row per entry, with the
 * product id and product model in two text views. Callers fill it through setList or append, and
 * both refresh the whole list. A click on a row goes to the OnItemClickListener given at
 * construction, along with the row's position. Every position reports the same view type, and that
 * type counts as full-span, so in a grid or staggered-grid layout each row fills the whole width.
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

public class ModifyBProductInfoPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG =ModifyBProductInfoPAdapter.class.getSimpleName();
    private int mPosition = -1;//当前选择位置
    /**
     * The list is created once and changed in place by setList and append. getItemInfos therefore
     * returns this live list, and a caller who edits it directly must call notifyDataSetChanged
     * itself.
     */
    private List<QRCodingProductInfo> itemInfos = new ArrayList<>();
    private Context mContext;
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    public ModifyBProductInfoPAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }


    public int getPosition() {
        return mPosition;
    }

    /**
     * 返回携带的数据
     */
    public List<QRCodingProductInfo> getItemInfos() {
        return this.itemInfos;
    }

    /**
     * 清空原有数据后设置新的数据List
     */
    public void setList(List<QRCodingProductInfo> itemInfos) {
        // Clearing first means setList with an empty list leaves zero rows. The
        // notifyDataSetChanged inside append covers both the clear and the add.
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * 往RecyclerView的数据List中添加数据
     */
    public void append(List<QRCodingProductInfo> itemInfos) {

        // Duplicates are kept, and entries are added in the given order after the existing ones.
        // ArrayList.addAll throws NullPointerException for a null argument.
        this.itemInfos.addAll(itemInfos);
        notifyDataSetChanged();
    }


    /**
     * Every position maps to TYPE_NORMAL, so onCreateViewHolder only takes its first branch and
     * onBindViewHolder only binds NormalHolder.
     */
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // itemInfos is created with the adapter and never reassigned, so this evaluates to the
        // list size. An empty list gives 0.
        return this.getItemInfos() != null && this.getItemInfos().size() > 0 ? this.getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            // With a GridLayoutManager of span count 3, a full-span row gets all 3 spans, so each
            // row sits alone on its line. The lookup asks the attached adapter for the type each
            // time it is called.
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
        // A staggered grid has no span lookup, so full span is set on each holder's layout params
        // as the holder attaches.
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
                View view = inflate(viewGroup, R.layout.item_coding_info2);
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
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while RecyclerView adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                // The cast matches the holder that onCreateViewHolder builds for TYPE_NORMAL.
                onBindNormalHolder(((NormalHolder) viewHolder), i);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int position) {
        QRCodingProductInfo qRcodeDataInfo = getItemInfos().get(position);
        if (qRcodeDataInfo != null) {
            holder.tv1.setText(qRcodeDataInfo.getProductid());
            holder.tv2.setText(qRcodeDataInfo.getProductModel());
        }

        // A new listener is set on every bind, and it captures the position at bind time. A
        // recycled view then reports its current row, not the row it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position,v);
            }

        });

    }

    /**
     * Looks up the two text views once per inflated row, so binding only sets text.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView tv1;
        TextView tv2;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView)itemView.findViewById(R.id.tv1);
            tv2 = (TextView)itemView.findViewById(R.id.tv2);
        }
    }
}
