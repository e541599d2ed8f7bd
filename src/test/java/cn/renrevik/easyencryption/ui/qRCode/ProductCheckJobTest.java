/*
 * Checks what a consumer's scan of a label shows. One test goes from the system pick screen
 * through skipping login to the scanner and its result screen. The other opens the result screen
 * directly with the scanned text. A coded genuine label shows its product and records one
 * verification, while forged, malformed and uncoded labels record none.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.SystemPickActivity;
import localserver.QrApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductCheckJobTest extends QrJobTestCase {

    /**
     * Starts the result screen as if the scanner had read scanned, which is passed under the
     * result extra.
     */
    private QRcodeResultActivity check(String scanned) {
        Intent intent = new Intent(app(), QRcodeResultActivity.class).putExtra("result", scanned);
        return Robolectric.buildActivity(QRcodeResultActivity.class, intent).setup().get();
    }

    @Test
    public void scanningACodedLabelShowsTheGenuineProductAndCountsTheCheck() throws Exception {
        String label = QrApi.of(server).newLabel("1001");
        code(label);
        grantPermissions(Manifest.permission.CAMERA);
        SystemPickActivity pick = Robolectric.buildActivity(SystemPickActivity.class).setup().get();
        pick.findViewById(R.id.system_scanner).performClick();
        LoginActivity login = openNext(pick, LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        // The label is shown to the scanner before its screen is built, so the scanner's read
        // leads on to the result screen.
        showToScanner(label, 40);
        SecondActivity scanner = openNext(login, SecondActivity.class);

        QRcodeResultActivity result = openNext(scanner, QRcodeResultActivity.class);
        waitFor(() -> text(result, R.id.tv_result).contains("恒信石材有限公司"));
        assertTrue(text(result, R.id.tv_result).contains("正品"));
        String info = texts(result.findViewById(R.id.recycler_info));
        // The check itself counts: the screen shows a scan count of 1, and the state stores one
        // verification.
        assertTrue(info, info.contains("大理石台面板|") && info.contains("600*600*20mm|") && info.contains("商品被扫码次数|1|"));
        assertEquals(View.GONE, result.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals(1, QrApi.of(server).state.verifications.size());
    }

    @Test
    public void forgedMalformedOrUncodedLabelsAreTold() throws Exception {
        String label = QrApi.of(server).newLabel("1001");
        // The 13 added characters skip "productid": and the value's opening quote, so sign indexes
        // the first character of that value. Swapping it for A or B always changes it.
        int sign = label.indexOf("\"productid\":\"") + 13;
        String forged = label.substring(0, sign) + (label.charAt(sign) == 'A' ? 'B' : 'A') + label.substring(sign + 1);
        for (String scanned : new String[]{forged, "label?x=1", "label?c={\"code_type\":\"1\"}"}) {
            QRcodeResultActivity result = check(scanned);
            // The altered label, text with only an x parameter, and a c parameter whose JSON holds
            // only code_type all get the same forged verdict.
            waitFor(() -> text(result, R.id.tv_result).equals("此产品是伪造品！"));
        }
        // a real label that no product carries yet
        QRcodeResultActivity result = check(label);
        // A genuine label that is not yet coded gets a popup, leaves tv_result empty and stores no
        // verification.
        waitFor(() -> popupText().equals("此标签尚未赋码"));
        assertEquals("", text(result, R.id.tv_result));
        assertTrue(QrApi.of(server).state.verifications.isEmpty());
    }
}
