/*
 * Drives the start screen against the stub server without a login, checking that the home feed
 * shows a saved article and that the my tab sends the user to login, and with a login, switching
 * through all four tabs.
 */
package com.zalralor.aoe;

import android.widget.ListView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start, and every tab reached. */
public class StartTest extends AppTest {

    /**
     * An article with an empty imageurl must still make the home list show a row; without a login,
     * the my tab starts LoginActivity.
     */
    @Test
    public void homeTabShowsServerContentAndOtherTabsNeedLogin() throws Exception {
        AccountRoutes.Artist author = newUser("画家甲");
        call("article/save", "artistId", author.id, "articleTitle", "春天的画", "content", "<p>正文</p>", "imageurl", "");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = index.findViewById(R.id.index_art_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        click(index, R.id.my_radiobutton);
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserReachesAllFourTabs() throws Exception {
        // With a login, each tab click must put a fragment with a view into frame_container; the
        // home tab comes last, so it is reached again after the other tabs.
        login(newUser("画家乙"));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        for (int tab : new int[]{R.id.art_radiobutton, R.id.message_radiobutton, R.id.my_radiobutton, R.id.index_radiobutton}) {
            click(index, tab);
            waitFor(() -> true);
            assertNotNull(index.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView());
        }
    }
}
