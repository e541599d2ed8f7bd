/*
 * Exercises the message centre's pull-to-refresh and load-more by sending synthetic touch events
 * to RefreshLayout while changing the news list on the local server. find reaches the layout and
 * its RecyclerView through the view tree without ids. drag sends one down, twenty moves and one
 * up. pullToRefresh wraps a downward drag in endSpinnerAnimation calls, because the spinner's
 * animations otherwise never end. The footer's text shows whether more pages remain.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshAdapter;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshLayout;
import localserver.AppApi;
import localserver.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterJobTest extends AccountJobTestCase {

    /**
     * This is a depth-first, pre-order search. It returns the view itself if it matches, else the
     * first match among its children in child order, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drag over the view, from y to toY, in small steps. */
    private static void drag(View view, int y, int toY) {
        // Move i is at down + i*10 ms and at y + (toY - y) * i / 20. For 400 to 0, the moves go
        // 380, 360 … 0, each 20 px apart. For 50 to 450, the first move is 50 + 400/20 = 70. x
        // stays at 100 throughout.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, y + (toY - y) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void drawerMessagesRefreshAndLoadMore() throws Exception {
        logIn(0);
        MessageCenterActivity center = openFromDrawer(R.id.message_center, MessageCenterActivity.class);
        RefreshLayout refresh = (RefreshLayout) find(center.getWindow().getDecorView(), RefreshLayout.class);
        RecyclerView list = (RecyclerView) find(refresh, RecyclerView.class);
        View footer = ((RefreshAdapter) list.getAdapter()).getFooterView();
        // three news and the footer row
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // With only three news items, the first page already holds everything, so the footer shows
        // loaded_end.
        assertEquals(center.getString(R.string.loaded_end), text(footer, R.id.loading_more_text));

        // This makes 12 news items. A refresh shows 11 rows, which is a first page of 10 plus the
        // footer, so the footer switches to loading_more.
        for (int i = 0; i < 9; i++) {
            AppApi.of(server).state.addNews("消息 " + (i + 4), "");
        }
        pullToRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(center.getString(R.string.loading_more), text(footer, R.id.loading_more_text));

        // up to the end of the list, where lifting the finger loads the next page
        for (int i = 0; i < 5; i++) {
            drag(refresh, 400, 0);
        }
        // 13 rows are the 12 news items and the footer; one more drag up then finds no further
        // page.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        drag(refresh, 400, 0);
        waitFor(() -> center.getString(R.string.loaded_end).equals(text(footer, R.id.loading_more_text)));

        // a refresh that finds no news at all ends, and the next one loads again
        List<AppState.News> all = new ArrayList<>(AppApi.of(server).state.news);
        AppApi.of(server).state.news.clear();
        // Scrolls back to the first row and runs pending main-looper work, so the scroll has taken
        // effect before the next pull.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // no news row is left on screen: only the footer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(footer, list.getChildAt(0));
        AppApi.of(server).state.news.addAll(all);
        pullToRefresh(refresh);
        // With the items restored, a refresh again shows a first page of 10 plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    private static void pullToRefresh(RefreshLayout refresh) throws Exception {
        endSpinnerAnimation(refresh);
        // A 400 px drag downward, starting near the top of the layout.
        drag(refresh, 50, 450);
        endSpinnerAnimation(refresh);
    }

    /** The spinner's animations end on a drawn frame, which Robolectric does not draw. */
    private static void endSpinnerAnimation(RefreshLayout refresh) throws Exception {
        // View.onAnimationEnd is not public, so it is looked up on View and made accessible. It is
        // then called on each direct child of the layout. Calling it before a drag clears any
        // leftover animation; calling it after lets the refresh spinner finish.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            animationEnd.invoke(refresh.getChildAt(i));
        }
    }
}
