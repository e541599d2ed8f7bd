/*
 * Wraps one inflated RecyclerView row and keeps the context for image loading. Its setters look up
 * views by id through a per-row cache and return the holder, so calls can be chained.
 */
package cn.renrevik.easyencryption.recycleview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

import com.bumptech.glide.Glide;

/**
 * Row holder for MultiItemTypeAdapter: caches the row's views by id and fills them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Views already found in this row, keyed by id, so findViewById runs once per id for any view
     * it finds.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself; the parent is
        // passed only so the layout params are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A failed lookup is stored as null, which reads as missing, so that id is searched again
        // on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a view of another type fails with ClassCastException where the
        // caller uses the result.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Loads an image from the network into an ImageView, with the default avatar until it arrives.
     */
    public ViewHolder loadNetImage(int viewId, String url) {
        ImageView view = getView(viewId);
        Glide.with(mContext).load(url).placeholder(R.mipmap.ease_default_avatar).into(view);
        return this;
    }
}
