/*
 * Shows coded but unpacked products, one row each, with a checkbox the user toggles by tapping the
 * row. The check state is stored on each QRCodingRecordInfo. The caller can read the selection
 * back through getItemInfos after the listener is told of a tap.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 已赋码未包装产品列表：一行一个产品，点击行勾选或取消勾选
 */
public class CodingNotPackingInfoAdapter extends RecyclerView.Adapter<CodingNotPackingInfoAdapter.NormalHolder> {

    /**
     * Owned by the adapter; setList copies into it rather than keeping the caller's list.
     */
    private List<QRCodingRecordInfo> itemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CodingNotPackingInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the live list, so the caller sees the current check flags, for example to count or
     * send the selected products.
     */
    public List<QRCodingRecordInfo> getItemInfos() {
        return itemInfos;
    }

    public void setList(List<QRCodingRecordInfo> itemInfos) {
        // Copies the new records in, so later changes to the caller's list do not reach the
        // adapter, while the record objects themselves are shared.
        this.itemInfos.clear();
        this.itemInfos.addAll(itemInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    @Override
    public NormalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coding_not_packing_info, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalHolder holder, final int position) {
        final QRCodingRecordInfo info = itemInfos.get(position);
        holder.tv1.setText(info.getProductModel());
        holder.tv2.setText(info.getProductid());
        holder.tv3.setText(info.getEncodingTime());
        // Set from the stored flag on every bind, because recycled rows would otherwise show the
        // previous row's state.
        holder.check.setChecked(info.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the record object itself, so any other list holding the same
                // objects sees the change.
                info.setCheck(!info.isCheck());
                // Rebinds this row so the checkbox shows the new flag.
                notifyItemChanged(position);
                // 通知界面重新统计已选数量
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;
        CheckBox check;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            check = (CheckBox) itemView.findViewById(R.id.check);
        }
    }
}
