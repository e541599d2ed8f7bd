/*
 * Shows details of one scanned product as nine label and value rows. setList and append fill a
 * list of QRcodeDataInfo, but only its first entry is ever read. getItemCount gives one row per
 * label once the list holds anything, and onBindNormalHolder takes each row's field from element
 * 0. Every row is TYPE_NORMAL, which isFullSpanType treats as full width. Rows are therefore
 * stretched across a GridLayoutManager and marked full span under StaggeredGridLayoutManager.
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
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProductInfoAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private int mPosition = -1;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Nine row labels indexed by position. Their count, not the list size, sets how many rows
     * appear, and each index needs a matching case in onBindNormalHolder.
     */
    private String[] titles = {"产品名称", "产品ID",
            "产品规格", "商品被扫码次数", "首次扫码时间", "最近一次扫码时间", "商品售出时间", "出品公司", "商品描述"};
    /**
     * Only element 0 is displayed; further entries change nothing on screen beyond making the list
     * non-empty.
     */
    private List<QRcodeDataInfo> itemInfos= new ArrayList<>();

    public ProductInfoAdapter(Activity activity){
        mContext = activity;
        this.activity = activity;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRcodeDataInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Replaces the contents in place and relies on append for the single notification.
     */
    public void setList(List<QRcodeDataInfo> itemInfos) {
        this.itemInfos.clear();
        append(itemInfos);
    }

    public void append(List<QRcodeDataInfo> infos){
        itemInfos.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Example: a list with 3 entries still yields 9 rows, and an empty list yields 0.
        return (getItemInfos() != null && getItemInfos().size() > 0) ? titles.length : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // With TYPE_NORMAL at every position, each row takes all
                            // gridManager.getSpanCount() columns.
                            RecyclerView.Adapter adapter = recyclerView
                                    .getAdapter();
                            return isFullSpanType(adapter.getItemViewType(position)) ? gridManager
                                    .getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // 当Item类型为整行时，设置为StaggeredGridLayoutManager独占一行
        if (isFullSpanType(type)) {
            // Only StaggeredGridLayoutManager params carry a full-span flag; other layout managers
            // are left as they are.
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * 判断该Item类型是否占满一行
     */
    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_NORMAL:
                return true;
        }
        // TYPE_CHILD and any unknown value give false.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                // TYPE_NORMAL inflates item_info into a NormalHolder; a value other than the two
                // type constants throws IllegalArgumentException.
                holder = new NormalHolder(inflate(parent, R.layout.item_info));
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int resource) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, int position) {
        QRcodeDataInfo qRcodeDataInfo = null;
        // Every row reads the same record, the first list entry; position only chooses which field
        // of it is shown.
        if(getItemInfos() != null && getItemInfos().size() >0){
            qRcodeDataInfo = getItemInfos().get(0);
        }

        // With no record, nothing is bound and the holder keeps its previous texts.
        if(qRcodeDataInfo != null){
            if(titles[position] != null){
                holder.title.setText(titles[position]);
            }
            // Reset once for all rows, since a recycled holder would otherwise keep the value of
            // the row it showed before.
            holder.data.setText("");
            // Position order: 0 name, 1 ID, 2 specification, 3 scan count, 4 first scan time, 5
            // last scan time, 6 sale time, 7 company, 8 description.
            switch (position){
                case 0:
                    // A null field leaves the data view empty.
                    if(qRcodeDataInfo.getProductname() != null){
                        holder.data.setText(qRcodeDataInfo.getProductname());
                    }
                    break;
                case 1:
                    if(qRcodeDataInfo.getProductid() != null){
                        holder.data.setText(qRcodeDataInfo.getProductid());
                    }
                    break;
                case 2:
                    if(qRcodeDataInfo.getSpecs() != null){
                        holder.data.setText(qRcodeDataInfo.getSpecs());
                    }
                    break;
                case 3:
                    if(qRcodeDataInfo.getVerifycount() != null){
                        holder.data.setText(qRcodeDataInfo.getVerifycount());
                    }
                    break;
                case 4:
                    if(qRcodeDataInfo.getFirstverifytime() != null){
                        holder.data.setText(qRcodeDataInfo.getFirstverifytime());
                    }
                    break;
                case 5:
                    if(qRcodeDataInfo.getLastverifytime() != null){
                        holder.data.setText(qRcodeDataInfo.getLastverifytime());
                    }
                    break;
                case 6:
                    if(qRcodeDataInfo.getSoldtime() != null){
                        holder.data.setText(qRcodeDataInfo.getSoldtime());
                    }
                    break;
                case 7:
                    if(qRcodeDataInfo.getOrgname() != null){
                        holder.data.setText(qRcodeDataInfo.getOrgname());
                    }
                    break;
                case 8:
                    if(qRcodeDataInfo.getDescription() != null){
                        holder.data.setText(qRcodeDataInfo.getDescription());
                    }
                    break;


            }
        }
    }

    /**
     * Caches the title and data views of item_info so that binding does not search the view tree
     * each time.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView data;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }
}
