/*
 * Shows the product-information list of a stock-diversion record with exactly the rows, data and
 * tap handling of ManagerFleeingGoodsBaseAdapter.
 */
package cn.renrevik.easyencryption.ui.adapter.qRcode;

import android.app.Activity;

import cn.renrevik.easyencryption.callback.OnItemClickListener;

/**
 * 窜货记录详情：产品信息列表，行与基本信息列表相同
 */
public class ManagerFleeingGoodsProductAdapter extends ManagerFleeingGoodsBaseAdapter {

    public ManagerFleeingGoodsProductAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        super(activity, onItemClickListener);
    }
}
