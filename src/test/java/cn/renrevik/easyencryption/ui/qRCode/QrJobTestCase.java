package cn.renrevik.easyencryption.ui.qRCode;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.qRCode.foucssurfaceview.PictureFragment;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.uuzuche.lib_zxing.activity.CaptureFragment;
import localserver.LocalServer;
import localserver.QrApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the QR login, label check and coding tests: labels as QR images, the scanner, popups, lists. */
public abstract class QrJobTestCase extends AppTestCase {

    /** Stores a seeded user of the QR system as its login does. */
    protected void login(String userid) {
        QRUserInfo user = GSonUtil.createGSon().fromJson(LocalServer.GSON.toJson(QrApi.of(server).state.user(userid)), QRUserInfo.class);
        BaseApplication.qrUserInfo = user;
        SharedPreferenceUtil.setSharedPreference(app(), QRUserInfo.localStorageKey, GSonUtil.createGSon().toJson(user));
    }

    /** The id the coding and stock screens read from a label's text. */
    protected static String id(String label) {
        return GSonUtil.createGSon().fromJson(label.substring(label.lastIndexOf('=') + 1), JsonObject.class).get("id").getAsString();
    }

    /** Puts a real QR image of the text before the scanner's camera; margin: white pixels around a 200 px code. */
    protected static void showToScanner(String text, int margin) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200 + 2 * margin, 200 + 2 * margin, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(margin + x, margin + y, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("label", ".png", app().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app().getSharedPreferences(CaptureFragment.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(CaptureFragment.KEY_SCANNER_IMAGE, file.getAbsolutePath()).commit();
    }

    /**
     * Opens the scanner from a button of the caller, shows it the label, accepts the photo in the label
     * check and hands the scanner's answer back to the caller as the app receives it.
     */
    protected static Intent takePhoto(Activity caller, int button, String label) throws Exception {
        new File(FileRunable.pathDcim).mkdirs();
        caller.findViewById(button).performClick();
        Intent scanner = shadowOf(caller).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), scanner.getComponent().getClassName());
        showToScanner(label, 0);
        final SecondActivity second = Robolectric.buildActivity(SecondActivity.class, scanner).setup().get();
        waitFor(() -> picture(second) != null && picture(second).getDialog() != null);
        picture(second).getDialog().findViewById(R.id.sure).performClick();
        waitFor(second::isFinishing);
        Intent answer = shadowOf(second).getResultIntent();
        shadowOf(caller).receiveResult(scanner, shadowOf(second).getResultCode(), answer);
        return answer;
    }

    protected static DialogFragment picture(Activity scanner) {
        return (DialogFragment) scanner.getFragmentManager().findFragmentByTag(PictureFragment.class.getSimpleName());
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** All texts shown in a view and its children (a list's rows laid out first), each followed by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        if (view instanceof RecyclerView) {
            row((RecyclerView) view, 0);
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Codes a product of the coding user's open batch on the label, as another phone's coding screen saves it. */
    protected void code(String label) throws Exception {
        JsonObject product = new JsonObject();
        product.addProperty("userid", "U1002");
        product.addProperty("BatchNumber", QrApi.of(server).state.batches.get(0).BatchNumber);
        product.addProperty("product_codeid", id(label));
        post("/api/Login/SaveProducts", "AppKey", "{\"qRCodingProductInfosTemp\":[" + product + "]}");
    }

    /** Posts the form (name, value, ...) to the local server; the answer must be a success. */
    protected void post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append("=").append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        String answer = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("\"success\":true"));
    }
}
