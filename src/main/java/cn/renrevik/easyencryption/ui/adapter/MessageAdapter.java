/*
 * Binds MessageInfo records into rows of a RefreshAdapter that is built with head and foot views.
 * The list is kept by reference, so callers change it in place and then call refreshData to
 * redraw. Each row shows the message content and creation time. A clickable view that opens
 * MessageLookActivity with the message URI appears only when the record has a URI.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.MessageInfo;
import cn.renrevik.easyencryption.ui.activity.MessageLookActivity;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshAdapter;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshLayout;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.List;

public class MessageAdapter extends RefreshAdapter {

    private static final String TAG = "MessageAdapter";
    private Activity activity;
    /**
     * The caller's list object itself, not a copy, so outside edits become visible on the next
     * refreshData.
     */
    private List<MessageInfo> msgList;

    public MessageAdapter(View head, View foot, Activity activity, List<MessageInfo> msgList) {
        super(head, foot);
        this.activity = activity;
        this.msgList = msgList;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Passes viewType on to the holder, which looks up its fields only for type 1.
        MessageAdapter.ViewHolder holder = new MessageAdapter.ViewHolder(LayoutInflater.from(activity).
                inflate(R.layout.layout_message_listitem, parent, false), viewType);
        return holder;
    }

    @Override
    public void bindRefreshViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MessageAdapter.ViewHolder viewHolder = (MessageAdapter.ViewHolder) holder;
        MessageInfo schema = msgList.get(position);
        viewHolder.msgContent.setText(schema.getNewsContent());
        viewHolder.time.setText(schema.getNewsCreatetime());
        Log.d(TAG, "uri =" + msgList.get(position).getNewsUri());
        // When StringUtils.isEmpty reports no URI, the click view is hidden, so any listener left
        // from an earlier bind of this recycled holder cannot be reached.
        if (StringUtils.isEmpty(msgList.get(position).getNewsUri())) {
            viewHolder.clickView.setVisibility(View.GONE);
        } else {
            viewHolder.clickView.setVisibility(View.VISIBLE);
            viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MessageLookActivity.class);
                    Bundle bundle = new Bundle();
                    // The URI is read again at click time from the bound position and sent under
                    // the key "uri" in the extras.
                    bundle.putString("uri", msgList.get(position).getNewsUri());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reports one position more than msgList holds; for example, 5 messages give a count of 6.
        return msgList.size() + 1;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    class ViewHolder extends RefreshLayout.RefreshViewHolder {
        private TextView msgContent;
        private TextView clickView;
        private TextView time;
        public ViewHolder( View itemView, int type) {
            super(itemView, type);
            // Only type 1 looks up the three text views. For other types the fields stay null, so
            // binding message content needs a type-1 holder.
            switch (type) {
                case 1:
                    msgContent = (TextView) itemView.findViewById(R.id.msg_content);
                    clickView = (TextView) itemView.findViewById(R.id.click_view);
                    time = (TextView) itemView.findViewById(R.id.msg_time);
                    break;

                default:
                    break;
            }

        }
    }
}
