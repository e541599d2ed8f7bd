package cn.renrevik.easyencryption.ui.qRCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Function;

import cn.renrevik.easyencryption.R;
import localserver.QrApi;
import localserver.QrState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the QR stock and manager tests: coded products and stock moves saved through the local server, forms and sums. */
public abstract class QrScreensTestCase extends QrJobTestCase {

    /** Codes n products on new labels, as the coding screens save them; returns the labels' texts. */
    protected String[] code(int n) throws Exception {
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = QrApi.of(server).newLabel("1001");
            code(labels[i]);
        }
        return labels;
    }

    /** Codes n products and packs them under a new label; returns its text. */
    protected String pack(int n) throws Exception {
        code(n);
        String label = QrApi.of(server).newLabel("1001");
        JsonObject pack = new JsonObject();
        pack.addProperty("BatchNumber", QrApi.of(server).state.batches.get(0).BatchNumber);
        pack.addProperty("Packing_codeid", id(label));
        post("/api/Login/SavePackaging", "AppKey", "{\"qrPackingProductInfoList\":[" + pack + "]}");
        return label;
    }

    /** Saves stock-in (or out) records of the labelled items by the user, as the stock screens send them (to 华南区). */
    protected void move(String userid, boolean out, String... labels) throws Exception {
        JsonArray list = new JsonArray();
        for (String label : labels) {
            JsonObject record = new JsonObject();
            record.addProperty("userid", userid);
            record.addProperty("product_codeid", id(label));
            record.addProperty("DeliveryArea", "华南区");
            list.add(record);
        }
        String[] paths = QrApi.of(server).state.user(userid).role_id.equals("3")
                ? new String[]{"SaveStorageInformation", "SaveOutboundInformation"}
                : new String[]{"SaveWarehousingMiddlemen", "SaveBrokerOutboundInformation"};
        post("/api/Warehouse/" + paths[out ? 1 : 0], "AppKey",
                "{\"" + (out ? "qrOutStockRecordInfoList" : "qrInStockRecordInfos") + "\":" + list + "}");
    }

    /** Each record's type and the chosen fields, as "type/fields" joined by spaces. */
    protected static String moves(List<QrState.StockRecord> records, Function<QrState.StockRecord, String> field) {
        StringBuilder all = new StringBuilder();
        for (QrState.StockRecord record : records) {
            all.append(all.length() == 0 ? "" : " ").append(record.StorageType).append("/").append(field.apply(record));
        }
        return all.toString();
    }

    /** Taps the scan button and hands the scanned text back. */
    protected static void scan(Activity screen, String text) throws Exception {
        screen.findViewById(R.id.sure).performClick();
        answer(screen, text);
    }

    /** Shows the text to the scanner the screen started for a result, and hands its answer back as the app receives it. */
    protected static void answer(Activity screen, String text) throws Exception {
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), scanner.getComponent().getClassName());
        showToScanner(text, 0);
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class, scanner);
        shadowOf(controller.get()).setCallingActivity(screen.getComponentName());
        final SecondActivity second = controller.setup().get();
        waitFor(second::isFinishing);
        shadowOf(screen).receiveResult(scanner, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        settle();
    }

    /** Runs until no loading dialog shows. */
    protected static void settle() throws Exception {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !(dialog instanceof AlertDialog)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Cases / pieces in cases / single pieces, as a screen shows them. */
    protected static String totals(Activity screen, String suffix) {
        Resources res = screen.getResources();
        String[] names = {"num_packing_x", "num_packing_j", "num_single_j"};
        StringBuilder all = new StringBuilder();
        for (String name : names) {
            all.append(all.length() == 0 ? "" : "/").append(text(screen, res.getIdentifier(name + suffix, "id", screen.getPackageName())));
        }
        return all.toString();
    }

    /** Taps a form row and picks an item of its list. */
    protected static void choose(RecyclerView form, int position, int item) {
        row(form, position).performClick();
        pickListItem(item);
    }

    /** The message of the popup shown last. */
    protected static String message() {
        shadowOf(Looper.getMainLooper()).idle();
        return popupText();
    }
}
