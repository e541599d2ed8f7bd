/*
 * Shows a fixed seven-row form for viewing and changing an outbound record, reading every value
 * from one QROutStockRecordInfo held by the adapter. Row 0 shows the scanned code, chosen by
 * storage type, and row 1 shows the outbound status derived from a flag; both hide the select
 * marker. Rows 2 to 5 show pickup party, pickup person, delivery area and middleman with a select
 * marker. Taps on every row except row 6 reach the OnItemClickListener. Row 6 is a numeric
 * EditText for the sales order, and its edits go to the OnEditChangeListener. Setting a new record
 * redraws all rows, and each row spans the full width in grid or staggered layouts.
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
public class UserInfoOutStockPackingModifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = UserInfoOutStockPackingModifyAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private Context mContext;
    /**
     * This is the record every row reads from. It starts as a fresh object, so the adapter holds a
     * record before any is set.
     */
    private QROutStockRecordInfo qrOutStockRecordInfo = new QROutStockRecordInfo();

    //每项标题
    private String[] titles = {
            "包装编码：", "状态：", "提货方：", "提货人：", "发货地区：", "中间商：", "销售单号：",
    };
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private int mPosition = -1;

    public int getPosition() {
        return mPosition;
    }

    private OnEditChangeListener onEditChangeListener;

    /*
    * 获取存储所有扫描信息的对象
    * */

    public QROutStockRecordInfo getQrOutStockRecordInfo() {
        // Returns the held object itself, so changes made through it show up at the next bind.
        return qrOutStockRecordInfo;
    }

    public void setQrOutStockRecordInfo(QROutStockRecordInfo qrOutStockRecordInfo) {
        this.qrOutStockRecordInfo = qrOutStockRecordInfo;
        // Rebinds all seven rows against the new record, so the screen matches the record right
        // after the call.
        notifyDataSetChanged();
    }

    public UserInfoOutStockPackingModifyAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Always returns TYPE_NORMAL, so every position from 0 to 6 goes through
        // onBindNormalHolder.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Seven rows, one per title. Positions 0 to 6 match the switch cases in
        // onBindNormalHolder.
        return titles.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // In a grid, every row is full-span. With span count 2, for example, each position
            // returns 2, so the form shows one row per line.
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
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            // Staggered layouts have no span lookup, so each attached holder is flagged full span
            // on its own layout params.
            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }

    /**
     * Only TYPE_NORMAL is treated as full width. TYPE_CHILD and unknown types take a single span.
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
        // TYPE_NORMAL inflates the shared row layout. TYPE_CHILD returns a null holder, and
        // unknown types throw IllegalArgumentException.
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
        // Inflating with the parent and attachToRoot false gives correct layout params without
        // adding the view twice.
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
        holder.title.setText(titles[position]);
        // Detaching the previous watcher before the EditText is refilled stops the programmatic
        // setText in row 6 from being reported as an edit. It also stops a recycled holder from
        // reporting under the position it was bound to before.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        // Resets leftover text from a recycled row, so any field left unset below shows blank.
        holder.data.setText("");

        switch (position) {
            case 0:
                // A null or empty storage type leaves the row blank. Exactly 包装 shows the packing
                // number, and any other type shows the product id; for example, storage type 包装
                // with a packing number set displays that number.
                if (!StringUtils.isEmpty(qrOutStockRecordInfo.getStorageType())) {
                    if (qrOutStockRecordInfo.getStorageType().equals("包装")) {
                        if (qrOutStockRecordInfo.getPackingNumber() != null) {
                            holder.data.setText(qrOutStockRecordInfo.getPackingNumber());
                        }
                    } else {
                        if (qrOutStockRecordInfo.getProductid() != null) {
                            holder.data.setText(qrOutStockRecordInfo.getProductid());
                        }
                    }
                }
                holder.line.setVisibility(View.VISIBLE);
                // Rows 0 and 1 hide the select marker to show they are display only, but their
                // taps still reach the click listener.
                holder.tv_select.setVisibility(View.GONE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The status text comes from the flag: true shows 已出库 and false shows 待出库.
                if (qrOutStockRecordInfo.getIsOutStock()) {
                    holder.data.setText("已出库");
                } else {
                    holder.data.setText("待出库");
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.GONE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (qrOutStockRecordInfo.getPickupParty() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getPickupParty());
                }
                holder.line.setVisibility(View.VISIBLE);
                // Rows 2 to 5 show the select marker and the stored value. The caller fills them
                // after a tap and then rebinds.
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (!StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())) {
                    holder.data.setText(qrOutStockRecordInfo.getDiHuoRen());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (qrOutStockRecordInfo.getDeliveryArea() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getDeliveryArea());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (qrOutStockRecordInfo.getMiddlemen() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getMiddlemen());
                }
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 6:
                if (qrOutStockRecordInfo.getSalesOrder() != null) {
                    holder.data.setText(qrOutStockRecordInfo.getSalesOrder());
                }
                holder.line.setVisibility(View.GONE);
                holder.tv_select.setVisibility(View.GONE);
                // Row 6 hides the divider and select marker and shows a numeric EditText filled
                // with the sales order. The cursor is placed after any existing text so typing
                // continues at the end.
                holder.editText.setVisibility(View.VISIBLE);
                holder.editText.setHint("请输入销售单号");
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                holder.editText.setText(qrOutStockRecordInfo.getSalesOrder());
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
        // The watcher keeps the bound position, so typing in row 6 reports (6, full current text).
        // Because it is added after the refill above, the stored value is not echoed back to the
        // listener.
        holder.editText.addTextChangedListener(holder.textWatcher);
        //点击非输入项时回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 6 takes typed input, so its taps are dropped. Any other row forwards its
                // bound position; for example, a tap on the status row calls onItemClick(1, view).
                if (position != 6) {
                    onItemClickListener.onItemClick(position, view);
                }
            }
        });
    }

    /**
     * Finds the row's child views once per inflation. textWatcher keeps the watcher added at the
     * last bind, so the next bind can detach it before reusing the EditText.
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
        //编辑框监听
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
