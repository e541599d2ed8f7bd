package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ProductionInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;
import cn.renrevik.easyencryption.utils.Utils;

/**
 * Renders products whose isComMeg() is false into the product layout. It shows name, description
 * and a formatted price, plus a switch whose label and background are chosen by comparing the
 * product name with one fixed string.
 */
public class MsgSendProductItemDelagate implements ItemViewDelegate<ProductionInfo>{
	public MsgSendProductItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_product;
	}

	public boolean isForViewType(ProductionInfo item, int position) {
		return !item.isComMeg();
	}

	public void convert(ViewHolder holder, ProductionInfo productionInfo, int position) {
		holder.setText(R.id.produce_name, productionInfo.getProductionName());
		holder.setText(R.id.produce_decription, productionInfo.getProductionDescription());
		// The raw price goes through Utils.getFormatDouble before display, so its number format is
		// decided there, not here.
		holder.setText(R.id.money, Utils.getFormatDouble(productionInfo.getProductionPrice()));
		// Only a product whose name equals this fixed string is marked as already opened, with the
		// open background. Every other product gets the buy label on the ready background. A null
		// name would throw here.
		if (productionInfo.getProductionName().equals("\u666e\u901a\u4f1a\u5458")) {
			holder.setText(R.id.produce_switch, "已开通");	
			holder.setBackgroundRes(R.id.produce_switch, R.drawable.open_product_bg);
		}else {
			holder.setText(R.id.produce_switch, "购买");
			holder.setBackgroundRes(R.id.produce_switch, R.drawable.open_ready_product_bg);
		}
		
	}
}
