/*
 * Binds a list of ProductionInfo items to a multi-type RecyclerView adapter and registers the
 * MsgSendProductItemDelagate and MsgComingProductItemDelagate item view delegates, which are the
 * product versions of the message delegates.
 */
package cn.renrevik.easyencryption.recycleview.adapter;

import android.content.Context;

import cn.renrevik.easyencryption.bean.ProductionInfo;
import cn.renrevik.easyencryption.recycleview.common.MultiItemTypeAdapter;
import cn.renrevik.easyencryption.recycleview.delagate.MsgComingProductItemDelagate;
import cn.renrevik.easyencryption.recycleview.delagate.MsgSendProductItemDelagate;

import java.util.List;

public class ProductAdapterForRv extends MultiItemTypeAdapter<ProductionInfo> {

    public ProductAdapterForRv(Context context, List<ProductionInfo> datas) {
        super(context, datas);

        // Both delegates are created fresh for each adapter and added after the base constructor
        // has received the context and the list.
        addItemViewDelegate(new MsgSendProductItemDelagate());
        addItemViewDelegate(new MsgComingProductItemDelagate());
    }
}
