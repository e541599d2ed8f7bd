/*
 * Opens the member centre from the drawer as a level 0 user and checks its three-row product list.
 * It then orders the second product with the zhifubao_pay_radiobtn option. The server records the
 * order with payType "alipay" and product id 2, while the app shows the pay-failed toast and the
 * user's VIP level stays 0.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;

public class MemberCenterJobTest extends AccountJobTestCase {

    @Test
    public void drawerMemberCenterOrdersByAlipayWhichLeavesTheLevel() throws Exception {
        logIn(0);
        MemberCenterActivity members = openFromDrawer(R.id.vip_center, MemberCenterActivity.class);
        RecyclerView list = (RecyclerView) members.findViewById(R.id.produce_list);
        // Both conditions are needed: findViewHolderForAdapterPosition returns null for a row that
        // has not been laid out yet, even when the adapter already counts it.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        View basic = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已开通", text(basic, R.id.produce_switch));
        View gold = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("黄金会员", text(gold, R.id.produce_name));

        gold.performClick();
        // Tapping a product row opens the pay popup, which is the latest popup.
        View pay = latestPopup().getContentView();
        assertEquals("￥ 12.0", text(pay, R.id.amount));
        pay.findViewById(R.id.zhifubao_pay_radiobtn).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The first order on the server; proId 2 matches the tapped second row.
        AppState.Order order = AppApi.of(server).state.orders.get(0);
        assertEquals("alipay", order.payType);
        assertEquals(2, order.proId);
        assertEquals(account.id, order.accId);
        assertEquals(0, BaseApplication.curUser.getAccountViplevel());
    }
}
