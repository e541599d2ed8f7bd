package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;

/**
 * Binds friend items whose isComMeg() is true to the user layout. This is the complement of
 * MsgSendItemDelagate's test, so each FriendInfo goes to exactly one of the pair, and convert
 * fills no views.
 */
public class MsgComingItemDelagate implements ItemViewDelegate<FriendInfo> {
	public MsgComingItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_user;
	}

	public boolean isForViewType(FriendInfo item, int position) {
		return item.isComMeg();
	}

	public void convert(ViewHolder holder, FriendInfo chatMessage, int position) {
		
	}
}
