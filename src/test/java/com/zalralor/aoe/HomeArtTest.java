package com.zalralor.aoe;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.index.ArtFragment;
import com.zalralor.aoe.activity.index.BigEyeArtFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The art tab's followed, circle and article feeds, each paged. */
public class HomeArtTest extends AppTest {

    /** Scrolls the page's list to its end (or top) and pulls it up (or down) there, as a finger would. */
    static void pull(View page, boolean up) {
        ListView list = page.findViewById(R.id.index_art_listview);
        list.setSelection(up ? list.getCount() - 1 : 0);
        waitFor(() -> true);
        list.scrollListBy(up ? 10000 : -10000);
        waitFor(() -> true);
        View ptr = page.findViewById(R.id.pull_load_layout);
        long t = SystemClock.uptimeMillis();
        float[] ys = up ? new float[]{300, 260, 60, 60} : new float[]{60, 100, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    static int rows(View page) {
        return ((ListView) page.findViewById(R.id.index_art_listview)).getAdapter().getCount();
    }

    /** The art tab's page at this position, swiped to and loaded. */
    static View page(IndexActivity index, int position) {
        waitFor(() -> true);
        ArtFragment art = (ArtFragment) index.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ViewPager pager = art.getView().findViewById(R.id.art_viewpager);
        pager.setCurrentItem(position);
        waitFor(() -> true);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The art tab of a reader who follows a painter of eleven articles and eleven circle posts. */
    private IndexActivity artTabOfAFollower() throws Exception {
        AccountRoutes.Artist author = newUser("艺术圈画家");
        AccountRoutes.Artist viewer = newUser("艺术圈读者");
        call("artist/focus/" + viewer.id + "/" + author.id);
        for (int i = 0; i < 11; i++) {
            call("article/save", "artistId", author.id, "articleTitle", "文" + i, "content", "<p>正文</p>", "imageurl", "");
            call("society/save", "artistId", author.id, "content", "动态" + i);
        }
        login(viewer);
        IndexActivity index = start(IndexActivity.class, new Intent());
        click(index, R.id.art_radiobutton);
        waitFor(() -> true);
        return index;
    }

    @Test
    public void followedCircleAndArticleFeedsLoadTheirNextPage() throws Exception {
        IndexActivity index = artTabOfAFollower();
        for (int i = 0; i < 3; i++) {
            View page = page(index, i);
            waitFor(() -> rows(page) == 10);
            pull(page, true);
            waitFor(() -> rows(page) >= 11);
        }
        // Swiped away and back, or after another tab, a page shows its newest items again.
        page(index, 0);
        View articles = page(index, 2);
        waitFor(() -> rows(articles) == 10);
        ListView list = articles.findViewById(R.id.index_art_listview);
        assertEquals("文10", text(list.getAdapter().getView(0, null, list), R.id.content));
        click(index, R.id.index_radiobutton);
        waitFor(() -> true);
        click(index, R.id.art_radiobutton);
        View again = page(index, 2);
        waitFor(() -> rows(again) == 10);
        // Past the followed feed's last page nothing is added; pulling down starts over at page 1.
        View followed = page(index, 0);
        pull(followed, true);
        waitFor(() -> rows(followed) == 11);
        pull(followed, true);
        waitFor(() -> !((PtrFrameLayout) followed.findViewById(R.id.pull_load_layout)).isRefreshing());
        assertEquals(11, rows(followed));
        pull(followed, false);
        waitFor(() -> rows(followed) == 10);
    }

    @Test
    public void refreshShowsNoOldRowsAndAFailedCirclePageIsAskedAgain() throws Exception {
        IndexActivity index = artTabOfAFollower();
        // While the first page is asked for again, the followed, circle and article feeds show none of the old rows.
        for (int i = 0; i < 3; i++) {
            View page = page(index, i);
            ListView list = page.findViewById(R.id.index_art_listview);
            waitFor(() -> rows(page) == 10);
            synchronized (server()) {
                pull(page, false);
                waitFor(() -> true);
                assertEquals(0, list.getChildCount());
            }
            waitFor(() -> rows(page) == 10);
        }
        // A circle page that the server fails to give is asked for again by the next pull.
        View circle = page(index, 1);
        synchronized (server()) {
            server().content.contents.put(0L, null);
        }
        pull(circle, true);
        waitFor(() -> !((PtrFrameLayout) circle.findViewById(R.id.pull_load_layout)).isRefreshing());
        synchronized (server()) {
            server().content.contents.remove(0L);
        }
        pull(circle, true);
        waitFor(() -> rows(circle) == 11);
        // After another tab, only the new circle page listens for the refresh that a post's detail sends.
        click(index, R.id.index_radiobutton);
        waitFor(() -> true);
        click(index, R.id.art_radiobutton);
        page(index, 1);
        Intent refresh = new Intent(BigEyeArtFragment.BIGEYE_LIST_REFRESH);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
    }
}
