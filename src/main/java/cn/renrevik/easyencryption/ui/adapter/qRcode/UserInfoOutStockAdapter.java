/*
 * Shows a fixed five-row form for entering outbound pickup details. Each row takes its title from
 * the titles array and its value from one QROutStockRecordInfo held by the adapter. Rows 0 to 3
 * show the stored text with a select marker and pass taps to the OnItemClickListener, so the
 * caller chooses values and writes them into the record. Row 4 shows a numeric EditText for the
 * sales order number, and typing in it is reported through OnEditChangeListener along with the row
 * position. All rows share one view type and span the full width in grid or staggered layouts. The
 * edit listener has to be set before the user types, because the watcher calls it directly.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;
import cn.renrevik.easyencryption.utils.StringUtils;

/**
 * 出库用户信息录入
 */
public class UserInfoOutStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = UserInfoOutStockAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private Context mContext;
    //存储出库的所有信息
    private QROutStockRecordInfo qrOutStockRecordInfo = new QROutStockRecordInfo();
    //每项标题
    private String[] titles = {
            "提货方", "提货人", "发货地区", "中间商", "销售单号",
    };
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private int mPosition = -1;

    private OnEditChangeListener onEditChangeListener;

    public int getPosition() {
        return mPosition;
    }

    public UserInfoOutStockAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    /**
     * 返回QROutStockRecordInfo对象以获取存储的信息
     */
    public QROutStockRecordInfo getQrOutStockRecordInfo() {
        // Returns the held object itself, so callers can write chosen values into it and then
        // rebind rows to show them.
        return qrOutStockRecordInfo;
    }

    /**
     * 向QROutStockRecordInfo对象写入信息
     */
    public void setQrOutStockRecordInfo(QROutStockRecordInfo qrOutStockRecordInfo) {
        // Only swaps the reference. Rows already bound keep their old text until the adapter is
        // notified of a change.
        this.qrOutStockRecordInfo = qrOutStockRecordInfo;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_NORMAL. As a result, TYPE_CHILD is never produced, and each
        // row is created and bound as a NormalHolder.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles array, which gives five rows. Each position indexes
        // both titles and the switch in onBindNormalHolder.
        return titles.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // For a grid layout, the lookup gives full-span types the whole span count. Because
            // every row is TYPE_NORMAL, a grid with span count 3 gets 3 for each position, so the
            // rows stack one per line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so full width is set on each holder's
        // layout params when its view is attached. Other kinds of layout params are left
        // untouched.
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }

    /**
     * TYPE_NORMAL counts as full width. TYPE_CHILD and any unknown type do not.
     */
    private boolean isFullSpanType(int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                return true;
            case TYPE_CHILD:
                return false;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder = null;
        View root;
        // Only TYPE_NORMAL inflates a row. TYPE_CHILD leaves the holder null, and any other type
        // throws.
        switch (viewType) {
            case TYPE_NORMAL:
                root = inflate(parent, R.layout.item_pick_productinfo);
                holder = new NormalHolder(root);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, @LayoutRes int layoutId) {
        // Passing attachToRoot false lets RecyclerView add the view itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) holder, position);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    private void onBindNormalHolder(final NormalHolder holder, final int position) {
        // A recycled holder still carries the watcher from its previous bind. That watcher is
        // detached before the EditText is refilled, so the setText below is not reported as a user
        // edit and old watchers do not pile up with stale positions.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        holder.title.setText(titles[position]);
        // Clears text left over from the row this holder last showed, so a null field shows blank
        // instead of another row's value.
        holder.data.setText("");
        switch (position) {
            case 0:
                if (qrOutStockRecordInfo.getPickupParty() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getPickupParty());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Both null and empty names skip the set and leave the cleared blank text.
                if (!StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())) {
                    holder.data.setText(qrOutStockRecordInfo.getDiHuoRen());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (qrOutStockRecordInfo.getDeliveryArea() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getDeliveryArea());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (qrOutStockRecordInfo.getMiddlemen() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getMiddlemen());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (qrOutStockRecordInfo.getSalesOrder() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getSalesOrder());
                }
                // The sales order row hides the divider and the select marker and shows a
                // numeric-only EditText filled from the record. When text is present, the cursor
                // is moved to its end.
                holder.line.setVisibility(View.GONE);
                holder.tv_select.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
                holder.editText.setHint("请输入销售单号");
                holder.editText.setText(qrOutStockRecordInfo.getSalesOrder());
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (holder.editText.getText().toString().length() > 0) {
                    holder.editText.setSelection(holder.editText.getText().toString().length());
                }
                holder.data.setVisibility(View.GONE);
                break;
        }
        //添加EditText监听
        holder.textWatcher = new TextWatcher() {
            //内容改变之前调动
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            //内容改变之时调用
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //接口回调
                onEditChangeListener.onEditChange(position, charSequence.toString());
            }

            //内容改变之后调用
            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The watcher captures the bound position, so each keystroke on row 4 reports (4, full
        // current text). It is attached after the prefill, so the prefill itself is never
        // reported.
        holder.editText.addTextChangedListener(holder.textWatcher);
        //点击非输入项时回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 4 takes typed input, so taps on it are ignored. Rows 0 to 3 report their
                // bound position and the tapped view; for example, tapping the delivery area row
                // calls onItemClick(2, view).
                if (position != 4) {
                    onItemClickListener.onItemClick(position, view);
                }
            }
        });
    }


    /**
     * Looks up the row's child views once per inflation. textWatcher remembers the listener added
     * at the last bind, so the next bind can remove it.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        //标题
        TextView title;
        //信息
        TextView data;
        //勾选框
        TextView tv_select;
        //分割线
        View line;
        //编辑框
        EditText editText;
        TextWatcher textWatcher;


        public NormalHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.data);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
            line = itemView.findViewById(R.id.line);
            editText = (EditText) itemView.findViewById(R.id.edit);
        }
    }
}
