/*
 * Shows scan-verification records, one row per QRScannerInfo, across five columns: verification
 * site, verification time, anti-counterfeit date, time added and product code. setList copies the
 * given records and redraws the list. A tap passes only the row position to the listener, and the
 * caller can read the matching record from getItemInfos.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRScannerInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据查询：扫码验证记录，一行显示验证地点、验证时间、验伪日期、添加时间、产品编码
 */
public class ManagerQueryAdapter extends RecyclerView.Adapter<ManagerQueryAdapter.NormalHolder> {

    /**
     * Owned by the adapter; setList copies into it.
     */
    private List<QRScannerInfo> itemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ManagerQueryAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the live list, so a tapped position can be resolved to its record; changes made to
     * this list show only after a notify call.
     */
    public List<QRScannerInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Copies the records rather than keeping the caller's list, then redraws every row.
     */
    public void setList(List<QRScannerInfo> itemInfos) {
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
        // Uses item_stock_info_sum, the same five-column layout as ManagerProductInfoAdapter.
        return new NormalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stock_info_sum, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalHolder holder, final int position) {
        QRScannerInfo info = itemInfos.get(position);
        // tv1 to tv5 take, in order, the site, the detection time, the anti-counterfeit date, the
        // time added and the product code.
        holder.tv1.setText(info.getCounterfeitSite());
        holder.tv2.setText(info.getCounterfeitDetectionTime());
        holder.tv3.setText(info.getPseudoDate());
        holder.tv4.setText(info.getAddTime());
        holder.tv5.setText(info.getProductid());
        // The listener gets the position at bind time, which indexes getItemInfos.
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
