/*
 * Walks a new account through the first-login profile screen: save is refused until an avatar and
 * then a nickname are set, and the final save confirms the account and moves on to the gesture
 * lock. The server account and the app's current user are prepared by hand before the screen
 * opens. The avatar is picked through the popup's gallery entry, with a real PNG handed back, and
 * its upload is awaited on the server's file map. The nickname comes from ModifyNameActivity,
 * whose result is routed back by hand. The checks cover the server account, the app's user id,
 * stored preferences and the user page's avatar.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstLoginProfileJobTest extends AccountJobTestCase {

    /**
     * Phone number shared by the server account, the local user and the upload key checked below.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void newAccountSetsAvatarAndNameThenGoesOnToTheLock() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the account appLogin made for a new phone; the app holds it with an empty id
        AppState.Account account = new AppState.Account();
        account.id = 1;
        account.accountTelephone = PHONE;
        AppApi.of(server).state.accounts.put(account.id, account);
        UserInfo user = new UserInfo();
        user.setAccountTelephone(PHONE);
        // An empty gesture password is why the final save offers to set one.
        user.setAccountPwd("");
        // The profile screen reads the user from this static field, so it must be set before the
        // activity is built.
        BaseApplication.curUser = user;

        LoginPerfectInfoActivity profile = Robolectric.buildActivity(LoginPerfectInfoActivity.class).setup().get();
        // With neither avatar nor nickname set, save refuses and asks for the avatar first.
        profile.findViewById(R.id.save).performClick();
        assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());

        // avatar: camera permission, the picker's gallery entry, a picture handed back
        grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.head_layout).performClick();
        // Choosing the gallery entry starts a pick intent rather than the camera.
        clickPopupButton(R.id.camera_local);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "me.png");
        // A real 60x60 red PNG is written to the cache so the returned URI points to a readable
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is stored on the local server under "/" plus the phone number.
        waitFor(() -> server.files.containsKey("/" + PHONE));

        profile.findViewById(R.id.save).performClick();
        assertEquals("请设置昵称", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.command_layout).performClick();
        // Peeking leaves the intent queued for openNext and keeps it so the name result can be
        // paired with the original request.
        Intent ask = shadowOf(profile).peekNextStartedActivity();
        ModifyNameActivity modify = openNext(profile, ModifyNameActivity.class);
        ((EditText) modify.findViewById(R.id.edittext1)).setText("小明");
        modify.findViewById(R.id.save_name).performClick();
        // The name screen's result intent is passed to the profile by hand, which puts the new
        // nickname on the row.
        shadowOf(profile).receiveResult(ask, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("小明", text(profile, R.id.textview_command));

        profile.findViewById(R.id.save).performClick();
        // The save runs asynchronously, so the test polls until a next screen has been started.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // no gesture password yet and a first open: setting one is offered
        assertEquals(AliPayGestureLockActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.confirmed);
        assertEquals("小明", account.accountNickname);
        // The app user takes the server's id 1 in place of the empty id it started with.
        assertEquals(1, BaseApplication.curUser.getId());
        assertTrue(pref(UserInfo.localStorageKey).contains(PHONE));

        // the account page shows the uploaded avatar, from where the app loads it
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ImageView head = info.findViewById(R.id.user_headimg);
        // waitFor polls until the avatar view holds a drawable other than a BitmapDrawable.
        waitFor(() -> !(head.getDrawable() instanceof BitmapDrawable));
    }
}
