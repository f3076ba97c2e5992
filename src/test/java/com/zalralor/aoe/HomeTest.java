/*
 * Checks the home tab over the stub server. Saved works and articles appear in one list under a
 * banner header, and taps on the banner, rows, covers and author icons start the expected screens
 * with the expected extras. Other tests check that upvotes and comments ask for login first and
 * then toggle, that pulling up appends a page while pulling down reloads, and that a late upvote
 * answer changes only its own item.
 */
package com.zalralor.aoe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.ShowBigImageActivity;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.activity.my.UserHomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubserver.AccountRoutes;
import stubserver.ContentRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, its top articles, its mixed list and what they open. */
public class HomeTest extends AppTest {

    /** The on-screen row of the list's item at this position (the banner header is 0), scrolled to. */
    static View row(ListView list, int position) {
        // setSelection only asks for the scroll; the layout may land later, hence the wait.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Children are indexed from the first visible row: position 5 with rows 3 to 7 shown is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void homeTabShowsTopArticlesAndMixedListAndOpensThem() throws Exception {
        AccountRoutes.Artist author = newUser("首页画家");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG stored on the stub server gives the work and the article a real cover to
        // load; cover is the value save returns, used as both upfile and imageurl.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String cover = server().save(png.toByteArray(), ".png");
        call("product/save", "artistId", author.id, "productName", "山水", "desc", "水墨", "productSpec", "60x80", "upfile", cover);
        call("article/save", "artistId", author.id, "articleTitle", "论山水", "content", "<p>笔墨</p>", "imageurl", cover);
        login(newUser("首页读者"));
        IndexActivity index = start(IndexActivity.class, new Intent());
        ListView list = index.findViewById(R.id.index_art_listview);
        ViewPager banner = index.findViewById(R.id.index_viewpager);
        // At least three entries: the banner header, the article and the work; the banner also
        // needs a page to tap.
        waitFor(() -> list.getCount() >= 3 && banner.getChildCount() > 0);

        // The banner's first page opens the one article, whose title is waited for because it
        // loads after the screen starts.
        banner.getChildAt(0).performClick();
        ArticleDetailActivity article = start(ArticleDetailActivity.class, shadowOf(index).getNextStartedActivity());
        TextView articleTitle = (TextView) article.findViewById(R.id.articletitle);
        waitFor(() -> articleTitle.getText().length() > 0);
        assertEquals("论山水", articleTitle.getText().toString());

        // Row 1 shows the article, saved last, and row 2 the work, so newer items come first; the
        // article's title also sits in opus_name.
        assertEquals("论山水", ((TextView) row(list, 1).findViewById(R.id.opus_name)).getText().toString());
        View work = row(list, 2);
        assertEquals("60x80cm", ((TextView) work.findViewById(R.id.opus_size)).getText().toString());
        list.performItemClick(work, 2, 2);
        OpusDetailActivity opus = start(OpusDetailActivity.class, shadowOf(index).getNextStartedActivity());
        TextView name = opus.findViewById(R.id.product_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("山水", name.getText().toString());

        work.findViewById(R.id.opus_cover).performClick();
        Intent bigImage = shadowOf(index).getNextStartedActivity();
        // The big-image screen gets a download URL built from the server's base URL,
        // product/dl?image= and the stored name.
        assertEquals(server().url() + "product/dl?image=" + cover, bigImage.getStringExtra("imageurl"));
        ShowBigImageActivity big = start(ShowBigImageActivity.class, bigImage);
        ImageView image = (ImageView) big.findViewById(R.id.big_image);
        waitFor(() -> image.getDrawable() != null);

        work.findViewById(R.id.author_icon).performClick();
        Intent home = shadowOf(index).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(author.id, home.getStringExtra("userId"));

        // A tap on the banner's row outside its pictures, on its dots, opens nothing.
        list.performItemClick(row(list, 0), 0, 0);
        // Each getNextStartedActivity call above took its intent off the queue, so null means this
        // tap started nothing.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void rowUpvoteAndCommentsNeedLoginThenUpvoteToggles() throws Exception {
        AccountRoutes.Artist author = newUser("点赞画家");
        call("product/save", "artistId", author.id, "productName", "松", "desc", "松");
        ContentRoutes.Content work = null;
        for (ContentRoutes.Content c : server().content.contents.values()) {
            // Keeps the last content whose artist is the author; only one is saved here, so work
            // is the 松 product.
            work = c.artistId.equals(author.id) ? c : work;
        }
        IndexActivity index = start(IndexActivity.class, new Intent());
        ListView list = index.findViewById(R.id.index_art_listview);
        waitFor(() -> list.getCount() >= 2);
        row(list, 1).findViewById(R.id.laud).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, work.upvotes.size());
        // Clearing the toast makes the next wait see the comment button's own prompt, not the one
        // the upvote left.
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.discuss).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        login(newUser("点赞读者"));
        // A fresh home screen is started so its rows are built for the logged-in user.
        IndexActivity again = start(IndexActivity.class, new Intent());
        ListView rows = again.findViewById(R.id.index_art_listview);
        waitFor(() -> rows.getCount() >= 2);
        TextView laud = row(rows, 1).findViewById(R.id.laud);
        laud.performClick();
        waitFor(() -> laud.isSelected() && "1".equals(laud.getText().toString()));
        assertEquals(1, work.upvotes.size());
        laud.performClick();
        waitFor(() -> !laud.isSelected() && "0".equals(laud.getText().toString()));
        assertEquals(0, work.upvotes.size());
    }

    @Test
    public void homeListPullUpAppendsNextPageAndPullDownStartsOver() throws Exception {
        AccountRoutes.Artist author = newUser("翻页画家");
        for (int i = 0; i < 11; i++) {
            call("article/save", "artistId", author.id, "articleTitle", "页" + i, "content", "<p>文</p>", "imageurl", "");
        }
        IndexActivity index = start(IndexActivity.class, new Intent());
        View page = index.findViewById(R.id.pull_load_layout);
        ListView list = index.findViewById(R.id.index_art_listview);
        // The adapter count includes the banner header, so 11 means the first page brought 10 of
        // the 11 articles.
        waitFor(() -> list.getAdapter().getCount() == 11);
        HomeArtTest.pull(page, true);
        waitFor(() -> list.getAdapter().getCount() > 11);
        HomeArtTest.pull(page, false);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // After the pull-down reload the list again starts with the newest article, 页10.
        assertEquals("页10", ((TextView) row(list, 1).findViewById(R.id.opus_name)).getText().toString());
    }

    @Test
    public void upvoteAnsweredAfterItsRowShowsAnotherItemCountsOnItsOwnItem() throws Exception {
        AccountRoutes.Artist author = newUser("复用画家");
        for (int i = 0; i < 2; i++) {
            call("article/save", "artistId", author.id, "articleTitle", "页" + i, "content", "<p>文</p>", "imageurl", "");
        }
        login(newUser("复用读者"));
        IndexActivity index = start(IndexActivity.class, new Intent());
        ListView list = index.findViewById(R.id.index_art_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View upvoted = row(list, 1);
        String title = text(upvoted, R.id.opus_name);
        upvoted.findViewById(R.id.laud).performClick();
        // before the answer, a scroll reuses the row for the next item
        list.getAdapter().getView(2, upvoted, list);
        settle();
        boolean showsUpvoted = title.equals(text(upvoted, R.id.opus_name));
        // Whatever item the row shows after settling, its count and selection must match that
        // item: 1 and selected for the upvoted article, 0 and unselected for any other.
        assertEquals(showsUpvoted ? "1" : "0", text(upvoted, R.id.laud));
        assertEquals(showsUpvoted, upvoted.findViewById(R.id.laud).isSelected());
    }
}
