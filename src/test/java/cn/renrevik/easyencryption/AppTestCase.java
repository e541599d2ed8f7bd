package cn.renrevik.easyencryption;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.cmaketest.EncodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.SplashActivity;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;
import localserver.AppState;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens: the local server runs in-process on a free port and
 * the app's "server" setting points at it, as a run on this machine would set it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The app's user and a friend of it, when a test needs both. */
    protected static final String ME = "13800000001";
    protected static final String FRIEND = "13900000002";
    private static final int[] KEYPAD_DIGITS = {R.id.ps_one_zero, R.id.ps_one_one, R.id.ps_one_two, R.id.ps_one_three,
            R.id.ps_one_four, R.id.ps_one_five, R.id.ps_one_six, R.id.ps_one_seven, R.id.ps_one_eight, R.id.ps_one_night};

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        // DBManager keeps the first Context it is given; each test has a new application
        Field instance = DBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityManager.listActivity.clear();
        // a new process: no user in memory (the application class keeps them across tests)
        BaseApplication.curUser = null;
        BaseApplication.qrUserInfo = null;
        server = LocalServer.start(0);
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String pref(String key) {
        return SharedPreferenceUtil.getSahrePreference(app(), key);
    }

    protected static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A completed account on the server (as confirmLogin leaves it). */
    protected AppState.Account account(String phone, String nickname) {
        AppState state = AppApi.of(server).state;
        AppState.Account account = new AppState.Account();
        account.id = state.accounts.size() + 1;
        account.accountTelephone = phone;
        account.accountNickname = nickname;
        account.accountIcon = phone;
        account.confirmed = true;
        state.accounts.put(account.id, account);
        return account;
    }

    /** Stores the account's user as LoginActivity stores the server's answer; none is in memory yet. */
    protected static UserInfo storeAsLoggedIn(AppState.Account account) {
        UserInfo user = GSonUtil.createGSon().fromJson(LocalServer.GSON.toJson(account), UserInfo.class);
        SharedPreferenceUtil.setSharedPreference(app(), UserInfo.localStorageKey, GSonUtil.createGSon().toJson(user));
        BaseApplication.curUser = null;
        return user;
    }

    /** The user stored as logged in. */
    protected static UserInfo storedUser() {
        return GSonUtil.createGSon().fromJson(pref(UserInfo.localStorageKey), UserInfo.class);
    }

    /** The home screen as the login opens it. */
    protected static ActivityController<MiMiHomeActivity> openHomeAsLoginDoes() {
        return Robolectric.buildActivity(MiMiHomeActivity.class,
                new Intent(app(), MiMiHomeActivity.class).putExtra("type", "login")).setup();
    }

    /** ME and FRIEND, accounts of the server; ME logged in and the home screen opened as the login opens it. */
    protected ActivityController<MiMiHomeActivity> signInWithAFriend() {
        storeAsLoggedIn(account(ME, "me"));
        account(FRIEND, "friend");
        return openHomeAsLoginDoes();
    }

    /** Counts sends of the account against its free quota on the server, today's or those at the given time. */
    protected void recordFreeSends(int accountId, int sends) {
        recordFreeSends(accountId, sends, AppState.now());
    }

    protected void recordFreeSends(int accountId, int sends, String time) {
        for (int i = 0; i < sends; i++) {
            AppState.Flow sent = new AppState.Flow();
            sent.accountId = accountId;
            sent.time = time;
            sent.counted = true;
            AppApi.of(server).state.flows.add(sent);
        }
    }

    /** Runs the splash screen (location on) until it starts the next one, and names that one. */
    protected static Intent routeFromSplash() throws Exception {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (!"1".equals(pref("isAgree"))) {
            Dialog privacy = ShadowDialog.getLatestDialog();
            privacy.findViewById(R.id.positive_button).performClick();
            assertEquals("1", pref("isAgree"));
        }
        // the update check answers "no newer version"; routing starts 3 s later
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the screen that from started next, as the system would; it must be of the type. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen started with this class name or action; other screens started meanwhile are passed over. */
    protected static Intent waitForStart(final Activity from, final String classOrAction) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(next.getAction()) || next.getComponent() != null
                        && next.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Intent waitForStart(Activity from, Class<? extends Activity> screen) throws Exception {
        return waitForStart(from, screen.getName());
    }

    /** The latest screen the activity started for a result with one of the actions (another app's screen); all are dropped. */
    protected static Intent forResult(Activity activity, String... actions) {
        ShadowActivity.IntentForResult next;
        Intent found = null;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (found == null && Arrays.asList(actions).contains(next.intent.getAction())) {
                found = next.intent;
            }
        }
        return found;
    }

    /** The picker or gallery hands back the file the user chose. */
    protected static void pick(Activity activity, File file) {
        Intent picker = forResult(activity, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Picks an item of the list picker shown last. */
    protected static void pickListItem(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The message of the popup (DialogPopupWindow) showing, or "". */
    protected static String popupText() {
        PopupWindow window = latestPopup();
        return window == null || !window.isShowing() ? "" : text(window.getContentView(), R.id.text);
    }

    /** Clicks a button of the DialogPopupWindow shown last. */
    protected static void clickPopupButton(int buttonId) {
        latestPopup().getContentView().findViewById(buttonId).performClick();
    }

    /** Types the digits on a key pad (the content of a CodePopupWindow). */
    protected static void typeKey(View keypad, String key) {
        for (char c : key.toCharArray()) {
            keypad.findViewById(KEYPAD_DIGITS[c - '0']).performClick();
        }
    }

    /** Types the digits on the key pad popup shown last. */
    protected static void typeKey(String key) {
        PopupWindow keypad = latestPopup();
        assertTrue(keypad.isShowing());
        typeKey(keypad.getContentView(), key);
    }

    /** The settings drawer of a screen. */
    protected static View drawer(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.navigation)).getHeaderView(0);
    }

    /** The text of a TextView under root, or null if there is none. */
    protected static String text(View root, int id) {
        TextView textView = root.findViewById(id);
        return textView == null ? null : textView.getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The file encrypted with the key into dir, as the app makes it (its name tells the extension). */
    protected static File encrypted(File plain, String extension, String key, File dir) {
        EncodeUtil.setPrivateKey(key);
        File me = new File(dir, EncodeUtil.runEncode(extension) + ".me");
        EncodeUtil.run_encode_file(plain.getPath(), me.getPath(), 0);
        EncodeUtil.setPrivateKey("");
        return me;
    }

    /** The content of a .me file decrypted with the key; its name must tell the extension. */
    protected static byte[] decrypted(File me, String key, String extension) throws Exception {
        EncodeUtil.setPrivateKey(key);
        assertEquals(extension, EncodeUtil.runDecode(me.getName().split("\\.")[0]));
        File plain = new File(me.getParent(), "check." + extension);
        EncodeUtil.run_decode_file(me.getPath(), plain.getPath(), 0);
        byte[] content = Files.readAllBytes(plain.toPath());
        plain.delete();
        return content;
    }
}
