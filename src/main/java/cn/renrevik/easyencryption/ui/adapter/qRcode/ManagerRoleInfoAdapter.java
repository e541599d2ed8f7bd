/*
 * Feeds a RecyclerView with role entries. Each QRRoleInfo becomes one row of item_stock_info_sum,
 * with username, phone number, role name, jobs and department shown in tv1 to tv5. The list is
 * replaced as a whole through setList. A row tap reports the row's position and view to the
 * OnItemClickListener given to the constructor, which can look the entry up through getItemInfos.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色管理：用户列表，一行显示姓名、电话、角色、岗位、部门，点击行打开修改界面
 */
public class ManagerRoleInfoAdapter extends RecyclerView.Adapter<ManagerRoleInfoAdapter.NormalHolder> {

    /**
     * setList copies the caller's entries into this list, so later changes to the caller's list
     * don't reach the rows.
     */
    private List<QRRoleInfo> itemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ManagerRoleInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Hands out the adapter's own list, so a caller that edits it must notify the adapter itself.
     */
    public List<QRRoleInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears before adding, so an empty argument empties the list; notifyDataSetChanged then
     * rebinds every row.
     */
    public void setList(List<QRRoleInfo> itemInfos) {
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
                .inflate(R.layout.item_stock_info_sum, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalHolder holder, final int position) {
        QRRoleInfo info = itemInfos.get(position);
        holder.tv1.setText(info.getUsername());
        holder.tv2.setText(info.getPhoneNumber());
        holder.tv3.setText(info.getRole_name());
        holder.tv4.setText(info.getJobs());
        holder.tv5.setText(info.getDept());
        // The position is fixed when the row is bound, and each bind sets a new listener that
        // replaces the one from the view's previous use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    /**
     * Looks the five views up once per inflated row, so binding only sets text.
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
