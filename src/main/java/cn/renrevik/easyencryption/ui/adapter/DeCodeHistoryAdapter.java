/*
 * Feeds decode history entries into a refreshable RecyclerView list. Each bound row shows the
 * entry's name, time and code with a network avatar, and a long press on the code text hands its
 * screen position and the row index to the ShowMeau callback. The entry list stays owned by the
 * caller, who calls refreshData after changing it.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.DecodeHistoryInfo;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleNetworkImage;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshAdapter;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshLayout;
import cn.renrevik.easyencryption.utils.ThumbnailLoader;

import java.util.List;

public class DeCodeHistoryAdapter extends RefreshAdapter<RefreshLayout.RefreshViewHolder> {

    private static final String TAG = "DeCodeHistoryAdapter";

    private Context context;

    private Activity activity;
    /**
     * Held by reference from the constructor; the caller's edits show after refreshData.
     */
    private List<DecodeHistoryInfo> tutorials;
    private ThumbnailLoader mThumbnailLoader;


    private HomeFragment homeFragment;
    private ShowMeau showMeau;

    public interface ShowMeau {
        public void showMeau(int x, int y, int position);
    }

    public DeCodeHistoryAdapter(View headerView, View footerView, final Activity activity, List<DecodeHistoryInfo> tutorials, HomeFragment homeFragment, ShowMeau showMeau) {
        super(null, footerView);
        this.context = activity;
        this.activity = activity;
        this.tutorials = tutorials;
        this.homeFragment = homeFragment;
        mThumbnailLoader = ThumbnailLoader.getInstance(3);
        this.showMeau = showMeau;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed to the holder, which looks up the row's views only for type 1.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_history, parent, false), viewType);
        return viewHolder;
    }

    @Override
    public void bindRefreshViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The position indexes tutorials directly, so only positions inside the list may be bound
        // here.
        DecodeHistoryInfo schema = tutorials.get(position);
        viewHolder.name_text.setText(schema.getName());
        viewHolder.time_text.setText(schema.getTime());
        viewHolder.code_text.setText(schema.getCode());
        // The avatar is fetched from the entry's icon address through the application-wide image
        // loader.
        BaseApplication.app.loadNetImage(context, viewHolder.headImage, schema.getIcon());
        viewHolder.code_text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] location1 = new int[2];
                viewHolder.code_text.getLocationInWindow(location1); //获取在当前窗口内的绝对坐标
                // The second call overwrites the array, so the callback receives the code text's
                // screen coordinates.
                viewHolder.code_text.getLocationOnScreen(location1);// 获取在整个屏幕内的绝对坐标

                Log.d(TAG, location1[0] + "    " + location1[1]);
                showMeau.showMeau(location1[0], location1[1],position);
                // Returning false leaves the event unconsumed, so the view's own long-press
                // handling still runs after the callback.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One slot more than there are history entries, for the row after the last entry.
        return tutorials.size() + 1;
    }

    public void refreshData() {
        // Redraws every row; call after changing the list given to the constructor.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RefreshLayout.RefreshViewHolder {

        private TextView name_text;
        private TextView time_text;
        private TextView code_text;
        private CircleNetworkImage headImage;

        public ViewHolder(View itemView, int type) {
            super(itemView, type);
            // Only type 1 looks up the row views; any other type leaves them null, so binding
            // expects type 1 holders.
            switch (type) {
                case 1:
                    headImage = (CircleNetworkImage) itemView.findViewById(R.id.user_headimg);
                    name_text = (TextView) itemView.findViewById(R.id.name_text);
                    code_text = (TextView) itemView.findViewById(R.id.code_text);
                    time_text = (TextView) itemView.findViewById(R.id.time_text);
                    break;
            }
        }
    }
}
