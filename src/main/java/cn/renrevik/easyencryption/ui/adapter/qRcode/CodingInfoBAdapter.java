/*
 * Shows QRPackingRecordInfo records in a RecyclerView. Each row puts packing number, number and
 * packaging-code time into three text views, and a tap on a fourth view reports the row position
 * to an OnItemClickListener. setList clears the internal list and delegates to append, which adds
 * the items and calls notifyDataSetChanged. All positions report TYPE_NORMAL, which counts as full
 * span, so grid and staggered grid managers give each row the whole width.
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
import cn.renrevik.easyencryption.bean.qRCode.QRPackingRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CodingInfoBAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CodingInfoBAdapter.class.getSimpleName();

    /**
     * The only type getItemViewType returns, and therefore the only one onCreateViewHolder has to
     * build.
     */
    private static final int TYPE_NORMAL = 0x01;

    private static final int TYPE_CHILD = 0x02;

    private int mPosition = -1;                                         //当前位置

    /**
     * Never reassigned, so getItemCount never sees null. getItemInfos exposes this very list, and
     * edits made through it are shown only after a notify call.
     */
    private List<QRPackingRecordInfo> itemInfos = new ArrayList<>();

    private Context mContext;

    private Activity activity;
    private OnItemClickListener onItemClickListener;


    public CodingInfoBAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRPackingRecordInfo> getItemInfos() {
        return itemInfos;
    }


    /**
     * 填充更新内容数据
     */
    public void setList(List<QRPackingRecordInfo> itemInfos) {
        // One notifyDataSetChanged, from append, covers both the clear and the refill. Passing
        // null lets addAll throw NullPointerException after the list has already been emptied.
        this.itemInfos.clear();
        append(itemInfos);
    }

    /**
     * 添加更多内容数据
     */
    public void append(List<QRPackingRecordInfo> moreInfos) {
        itemInfos.addAll(moreInfos);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }


    @Override
    public int getItemCount() {
        // This is the list size, 0 for an empty list.
        return getItemInfos() != null && getItemInfos().size() > 0 ? getItemInfos().size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // This runs when the adapter is attached, so a GridLayoutManager set later gets no lookup.
        // Otherwise every position takes glm.getSpanCount() spans, e.g. 2 of 2, so one item fills
        // each row.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // With a StaggeredGridLayoutManager, full span is set on the holder's layout params as its
        // view is attached.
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
        // Unknown types throw IllegalArgumentException.
        switch (type) {
            case TYPE_NORMAL:
                View v = inflate(parent, R.layout.item_coding_packing_info);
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
        // Inflated with parent params but not attached; RecyclerView adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }


    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4;


        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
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
     * Reads from itemInfos directly. tv4 gets no text and acts only as the tap target, reporting
     * the position captured at bind time; note that tv3 holds the time and tv1 the packing number.
     */
    private void onBindNormalHolder(NormalHolder holder, final int position) {
        QRPackingRecordInfo qrPackingRecordInfo = itemInfos.get(position);
        holder.tv3.setText(qrPackingRecordInfo.getPackagingcodeTime());
        holder.tv1.setText(qrPackingRecordInfo.getPackingNumber());
        holder.tv2.setText(qrPackingRecordInfo.getNumber());
        holder.tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }
}
