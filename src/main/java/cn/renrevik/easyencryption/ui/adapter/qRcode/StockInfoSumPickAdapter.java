/*
 * Shows a fixed two-row pick form in a RecyclerView. Row 0 pairs a label with the department of
 * the user read from shared preferences when the adapter is built. Row 1 pairs a label with the
 * model of the current product. The caller supplies that product through setQrProductInfo, which
 * rebinds both rows, and a tap on row 1 passes its position and view to the listener given at
 * construction. Every row reports the same view type, which the layout-manager hooks treat as full
 * width.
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
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StockInfoSumPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StockInfoSumPickAdapter.class.getSimpleName();

    private Activity activity;
    private Context mContext;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    /**
     * Row labels. Their count fixes getItemCount at 2, and each index matches a case in
     * onBindNormalHolder.
     */
    private String[] titles = new String[]{"当前部门：", "选择产品："};
    private int mPosition = -1;
    private QRUserInfo qrUserInfo;
    /**
     * Starts as a freshly built instance so row 1 has an object to read before setQrProductInfo is
     * first called.
     */
    private QRProductInfo qrProductInfo = new QRProductInfo();
    private OnItemClickListener onItemClickListener;

    public QRProductInfo getQrProductInfo() {
        return qrProductInfo;
    }

    /**
     * Replaces the whole product and calls notifyDataSetChanged, so both rows rebind and row 1
     * shows the new model, or stays blank when it is empty.
     */
    public void setQrProductInfo(QRProductInfo qrProductInfo) {
        this.qrProductInfo = qrProductInfo;
        this.notifyDataSetChanged();
    }

    public StockInfoSumPickAdapter(Activity activity,OnItemClickListener onItemClickListener) {
        super();
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
        // Parses the stored user JSON under QRUserInfo.localStorageKey with Gson only once, here.
        // Row 0 shows this snapshot, so a later change to the stored value appears only in a new
        // adapter.
        this.qrUserInfo = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(activity, QRUserInfo.localStorageKey), QRUserInfo.class);
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Every row is TYPE_NORMAL, so isFullSpanType is true for each of them and each row takes the
     * full width in a grid.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    private List<QRcodeDataInfo> itemInfos = new ArrayList<>();

    /**
     * The row count comes from titles, not from a data list, so it is 2.
     */
    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * With a GridLayoutManager, installs a span lookup that gives full-span types the manager's
     * whole span count and other types one span. The lookup asks whichever adapter is set on the
     * RecyclerView at lookup time for the type.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 当View附加到窗口时调用
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full width is set on each item's own layout
        // params as it attaches. Params of any other layout manager are left alone.
        int position = holder.getLayoutPosition();
        int itemType = getItemViewType(position);
        if (isFullSpanType(itemType)) {//设置StaggeredGridLayoutManager跨度
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
                sGridLayoutParams.setFullSpan(true);
            }
        }
    }

    /**
     * TYPE_NORMAL spans the full width; TYPE_CHILD and unknown types take one span.
     */
    private boolean isFullSpanType(int itemViewType) {
        switch (itemViewType) {
            case TYPE_NORMAL:
                return true;
            case TYPE_CHILD:
                return false;
            default:
                return false;
        }
    }

    /**
     * Inflates item_pick_productinfo for TYPE_NORMAL. TYPE_CHILD returns no holder, and any other
     * type throws IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_NORMAL:
                View normalView = inflate(parent, R.layout.item_pick_productinfo);
                holder = new NormalHolder(normalView);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    /**
     * attachToRoot false gives the view the parent's layout params without adding it, since
     * RecyclerView attaches item views itself.
     */
    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Only TYPE_NORMAL rows are bound; the cast matches the holder that onCreateViewHolder built
     * for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    private void onBindNormalHolder(final NormalHolder holder, final int position) {
        // The label is chosen by position: 0 gives 当前部门：, 1 gives 选择产品：.
        holder.title.setText(titles[position]);
        holder.data.setText("");
        switch (position) {
            case 0:
                // Text is set only for a non-empty value. The view is cleared first, so an empty
                // value leaves it blank on a recycled holder.
                if (!StringUtils.isEmpty(qrUserInfo.getDept())) {
                    holder.data.setText(qrUserInfo.getDept());
                }
                break;
            case 1:
                // Row 1 reads the product held now, so it follows each setQrProductInfo call.
                if (!StringUtils.isEmpty(qrProductInfo.getProductModel())) {
                    holder.data.setText(qrProductInfo.getProductModel());
                }
                break;
        }

        // A new listener is set on each bind, replacing the one from the holder's earlier row, and
        // it keeps the bind-time position. Only row 1 forwards taps; a tap on row 0 does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 1) {
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });
    }

    /**
     * Finds the label and value views once per holder, so binding needs no lookups.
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
