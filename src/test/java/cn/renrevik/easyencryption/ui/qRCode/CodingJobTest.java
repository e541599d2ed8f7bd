/*
 * Walks the coding screens, which tie printed labels to products and packages, against the local
 * QR server. The tests pick a product and batch, photograph labels for single products, pack loose
 * products, and list, modify or unpack what was coded. Each test logs in as U1002 and makes labels
 * with QrApi.of(server).newLabel, coding some directly with code before any screen opens. Results
 * are checked on screens and on QrState. Its product objects change in place, so a reference taken
 * before an edit shows the edit.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import localserver.LocalServer;
import localserver.QrApi;
import localserver.QrState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CodingJobTest extends QrJobTestCase {

    @Test
    public void pickTheLineCodeAProductThenListAndModifyIt() throws Exception {
        login("U1002");
        String label = QrApi.of(server).newLabel("1001");
        CodingPickProductInfoTypesActivity pick = Robolectric.buildActivity(CodingPickProductInfoTypesActivity.class).setup().get();
        RecyclerView form = pick.findViewById(R.id.recycler_info);
        // texts joins the form's row texts with |. The first product must be loaded before a pick
        // can replace it.
        waitFor(() -> texts(form).contains("大理石台面板|"));
        row(form, 0).performClick();
        // The second item of row 0's list switches the product and the form reloads. Row 5's third
        // item then gives the standard of 4 per box.
        pickListItem(1);
        waitFor(() -> texts(form).contains("花岗岩地砖|"));
        row(form, 5).performClick();
        pickListItem(2);
        assertTrue(texts(form).contains("4件/箱|"));
        pick.findViewById(R.id.sure).performClick();
        waitFor(pick::isFinishing);

        CodingActivity home = openNext(pick, CodingActivity.class);
        assertEquals("花岗岩地砖", text(home, R.id.tv_name));
        assertEquals("HG-800", text(home, R.id.tv_model));
        // tv_c starts at 0 because nothing of this product is coded yet.
        waitFor(() -> text(home, R.id.tv_c).equals("0"));
        home.findViewById(R.id.sure).performClick();
        CodingTakeSingleActivity take = openNext(home, CodingTakeSingleActivity.class);
        // Both photos are of the same label. Each accepted photo hides its tv_no marker, so the
        // wait on tv_no2 plus the check on tv_no1 show that both passed.
        takePhoto(take, R.id.one, label);
        takePhoto(take, R.id.two, label);
        waitFor(() -> take.findViewById(R.id.tv_no2).getVisibility() == View.GONE);
        assertEquals(View.GONE, take.findViewById(R.id.tv_no1).getVisibility());
        take.findViewById(R.id.next).performClick();
        // next asks for confirmation in a popup. Only after its sure is the product coded and
        // tv_num2 shows 1.
        clickPopupButton(R.id.sure);
        waitFor(() -> text(take, R.id.tv_num2).equals("1"));
        QrState.Product product = QrApi.of(server).state.products.values().iterator().next();
        assertEquals(id(label), product.product_codeid);
        assertEquals("花岗岩地砖", product.productname);
        // The coded product joins the batch at index 1 of the state, not the one at index 0.
        assertEquals(QrApi.of(server).state.batches.get(1).BatchNumber, product.BatchNumber);

        take.findViewById(R.id.tv_detail_c).performClick();
        CodingSingleListInfoActivity records = openNext(take, CodingSingleListInfoActivity.class);
        waitFor(() -> texts(records.findViewById(R.id.recycler_info)).contains(product.productid + "|"));
        assertEquals("1", text(records, R.id.num));
        row((RecyclerView) records.findViewById(R.id.recycler_info), 0).findViewById(R.id.tv5).performClick();
        CodingSingleInfoModifyActivity modify = openNext(records, CodingSingleInfoModifyActivity.class);
        RecyclerView fields = modify.findViewById(R.id.recycler_info);
        waitFor(() -> texts(fields).contains("HG-800|"));
        row(fields, 2).performClick();
        pickListItem(2);
        // The save waits for the new name and for the product id to show in the form, after the
        // third model of row 2 is picked.
        waitFor(() -> texts(fields).contains("石英石窗台板|") && texts(fields).contains(product.productid + "|"));
        modify.findViewById(R.id.sure).performClick();
        waitFor(modify::isFinishing);
        // The product object read before the edit now holds model SY-1200 and the new name, so the
        // server changed that same instance.
        assertEquals("SY-1200", product.ProductModel);
        assertEquals("石英石窗台板", product.productname);
    }

    @Test
    public void packUnpackedProductsThenListAndUnpackThePackage() throws Exception {
        login("U1002");
        // Two labels are coded as loose products, and the third stays free to label the package.
        code(QrApi.of(server).newLabel("1001"));
        code(QrApi.of(server).newLabel("1001"));
        String label = QrApi.of(server).newLabel("1001");
        CodingActivity home = Robolectric.buildActivity(CodingActivity.class).setup().get();
        waitFor(() -> text(home, R.id.tv_model).equals("DL-600"));
        home.findViewById(R.id.btn_not_P).performClick();
        CodingNotPackingListInfoActivity unpacked = openNext(home, CodingNotPackingListInfoActivity.class);
        RecyclerView rows = unpacked.findViewById(R.id.recycler_info);
        // num counts the two loose products not yet packed.
        waitFor(() -> text(unpacked, R.id.num).equals("2"));
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        assertEquals("2", text(unpacked, R.id.num_select));
        unpacked.findViewById(R.id.layout_select).performClick();
        pickListItem(0);
        // The first standard is 10 per box, more than the 2 selected, so sure first warns that the
        // standard is not reached.
        assertEquals("10", text(unpacked, R.id.num_standard));
        unpacked.findViewById(R.id.sure).performClick();
        assertEquals("未达到包装标准10件/箱，是否要进行包装操作？", popupText());
        clickPopupButton(R.id.sure);

        CodingTakePackingActivity packing = openNext(unpacked, CodingTakePackingActivity.class);
        assertEquals("2", text(packing, R.id.tv_num2));
        takePhoto(packing, R.id.one, label);
        takePhoto(packing, R.id.two, label);
        waitFor(() -> packing.findViewById(R.id.tv_no2).getVisibility() == View.GONE);
        packing.findViewById(R.id.finish).performClick();
        waitFor(packing::isFinishing);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        QrState.Pack pack = QrApi.of(server).state.packs.values().iterator().next();
        // The package carries the third label's id and both loose products.
        assertEquals(id(label), pack.Packing_codeid);
        assertEquals(2, pack.products.size());

        home.findViewById(R.id.tv_detail_b).performClick();
        CodingPackingListInfoActivity packages = openNext(home, CodingPackingListInfoActivity.class);
        // A package row reads its number followed by a piece count of 2.
        waitFor(() -> texts(packages.findViewById(R.id.recycler_info)).contains(pack.PackingNumber + "|2|"));
        row((RecyclerView) packages.findViewById(R.id.recycler_info), 0).findViewById(R.id.tv4).performClick();
        CodingPackingInfoModifyActivity detail = openNext(packages, CodingPackingInfoModifyActivity.class);
        waitFor(() -> text(detail, R.id.tv_jian).equals("2"));
        assertTrue(texts(detail.findViewById(R.id.recycler_product_info)).contains(pack.products.get(0) + "|DL-600|"));
        // back on the package detail screen unpacks. The pack leaves the state, and its products
        // keep their entries with PackingNumber set to an empty string.
        detail.findViewById(R.id.back).performClick();
        waitFor(detail::isFinishing);
        assertTrue(QrApi.of(server).state.packs.isEmpty());
        assertEquals("", QrApi.of(server).state.products.get(pack.products.get(1)).PackingNumber);
    }

    @Test
    public void codingRefusesMissingPhotosAndUsedLabels() throws Exception {
        login("U1002");
        String used = QrApi.of(server).newLabel("1001");
        code(used);
        // The take screen is opened directly, skipping the pick, with batch 0 serialized by
        // LocalServer.GSON under the data extra.
        Intent intent = new Intent(app(), CodingTakeSingleActivity.class)
                .putExtra("data", LocalServer.GSON.toJson(QrApi.of(server).state.batches.get(0)));
        CodingTakeSingleActivity take = Robolectric.buildActivity(CodingTakeSingleActivity.class, intent).setup().get();
        // With nothing taken, packing is refused for having no product and next is refused for
        // having no photo.
        take.findViewById(R.id.packing).performClick();
        assertEquals("至少采集一个产品信息！", ShadowToast.getTextOfLatestToast());
        take.findViewById(R.id.next).performClick();
        assertEquals("实物图不能为空！", ShadowToast.getTextOfLatestToast());

        // A photo of an already coded label is refused by popup and its marker stays visible, so
        // next is still refused.
        takePhoto(take, R.id.two, used);
        waitFor(() -> popupText().equals("此产品已经赋码，请不要重复操作！"));
        assertEquals(View.VISIBLE, take.findViewById(R.id.tv_no2).getVisibility());
        take.findViewById(R.id.next).performClick();
        assertEquals("实物图不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsedLabelScannedAfterAFreshOneLeavesTheFreshOneToCode() throws Exception {
        login("U1002");
        String used = QrApi.of(server).newLabel("1001");
        code(used);
        String fresh = QrApi.of(server).newLabel("1001");
        Intent intent = new Intent(app(), CodingTakeSingleActivity.class)
                .putExtra("data", LocalServer.GSON.toJson(QrApi.of(server).state.batches.get(0)));
        CodingTakeSingleActivity take = Robolectric.buildActivity(CodingTakeSingleActivity.class, intent).setup().get();
        takePhoto(take, R.id.one, fresh);
        takePhoto(take, R.id.two, fresh);
        waitFor(() -> take.findViewById(R.id.tv_no2).getVisibility() == View.GONE);
        // After the fresh label has passed both photos, the used label is shot again as the second
        // photo and refused.
        takePhoto(take, R.id.two, used);
        waitFor(() -> popupText().equals("此产品已经赋码，请不要重复操作！"));
        take.findViewById(R.id.next).performClick();
        clickPopupButton(R.id.sure);
        // The wait accepts either the fresh product being stored or a popup about a coded label.
        // The assertion after it still needs the fresh label coded, so the refused scan must not
        // replace the accepted one.
        waitFor(() -> QrApi.of(server).state.products.size() == 2 || popupText().endsWith("已经赋码"));
        assertTrue(QrApi.of(server).state.products.values().stream().anyMatch(p -> id(fresh).equals(p.product_codeid)));
    }
}
