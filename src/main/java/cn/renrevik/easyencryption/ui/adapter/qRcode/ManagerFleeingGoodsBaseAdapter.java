/*
 * Shows the basic information of a stock-diversion record as rows of product name and product
 * code. setList copies the given records and redraws the list. A tap on a row passes only its
 * position to the listener, so the caller must look up the record in its own list.
 * ManagerFleeingGoodsProductAdapter reuses all of this unchanged.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 窜货记录详情：基本信息列表，一行显示产品名称和产品编码
 */
public class ManagerFleeingGoodsBaseAdapter extends RecyclerView.Adapter<ManagerFleeingGoodsBaseAdapter.NormalHolder> {

    /**
     * Owned by the adapter and filled only through setList; there is no getter, so callers keep
     * their own copy to resolve a tapped position.
     */
    private List<QRcodeDataInfo> itemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ManagerFleeingGoodsBaseAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the records rather than keeping the caller's list, then redraws every row.
     */
    public void setList(List<QRcodeDataInfo> itemInfos) {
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
        // Rows use the item_coding_info2 layout, which provides tv1 and tv2.
        return new NormalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coding_info2, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalHolder holder, final int position) {
        QRcodeDataInfo info = itemInfos.get(position);
        holder.tv1.setText(info.getProductname());
        holder.tv2.setText(info.getProductid());
        // The position is the one at bind time and is passed on unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Holds the two text views of a row: tv1 shows the product name and tv2 the product code.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;

        public NormalHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
        }
    }
}
