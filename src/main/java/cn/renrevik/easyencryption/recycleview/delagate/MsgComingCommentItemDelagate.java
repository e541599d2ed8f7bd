/*
 * Binds comment items whose isComMeg() is true to the comment layout. Its test is the exact
 * opposite of MsgSendCommentItemDelagate's, so each CommentInfo matches one of the two, and
 * convert here writes nothing into the holder.
 */
package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.CommentInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;

public class MsgComingCommentItemDelagate implements ItemViewDelegate<CommentInfo> {
	public MsgComingCommentItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_comment;
	}

	public boolean isForViewType(CommentInfo item, int position) {
		return item.isComMeg();
	}

	public void convert(ViewHolder holder, CommentInfo chatMessage, int position) {
		
	}
}
