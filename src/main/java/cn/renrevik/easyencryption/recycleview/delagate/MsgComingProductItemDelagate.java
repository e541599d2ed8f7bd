package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ProductionInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;

/**
 * Binds product items whose isComMeg() is true to the product layout. MsgSendProductItemDelagate
 * tests the negation, so every ProductionInfo matches exactly one of the two, and convert here
 * leaves the row's views untouched.
 */
public class MsgComingProductItemDelagate implements ItemViewDelegate<ProductionInfo> {
	public MsgComingProductItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_product;
	}

	public boolean isForViewType(ProductionInfo item, int position) {
		return item.isComMeg();
	}

	public void convert(ViewHolder holder, ProductionInfo productionInfo, int position) {
		
	}
}
