/*
 * Displays one scanned product as a fixed list of fourteen label/value rows in a RecyclerView.
 * setList or append stores QRcodeDataInfo items, and append also parses the first item's
 * description into a DemoInfo, which supplies the values for the last six rows. getItemCount gives
 * rows only once at least one item exists. onBindNormalHolder takes each row's label from titles
 * and its value from either the first item or demoInfo, chosen by row index. Every row has the
 * single TYPE_NORMAL view type, which the span hooks turn into full-width rows in grid layouts.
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
import cn.renrevik.easyencryption.utils.GSonUtil;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the first scanned product's fields, followed by the extra fields parsed from its JSON description.
 */
public class ProductInfoDemoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProductInfoDemoAdapter.class.getSimpleName();
    /**
     * Row labels indexed by adapter position. The length (14) sets the row count, and in
     * onBindNormalHolder indices 0–7 map to QRcodeDataInfo fields while 8–13 map to DemoInfo
     * fields, so the order here must match the switch cases.
     */
    private String titles[] = {"产品名称","产品ID","产品规格","商品被扫码次数","首次扫码时间","最近一次扫码时间","商品售出时间","出品公司","商品描述","受检人","受检人年龄","送检时间","送检科室","送检医生"};
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private int mPosition = -1;
    private List<QRcodeDataInfo> itemInfos = new ArrayList<>();//单条扫码名称
    /**
     * Parsed from the first item's description on each append, and null when parsing fails, which
     * blanks rows 8–13. If the list becomes empty it keeps its old value, but getItemCount then
     * returns 0, so nothing reads it.
     */
    private DemoInfo demoInfo;
    private Context mContext;
    private Activity activity;
    public int getPosition() {
        return mPosition;
    }

    public ProductInfoDemoAdapter(Activity activity) {
        this.mContext = activity;
        this.activity = activity;
    }

    public List<QRcodeDataInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears the list in place rather than replacing it, so the object returned by getItemInfos
     * stays the same. Parsing and the redraw happen in append.
     */
    public void setList(List<QRcodeDataInfo> newlist) {
        itemInfos.clear();
        append(newlist);
    }
    /**
     * Each call re-parses item 0's description, so appending to a non-empty list leaves demoInfo
     * describing the same first item. It ends with notifyDataSetChanged, which redraws every row.
     */
    public void append(List<QRcodeDataInfo> list){
        itemInfos.addAll(list);
        if (!itemInfos.isEmpty()) {
            // the description holds JSON written with typographic quotes
            String str = itemInfos.get(0).getDescription();
            // A null description becomes an empty string, so replaceAll is never called on null.
            // Both curly quote characters become a plain double quote, e.g. “age”:“30” becomes
            // "age":"30", so Gson receives standard JSON.
            str = str == null ? "" : str.replaceAll("“","\"").replaceAll("”","\"");
            Log.d(TAG,"description ="+str);
            // Malformed JSON throws JsonParseException, or its subclass JsonSyntaxException. It is
            // caught and demoInfo set to null, so binding shows blank values instead of failing.
            try {
                demoInfo = GSonUtil.createGSon().fromJson(str, DemoInfo.class);
            } catch (JsonParseException e) {
                demoInfo = null;
            }
            Log.d(TAG,"demoInfo ="+demoInfo);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Always TYPE_NORMAL, so every row uses the item_info layout and is treated as full span.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Either titles.length (14) or 0. The count depends only on whether any item exists, not
        // on how many, e.g. three items still give 14 rows, all about the first item.
        return (getItemInfos() != null && getItemInfos().size() > 0) ? titles.length : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A final copy so the anonymous span lookup can reach the RecyclerView.
        final RecyclerView recyclerView0 = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup. Other layout managers are left unchanged
        // here.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView0.getAdapter();
                    // Asks the RecyclerView's current adapter for the type when the lookup runs. A
                    // TYPE_NORMAL row takes every span, e.g. 3 in a 3-column grid, and any other
                    // type takes 1.
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so full span is set on each view as it
        // attaches. The layout position supplies the type to test.
        int position = holder.getLayoutPosition();
        int itemType = getItemViewType(position);
        if (isFullSpanType(itemType)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        boolean isFullSpanType = false;
        if (type == TYPE_NORMAL) {
            isFullSpanType = true;
        }
        return isFullSpanType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder;
        // getItemViewType only returns TYPE_NORMAL, so that branch is the one that runs. Any type
        // not listed throws IllegalArgumentException.
        switch (viewType) {
            case TYPE_NORMAL:
                View view = inflate(parent, R.layout.item_info);
                holder =  new NormalHolder(view);
                break;
            case TYPE_CHILD:

                holder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false because the RecyclerView adds the view itself. Passing parent
        // still lets the layout's root params be built for it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int viewType = getItemViewType(i);
        switch (viewType) {
            case TYPE_NORMAL:
                // The cast holds because onCreateViewHolder builds a NormalHolder for TYPE_NORMAL.
                onBindNormalHolder((NormalHolder) holder, i);
                break;
            default:
                break;
        }
    }





    /**
     * A value is written only when it is non-null. Otherwise the value is left blank. Titles and
     * values are looked up by row position, and each field is read
     * from the first item only.
     */
    private void onBindNormalHolder(NormalHolder holder, int i) {
        QRcodeDataInfo info = null;
        if (getItemInfos() != null && getItemInfos().size() > 0){
            info = getItemInfos().get(0);
        }
        if (info != null){
            if (titles[i] != null){
                holder.title.setText(titles[i]);
            }
            // Cleared first because holders are recycled. Without it, a row whose field is null
            // would keep a value bound for another position.
            holder.data.setText("");
            // Rows 8–13 read demoInfo, so when the description did not parse, binding stops here
            // with the label shown and the value blank. For example, i = 9 with demoInfo null
            // shows titles[9] and an empty value.
            if (i >= 8 && demoInfo == null) {
                return;
            }
            switch (i) {
                case 0:
                    if (info.getProductname() != null){
                        holder.data.setText(info.getProductname());
                    }
                    break;
                case 1:
                    if (info.getProductid() != null){
                        holder.data.setText(info.getProductid());
                    }
                    break;
                case 2:
                    if (info.getSpecs() != null){
                        holder.data.setText(info.getSpecs());
                    }
                    break;
                case 3:
                    if (info.getVerifycount() != null){
                        holder.data.setText(info.getVerifycount());
                    }
                    break;
                case 4:
                    if (info.getFirstverifytime() != null){
                        holder.data.setText(info.getFirstverifytime());
                    }
                    break;
                case 5:
                    if (info.getLastverifytime() != null){
                        holder.data.setText(info.getLastverifytime());
                    }
                    break;
                case 6:
                    if (info.getSoldtime() != null){
                        holder.data.setText(info.getSoldtime());
                    }
                    break;
                case 7:
                    if (info.getOrgname() != null){
                        holder.data.setText(info.getOrgname());
                    }
                    break;
                case 8:
                    if (demoInfo.getDescribe() != null){
                        holder.data.setText(demoInfo.getDescribe());
                    }
                    break;
                case 9:
                    if (demoInfo.getUser() != null){
                        holder.data.setText(demoInfo.getUser());
                    }
                    break;
                case 10:
                    if (demoInfo.getAge() != null){
                        holder.data.setText(demoInfo.getAge());
                    }
                    break;
                case 11:
                    if (demoInfo.getSubmission_date() != null){
                        holder.data.setText(demoInfo.getSubmission_date());
                    }
                    break;
                case 12:
                    if (demoInfo.getDepartment() != null){
                        holder.data.setText(demoInfo.getDepartment());
                    }
                    break;
                case 13:
                    if (demoInfo.getDoctor() != null){
                        holder.data.setText(demoInfo.getDoctor());
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the title and data TextViews in item_info once per holder, so binding does not
     * search the view tree again.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title,data;

        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }
    /**
     * Target type for the Gson parse in append. By default Gson matches each JSON key to the field
     * of the same name, e.g. "submission_date" into submission_date.
     */
    public class DemoInfo{
        private String describe; //商品的描述
        private String user; //受检人
        private String age; //年龄
        private String submission_date; //送检时间
        private String department; //所在科室
        private String doctor; //医生

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getSubmission_date() {
            return submission_date;
        }

        public void setSubmission_date(String submission_date) {
            this.submission_date = submission_date;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getDoctor() {
            return doctor;
        }

        public void setDoctor(String doctor) {
            this.doctor = doctor;
        }

        @Override
        public String toString() {
            // Used by the debug log in append to show the parsed values.
            return "DemoInfo{" +
                    "describe='" + describe + '\'' +
                    ", user='" + user + '\'' +
                    ", age='" + age + '\'' +
                    ", submission_date='" + submission_date + '\'' +
                    ", department='" + department + '\'' +
                    ", doctor='" + doctor + '\'' +
                    '}';
        }
    }
}
