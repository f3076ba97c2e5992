/*
 * Drives the search screen against the stub server through Robolectric. Users, works and an
 * article are saved by server calls, a viewer logs in, and the search screen is started from the
 * intent the home screen recorded. The helpers type a term, press the keyboard's search action and
 * read each tab's list by fragment index: 0 works, 1 articles, 2 people. The first test follows,
 * unfollows, opens a homepage to send a friend request, then checks how tabs empty on new
 * searches; the second checks that the screen's receivers are gone once it is destroyed.
 */
package com.zalralor.aoe;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.activity.index.SearchActivity;
import com.zalralor.aoe.activity.index.search.ArticSearchFragment;
import com.zalralor.aoe.activity.index.search.PersonSearchFragment;
import com.zalralor.aoe.activity.index.search.WorksSearchFragment;
import com.zalralor.aoe.activity.my.UserHomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Search for works, articles and people; follow, open a homepage, add a friend. */
public class HomeSearchTest extends AppTest {

    private static ListView list(SearchActivity search, int tab) {
        // Relies on the fragment manager listing the three tab fragments in tab order, each
        // holding its own list under the same id; index 2 gives the people list.
        return search.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.index_art_listview);
    }

    private static void search(SearchActivity search, String text) {
        EditText et = (EditText) search.findViewById(R.id.searchET);
        et.setText(text);
        // Firing IME_ACTION_SEARCH on the field starts the search, as the keyboard's search key
        // would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsWorksArticlesAndPeopleToFollowAndBefriend() throws Exception {
        AccountRoutes.Artist viewer = newUser("寻者");
        AccountRoutes.Artist a = newUser("墨竹甲");
        AccountRoutes.Artist b = newUser("墨竹乙");
        call("product/save", "artistId", a.id, "productName", "墨竹图", "desc", "一");
        call("product/save", "artistId", b.id, "productName", "兰", "desc", "仿墨竹");
        call("article/save", "artistId", a.id, "articleTitle", "画墨竹", "content", "<p>法</p>", "imageurl", "");
        login(viewer);
        IndexActivity index = start(IndexActivity.class, new Intent());
        ((ViewGroup) index.findViewById(R.id.index_titlerBar)).getChildAt(1).performClick();
        SearchActivity search = start(SearchActivity.class, shadowOf(index).getNextStartedActivity());
        search(search, "墨竹");
        // Expected counts for 墨竹 per tab: works 2 (墨竹图 by its name, 兰 by its description 仿墨竹),
        // articles 1 (画墨竹), people 2 (墨竹甲 and 墨竹乙; 寻者 does not match).
        int[] found = {2, 1, 2};
        for (int i = 0; i < 3; i++) {
            ListView list = list(search, i);
            int n = found[i];
            // n is copied into an effectively final local so the lambda can capture it; the loop
            // variable i cannot be captured.
            waitFor(() -> list.getAdapter().getCount() == n);
        }
        ListView works = list(search, 0);
        works.performItemClick(works.getChildAt(0), 0, 0);
        assertEquals(OpusDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ListView articles = list(search, 1);
        articles.performItemClick(articles.getChildAt(0), 0, 0);
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        ListView people = list(search, 2);
        TextView care = people.getChildAt(0).findViewById(R.id.care);
        assertEquals("墨竹甲", ((TextView) people.getChildAt(0).findViewById(R.id.name)).getText().toString());
        care.performClick();
        waitFor(() -> "已关注".equals(care.getText().toString()));
        // The stub keeps follows per follower id; a is the first and only entry after one follow.
        assertEquals(a.id, server().accounts.follows.get(viewer.id).get(0));
        care.performClick();
        waitFor(() -> "关注".equals(care.getText().toString()));
        assertFalse(server().accounts.follows.get(viewer.id).contains(a.id));

        // Row 1 is 墨竹乙, since row 0 was checked to be 墨竹甲, so the started intent must carry b's
        // id.
        people.performItemClick(people.getChildAt(1), 1, 1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(b.id, open.getStringExtra("userId"));
        UserHomePageActivity home = start(UserHomePageActivity.class, open);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        waitFor(() -> tabs.getAdapter() != null);
        tabs.setCurrentItem(2);
        // Page 2 of the homepage's pager holds the add-friend button; its view may not exist until
        // that page is built, hence the null check before its text is read.
        waitFor(() -> home.findViewById(R.id.add_firend) != null
                && "加好友".equals(((TextView) home.findViewById(R.id.add_firend)).getText().toString()));
        home.findViewById(R.id.add_firend).performClick();
        waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));

        // A new term that matches nothing clears every tab's earlier results.
        search(search, "无此人无此画");
        for (int i = 0; i < 3; i++) {
            ListView list = list(search, i);
            waitFor(() -> list.getAdapter().getCount() == 0);
        }

        // Searched again, or pulled down, a tab shows none of its old rows while the new ones are asked for.
        search(search, "墨竹");
        // 5 is 2 + 1 + 2, the full results of 墨竹 across the three tabs, so the next search starts
        // from filled lists.
        waitFor(() -> list(search, 0).getCount() + list(search, 1).getCount() + list(search, 2).getCount() == 5);
        // Rows are counted inside a block synchronized on the server object, between sending the
        // new search and its answer arriving.
        synchronized (server()) {
            search(search, "墨");
            waitFor(() -> true);
            for (int i = 0; i < 3; i++) {
                // getChildCount counts rows on screen, not adapter items, so 0 means no old row is
                // still shown.
                assertEquals(0, list(search, i).getChildCount());
            }
        }
        waitFor(() -> list(search, 2).getCount() == 2);
        synchronized (server()) {
            HomeArtTest.pull(search.getSupportFragmentManager().getFragments().get(2).getView(), false);
            waitFor(() -> true);
            assertEquals(0, list(search, 2).getChildCount());
        }
    }

    @Test
    public void closedSearchScreenLeavesNoReceiver() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        // The wait makes sure the person tab's receiver is registered before the screen is closed;
        // the loop then checks the actions of all three tabs.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(PersonSearchFragment.PERSONLIST_SEARCH)));
        search.pause().stop().destroy();
        for (String action : new String[]{WorksSearchFragment.WORKLIST_SEARCH, ArticSearchFragment.ARTICLELIST_SEARCH, PersonSearchFragment.PERSONLIST_SEARCH}) {
            assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
        }
    }
}
