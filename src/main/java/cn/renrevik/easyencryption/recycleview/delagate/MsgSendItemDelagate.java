package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;

/**
 * Renders friend entries whose isComMeg() is false into the user layout, which it shares with the
 * incoming delegate. convert copies the username and telephone into two text views and loads the
 * icon from the network into the head image view.
 */
public class MsgSendItemDelagate implements ItemViewDelegate<FriendInfo> {
	public MsgSendItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_user;
	}

	public boolean isForViewType(FriendInfo item, int position) {
		return !item.isComMeg();
	}

	public void convert(ViewHolder holder, FriendInfo friendInfo, int position) {
		holder.setText(R.id.name_text, friendInfo.getAdbookUsername());
		holder.setText(R.id.number_text, friendInfo.getAdbookTelephone());
		holder.loadNetImage(R.id.user_headimg, friendInfo.getAdbookIcon());
	}
}
