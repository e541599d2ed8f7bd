/*
 * Shows a single stock-out record as seven fixed label/value rows in a RecyclerView, with one row
 * per entry in the title array. The adapter keeps one record object. setQrOutStockRecordInfo
 * replaces it and redraws every row, and onBindNormalHolder fills each row by its position. Rows
 * 0–5 show plain text, and clicks on them go to the item-click listener. Row 6 is a numeric edit
 * field whose text changes are passed, with the position, to the edit-change listener. Under grid
 * and staggered layouts each row is stretched to the full width.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.content.Context;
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

public class UserInfoOutStockSingleModifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static final String TAG = UserInfoOutStockSingleModifyAdapter.class.getSimpleName();

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    /**
     * Starts as an empty record so rows can be bound before any record is set. Fields may still be
     * null, and the binder checks for that row by row.
     */
    private QROutStockRecordInfo qrOutStockRecordInfo = new QROutStockRecordInfo();
    /**
     * The array length is the item count, and each index matches a case in onBindNormalHolder. A
     * new title therefore needs a matching case, or its row shows only the label.
     */
    private String[] titles = new String[]{"产品编码：","状态：","提货方：","提货人：","发货地区：","中间商：","销售单号："};

    private Context mContext;
    private Activity activity;

    private int mPosition = -1;

    /***
     * 事件监听
     */
    private OnEditChangeListener onEditChangeListener;
    private OnItemClickListener onItemClickListener;

    /**
     * The activity serves as both context and activity. The click listener must not be null,
     * because row clicks call it without a check.
     */
    public UserInfoOutStockSingleModifyAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the held object itself, so edits made through it show up at the next bind.
     */
    public QROutStockRecordInfo getQrOutStockRecordInfo() {
        return qrOutStockRecordInfo;
    }

    /**
     * notifyDataSetChanged rebinds all seven rows from the new record.
     */
    public void setQrOutStockRecordInfo(QROutStockRecordInfo qrOutStockRecordInfo) {
        this.qrOutStockRecordInfo = qrOutStockRecordInfo;
        notifyDataSetChanged();
    }

    /**
     * Must be set before the user types in row 6, because the watcher calls this listener without
     * a null check.
     */
    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    public int getPosition(){
        return mPosition;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position gets the normal type, so all rows use NormalHolder and the same layout.
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Full-span types take every span. For example, with a span count of 3 each row takes
            // 3 spans, which gives one row per line.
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
        // Staggered layouts have no span lookup, so full width is set on the item's layout params
        // when it appears. Only StaggeredGridLayoutManager params have setFullSpan.
        int position = holder.getLayoutPosition();
        int itemType = getItemViewType(position);
        if (isFullSpanType(itemType)) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                layoutParams.setFullSpan(true);
            }
        }

    }


    //占满整行的类型
    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_NORMAL:
                return true;
            case TYPE_CHILD:
                return false;
            default:
                return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Log.d(TAG, "onCreateViewHolder type =" + type);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_NORMAL:

                holder = new NormalHolder(inflate(viewGroup, R.layout.item_pick_productinfo));
                break;
            case TYPE_CHILD:

                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    /**
     * Passing false for attach inflates with the parent's layout params but leaves adding the view
     * to the RecyclerView.
     */
    private View inflate(ViewGroup viewGroup, int item_pick_productinfo) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(item_pick_productinfo, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder(((NormalHolder) viewHolder), i);
                break;
            case TYPE_CHILD:
                break;
            default:
                break;
        }
    }

    /**
     * position is final because the watcher and click listener created below capture it and report
     * it later.
     */
    private void onBindNormalHolder(NormalHolder viewHolder, final int position) {

        viewHolder.title.setText(titles[position]);
        // The previous watcher comes off before any text is set. Otherwise the setText in row 6,
        // or a recycled holder, would fire onEditChange with stale or programmatic text.
        if(viewHolder.textWatcher != null){
            viewHolder.editText.removeTextChangedListener(viewHolder.textWatcher);
        }
        // A recycled holder keeps the last row's text. Clearing it here means a null or empty
        // value shows as blank rather than as another row's data.
        viewHolder.data.setText("");
        switch (position){
            case 0:
                // An empty storage type leaves the data text blank. The value "包装" shows the
                // packing number, and any other type shows the product id.
                if(!StringUtils.isEmpty(qrOutStockRecordInfo.getStorageType())){
                    if(qrOutStockRecordInfo.getStorageType().equals("包装")){
                        if(qrOutStockRecordInfo.getPackingNumber() != null){
                            viewHolder.data.setText(qrOutStockRecordInfo.getPackingNumber());
                        }
                    } else {
                        if(qrOutStockRecordInfo.getProductid() != null){
                            viewHolder.data.setText(qrOutStockRecordInfo.getProductid());
                        }
                    }
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.GONE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The status row shows one of two fixed strings, depending on whether the record
                // is marked as out of stock.
                if(qrOutStockRecordInfo.getIsOutStock()){
                    viewHolder.data.setText("已出库");
                } else {
                    viewHolder.data.setText("待出库");
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.GONE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Rows 2 to 5 also show the select marker. Rows 2, 4 and 5 skip only null values.
                // Row 3 also skips empty text.
                if(qrOutStockRecordInfo.getPickupParty() != null){
                    viewHolder.data.setText(qrOutStockRecordInfo.getPickupParty());
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.VISIBLE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 3:
                if(!StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())){
                    viewHolder.data.setText(qrOutStockRecordInfo.getDiHuoRen());
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.VISIBLE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 4:
                if(qrOutStockRecordInfo.getDeliveryArea() != null){
                    viewHolder.data.setText(qrOutStockRecordInfo.getDeliveryArea());
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.VISIBLE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 5:
                if(qrOutStockRecordInfo.getMiddlemen() != null){
                    viewHolder.data.setText(qrOutStockRecordInfo.getMiddlemen());
                }
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.VISIBLE);
                viewHolder.editText.setVisibility(View.GONE);
                viewHolder.data.setVisibility(View.VISIBLE);
                break;
            case 6:
                if(qrOutStockRecordInfo.getSalesOrder() != null){
                    viewHolder.data.setText(qrOutStockRecordInfo.getSalesOrder());
                }
                // Row 6 swaps the read-only text for the edit field and limits input to digits.
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.tv_select.setVisibility(View.GONE);
                viewHolder.editText.setVisibility(View.VISIBLE);
                viewHolder.editText.setHint("请输入销售单号");
                viewHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The field is filled before the new watcher is added, so loading the stored sales
                // order does not report an edit.
                viewHolder.editText.setText(qrOutStockRecordInfo.getSalesOrder());
                // For example, a stored value of "12345" has length 5, so the cursor is set at 5.
                // An empty field is left as it is.
                if(viewHolder.editText.getText().toString().length() > 0){
                    viewHolder.editText.setSelection(viewHolder.editText.getText().toString().length());//将光标移至文字末尾
                }
                viewHolder.data.setVisibility(View.GONE);
                break;
        }
        // A fresh watcher is made on each bind and kept in the holder, so the next bind of this
        // holder can remove it.
        viewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reports the whole current text, not just the change, together
                // with this row's position.
                onEditChangeListener.onEditChange(position,s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Added after all text is set, so only user edits reach the listener.
        viewHolder.editText.addTextChangedListener(viewHolder.textWatcher);
        // The click listener is replaced on each bind. Clicks on row 6 are ignored, because that
        // row takes typed input instead.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position !=6){
                    onItemClickListener.onItemClick(position,view);
                }
            }
        });

    }

    /**
     * Looks up the row views once per inflated layout. textWatcher holds whichever watcher is
     * attached to editText, so it can be removed on rebind.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView title, data, tv_select;
        EditText editText;
        TextWatcher textWatcher;
        View line;

        public NormalHolder(View itemView) {
            super(itemView);
            title = ((TextView) itemView.findViewById(R.id.title));
            data = ((TextView) itemView.findViewById(R.id.data));
            tv_select = ((TextView) itemView.findViewById(R.id.tv_select));
            line= itemView.findViewById(R.id.line);
            editText = ((EditText) itemView.findViewById(R.id.edit));
        }
    }
}
