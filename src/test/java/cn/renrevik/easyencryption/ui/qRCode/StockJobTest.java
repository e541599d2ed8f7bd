/*
 * End-to-end stock tests for the warehouse role (U1003) and a middleman (U1004) against the local
 * server. Each test seeds labels and moves through helpers that post to the server, then walks
 * through the stock screens. The screen steps are: pick form rows, scan labels through the scanner
 * activity, check the pending list kept in the local DB, edit one entry, and leave with back. The
 * records saved in QrState and the refreshed home totals then show what was uploaded. The fourth
 * test checks the refusals for duplicate, already moved and unstocked codes.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.db.DBManager;
import localserver.QrApi;
import localserver.QrState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StockJobTest extends QrScreensTestCase {

    @Test
    public void warehouseScansIntoStockEditsAndSeesTodaysRecords() throws Exception {
        login("U1003");
        // One label packs three coded products, and the single is a further coded label. The
        // totals read later are therefore one case, three pieces in cases and one single piece,
        // shown as "1/3/1".
        String pack = pack(3);
        String single = code(1)[0];
        ActivityController<StockPickActivity> home = Robolectric.buildActivity(StockPickActivity.class).setup();
        assertEquals("仓管员", text(home.get(), R.id.tv_role));
        home.get().findViewById(R.id.btn_in).performClick();
        StockInActivity in = openNext(home.get(), StockInActivity.class);
        // The form's lists load in the background; settle waits until the loading dialog is gone,
        // so the rows exist before they are tapped.
        settle();
        RecyclerView form = in.findViewById(R.id.recycler_user_info);
        // Row 2 is the source, as the package edit below shows by changing it through the same
        // row. Row 3 is picked at its first item.
        choose(form, 2, 1);
        choose(form, 3, 0);
        scan(in, pack);
        scan(in, single);
        assertEquals("DL-600|1箱|DL-600|1件|", texts(in.findViewById(R.id.recycler_info_single)));
        assertEquals("大理石台面板", text(in, R.id.tv_name));

        // the pending list, and a pending package's source changed in the local DB
        in.findViewById(R.id.tv_detail).performClick();
        StockInListInfoTempActivity pending = openNext(in, StockInListInfoTempActivity.class);
        // The pending list fills from the local DB after opening. The wait is for the package
        // row's count of three.
        waitFor(() -> texts(pending.findViewById(R.id.recycler_info)).contains("|3|"));
        assertEquals("1/3/1", totals(pending, ""));
        // The package is the first row of the pending package list; its tv4 opens the package
        // editor.
        row(pending.findViewById(R.id.recycler_info), 0).findViewById(R.id.tv4).performClick();
        StockInPackingModifyActivity packEdit = openNext(pending, StockInPackingModifyActivity.class);
        settle();
        assertEquals("大理石台面板", text(packEdit, R.id.tv_name));
        choose(packEdit.findViewById(R.id.recycler_user_info), 2, 2);
        packEdit.findViewById(R.id.sure).performClick();
        assertTrue(packEdit.isFinishing());
        // The edit changes only the local pending entry, and nothing has been uploaded yet. The
        // record check below shows that the changed source travels with the upload.
        assertEquals("公司仓库", DBManager.getInstance(in).queryStockInfoListByType("包装").get(0).getSourceProducts());

        in.findViewById(R.id.back).performClick();
        waitFor(in::isFinishing);
        List<QrState.StockRecord> saved = QrApi.of(server).state.records;
        // The upload happens on back. The package carries the edited source and the single keeps
        // the source chosen on the form, while both share the same delivery man.
        assertEquals("包装/公司仓库/陈师傅 单品/二号车间/陈师傅", moves(saved, r -> r.SourceProducts + "/" + r.DeliveryMan));
        // Pausing and resuming makes the home screen read its totals again after the upload.
        home.pause().resume();
        waitFor(() -> totals(home.get(), "").equals("1/3/1"));

        // today's records, and a saved product's delivery man changed on the server
        home.get().findViewById(R.id.tv_detail_r).performClick();
        StockInListInfoActivity today = openNext(home.get(), StockInListInfoActivity.class);
        // Both lists load from the server. The single list must contain the saved product, and the
        // package list must start with the saved packing number followed by its three pieces.
        waitFor(() -> texts(today.findViewById(R.id.recycler_info_single)).contains(saved.get(1).productid)
                && texts(today.findViewById(R.id.recycler_info)).startsWith(saved.get(0).PackingNumber + "|3|"));
        row(today.findViewById(R.id.recycler_info_single), 0).findViewById(R.id.tv5).performClick();
        StockInSingleModifyActivity singleEdit = openNext(today, StockInSingleModifyActivity.class);
        settle();
        choose(singleEdit.findViewById(R.id.recycler_user_info), 3, 1);
        singleEdit.findViewById(R.id.sure).performClick();
        waitFor(singleEdit::isFinishing);
        // `saved` is read after the edit, so it shows the server's record as changed by the single
        // editor rather than the value at upload.
        assertEquals("刘师傅", saved.get(1).DeliveryMan);
    }

    @Test
    public void warehouseShipsOutEditsAndSeesTodaysRecords() throws Exception {
        login("U1003");
        String pack = pack(2);
        String single = code(1)[0];
        // The stock-in records for both labels are saved first, as indices 0 and 1. The stock-out
        // records made by this screen therefore become indices 2 and 3.
        move("U1003", false, pack, single);
        ActivityController<StockPickActivity> home = Robolectric.buildActivity(StockPickActivity.class).setup();
        home.get().findViewById(R.id.btn_out).performClick();
        StockOutActivity out = openNext(home.get(), StockOutActivity.class);
        fillOutForm(out, "9001");
        scan(out, pack);
        scan(out, single);
        assertEquals("DL-600|1箱|DL-600|1件|", texts(out.findViewById(R.id.recycler_info_single)));

        // the pending list, and a pending product's area changed in the local DB
        out.findViewById(R.id.tv_detail).performClick();
        StockOutListInfoTempActivity pending = openNext(out, StockOutListInfoTempActivity.class);
        waitFor(() -> texts(pending.findViewById(R.id.recycler_info_single)).startsWith("DL-600|P"));
        assertEquals("1/2/1", totals(pending, ""));
        row(pending.findViewById(R.id.recycler_info_single), 0).findViewById(R.id.tv5).performClick();
        StockOutSingleModifyActivity singleEdit = openNext(pending, StockOutSingleModifyActivity.class);
        settle();
        // Row 4 of the single editor is its area. The edit makes the single's area differ from the
        // package's, as the record check below shows.
        choose(singleEdit.findViewById(R.id.recycler_user_info), 4, 1);
        singleEdit.findViewById(R.id.sure).performClick();
        assertTrue(singleEdit.isFinishing());

        out.findViewById(R.id.back).performClick();
        waitFor(out::isFinishing);
        List<QrState.StockRecord> records = QrApi.of(server).state.records;
        // subList(2, 4) skips the two stock-in records seeded by move. Both stock-out records
        // carry order 9001.
        assertEquals("包装/华东经销部/华东区/赵中间商/9001 单品/华东经销部/华南区/赵中间商/9001",
                moves(records.subList(2, 4), r -> r.PickupParty + "/" + r.DeliveryArea + "/" + r.Middlemen + "/" + r.SalesOrder));
        home.pause().resume();
        // The "_out" suffix selects the home screen's stock-out totals: one case of two pieces and
        // one single.
        waitFor(() -> totals(home.get(), "_out").equals("1/2/1"));

        // today's records, and a shipped package's pickup party changed on the server
        home.get().findViewById(R.id.tv_detail_c).performClick();
        StockOutListInfoActivity today = openNext(home.get(), StockOutListInfoActivity.class);
        waitFor(() -> texts(today.findViewById(R.id.recycler_info)).startsWith(records.get(2).PackingNumber + "|2|"));
        row(today.findViewById(R.id.recycler_info), 0).findViewById(R.id.tv4).performClick();
        StockOutPackingModifyActivity packEdit = openNext(today, StockOutPackingModifyActivity.class);
        settle();
        choose(packEdit.findViewById(R.id.recycler_user_info), 2, 2);
        packEdit.findViewById(R.id.sure).performClick();
        waitFor(packEdit::isFinishing);
        // Index 2 is the package's stock-out record. Its pickup party now holds the item picked in
        // the package editor.
        assertEquals("零售客户", records.get(2).PickupParty);
    }

    @Test
    public void middlemanTakesInShippedGoodsSeesItsStockAndShipsOn() throws Exception {
        // No login has happened yet. The package is moved in and out by the warehouse user through
        // the server, making records 0 and 1, before the middleman logs in.
        String pack = pack(2);
        move("U1003", false, pack);
        move("U1003", true, pack);
        login("U1004");
        ActivityController<StockPickActivity> home = Robolectric.buildActivity(StockPickActivity.class).setup();
        assertEquals("一级中间商", text(home.get(), R.id.tv_role));
        home.get().findViewById(R.id.btn_in).performClick();
        StockInActivity in = openNext(home.get(), StockInActivity.class);
        settle();
        choose(in.findViewById(R.id.recycler_user_info), 2, 0);
        choose(in.findViewById(R.id.recycler_user_info), 3, 0);
        scan(in, pack);
        in.findViewById(R.id.back).performClick();
        waitFor(in::isFinishing);
        // Index 2 is the middleman's stock-in of the shipped package.
        assertEquals("U1004", QrApi.of(server).state.records.get(2).userid);

        home.get().findViewById(R.id.stock_info).performClick();
        StockInfoListSumActivity sums = openNext(home.get(), StockInfoListSumActivity.class);
        settle();
        assertEquals("华东区", text(sums, R.id.tv_depart));
        // The middleman holds one case of two pieces and no single pieces: "1/2/0".
        assertEquals("1/2/0", totals(sums, ""));
        assertEquals("DL-600|大理石台面板|包装|1|2|", texts(sums.findViewById(R.id.recycler_product_info)));
        sums.findViewById(R.id.stock_info).performClick();
        // Choosing the list's third product switches the sums to a product with no stock, so every
        // total falls to zero.
        pickListItem(2);
        settle();
        assertEquals("HG-800", text(sums, R.id.tv_product));
        assertEquals("0/0/0", totals(sums, ""));

        home.get().findViewById(R.id.btn_out).performClick();
        StockOutActivity out = openNext(home.get(), StockOutActivity.class);
        fillOutForm(out, "9003");
        scan(out, pack);
        out.findViewById(R.id.back).performClick();
        waitFor(out::isFinishing);
        home.pause().resume();
        // After shipping the package on, the middleman's in and out totals both show the same
        // single case of two pieces.
        waitFor(() -> totals(home.get(), "").equals("1/2/0") && totals(home.get(), "_out").equals("1/2/0"));
    }

    @Test
    public void stockRefusesCodesTwiceInOrNotInStock() throws Exception {
        login("U1003");
        // codes[0] ends up stocked in and out and codes[1] only in. codes[2] is never moved, so it
        // is the one code that can be taken in and cannot be shipped.
        String[] codes = code(3);
        move("U1003", false, codes[0]);
        move("U1003", true, codes[0]);
        move("U1003", false, codes[1]);
        StockInActivity in = Robolectric.buildActivity(StockInActivity.class).setup().get();
        settle();
        // Tapping scan with no source chosen only shows a toast, and no scanner activity is
        // started.
        in.findViewById(R.id.sure).performClick();
        assertEquals("来源不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(in).getNextStartedActivity());
        choose(in.findViewById(R.id.recycler_user_info), 2, 0);
        choose(in.findViewById(R.id.recycler_user_info), 3, 0);
        scan(in, codes[1]);
        assertEquals("此产品已经入库，请不要重复操作！", message());
        scan(in, codes[2]);
        // The second scan of codes[2] is refused, so the local DB keeps a single pending row for
        // it.
        scan(in, codes[2]);
        assertEquals("此产品已经在待入库列表，请不要重复扫描！", message());
        assertEquals(1, DBManager.getInstance(in).queryAllStockInfos().size());

        StockOutActivity out = Robolectric.buildActivity(StockOutActivity.class).setup().get();
        fillOutForm(out, "9002");
        scan(out, codes[0]);
        assertEquals("此产品已经出库，请不要重复操作！", message());
        // codes[2] was never stocked in, so it cannot be shipped. The pending stock-out table
        // stays empty after both refusals.
        scan(out, codes[2]);
        assertEquals("此产品尚未入库，不能出库", message());
        assertEquals(0, DBManager.getInstance(out).queryAllOutStockInfos().size());
    }

    /** Picks the first pickup party, picker, area and middleman, and types the sales order. */
    private static void fillOutForm(StockOutActivity out, String order) throws Exception {
        settle();
        RecyclerView form = out.findViewById(R.id.recycler_user_info);
        // Rows 0 to 3 are pick lists and row 4 holds the sales-order field. row() lays the list
        // out first, so that row's view exists.
        for (int i = 0; i < 4; i++) {
            choose(form, i, 0);
        }
        ((EditText) row(form, 4).findViewById(R.id.edit)).setText(order);
    }
}
