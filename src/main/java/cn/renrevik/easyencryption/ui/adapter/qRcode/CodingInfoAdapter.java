/*
 * Shows QRCodingRecordInfo records in a RecyclerView. Each row binds product model, product id,
 * packing number and encoding time into four text views, and a tap on a fifth view is reported to
 * an OnItemClickListener with the row position. Rows come from an internal list: setList replaces
 * it and append extends it, and each ends with a full notifyDataSetChanged. Every position reports
 * TYPE_NORMAL, which isFullSpanType treats as full width, so under a grid or staggered grid layout
 * manager each row fills the whole width.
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
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CodingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CodingInfoAdapter.class.getSimpleName();

    /**
     * getItemViewType returns only this type, so it is the only one onCreateViewHolder is asked
     * for.
     */
    private static final int TYPE_NORMAL = 0x01;

    private static final int TYPE_CHILD = 0x02;

    private int mPosition = -1;                                         //当前位置

    /**
     * The adapter owns this list and never reassigns it, so it is never null. getItemInfos returns
     * this same list, and changes made through it appear only after a notify call.
     */
    private List<QRCodingRecordInfo> itemInfos = new ArrayList<>();

    private Context mContext;

    private Activity activity;
    private OnItemClickListener onItemClickListener;


    public CodingInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRCodingRecordInfo> getItemInfos() {
        return itemInfos;
    }


    /**
     * 填充更新内容数据
     */
    public void setList(List<QRCodingRecordInfo> itemInfos) {
        // Clearing and then appending leaves a single notifyDataSetChanged for the swap. A null
        // argument makes addAll throw NullPointerException after the old items are already
        // cleared.
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * 添加更多内容数据
     */
    public void append(List<QRCodingRecordInfo> moreInfos) {
        itemInfos.addAll(moreInfos);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }


    @Override
    public int getItemCount() {
        // This is the list size, 0 when the list is empty.
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // A span lookup is installed only for a GridLayoutManager, and only when the adapter is
        // attached, so the layout manager must be set before setAdapter. With a span count of 3,
        // getSpanSize returns 3 for every position, giving one item per row.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is read at call time rather than assuming this instance.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Under a StaggeredGridLayoutManager the full-span flag is set as each holder's view is
        // attached, because a holder's layout params exist only at that point.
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
        boolean result = false;
        switch (type) {
            case TYPE_NORMAL:
                result = true;
                break;
        }
        return result;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        // Any type other than the two constants throws IllegalArgumentException.
        switch (type) {
            case TYPE_NORMAL:
                View v = inflate(parent, R.layout.item_coding_single_info);
                holder = new NormalHolder(v);
                break;
            case TYPE_CHILD:
                holder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;

    }

    private View inflate(ViewGroup parent, int layoutRes) {
        // The parent's layout params are applied without attaching the view, because RecyclerView
        // adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }


    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;


        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
            tv5 = (TextView) itemView.findViewById(R.id.tv5);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            default:
                //Nothing to do
                break;
        }
    }

    /**
     * Reads the item at the bound position. tv5 gets no text here and serves only as the click
     * target, passing that same position to the listener.
     */
    private void onBindNormalHolder(NormalHolder holder, final int position) {
        QRCodingRecordInfo qrCodingRecordInfo = getItemInfos().get(position);
        holder.tv1.setText(qrCodingRecordInfo.getProductModel());
        holder.tv2.setText(qrCodingRecordInfo.getProductid());
        holder.tv3.setText(qrCodingRecordInfo.getPackingNumber());
        holder.tv4.setText(qrCodingRecordInfo.getEncodingTime());
        holder.tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }
}
