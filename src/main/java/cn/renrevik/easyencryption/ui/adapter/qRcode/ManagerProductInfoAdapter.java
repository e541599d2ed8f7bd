/*
 * Shows production data, one row per QRManagerProductInfo, across five columns: department,
 * product model, box count, package count and single-item count. setList copies the given records
 * and redraws the list. A tap passes only the row position to the listener, and the adapter gives
 * no access to its list, so the caller resolves the position against its own data.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRManagerProductInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 生产数据：一行显示部门、产品型号、包装箱数、包装件数、单品件数
 */
public class ManagerProductInfoAdapter extends RecyclerView.Adapter<ManagerProductInfoAdapter.NormalHolder> {

    /**
     * Owned by the adapter and filled only through setList.
     */
    private List<QRManagerProductInfo> itemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ManagerProductInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the records rather than keeping the caller's list, then redraws every row.
     */
    public void setList(List<QRManagerProductInfo> itemInfos) {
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
        // Uses item_stock_info_sum, the same five-column layout as ManagerQueryAdapter.
        return new NormalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stock_info_sum, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalHolder holder, final int position) {
        QRManagerProductInfo info = itemInfos.get(position);
        holder.tv1.setText(info.getProductionDepartment());
        holder.tv2.setText(info.getProductModel());
        // tv3 to tv5 show, in order, the box count, the package count and the single-item count of
        // the record.
        holder.tv3.setText(info.getPackingQuantity());
        holder.tv4.setText(info.getItemNumber());
        holder.tv5.setText(info.getProductQuantity());
        // The listener gets the position at bind time, not the record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Holds the five text views of a row, found once when the row is inflated.
     */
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
}
