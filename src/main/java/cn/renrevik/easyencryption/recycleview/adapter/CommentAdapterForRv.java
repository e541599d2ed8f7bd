/*
 * Binds a list of CommentInfo items to a multi-type RecyclerView adapter and registers the
 * MsgSendCommentItemDelagate and MsgComingCommentItemDelagate item view delegates, which are the
 * comment versions of the message delegates.
 */
package cn.renrevik.easyencryption.recycleview.adapter;

import android.content.Context;

import cn.renrevik.easyencryption.bean.CommentInfo;
import cn.renrevik.easyencryption.recycleview.common.MultiItemTypeAdapter;
import cn.renrevik.easyencryption.recycleview.delagate.MsgComingCommentItemDelagate;
import cn.renrevik.easyencryption.recycleview.delagate.MsgSendCommentItemDelagate;

import java.util.List;

public class CommentAdapterForRv extends MultiItemTypeAdapter<CommentInfo> {

    public CommentAdapterForRv(Context context, List<CommentInfo> datas) {
        super(context, datas);

        // Both delegates are fresh per adapter, added only after the base constructor has received
        // the context and the list.
        addItemViewDelegate(new MsgSendCommentItemDelagate());
        addItemViewDelegate(new MsgComingCommentItemDelagate());
    }
}
