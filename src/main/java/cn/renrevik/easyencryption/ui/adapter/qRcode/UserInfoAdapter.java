/*
 * Reads a QRUserInfo once in the constructor by parsing JSON from shared preferences with Gson. It
 * then shows that user as four title/value rows, using the same two-view row layout as the product
 * info adapter. The row count is four when the object exists and zero otherwise. Each row binds
 * the field its index selects and reports clicks to the listener with its position. itemInfos can
 * be replaced or extended through setList and append, which trigger a rebind, but the text shown
 * comes only from qrUserInfo.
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
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = UserInfoAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    private Activity activity;
    private int mPosition = -1;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Assigned only in the constructor, so later changes to the stored JSON do not reach an
     * adapter that already exists.
     */
    private QRUserInfo qrUserInfo;
    private List<QRcodeDataInfo> itemInfos = new ArrayList<>();
    /**
     * Index 0 to 3 must match the cases in onBindNormalHolder; adding a title needs a matching
     * case.
     */
    private String[] titles = {"角色：", "岗位：", "部门：", "编号："};


    public UserInfoAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
        // Gson.fromJson returns null for a null string, which leaves qrUserInfo null and the list
        // empty; malformed JSON throws from the constructor.
        Gson gson = GSonUtil.createGSon();
        qrUserInfo = gson.fromJson(SharedPreferenceUtil
                .getSahrePreference(activity, QRUserInfo.localStorageKey), QRUserInfo.class);
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRcodeDataInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears and then appends, so passing the list returned by getItemInfos leaves it empty.
     */
    public void setList(List<QRcodeDataInfo> list) {
        itemInfos.clear();
        append(list);
    }

    /**
     * The list must be non-null, since ArrayList.addAll throws on null; this only triggers a
     * rebind, because the row count depends on qrUserInfo.
     */
    public void append(List<QRcodeDataInfo> list) {
        itemInfos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Example: a parsed user gives 4 rows and a null parse gives 0, so binding only runs once
        // user data exists.
        return qrUserInfo != null ? titles.length : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView
                .getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            // With a span count of 2 every row returns 2, so the four rows stack
                            // one per line.
                            return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                // Staggered grids have no span lookup, so each item is marked full span as it
                // attaches.
                StaggeredGridLayoutManager.LayoutParams sflp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sflp.setFullSpan(true);
            }
        }
    }

    /**
     * TYPE_NORMAL is full width; TYPE_CHILD and any other type take one span.
     */
    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_NORMAL: {
                return true;
            }
            case TYPE_CHILD: {
                return false;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        // Only TYPE_NORMAL comes from getItemViewType; a type outside both constants throws.
        switch (type) {
            case TYPE_NORMAL:
                View view = inflate(viewGroup, R.layout.item_pick_productinfo);
                holder = new NormalHolder(view);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId,
                viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            default:
                break;
        }
    }

    private void onBindNormalHolder(NormalHolder holder, final int position) {
        // Rows only exist when qrUserInfo is non-null, so this check guards only direct calls. A
        // null field leaves that data view empty.
        if (qrUserInfo != null) {
            if (titles[position] != null) {
                holder.title.setText(titles[position]);
            }

            // Recycled holders keep old text, so this clears the value before a null field would
            // leave stale data.
            holder.data.setText("");
            // Example: position 1 pairs titles[1] with getJobs; position 3 pairs titles[3] with
            // getSerialNumber.
            switch (position) {
                case 0:
                    if (qrUserInfo.getRole_name() != null) {
                        holder.data.setText(qrUserInfo.getRole_name());
                    }
                    break;
                case 1:
                    if (qrUserInfo.getJobs() != null) {
                        holder.data.setText(qrUserInfo.getJobs());
                    }
                    break;
                case 2:
                    if (qrUserInfo.getDept() != null) {
                        holder.data.setText(qrUserInfo.getDept());
                    }
                    break;
                case 3:
                    if (qrUserInfo.getSerialNumber() != null) {
                        holder.data.setText(qrUserInfo.getSerialNumber());
                    }
                    break;
                default:
                    break;
            }
        }

        // Set on every bind so a recycled row reports its current position; the constructor's
        // listener must be non-null, or a click throws.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
    }

    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView data;

        public NormalHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            data = view.findViewById(R.id.data);
        }
    }
}
