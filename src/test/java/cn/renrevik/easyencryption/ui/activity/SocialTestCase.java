package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;

import cn.renrevik.easyencryption.AppTestCase;
import cn.renrevik.easyencryption.R;
import localserver.AppApi;
import localserver.AppState;

/** The contacts and tutorial tests' start: accounts on the local server and the app's user logged in on one. */
public abstract class SocialTestCase extends AppTestCase {

    protected void befriend(AppState.Account a, AppState.Account b) {
        AppApi.of(server).state.friendsOf(a.id).add(b.id);
        AppApi.of(server).state.friendsOf(b.id).add(a.id);
    }

    /** Opens a screen from an entry of the new friends screen, reached from the contacts page. */
    protected static <T extends Activity> T openFromNewFriends(MiMiHomeActivity home, int entry, Class<T> screen) {
        home.findViewById(R.id.newfriend_layout).performClick();
        NewFriendActivity newFriends = openNext(home, NewFriendActivity.class);
        newFriends.findViewById(entry).performClick();
        return openNext(newFriends, screen);
    }
}
