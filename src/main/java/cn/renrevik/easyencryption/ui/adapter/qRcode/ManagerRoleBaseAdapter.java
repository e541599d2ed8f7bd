/*
 * Lays out a fixed five-row form over one QRRoleInfo, each row a title from titles plus its value.
 * Rows 0 and 1 show an EditText whose changes go, with the row position and full text, to the
 * OnEditChangeListener. Rows 2 to 4 show the value read-only with a selector and send clicks to
 * the OnItemClickListener. The adapter never writes typed text into qrRoleInfo itself; a new
 * object can be handed to setQrRoleInfo, which redraws every row. Each bind removes the holder's
 * old text watcher, found through the EditText's tag, before adding a new one.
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
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;

public class ManagerRoleBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ManagerRoleBaseAdapter.class.getSimpleName();
    private static final int TYPE_NORMAL = 1; //一个item
    private static final int TYPE_CHILD = 2;
    /**
     * The array length fixes the row count at five, and its order must match switch cases 0 to 4
     * in onBindNormalHolder. A sixth title without a case would show with whatever views the
     * recycled holder last had visible.
     */
    private String[] titles = new String[]{"姓名：", "电话号码：", "角色：", "岗位：", "部门："};
    /**
     * Starts as an empty QRRoleInfo so rows can bind before setQrRoleInfo is called. A null passed
     * to setQrRoleInfo makes binding throw NullPointerException at the first getter.
     */
    private QRRoleInfo qrRoleInfo = new QRRoleInfo();
    private Context mContext;
    private Activity activity;
    private int mPosition = -1;  //标记选中的状态
    private OnItemClickListener onItemClickListener;
    private OnEditChangeListener onEditChangeListener;

    public ManagerRoleBaseAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Must be set before the user types into row 0 or 1, because the text watcher calls it without
     * a null check.
     */
    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    public QRRoleInfo getQrRoleInfo() {
        return qrRoleInfo;
    }

    /**
     * Stores the given object itself rather than a copy and redraws all five rows from it.
     */
    public void setQrRoleInfo(QRRoleInfo qrRoleInfo) {
        this.qrRoleInfo = qrRoleInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        final int type;
        type = TYPE_NORMAL;
        return type;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    //与recyclerview使用方法一样
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Every row is TYPE_NORMAL. Under a GridLayoutManager installed before the adapter, each
        // row therefore takes all spans and the grid lays out one row per line.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered-grid counterpart: full width is set per attached view, since that manager has
        // no span lookup.
        final int position = holder.getLayoutPosition();
        final int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_NORMAL;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG, "onCreateViewHolder type =" + i);
        RecyclerView.ViewHolder viewHolder;
        switch (i) {
            case TYPE_NORMAL:
                View view2 = inflate(viewGroup, R.layout.item_pick_productinfo);
                viewHolder = new NormalHolder(view2);
                break;

            case TYPE_CHILD:
                viewHolder = null;
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return viewHolder;
    }

    private View inflate(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        final int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    private void onBindNormalHolder(final NormalHolder holder, final int position) {
        if (titles[position] != null)
            holder.title.setText(titles[position]);
        // Cleared first so a row whose field is null shows empty text instead of a value left from
        // another row.
        holder.data.setText("");

        // The watcher from this holder's previous bind is kept in the tag. Removing it stops edits
        // in a recycled row from also being reported under its old position.
        if (holder.editText.getTag() instanceof TextWatcher)
            holder.editText.removeTextChangedListener((TextWatcher) holder.editText.getTag());

        // rows 0 and 1 are typed in, the others are picked
        switch (position) {
            case 0:
                if (qrRoleInfo.getUsername() != null)
                    holder.data.setText(qrRoleInfo.getUsername());

                holder.tv_select.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);

                holder.editText.setVisibility(View.VISIBLE);
                holder.editText.setHint("请输入姓名");
                // TYPE_CLASS_TEXT gives a general keyboard here; TYPE_CLASS_PHONE in row 1 gives a
                // phone keypad.
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.data.setVisibility(View.GONE);

                break;
            case 1:
                if (qrRoleInfo.getPhoneNumber() != null)
                    holder.data.setText(qrRoleInfo.getPhoneNumber());

                holder.tv_select.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);

                holder.editText.setVisibility(View.VISIBLE);
                holder.editText.setHint("请输入电话号码");
                holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                holder.data.setVisibility(View.GONE);
                break;
            case 2:
                if (qrRoleInfo.getRole_name() != null)
                    holder.data.setText(qrRoleInfo.getRole_name());

                // Picked rows show the selector and the read-only value and hide the EditText.
                // Each case sets every view's visibility because a recycled holder may come from a
                // typed-in row.
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);

                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (qrRoleInfo.getJobs() != null)
                    holder.data.setText(qrRoleInfo.getJobs());

                holder.tv_select.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);

                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (qrRoleInfo.getDept() != null)
                    holder.data.setText(qrRoleInfo.getDept());

                holder.tv_select.setVisibility(View.VISIBLE);
                // The last row hides its divider line.
                holder.line.setVisibility(View.GONE);

                holder.editText.setVisibility(View.GONE);
                holder.data.setVisibility(View.VISIBLE);
                break;

        }
        // The watcher captures the final position and reports the whole current text on every
        // change, so typing ab in row 0 calls onEditChange(0, a) and then onEditChange(0, ab).
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onEditChangeListener.onEditChange(position, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        holder.editText.addTextChangedListener(watcher);
        // Stored in the tag so the next bind of this holder can find and remove it.
        holder.editText.setTag(watcher);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on rows 0 and 1 are dropped because those rows are edited in place. Rows
                // 2 to 4 report their position so the caller can supply a value.
                if (position == 0 || position == 1) {

                } else {
                    onItemClickListener.onItemClick(position, view);
                }
            }
        });
    }

    /**
     * Holds the views of item_pick_productinfo, found once per holder. Which of them are visible
     * is decided per row in onBindNormalHolder.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;
        TextView data;
        TextView tv_select;
        EditText editText;

        public NormalHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            data = (TextView) view.findViewById(R.id.data);
            line = view.findViewById(R.id.line);
            tv_select = (TextView) view.findViewById(R.id.tv_select);
            editText = (EditText) view.findViewById(R.id.edit);
        }
    }

}
