/*
 * Tests the screen shown after a file is encrypted. encryptNote encrypts a note picked through the
 * home tab and opens EncodeResultActivity. The checks cover sharing gated by free quota and VIP
 * level, save-as renaming into FileRunable.pathDcim, the send button opening the friend picker,
 * and the local-file route that renames the result and deletes its source. After server state
 * changes, the tests pause and resume the home screen so it checks the server again before they
 * wait on prefs or the current user.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.EncryptionJobTestCase;
import cn.renrevik.easyencryption.ui.fragment.DocFragment;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.utils.FileRunable;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncodeResultJobTest extends EncryptionJobTestCase {

    private EncodeResultActivity encryptNote(MiMiHomeActivity home) throws Exception {
        // The note is picked through the home tab's file entry with these UTF-8 bytes, and the
        // result screen is opened once home starts it.
        encryptPicked(home, fragment(home, HomeFragment.class).getView().findViewById(R.id.file_layout),
                "Download/note.txt", "约定时间".getBytes("UTF-8"));
        return open(waitForStart(home, EncodeResultActivity.class));
    }

    /**
     * No started activity means sharing was refused, so null is returned. Otherwise the intent
     * must be a chooser, and the wrapped send intent is returned.
     */
    private static Intent sharedFile(Activity result) {
        Intent chooser = lastStarted(result);
        if (chooser == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareIsGatedByVipLevelAndFreeQuota() throws Exception {
        MiMiHomeActivity home = openHome();
        EncodeResultActivity result = encryptNote(home);
        result.findViewById(R.id.share).performClick();
        Intent send = sharedFile(result);
        // The shared stream is the encrypted .me file with the type application/x-troff-me.
        assertEquals("application/x-troff-me", send.getType());
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith(".me"));

        // the free quota is used up: the home screen's next check closes sharing
        AppState state = AppApi.of(server).state;
        // Recording FREE_SENDS free sends uses up the quota. After the pause and resume, home
        // stores "-100" under cansend.
        recordFreeSends(account.id, AppApi.FREE_SENDS);
        homeController.pause().resume();
        waitFor(() -> pref("cansend").equals("-100"));
        result.findViewById(R.id.share).performClick();
        // With no quota, share starts nothing and shows a popup with the to_inprove_level string.
        assertNull(sharedFile(result));
        assertEquals(result.getString(R.string.to_inprove_level), popupText());

        // a VIP shares anyway, and the share is counted on the server
        account.accountViplevel = 1;
        homeController.pause().resume();
        waitFor(() -> BaseApplication.curUser.getAccountViplevel() == 1);
        // The flow count is taken before sharing, so the new entry sits at that index.
        int flows = state.flows.size();
        result.findViewById(R.id.share).performClick();
        assertTrue(sharedFile(result) != null);
        waitFor(() -> state.flows.size() == flows + 1);
        AppState.Flow flow = state.flows.get(flows);
        assertEquals(1, flow.msgSendstyle);
        // The counted share has send style 1, type 4 and a size equal to the encrypted file's
        // length (delta 0).
        assertEquals(4, flow.msgTypes);
        assertEquals(new File(text(result, R.id.file_name)).length(), flow.msgSize, 0);
    }

    @Test
    public void saveAsRenamesButRefusesATakenName() throws Exception {
        MiMiHomeActivity home = openHome();
        EncodeResultActivity result = encryptNote(home);
        File source = new File(android.os.Environment.getExternalStorageDirectory(), "Download/note.txt");
        File encrypted = new File(text(result, R.id.file_name));
        result.findViewById(R.id.save).performClick();
        // Save-as is started for a result, and the rename field is prefilled with the encrypted
        // name minus ".me".
        Intent saveAs = shadowOf(result).getNextStartedActivityForResult().intent;
        ModifyFileNameActivity rename = open(saveAs);
        EditText name = rename.findViewById(R.id.edittext1);
        assertEquals(encrypted.getName(), name.getText() + ".me");

        // An existing taken.me in pathDcim makes that name refused with a toast while the rename
        // screen stays open.
        new File(FileRunable.pathDcim + "taken.me").createNewFile();
        name.setText("taken");
        rename.findViewById(R.id.save_name).performClick();
        assertEquals("文件名已被占用", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        name.setText("reunion");
        rename.findViewById(R.id.save_name).performClick();
        // An accepted name moves the encrypted file, so the old path no longer exists and
        // reunion.me does.
        assertTrue(rename.isFinishing());
        assertFalse(encrypted.exists());
        assertTrue(new File(FileRunable.pathDcim + "reunion.me").exists());

        // The rename result is fed back by hand. The screen then shows the new path and offers to
        // delete the source, which the sure button does.
        shadowOf(result).receiveResult(saveAs, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals(FileRunable.pathDcim + "reunion.me", text(result, R.id.file_name));
        // then it offers to delete the file that was encrypted
        clickPopupButton(R.id.sure);
        assertFalse(source.exists());
    }

    @Test
    public void sendOpensTheFriendPicker() throws Exception {
        MiMiHomeActivity home = openHome();
        EncodeResultActivity result = encryptNote(home);
        String path = text(result, R.id.file_name);
        result.findViewById(R.id.send).performClick();
        Intent pickFriend = lastStarted(result);
        assertEquals(PickFriendToSendMsgActivity.class.getName(), pickFriend.getComponent().getClassName());
        // The picker gets the encrypted path under both "path" and "code".
        assertEquals(path, pickFriend.getStringExtra("path"));
        assertEquals(path, pickFriend.getStringExtra("code"));
    }

    @Test
    public void localFileIsEncryptedRenamedAndItsSourceDeleted() throws Exception {
        MiMiHomeActivity home = openHome();
        // doc_layout switches to DocFragment, whose local_file_save button starts the local-file
        // route.
        fragment(home, HomeFragment.class).getView().findViewById(R.id.doc_layout).performClick();
        encryptPicked(home, fragment(home, DocFragment.class).getView().findViewById(R.id.local_file_save),
                "Documents/diary.txt", "日记".getBytes("UTF-8"));
        // The name "diary" gives pathDcim + "diary.me", and the success screen's label ends with
        // that path.
        ModifyLocalFileNameActivity rename = open(waitForStart(home, ModifyLocalFileNameActivity.class));
        ((EditText) rename.findViewById(R.id.edittext1)).setText("diary");
        rename.findViewById(R.id.save_name).performClick();
        ReNameSuccessActivity success = open(waitForStart(rename, ReNameSuccessActivity.class));
        File renamed = new File(FileRunable.pathDcim + "diary.me");
        assertTrue(renamed.exists());
        assertTrue(text(success, R.id.file_name).endsWith(renamed.getPath()));

        // Delete and confirm remove the source diary.txt with the toast "刪除成功", while the renamed
        // .me file is kept.
        success.findViewById(R.id.delet).performClick();
        clickPopupButton(R.id.sure);
        assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Documents/diary.txt").exists());
        assertTrue(renamed.exists());
    }
}
