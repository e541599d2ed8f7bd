package cn.renrevik.easyencryption.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import localserver.AppApi;
import localserver.AppState;

import static org.robolectric.Shadows.shadowOf;

/** Base of the encryption jobs' tests: a signed-in user on the home screen, and the hands of the user and of other apps. */
public abstract class EncryptionJobTestCase extends AppTestCase {

    protected static final String PHONE = "13800000001";
    protected AppState.Account account;

    @Before
    public void signIn() {
        account = new AppState.Account();
        account.id = 1;
        account.accountTelephone = PHONE;
        account.accountNickname = "tester";
        account.confirmed = true;
        AppApi.of(server).state.accounts.put(account.id, account);
        // what LoginActivity stores for an account the server knows
        UserInfo user = new UserInfo();
        user.setId(account.id);
        user.setAccountTelephone(PHONE);
        user.setAccountNickname(account.accountNickname);
        user.setAccountIcon("");
        SharedPreferenceUtil.setSharedPreference(RuntimeEnvironment.getApplication(), UserInfo.localStorageKey,
                GSonUtil.createGSon().toJson(user));
        BaseApplication.curUser = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the home screen as the login does and waits for its account and quota check. */
    protected MiMiHomeActivity openHome() throws Exception {
        homeController = Robolectric.buildActivity(MiMiHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MiMiHomeActivity.class).putExtra("type", "login")).setup();
        waitFor(() -> !pref("cansend").isEmpty());
        return homeController.get();
    }

    protected ActivityController<MiMiHomeActivity> homeController;

    protected static <T extends Fragment> T fragment(MiMiHomeActivity home, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String pref(String key) {
        return SharedPreferenceUtil.getSahrePreference(RuntimeEnvironment.getApplication(), key);
    }

    /** Types the 6-digit key on the keypad popup that is showing. */
    protected static void typeKey(String key) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] ids = {R.id.ps_one_zero, R.id.ps_one_one, R.id.ps_one_two, R.id.ps_one_three, R.id.ps_one_four,
                R.id.ps_one_five, R.id.ps_one_six, R.id.ps_one_seven, R.id.ps_one_eight, R.id.ps_one_night};
        for (char c : key.toCharArray()) {
            popup.getContentView().findViewById(ids[c - '0']).performClick();
        }
    }

    /** Clicks a button of the DialogPopupWindow that is showing. */
    protected static void clickDialog(int buttonId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
    }

    /** Waits until the activity starts a screen of the class, and returns that intent (all others started are dropped). */
    protected static Intent waitForStart(Activity activity, Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            found[0] = null;
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (found[0] == null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The intent of the latest activity started since the last call, or null (all are dropped). */
    protected static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return last;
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

    /** Encrypts a file of shared storage with the key 135790 through a button of the home screen that picks a file. */
    protected static void encryptPicked(MiMiHomeActivity home, View button, String path, byte[] data) throws Exception {
        button.performClick();
        pick(home, storageFile(path, data));
        typeKey("135790");
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** A file as another app would leave it in shared storage. */
    protected static File storageFile(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }
}
