/*
 * Tests the phone-book screen. Each test registers accounts on the local server, loads rows into
 * Robolectric's fake contacts provider, logs in and opens the home screen. It then waits for the
 * friend list and opens the contact screen from the new-friends page. The checks cover how each
 * phone-book row is matched and labelled, the order of the rows, what each row's button starts,
 * and search. openPhoneBook opens home as login does, so accounts and the stored login must be set
 * up before it is called.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ContactInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactJobTest extends SocialTestCase {

    /** Fills the phone book (as the contacts provider answers the app's query) and opens it from the contacts tab. */
    private ContactActivity openPhoneBook(Object[][] rows, int friends) throws Exception {
        // The columns are name, number and contact id, so each row passed in must give its values
        // in that order.
        RoboCursor phoneBook = new RoboCursor();
        phoneBook.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        phoneBook.setResults(rows);
        // The cursor is bound to Phone.CONTENT_URI only, so only the app's query on that URI
        // receives these rows.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneBook);
        // The permission is granted before the home screen opens, so the contact read is not
        // refused.
        grantPermissions(Manifest.permission.READ_CONTACTS);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView list = home.findViewById(R.id.user_list);
        // friends is the expected friend count: 1 in the first test, 0 in the second. The contact
        // screen is opened only after home has shown that many friends.
        waitFor(() -> list.getAdapter().getCount() == friends);
        return openFromNewFriends(home, R.id.add_phone_layout, ContactActivity.class);
    }

    @Test
    public void phoneBookContactsAreSortedIntoFriendsUsersAndOthers() throws Exception {
        // Bob has an account but is no friend, Carl is a friend, and Dan's number 13900000009 has
        // no account.
        AppState.Account me = account(ME, "me");
        account("13900000002", "bob");
        befriend(me, account("13900000003", "carl"));
        storeAsLoggedIn(me);
        // The numbers use spaces, a +86 prefix and dashes. All three still match, e.g.
        // "139-0000-0009" later gives "smsto:13900000009".
        final ContactActivity contacts = openPhoneBook(new Object[][]{{"Bob", "139 0000 0002", 1L},
                {"Carl", "+8613900000003", 2L}, {"Dan", "139-0000-0009", 3L}}, 1);

        final ListView list = contacts.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The expected order is friend, registered stranger, unregistered contact, each with its
        // own button label.
        String[][] rows = {{"Carl", "已添加"}, {"Bob", "添加"}, {"Dan", "邀请注册"}};
        for (int i = 0; i < rows.length; i++) {
            // A null convertView builds a fresh row for each index, so rows are read from the
            // adapter without a layout pass.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.contact_name));
            assertEquals(rows[i][1], text(row, R.id.add_btn));
        }

        // a registered stranger: looked up, then the user card
        list.getAdapter().getView(1, null, list).findViewById(R.id.add_btn).performClick();
        // The stranger's card arrives only after a server lookup, so it is awaited and carries
        // bob's nickname.
        Intent card = waitForStart(contacts, SearchInfoActivity.class);
        assertEquals("bob", ((UserInfo) card.getSerializableExtra("info")).getAccountNickname());
        // someone not registered: an SMS invitation
        list.getAdapter().getView(2, null, list).findViewById(R.id.add_btn).performClick();
        // The SMS invitation is expected as the next started activity, addressed to the number
        // with its dashes removed.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        // a friend: the user card at once
        list.getAdapter().getView(0, null, list).findViewById(R.id.click_liner).performClick();
        // A friend's card starts at once, so it is read straight from the started queue without
        // waiting.
        assertEquals("13900000003", ((UserInfo) shadowOf(contacts).getNextStartedActivity()
                .getSerializableExtra("info")).getAccountTelephone());

        ((EditText) contacts.findViewById(R.id.search_input)).setText("Da");
        // The adapter is read again after the search text changes; "Da" matches only Dan.
        ListAdapter found = list.getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("Dan", text(found.getView(0, null, list), R.id.contact_name));
    }

    @Test
    public void aLargePhoneBookIsCheckedInBatches() throws Exception {
        // Only numbers ending 000 and 550 are registered, and there are no friends, so
        // openPhoneBook waits for 0.
        storeAsLoggedIn(account(ME, "me"));
        account("13900000000", "first");
        account("13900000550", "late");
        Object[][] rows = new Object[600][];
        for (int i = 0; i < rows.length; i++) {
            // %03d pads i to three digits, so i = 550 gives 13900000550, the registered late
            // number.
            rows[i] = new Object[]{"c" + i, String.format("13900000%03d", i), (long) i};
        }
        ContactActivity contacts = openPhoneBook(rows, 0);

        final ListView list = contacts.findViewById(R.id.contact_list);
        // All 600 rows must appear. The number at position 550 is still matched, and both
        // registered contacts sort ahead of the first unregistered one.
        waitFor(() -> list.getAdapter().getCount() == 600);
        assertEquals("13900000000", ((ContactInfo) list.getAdapter().getItem(0)).getPhone());
        assertEquals("13900000550", ((ContactInfo) list.getAdapter().getItem(1)).getPhone());
        assertEquals(ContactInfo.CONTACTTYPE.ISNOUSER, ((ContactInfo) list.getAdapter().getItem(2)).getContacttype());
    }
}
