/*
 * Binds a list of FriendInfo items to a multi-type RecyclerView adapter and registers the
 * MsgSendItemDelagate and MsgComingItemDelagate item view delegates, the same pair
 * FriendAdapterForRv registers.
 */
package cn.renrevik.easyencryption.recycleview.adapter;

import android.content.Context;

import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.recycleview.common.MultiItemTypeAdapter;
import cn.renrevik.easyencryption.recycleview.delagate.MsgComingItemDelagate;
import cn.renrevik.easyencryption.recycleview.delagate.MsgSendItemDelagate;

import java.util.List;

public class ChatAdapterForRv extends MultiItemTypeAdapter<FriendInfo> {

    public ChatAdapterForRv(Context context, List<FriendInfo> datas) {
        super(context, datas);

        // Each adapter instance gets its own new delegate objects, added after the base
        // constructor has received the context and list.
        addItemViewDelegate(new MsgSendItemDelagate());
        addItemViewDelegate(new MsgComingItemDelagate());
    }
}
