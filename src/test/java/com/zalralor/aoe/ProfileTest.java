/*
 * Robolectric tests drive the logged-in user's my tab, own homepage, another artist's homepage,
 * fans, follows and favourites screens against the stub server. Each test seeds follows, works,
 * articles and favourites through call(), logs in, then clicks views and waits for the replies to
 * show. Static helpers are shared between tests: myTab waits out two profile reloads, open returns
 * the intent an entry starts, pull fakes a finger drag on a pull-to-refresh layout, and row and
 * count read a list through its adapter. Steps inside synchronized(server()) hold the server's
 * reply back, so the test can check what a screen shows before that reply arrives.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.chat.ContactListActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.activity.my.AuthArtistActivity;
import com.zalralor.aoe.activity.my.DynamicFragment;
import com.zalralor.aoe.activity.my.FansActivity;
import com.zalralor.aoe.activity.my.FavoritesActivity;
import com.zalralor.aoe.activity.my.FollowActivity;
import com.zalralor.aoe.activity.my.HomePageActivity;
import com.zalralor.aoe.activity.my.RewardRecordActivity;
import com.zalralor.aoe.activity.my.ScoreCenterActivity;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.activity.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my tab, my homepage, another artist's homepage, fans and follows, favourites. */
public class ProfileTest extends AppTest {

    /** The my tab of the app's start screen, for the logged-in user. */
    static IndexActivity myTab() {
        // The waits below compare UserInfo references, not contents, so each one ends as soon as a
        // new object has been stored as the current user.
        UserInfo before = ChatHelper.getInstance().getCurrentUser();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the home screen, then the my tab, reload the user's profile: let each land first
        waitFor(() -> ChatHelper.getInstance().getCurrentUser() != before);
        // The first reload becomes the new baseline, and clicking the my tab starts a second one;
        // the method returns only after that one has landed as well.
        UserInfo reloaded = ChatHelper.getInstance().getCurrentUser();
        click(index, R.id.my_radiobutton);
        waitFor(() -> ChatHelper.getInstance().getCurrentUser() != reloaded);
        return index;
    }

    /** The screen that an entry of the my tab starts. */
    static Intent open(IndexActivity index, int entry) {
        // getNextStartedActivity returns null if the click started nothing, and the intent it
        // returns is consumed.
        click(index, entry);
        return shadowOf(index).getNextStartedActivity();
    }

    /** Drags the pull-to-refresh layout up (load more) or down (refresh), as a finger would. */
    static void pull(PtrFrameLayout frame, boolean up) {
        AbsListView list = (AbsListView) frame.getContentView();
        // Selecting the last row for a load-more, or the first for a refresh, moves the list to
        // the end that the drag pulls away from.
        list.setSelection(up ? list.getCount() - 1 : 0);
        // Measuring and laying the list out at its current size applies the selection to the row
        // positions before the scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // A scroll of 100000 pixels, far past any page, pins the list at its last or first row, so
        // it cannot scroll any further in the drag's direction.
        list.scrollListBy(up ? 100000 : -100000);
        // All four events share down time t and are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // A load-more drags upward from y=400 to y=10, and a refresh drags downward from 10 to
        // 400; the middle move at (400+10)/2 = 205 gives the layout a step between the two ends.
        float from = up ? 400 : 10, to = up ? 10 : 400;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
        // ACTION_UP ends the gesture so the layout acts on the finished drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** The id in a server reply such as {"result":"success","id":"7"}. */
    static String id(String reply) {
        // Gson parses the reply into an untyped Map. {"id":"7"} gives "7", but a numeric 7 would
        // give "7.0", because untyped numbers are read as Double. A missing id gives the string
        // "null".
        return String.valueOf(new Gson().fromJson(reply, Map.class).get("id"));
    }

    /** A row of a list as its adapter binds it. */
    static View row(View root, int listId, int position) {
        // A null convertView makes the adapter build a fresh row instead of reusing one; callers
        // then read and click that view directly.
        AbsListView list = root.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns 0 while no adapter is set, so waitFor can poll a list whose first load has not
     * arrived. This reads the adapter itself, unlike AbsListView.getCount, which reports the count
     * the list last took from its adapter's change notifications.
     */
    static int count(View root, int listId) {
        AbsListView list = root.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void myTabShowsCountsAndOpensEveryEntry() throws Exception {
        AccountRoutes.Artist me = newUser("我自己");
        AccountRoutes.Artist a = newUser("粉丝甲"), b = newUser("粉丝乙");
        call("artist/focus/" + a.id + "/" + me.id);
        call("artist/focus/" + b.id + "/" + me.id);
        call("artist/focus/" + me.id + "/" + a.id);
        // The work's id comes back in the save reply and is needed for the favourite route.
        String work = id(call("product/save", "artistId", a.id, "productName", "山水"));
        call("product/" + work + "/favorite", "artistId", me.id);
        login(me);
        IndexActivity index = myTab();
        // The my tab is the fragment in frame_container, and its root view holds the count fields.
        View tab = index.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // The test waits only for the fan count; the follow and favourite counts are asserted
        // without waiting, so they must be on screen by the time it shows.
        waitFor(() -> "2".equals(text(tab, R.id.tv_fans_num)));
        assertEquals("1", text(tab, R.id.tv_follow_num));
        assertEquals("1", text(tab, R.id.tv_favorites_num));
        assertEquals("我自己", text(tab, R.id.username));
        // The auth label is waited for on its own, since it may appear after the counts.
        waitFor(() -> "未认证".equals(text(tab, R.id.isauth)));

        // entries and screens are parallel arrays: entry i must start screens[i], so both must be
        // reordered together.
        int[] entries = {R.id.my_follow, R.id.my_fans, R.id.my_favorites, R.id.home_page, R.id.auth_artist,
                R.id.contacts, R.id.score_center, R.id.record, R.id.settings};
        Class<?>[] screens = {FollowActivity.class, FansActivity.class, FavoritesActivity.class, HomePageActivity.class,
                AuthArtistActivity.class, ContactListActivity.class, ScoreCenterActivity.class, RewardRecordActivity.class,
                SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Intent next = open(index, entries[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is started from the captured intent and then finished; the cast to
            // Class<Activity> is unchecked.
            Activity screen = start((Class<Activity>) screens[i], next);
            // The always-true condition is used only for what waitFor does before checking it,
            // giving the new screen a turn before it is finished.
            waitFor(() -> true);
            screen.finish();
        }
    }

    /**
     * The tab is entered and left while the server is held, so its profile reply arrives only
     * after the tab is no longer shown; on return the tab must still show the auth state and open
     * the auth screen.
     */
    @Test
    public void myTabLeftBeforeItsInfoArrivesShowsItOnReturn() throws Exception {
        login(newUser("早走"));
        IndexActivity index = start(IndexActivity.class, new Intent());
        synchronized (server()) {
            click(index, R.id.my_radiobutton);
            waitFor(() -> true);
            click(index, R.id.index_radiobutton);
            waitFor(() -> true);
        }
        // settle lets the held replies reach the tab that was left.
        settle();
        click(index, R.id.my_radiobutton);
        waitFor(() -> true);
        View tab = index.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        waitFor(() -> "未认证".equals(text(tab, R.id.isauth)));
        // The auth entry's click must still start AuthArtistActivity after this late load.
        assertEquals(AuthArtistActivity.class.getName(), open(index, R.id.auth_artist).getComponent().getClassName());
    }

    /**
     * Twelve works against a first page of 10 rows: the grid shows 10, then 12 after a load-more.
     * The second article nests markup inside its paragraph.
     */
    @Test
    public void myHomepageListsMyWorksArticlesAndPostsPaged() throws Exception {
        AccountRoutes.Artist me = newUser("主页");
        for (int i = 1; i <= 12; i++) {
            call("product/save", "artistId", me.id, "productName", "作品" + i);
        }
        call("article/save", "artistId", me.id, "articleTitle", "文一", "content", "<p>甲</p>");
        call("article/save", "artistId", me.id, "articleTitle", "文二", "content", "<p>雨后<b>看山</b></p>");
        call("society/save", "artistId", me.id, "content", "今天画画");
        // GregorianCalendar months start at zero, so 5 is June. The birthday of 1 June 1990 falls
        // in Gemini, which star_name is expected to show as 双子座; the value is stored as epoch
        // milliseconds in the default time zone.
        me.birthDay = String.valueOf(new java.util.GregorianCalendar(1990, 5, 1).getTimeInMillis());
        me.province = "浙江省";
        me.city = "杭州市";
        login(me);
        HomePageActivity home = start(HomePageActivity.class, open(myTab(), R.id.home_page));
        View header = home.getWindow().getDecorView();
        assertEquals("主页", text(header, R.id.name_textview));
        assertEquals("双子座", text(header, R.id.star_name));
        assertEquals("杭州市", text(header, R.id.city));
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The test expects getItem to return the fragment the pager already shows, not a new one,
        // because it reads that fragment's view.
        Fragment works = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> count(works.getView(), R.id.gridview) == 10);
        // Pulling up loads the second page, which holds the remaining 2 works.
        pull(works.getView().findViewById(R.id.pull_load_layout), true);
        waitFor(() -> count(works.getView(), R.id.gridview) == 12);

        Fragment articles = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        Fragment posts = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // Moving to the third tab has the pager create its view; the test expects the articles
        // tab, its neighbour, to have a view too.
        pager.setCurrentItem(2);
        waitFor(() -> count(articles.getView(), R.id.listView) == 2);
        // a row shows the article's text, not its HTML
        assertEquals("雨后看山", text(row(articles.getView(), R.id.listView, 0), R.id.content));
        // The single post saved through society/save.
        waitFor(() -> count(posts.getView(), R.id.listView) == 1);
        // a tab's view made again starts from the first page; a pull-down empties its list at once
        pager.setCurrentItem(1);
        // The first-page row counts are 10 works, 2 articles and 1 post.
        remakeAndRefresh(works, R.id.gridview, 10);
        remakeAndRefresh(articles, R.id.listView, 2);
        remakeAndRefresh(posts, R.id.listView, 1);
        // After all the remakes, exactly one receiver is registered for DynamicFragment.REFRESH,
        // so remaking a view must not leave an extra registration behind.
        assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(new Intent(DynamicFragment.REFRESH)).size());
    }

    @Test
    public void otherArtistsHomepageFollowAddFriendAndChat() throws Exception {
        AccountRoutes.Artist me = newUser("访客"), friend = newUser("老友"), other = newUser("画家丙");
        String request = id(call("friend/request", "proposeArtist", "{\"id\":\"" + friend.id + "\"}",
                "acceptorArtist", "{\"id\":\"" + me.id + "\"}"));
        call("friend/accept/" + me.id + "/" + request);
        call("society/save", "artistId", friend.id, "content", "老友的动态");
        call("product/save", "artistId", other.id, "productName", "丙的画");
        call("article/save", "artistId", other.id, "articleTitle", "丙的文", "content", "<p>文</p>");
        login(me);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView feed = index.findViewById(R.id.index_art_listview);
        // The feed needs at least two rows, because row 1 is used next.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        // The test expects the author of the feed's second row to be 画家丙, whose page is checked
        // below.
        feed.getAdapter().getView(1, null, feed).findViewById(R.id.author_icon).performClick();
        UserHomePageActivity page = start(UserHomePageActivity.class, shadowOf(index).getNextStartedActivity());
        waitFor(() -> "画家丙".equals(text(page.getWindow().getDecorView(), R.id.name_textview)));
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter();
        // 画家丙 has one work and one article, on tabs 0 and 1.
        waitFor(() -> count(tabs.getItem(0).getView(), R.id.gridview) == 1 && count(tabs.getItem(1).getView(), R.id.listView) == 1);
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(2);
        View posts = tabs.getItem(2).getView();
        waitFor(() -> "关注".equals(text(posts, R.id.focus)));
        assertEquals("加她（他）让陪伴变的习惯", text(posts, R.id.last_text));
        // Each click toggles the follow, and the server's follow record is checked after each
        // change.
        posts.findViewById(R.id.focus).performClick();
        waitFor(() -> "已关注".equals(text(posts, R.id.focus)));
        assertTrue(server().accounts.follows(me.id, other.id));
        posts.findViewById(R.id.focus).performClick();
        waitFor(() -> "关注".equals(text(posts, R.id.focus)));
        assertFalse(server().accounts.follows(me.id, other.id));
        assertEquals("加好友", text(posts, R.id.add_firend));
        posts.findViewById(R.id.add_firend).performClick();
        // String.valueOf turns "no toast yet" (null) into "null", so the comparison does not throw
        // while the wait polls.
        waitFor(() -> "已发送请求".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The friend's page is opened directly, with the artist id in the userId extra.
        UserHomePageActivity friendPage = start(UserHomePageActivity.class,
                new Intent(index, UserHomePageActivity.class).putExtra("userId", friend.id));
        // The pager's adapter is set only some time after the screen starts, so the test waits for
        // it before use.
        waitFor(() -> ((ViewPager) friendPage.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = friendPage.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        View friendPosts = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // One post by the friend, and 发消息 because we are friends.
        waitFor(() -> count(friendPosts, R.id.listView) == 1 && "发消息".equals(text(friendPosts, R.id.add_firend)));
        friendPosts.findViewById(R.id.add_firend).performClick();
        Intent chat = shadowOf(friendPage).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the friend's easemobId, not by the artist id.
        assertEquals(friend.easemobId, chat.getStringExtra("userId"));
        // the same on the other artist's tabs and on the friend's posts
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        remakeAndRefresh(tabs.getItem(0), R.id.gridview, 1);
        remakeAndRefresh(tabs.getItem(1), R.id.listView, 1);
        remakeAndRefresh(((FragmentPagerAdapter) pager.getAdapter()).getItem(2), R.id.listView, 1);
        // an article's detail that answers OK empties the list at once
        ListView articles = tabs.getItem(1).getView().findViewById(R.id.listView);
        // Clicking the first article starts its detail; that intent is read back below and
        // answered with RESULT_OK.
        articles.performItemClick(null, 0, 0);
        synchronized (server()) {
            // The reload's reply is held under the lock, so a count of 0 shows the list was told
            // it was emptied before any new data came.
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, null);
            assertEquals(0, articles.getCount());
        }
        // the friend's posts tab left before the follow state arrives: no error on the dead tab
        Fragment friendTab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        synchronized (server()) {
            // Remaking the tab makes it request its data again; the tab is then removed while that
            // reply is still held.
            remake(friendTab);
            friendTab.getFragmentManager().beginTransaction().remove(friendTab).commitNow();
        }
        // settle delivers the held reply to a fragment that no longer has a view.
        settle();
        // The check is that no HttpCallback log entry carries a NullPointerException from that
        // late reply.
        assertFalse(ShadowLog.getLogsForTag("HttpCallback").stream().anyMatch(l -> l.throwable instanceof NullPointerException));
    }

    @Test
    public void fansFollowBackAndUnfollow() throws Exception {
        AccountRoutes.Artist me = newUser("名人"), a = newUser("粉一"), b = newUser("粉二"), idol = newUser("偶像");
        call("artist/focus/" + a.id + "/" + me.id);
        call("artist/focus/" + b.id + "/" + me.id);
        call("artist/focus/" + me.id + "/" + a.id);
        call("artist/focus/" + me.id + "/" + idol.id);
        login(me);
        IndexActivity index = myTab();
        FansActivity fans = start(FansActivity.class, open(index, R.id.my_fans));
        View screen = fans.getWindow().getDecorView();
        waitFor(() -> count(screen, R.id.fans_listview) == 2);
        View rowA = row(screen, R.id.fans_listview, 0), rowB = row(screen, R.id.fans_listview, 1);
        assertEquals("粉一", text(rowA, R.id.name));
        assertEquals("已关注", text(rowA, R.id.follow_status));
        assertEquals("关注", text(rowB, R.id.follow_status));
        // Follow b back, then unfollow a, checking each button's text and then the server.
        rowB.findViewById(R.id.follow_status).performClick();
        waitFor(() -> "已关注".equals(text(rowB, R.id.follow_status)));
        rowA.findViewById(R.id.follow_status).performClick();
        waitFor(() -> "关注".equals(text(rowA, R.id.follow_status)));
        assertTrue(server().accounts.follows(me.id, b.id));
        assertFalse(server().accounts.follows(me.id, a.id));

        FollowActivity follows = start(FollowActivity.class, open(index, R.id.my_follow));
        View list = follows.getWindow().getDecorView();
        waitFor(() -> count(list, R.id.follow_listview) == 2);
        View first = row(list, R.id.follow_listview, 0);
        assertEquals("偶像", text(first, R.id.name));
        // Unfollowing from the follows list removes the row, leaving b.
        first.findViewById(R.id.follow_status).performClick();
        waitFor(() -> count(list, R.id.follow_listview) == 1);
        assertEquals("粉二", text(row(list, R.id.follow_listview, 0), R.id.name));
        assertFalse(server().accounts.follows(me.id, idol.id));
        // a refresh empties the fans list and tells it so, then page 1 fills it again
        pull(screen.findViewById(R.id.pull_load_layout), false);
        assertEquals(0, ((ListView) screen.findViewById(R.id.fans_listview)).getCount());
        // a and b still follow me, so page 1 of the fans list has two rows again.
        waitFor(() -> count(screen, R.id.fans_listview) == 2);
    }

    @Test
    public void favouritesListWorksAndArticlesAndOpenThem() throws Exception {
        // Two works and one article by artist are favourited by me; the works tab should list 2
        // rows and the articles tab 1.
        AccountRoutes.Artist me = newUser("藏家"), artist = newUser("作者");
        String w1 = id(call("product/save", "artistId", artist.id, "productName", "荷花"));
        String w2 = id(call("product/save", "artistId", artist.id, "productName", "竹林"));
        String art = id(call("article/save", "artistId", artist.id, "articleTitle", "论笔墨", "content", "<p>墨</p>"));
        call("product/" + w1 + "/favorite", "artistId", me.id);
        call("product/" + w2 + "/favorite", "artistId", me.id);
        call("article/" + art + "/favorite", "artistId", me.id);
        login(me);
        FavoritesActivity favorites = start(FavoritesActivity.class, open(myTab(), R.id.my_favorites));
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) favorites.findViewById(R.id.favorites_viewpager)).getAdapter();
        View works = tabs.getItem(0).getView(), articles = tabs.getItem(1).getView();
        waitFor(() -> count(works, R.id.opus_listView) == 2 && count(articles, R.id.opus_listView) == 1);
        // The article row shows the content's text, 墨, without its <p> tags.
        assertEquals("墨", text(row(articles, R.id.opus_listView, 0), R.id.content1));
        ListView workList = works.findViewById(R.id.opus_listView);
        // Position 0 opens w2, the later of the two works.
        workList.performItemClick(row(works, R.id.opus_listView, 0), 0, 0);
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(OpusDetailActivity.class.getName(), detail.getComponent().getClassName());
        // String.valueOf lets the extra compare equal to the id whether it was put as a string or
        // a number.
        assertEquals(w2, String.valueOf(detail.getExtras().get("productId")));
        ListView articleList = articles.findViewById(R.id.opus_listView);
        articleList.performItemClick(row(articles, R.id.opus_listView, 0), 0, 0);
        assertEquals(art, String.valueOf(shadowOf(favorites).getNextStartedActivity().getExtras().get("articleId")));
        // a work's detail that answers OK reloads the works, and the list learns at once that they went
        synchronized (server()) {
            // Under the lock, answering the detail with RESULT_OK starts a reload whose reply is
            // held, and the list must already report 0 rows.
            shadowOf(favorites).receiveResult(detail, Activity.RESULT_OK, null);
            assertEquals(0, workList.getCount());
        }
    }

    /** Makes the tab's view again, as the pager or the back stack does. */
    static void remake(Fragment tab) {
        // Detaching destroys the view and attaching builds a new one, while the fragment object
        // stays the same. commitNow applies each step at once, so getView() afterwards returns the
        // new view.
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
    }

    /**
     * Loads the tab's next page, makes its view again, which shows the first page's rows, then
     * pulls it down while the server holds the reply: the list knows at once that its rows went.
     */
    void remakeAndRefresh(Fragment tab, int listId, int rows) throws Exception {
        // Let the first page arrive before laying out and pulling.
        settle();
        AbsListView shown = tab.getView().findViewById(listId);
        // A height of 2000 pixels lets the whole first page be laid out, so the load-more pull can
        // reach its last row.
        shown.layout(0, 0, shown.getWidth(), 2000); // a screen that holds the whole page
        pull(tab.getView().findViewById(R.id.pull_load_layout), true);
        settle();
        // The next page has now been loaded; the remade view must show only the first page's rows.
        remake(tab);
        settle();
        // Looked up again, because remake replaced the view that held the old list.
        AbsListView list = tab.getView().findViewById(listId);
        assertEquals(rows, list.getCount());
        synchronized (server()) {
            // The refresh pull is made while the server holds its reply, so the list must report 0
            // rows before any data comes back.
            pull(tab.getView().findViewById(R.id.pull_load_layout), false);
            assertEquals(0, list.getCount());
        }
        // Releases the held reply and lets it land before the caller continues.
        settle();
    }
}
