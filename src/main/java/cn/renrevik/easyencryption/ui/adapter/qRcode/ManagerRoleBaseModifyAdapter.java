/*
 * Shows one QRRoleInfo as five read-only rows, each a title from titles next to the matching field
 * in data. No text watchers are attached. Every row, including name and phone, reports its
 * position to the OnItemClickListener when clicked, and a change to a field appears only when a
 * QRRoleInfo is passed to setQrRoleInfo, which redraws all rows. Rows 0 and 1 hide the selector,
 * rows 2 to 4 show it, and only the last row hides its divider.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

public class ManagerRoleBaseModifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = ManagerRoleBaseModifyAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1 ; //一个item
    private static final int TYPE_CHILD = 2 ;
    /**
     * The array length fixes the row count at five, and its order must match switch cases 0 to 4
     * in onBindNormalHolder. A title without a case keeps the recycled holder's old visibility.
     */
    private String[] titles = new String[]{"姓名：", "电话号码：", "角色：", "岗位：", "部门："};
    /**
     * Starts as an empty QRRoleInfo so rows can bind before setQrRoleInfo. A null passed to
     * setQrRoleInfo makes binding throw NullPointerException at the first getter.
     */
    private QRRoleInfo qrRoleInfo = new QRRoleInfo();
    private Context mContext;
    private Activity activity;
    private int mPosition = -1;  //标记选中的状态
    private OnItemClickListener onItemClickListener;

    public ManagerRoleBaseModifyAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public QRRoleInfo getQrRoleInfo() {
        return qrRoleInfo;
    }

    /**
     * Stores the given object itself rather than a copy and redraws all five rows.
     */
    public void setQrRoleInfo(QRRoleInfo qrRoleInfo) {
        this.qrRoleInfo = qrRoleInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        final int type;
        type = TYPE_NORMAL;
        return type;
    }

    @Override
    public int getItemCount() {
        // Five rows, whichever QRRoleInfo fields are set.
        return titles.length;
    }

    //与recyclerview使用方法一样
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Every row is TYPE_NORMAL. Under a GridLayoutManager installed before the adapter, each
        // row therefore spans the full width, one row per line.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered-grid counterpart: full width is set per attached view, since that manager has
        // no span lookup.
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
        // i is the view type from getItemViewType, which returns only TYPE_NORMAL here.
        switch (i) {
            case TYPE_NORMAL:
                View view2 = inflate(viewGroup, R.layout.item_pick_productinfo);
                viewHolder = new NormalHolder(view2);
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
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's root size attributes apply.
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

    private void onBindNormalHolder(final NormalHolder holder, final int position) {
        // A position outside 0 to 4 would throw ArrayIndexOutOfBoundsException here; getItemCount
        // keeps RecyclerView within that range.
        if(titles[position] != null)
            holder.title.setText(titles[position]);

        holder.data.setText("");
        switch (position) {
            case 0:
                // A null field leaves data empty, because data is cleared before the switch.
                if (qrRoleInfo.getUsername() != null)
                    holder.data.setText(qrRoleInfo.getUsername());

                // Each case sets both tv_select and line visibility because a recycled holder may
                // carry the settings of another row.
                holder.tv_select.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (qrRoleInfo.getPhoneNumber() != null)
                    holder.data.setText(qrRoleInfo.getPhoneNumber());

                holder.tv_select.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (qrRoleInfo.getRole_name() != null)
                    holder.data.setText(qrRoleInfo.getRole_name());

                holder.tv_select.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (qrRoleInfo.getJobs() != null)
                    holder.data.setText(qrRoleInfo.getJobs());

                holder.tv_select.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (qrRoleInfo.getDept() != null)
                    holder.data.setText(qrRoleInfo.getDept());

                holder.tv_select.setVisibility(View.VISIBLE);
                // The last row hides its divider.
                holder.line.setVisibility(View.GONE);
                break;

        }
        // Set on every bind with the captured position, so a recycled row reports its current
        // index. No row is excluded from clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    onItemClickListener.onItemClick(position,view);
            }
        });
    }

    /**
     * Caches the views of item_pick_productinfo once per holder. Binding sets title, data,
     * tv_select and line.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;
        TextView data;
        TextView tv_select;
        EditText editText;

        public NormalHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            data = (TextView) view.findViewById(R.id.data);
            line = view.findViewById(R.id.line);
            tv_select = (TextView) view.findViewById(R.id.tv_select);
            editText = (EditText) view.findViewById(R.id.edit);
        }
    }

}
