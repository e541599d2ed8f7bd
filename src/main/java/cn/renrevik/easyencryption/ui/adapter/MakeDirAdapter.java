/*
 * Lists directory label strings in a RecyclerView, one text row each, and passes clicks and long
 * presses to the OnItemClickListener set through setListener. A long press stores the row index in
 * selectPosition, and delet later removes the label at that index, so delet depends on the most
 * recent long press. setList and append replace or extend the backing list and redraw every row.
 * isExist reports whether an equal label is already present.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MakeDirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MakeDirAdapter.class.getSimpleName();

    private Context mContext;
    private Activity activity;
    private final List<String> labs;
    private Handler handler = new Handler();
    protected OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so calling delet before any long press removes the first label. On an empty
     * list, remove throws IndexOutOfBoundsException.
     */
    private int selectPosition;

    public MakeDirAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        labs = new ArrayList<>();
    }


    public void setListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<String> list) {
        labs.clear();
        labs.addAll(list);
        notifyDataSetChanged();
    }

    public List<String> getList() {
        return labs;
    }

    /**
     * List.contains compares with equals, so only an exact, case-sensitive match counts.
     */
    public boolean isExist(String dirLabName) {
        return labs.contains(dirLabName);
    }

    /**
     * Removes by int index, not by value. Later labels shift down one position, and the full
     * redraw rebinds their listeners with the new indexes.
     */
    public void delet(){
        labs.remove(selectPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return labs.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Every label takes one cell, so a 4-column grid shows 4 labels per line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View itemView = null;
        RecyclerView.ViewHolder vh;
        // viewType is ignored because all rows use the same label layout.
        itemView = inflate(viewGroup, R.layout.item_dir_lab);
        vh = new DirHolder(itemView);
        return vh;
    }

    private View inflate(ViewGroup viewGroup, int res) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        DirHolder dirHolder = (DirHolder) viewHolder;
        onBindDirHolder(dirHolder, i);
    }


    private void onBindDirHolder(DirHolder holder, final int position) {
        holder.tvName.setText(labs.get(position));
        // Both listeners capture the bind-time position. setListener must be called before the
        // first tap or long press, or onItemClickListener is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The index is stored before the callback, so the listener can call delet from
                // inside onItemLongClick and remove the pressed row.
                selectPosition = position;
                onItemClickListener.onItemLongClick(position, v);
                // Returning true consumes the long press, so the release does not also
                // deliver the regular click.
                return true;
            }
        });
    }

    /**
     * Adds after the current labels without deduplicating; callers can check isExist first.
     */
    public void append(List<String> list) {
        labs.addAll(list);
        notifyDataSetChanged();
    }

    private void makeToast(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class DirHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public DirHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
