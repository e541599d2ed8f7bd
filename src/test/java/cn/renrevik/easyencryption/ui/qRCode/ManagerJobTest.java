/*
 * Exercises the manager's screens against the local QR server: home counts, stock in and out,
 * fleeing goods, code queries, production and stock sums, and user roles. Each test builds its
 * data with pack, code and move before opening a screen, and settle lets the screen's requests
 * finish. open logs in as U1001, builds a manager home and starts the target screen from a home
 * tile, or from the drawer when the id is not in the home layout. Counts are read as slash-joined
 * strings, so one assertion covers several widgets.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.renrevik.easyencryption.R;
import localserver.QrApi;
import localserver.QrState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerJobTest extends QrScreensTestCase {

    @Test
    public void managerHomeCountsTodayAndFollowsFleeingGoods() throws Exception {
        String pack = pack(3);
        String[] singles = code(2);
        // The pack of three and one single share the first move. The other single is coded but
        // never moved.
        move("U1003", false, pack, singles[0]);
        move("U1003", true, singles[0]);
        move("U1004", false, singles[0]); // sent to 华南区, taken in by the middleman of 华东区
        ManagerActivity home = home();
        // 5 coded singles are the 3 in the pack plus the 2 loose ones, and the 1 pack holds those
        // 3 pieces.
        assertEquals("5/1/3", text(home, R.id.tv_coding_single_j) + "/" + text(home, R.id.tv_coding_packing_x) + "/"
                + text(home, R.id.tv_coding_packing_j));
        // 1/3/1 matches the one pack, its three pieces and the one single of the first move.
        assertEquals("1/3/1", totals(home, ""));
        assertEquals("0/0/1", totals(home, "_out"));
        // The single's third move gives one fleeing record, and it is counted alike for today, 7
        // days and 15 days.
        assertEquals("1/1/1", text(home, R.id.tv_chuan_today) + "/" + text(home, R.id.tv_chuan_7) + "/" + text(home, R.id.tv_chuan_15));

        home.findViewById(R.id.cuan_info).performClick();
        ManagerFleeingGoodsActivity fleeing = openNext(home, ManagerFleeingGoodsActivity.class);
        settle();
        fleeing.findViewById(R.id.select_time).performClick();
        // The fifth time range shows as 本年度 and still includes the record made today.
        pickListItem(4);
        settle();
        assertEquals("本年度", text(fleeing, R.id.tv_time));
        RecyclerView list = fleeing.findViewById(R.id.recycler_info);
        assertTrue(texts(list).contains("窜货地址：华东区|源地址：华南区|"));
        row(list, 0).findViewById(R.id.tv2).performClick();
        ManagerFleeingGoodsDetailsActivity details = openNext(fleeing, ManagerFleeingGoodsDetailsActivity.class);
        settle();
        assertEquals("大理石台面板/DL-600", text(details, R.id.tv_product) + "/" + text(details, R.id.tv_model));
    }

    @Test
    public void managerQueriesATypedOrScannedCode() throws Exception {
        String pack = pack(2);
        String single = code(1)[0];
        move("U1003", false, pack);
        move("U1003", true, pack);
        // The consumer check is posted with the single's label guid, so the later query lists it
        // as the first scan.
        post("/api/Product/GetQRCodeInfo", "guid", QrApi.of(server).state.labels.get(id(single)).guid); // a consumer's check
        ManagerQueryActivity query = open(R.id.layout_query, ManagerQueryActivity.class);
        ((EditText) query.findViewById(R.id.edit)).setText(id(pack));
        query.findViewById(R.id.query).performClick();
        settle();
        assertEquals("包装/已出库/仓储部/华南区", text(query, R.id.tv_type) + "/" + text(query, R.id.tv_status) + "/"
                + text(query, R.id.tv_stock) + "/" + text(query, R.id.tv_send_address));
        // The packing number on screen must match the first move record in the server state.
        String packingNumber = QrApi.of(server).state.records.get(0).PackingNumber;
        assertEquals(packingNumber, text(query, R.id.tv_packing_num));
        query.findViewById(R.id.tv_detail).performClick();
        ManagerQueryResultActivity result = openNext(query, ManagerQueryResultActivity.class);
        settle();
        assertEquals(packingNumber + "/2", text(result, R.id.tv_packing_num) + "/" + text(result, R.id.tv_jian));
        assertTrue(texts(result.findViewById(R.id.recycler_product_info)).contains("|DL-600|"));

        query.findViewById(R.id.query_s).performClick();
        // query_s starts the scanner, and answer hands the single's label back to the query screen
        // as the scan result.
        answer(query, single);
        assertEquals("单品/已赋码", text(query, R.id.tv_type) + "/" + text(query, R.id.tv_status));
        // A single has no package detail, so tv_detail is hidden.
        assertEquals(View.GONE, query.findViewById(R.id.tv_detail).getVisibility());
        assertTrue(texts(query.findViewById(R.id.recycler_product_info)).startsWith("消费者扫码验证（第1次）|"));
        ((EditText) query.findViewById(R.id.edit)).setText("C999");
        query.findViewById(R.id.query).performClick();
        settle();
        assertEquals("未找到此编码的产品", message());
    }

    @Test
    public void managerScansACodeOfAnotherSystem() throws Exception {
        ManagerQueryActivity query = open(R.id.layout_query, ManagerQueryActivity.class);
        query.findViewById(R.id.query_s).performClick();
        // Scanned text that is not a label of this system is refused with a toast.
        answer(query, "hello");
        assertEquals("此二维码为非法二维码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerFiltersStockMovesByDepartmentAndDay() throws Exception {
        String pack = pack(2);
        String single = code(1)[0];
        move("U1003", false, pack, single);
        move("U1003", true, single);
        ManagerInStockInfoActivity in = open(R.id.layout_intstock, ManagerInStockInfoActivity.class);
        // The list waits for a row with 2 pieces. Totals 1/2/1 match the one pack, its two pieces
        // and the one single.
        waitFor(() -> texts(in.findViewById(R.id.recycler_info)).contains("|2|"));
        assertEquals("1/2/1", totals(in, ""));
        in.findViewById(R.id.layout_select_depart).performClick();
        pickListItem(4); // 华东区: the warehouse keeper is of 仓储部
        settle();
        waitFor(() -> texts(in.findViewById(R.id.recycler_info)).isEmpty());
        // Filtering by 华东区 empties both the list and the totals.
        assertEquals("华东区/0/0/0", text(in, R.id.tv_depart) + "/" + totals(in, ""));
        in.findViewById(R.id.layout_select_depart).performClick();
        // The fourth department brings back the first totals.
        pickListItem(3);
        settle();
        waitFor(() -> texts(in.findViewById(R.id.recycler_info)).contains("|2|"));
        assertEquals("1/2/1", totals(in, ""));
        // In spite of its id, layout_select_product opens a date picker here, and the test sets it
        // to yesterday.
        in.findViewById(R.id.layout_select_product).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before settle waits for
        // the reload.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        waitFor(() -> texts(in.findViewById(R.id.recycler_info)).isEmpty());
        // Every move was made today, so a filter on yesterday drops all totals to 0.
        assertEquals("0/0/0", totals(in, ""));

        ManagerOutStockInfoActivity out = open(R.id.layout_outstock, ManagerOutStockInfoActivity.class);
        // The out-stock screen lists the moved-out single, and its totals 0/0/1 count that single
        // alone.
        waitFor(() -> texts(out.findViewById(R.id.recycler_info_single)).startsWith("DL-600|P"));
        assertEquals("0/0/1", totals(out, ""));
    }

    @Test
    public void managerSeesProductionAndStockSums() throws Exception {
        String pack = pack(3);
        String[] singles = code(2);
        move("U1003", false, pack, singles[0]);
        ManagerProductInfoActivity production = open(R.id.tv_product_detail, ManagerProductInfoActivity.class);
        // Production counts every coded item whether moved or not: 1 pack, 3 packed pieces and 5
        // singles.
        assertEquals("1/3/5", text(production, R.id.tv_coding_packing_x) + "/" + text(production, R.id.tv_coding_packing_j)
                + "/" + text(production, R.id.tv_coding_single_j));
        assertEquals("生产部||1|3|5|", texts(production.findViewById(R.id.recycler_info)));
        production.findViewById(R.id.layout_product).performClick();
        settle();
        // layout_product regroups the same sums by product, so the department column empties and
        // the model column fills.
        assertEquals("|DL-600|1|3|5|", texts(production.findViewById(R.id.recycler_info)));

        ManagerStockInfoListSumActivity sums = open(R.id.stock_info, ManagerStockInfoListSumActivity.class);
        assertEquals("1/3/1", totals(sums, ""));
        // Stock splits DL-600 into a package row with 1 and 3 and a single row with 0 and 1.
        assertEquals("DL-600|大理石台面板|包装|1|3|DL-600|大理石台面板|单品|0|1|", texts(sums.findViewById(R.id.recycler_product_info)));
        sums.findViewById(R.id.layout_select_depart).performClick();
        pickListItem(2); // 生产部 keeps no stock
        settle();
        assertEquals("0/0/0", totals(sums, ""));
        sums.findViewById(R.id.layout_select_depart).performClick();
        pickListItem(3);
        settle();
        sums.findViewById(R.id.layout_select_product).performClick();
        pickListItem(1);
        settle();
        // With the fourth department and the second product, the totals are again 1/3/1.
        assertEquals("仓储部/DL-600/1/3/1", text(sums, R.id.tv_depart) + "/" + text(sums, R.id.tv_product) + "/" + totals(sums, ""));
    }

    @Test
    public void managerAddsModifiesAndDeletesAUser() throws Exception {
        ManagerRoleActivity roles = open(R.id.layout_role, ManagerRoleActivity.class);
        RecyclerView users = roles.findViewById(R.id.recycler_product_info);
        assertTrue(texts(users).startsWith("王经理|13800000001|管理员|经理|管理部|"));
        RecyclerView form = roles.findViewById(R.id.recycler_user_info);
        ((EditText) row(form, 0).findViewById(R.id.edit)).setText("钱仓管");
        ((EditText) row(form, 1).findViewById(R.id.edit)).setText("13800000009");
        // choose picks an item from a form row's list. Rows 2 to 4 each take their third item,
        // which the user list later shows as 仓管员, 仓管员 and 仓储部.
        choose(form, 2, 2);
        choose(form, 3, 2);
        choose(form, 4, 2);
        roles.findViewById(R.id.sure).performClick();
        settle();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(users).endsWith("钱仓管|13800000009|仓管员|仓管员|仓储部|"));
        QrState.User added = QrApi.of(server).state.userByPhone("13800000009");

        // Row 4 is the added user, after the four seeded ones.
        row(users, 4).performClick();
        ManagerRoleModifyActivity edit = openNext(roles, ManagerRoleModifyActivity.class);
        settle();
        // only the department changes: the role the user had stays
        choose(edit.findViewById(R.id.recycler_user_info), 4, 3);
        edit.findViewById(R.id.sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals("仓管员/华东区", added.role_name + "/" + added.Dept);

        row(users, 4).performClick();
        ManagerRoleModifyActivity delete = openNext(roles, ManagerRoleModifyActivity.class);
        settle();
        // back on the modify screen deletes the user.
        delete.findViewById(R.id.back).performClick();
        waitFor(delete::isFinishing);
        assertNull(QrApi.of(server).state.userByPhone("13800000009"));
    }

    @Test
    public void rolesRefuseIncompleteOrTakenUsersAndTheOnlyManagerStays() throws Exception {
        ManagerRoleActivity roles = open(R.id.layout_role, ManagerRoleActivity.class);
        RecyclerView form = roles.findViewById(R.id.recycler_user_info);
        ((EditText) row(form, 0).findViewById(R.id.edit)).setText("孙");
        roles.findViewById(R.id.sure).performClick();
        assertEquals("电话号码不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) row(form, 1).findViewById(R.id.edit)).setText("1380000");
        roles.findViewById(R.id.sure).performClick();
        assertEquals("请输入11位数字的电话号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) row(form, 1).findViewById(R.id.edit)).setText("13800000003");
        // An 11-digit number already held by a seeded user reaches the server and is refused
        // there, so the user count stays at 4.
        roles.findViewById(R.id.sure).performClick();
        settle();
        assertEquals("该手机号已被使用", message());
        assertEquals(4, QrApi.of(server).state.users.size());

        row(roles.findViewById(R.id.recycler_product_info), 0).performClick();
        ManagerRoleModifyActivity edit = openNext(roles, ManagerRoleModifyActivity.class);
        settle();
        // Row 0 is the only manager. Deleting it is refused by message, and the screen stays open.
        edit.findViewById(R.id.back).performClick();
        settle();
        assertEquals("不能删除唯一的管理员", message());
        assertFalse(edit.isFinishing());
    }

    /** The manager's home, logged in and loaded. */
    private ManagerActivity home() throws Exception {
        login("U1001");
        ManagerActivity home = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        settle();
        return home;
    }

    /** Opens a screen from a tile of the manager's home or an item of its drawer. */
    private <T extends Activity> T open(int id, Class<T> screen) throws Exception {
        ManagerActivity home = home();
        View item = home.findViewById(id);
        (item != null ? item : drawer(home).findViewById(id)).performClick();
        T opened = openNext(home, screen);
        settle();
        return opened;
    }
}
