/*
 * Drives the tutorial list and the comment screen of the home activity against the local server of
 * SocialTestCase. Each test logs an account in, opens home the way login does and waits for three
 * tutorials. It then works on row views built straight from the list's adapter. Likes, watches and
 * comments are checked both on the widgets and on the AppState objects from AppApi.of(server).
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.CommentActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.SocialTestCase;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TutorialJobTest extends SocialTestCase {

    @Test
    public void tutorialsAreListedLikedAndWatched() throws Exception {
        AppState.Account me = account(ME, "me");
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        home.findViewById(R.id.layout_learn).performClick();
        final ListView list = home.findViewById(R.id.tutorial_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // getView(0, null, list) builds a fresh row for the first tutorial instead of reading a
        // laid-out child, so clicks on it run the adapter's own listeners.
        final View row = list.getAdapter().getView(0, null, list);
        final AppState.Tutorial tutorial = AppApi.of(server).state.tutorials.get(0);
        // Row 0 must show the first tutorial of the server state, so the list keeps the server's
        // order.
        assertEquals(tutorial.videotutorName, text(row, R.id.tutorial_title));

        row.findViewById(R.id.dianzan_btn).performClick();
        waitFor(() -> text(row, R.id.dianzan_btn).equals("1"));
        assertTrue(tutorial.likers.contains(me.id));
        // a second like is refused: the count stays
        row.findViewById(R.id.dianzan_btn).performClick();
        // Waiting for the refusal popup first means the unchanged count and the videotutorClicks
        // of 1 are read after the second request has been answered.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals("1", text(row, R.id.dianzan_btn));
        assertEquals(1, tutorial.videotutorClicks);

        // starting the video records that it was watched
        View start = row.findViewById(fm.jiecao.jcvideoplayer_lib.R.id.start);
        // A lone ACTION_UP at (1, 1), with down time 0 and meta state 0, is the touch sent to the
        // player's start view. The row's watch text and the server's videotutorWatchs then both
        // reach 1.
        start.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> text(row, R.id.watch_times_tv).equals("浏览次数 1"));
        assertEquals(1, tutorial.videotutorWatchs);
    }

    @Test
    public void playingBeforeTheLikeIsAnsweredCountsOneLikeAndOneWatch() throws Exception {
        storeAsLoggedIn(account(ME, "me"));
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView list = home.findViewById(R.id.tutorial_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        final View row = list.getAdapter().getView(0, null, list);
        // Like and play go out back to back without waiting. The wait needs both texts updated,
        // and the server must still count exactly one watch.
        row.findViewById(R.id.dianzan_btn).performClick();
        View start = row.findViewById(fm.jiecao.jcvideoplayer_lib.R.id.start);
        start.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> text(row, R.id.dianzan_btn).equals("1") && text(row, R.id.watch_times_tv).equals("浏览次数 1"));
        assertEquals(1, AppApi.of(server).state.tutorials.get(0).videotutorWatchs);
    }

    @Test
    public void commentsAreShownAndSent() throws Exception {
        AppState.Account me = account(ME, "me");
        AppState.Account bob = account("13900000002", "bob+2%");
        AppState.Comment old = new AppState.Comment();
        old.vtId = 2;
        old.acId = bob.id;
        old.commentText = "first";
        old.commentCreatetime = "2024-01-01 10:00:00";
        AppApi.of(server).state.comments.add(old);
        storeAsLoggedIn(me);
        MiMiHomeActivity home = openHomeAsLoginDoes().get();
        final ListView list = home.findViewById(R.id.tutorial_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 1 opens the comments of the tutorial with vtId 2, which is why the seeded comment is
        // the only one listed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.message_btn).performClick();
        final CommentActivity comments = openNext(home, CommentActivity.class);

        final RecyclerView rv = comments.findViewById(R.id.comment_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // The author is shown as name plus phone with its middle four digits masked, and the + and
        // % in the name must come back unchanged.
        assertEquals("bob+2%(139****0002)", commentRow(rv, 0, R.id.name_text));

        comments.findViewById(R.id.send_comment).performClick();
        // An empty box is refused with a toast, and the list still holds one comment.
        assertEquals("评论内容内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.edittext_comment)).setText("好 视频&more");
        comments.findViewById(R.id.send_comment).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment comes first, ahead of the seeded one, and its space and & survive the
        // round trip.
        assertEquals("好 视频&more", commentRow(rv, 0, R.id.comment_text));
        assertEquals("me(138****0001)", commentRow(rv, 0, R.id.name_text));
    }

    /**
     * Creates and binds a ViewHolder for the position and reads one view's text from it, so a row
     * can be checked whether or not the RecyclerView has laid it out. The raw Adapter type is why
     * the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static String commentRow(RecyclerView rv, int position, int id) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, id);
    }
}
