/*
 * Shows a list of QRcodeDataInfo entries as image tiles. Each tile loads its image link with Glide
 * and shows its description as a caption. setList replaces the contents and append adds to them;
 * both end in notifyDataSetChanged so the RecyclerView rebinds. Under a GridLayoutManager every
 * tile takes one span. Tapping a tile's image opens EaseShowBigImageActivity with that tile's link
 * passed as the "url" extra.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProductImagesAdapter.class.getSimpleName();
    private int mPosition = -1;
    /**
     * The same list instance is kept for the adapter's life. getItemInfos hands out this live
     * list, so a caller that changes it directly must notify the adapter itself.
     */
    private List<QRcodeDataInfo> itemInfos= new ArrayList<>();
    private Activity activity;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;

    public ProductImagesAdapter(Activity activity){
        this.activity = activity;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<QRcodeDataInfo> getItemInfos() {
        return itemInfos;
    }

    public void setList(List<QRcodeDataInfo> itemInfos) {
        // Clears and then appends, so only one notification is sent. Passing getItemInfos() itself
        // would clear the source before the copy and leave the list empty.
        this.itemInfos.clear();
        append(itemInfos);
    }

    public void append(List<QRcodeDataInfo> infos){
        // Even an empty list argument triggers a full rebind.
        itemInfos.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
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
                            recyclerView.getAdapter();
                            // Every position gets one span regardless of view type, so a grid with
                            // span count 3 shows three tiles per row.
                            return 1;
                        }
                    });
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
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                // TYPE_NORMAL inflates item_show_picture_grid into a NormalHolder; a value other
                // than the two type constants throws IllegalArgumentException.
                holder = new NormalHolder(inflate(parent, R.layout.item_show_picture_grid));
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int resource) {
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
        // The placeholder shows until the image arrives. The request is tied to the activity, so
        // Glide follows that activity's lifecycle.
        Glide.with(activity).load(itemInfos.get(position).getImglink())
                .placeholder(R.mipmap.ease_default_expression).into(holder.ivAvatar);
        String picName=itemInfos.get(position).getImgdescription();
        // When StringUtils.isEmpty reports the description empty, blank text is set, so a recycled
        // tile never keeps an earlier caption.
        holder.file_name.setText(StringUtils.isEmpty(picName)?"":picName);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EaseShowBigImageActivity.class);
                Bundle bundle = new Bundle();
                // The list is read at click time using the position captured at bind, so the link
                // sent is whatever sits at that index when tapped.
                bundle.putString("url", itemInfos.get(position).getImglink());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Caches the image and caption views of item_show_picture_grid.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView file_name;

        public NormalHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            file_name = (TextView)itemView.findViewById(R.id.file_name);
        }
    }
}
