/*
 * Robolectric tests publish, show, edit and delete an article against the stub server, reusing the
 * picture, dialog and latest-content helpers of WorksOpusTest. addImage and cover drive the
 * editor's picture picker and crop. The tests then read what was stored through server(): the
 * title, the HTML body, its inline img tags, the cover file, upvotes, favourites, tips, follows
 * and comments. count counts img tags in that stored HTML.
 */
package com.zalralor.aoe;

import android.content.Intent;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.DiscussActivity;
import com.zalralor.aoe.activity.publish.EditArticleActivity;
import com.zalralor.aoe.activity.publish.PublisArticleActivity;
import com.zalralor.aoe.widget.RichEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.AccountRoutes;
import stubserver.ContentRoutes;

import static com.zalralor.aoe.WorksOpusTest.dialogClick;
import static com.zalralor.aoe.WorksOpusTest.latest;
import static com.zalralor.aoe.WorksOpusTest.more;
import static com.zalralor.aoe.WorksOpusTest.openFromHome;
import static com.zalralor.aoe.WorksOpusTest.pick;
import static com.zalralor.aoe.WorksOpusTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish an article, its detail, edit and delete it. */
public class WorksArticleTest extends AppTest {

    /** Picks the picture at this position for the body and waits until the editor shows images images. */
    static void addImage(android.app.Activity a, RichEditor body, int position, int images) {
        // Each poll advances the main looper by 200 ms so delayed work runs. The number of
        // ImageSpans in the body text is taken as the number of images the editor shows.
        click(a, R.id.img_picture);
        pick(a, position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return body.getText().getSpans(0, body.length(), ImageSpan.class).length == images;
        });
    }

    /** Picks the picture at this position for the cover and crops it in the device's crop. */
    static void cover(android.app.Activity a, int position) {
        click(a, R.id.article_cover);
        pick(a, position);
        // The started crop screen must carry the device crop action; its Crop button is then
        // tapped.
        answerer(a, crop -> {
            assertEquals("com.android.camera.action.CROP", crop.getIntent().getAction());
            ChatTest.tap(crop.findViewById(android.R.id.content), "Crop");
        });
    }

    static int count(String text, String part) {
        // Splitting on the quoted literal with limit -1 keeps trailing empty pieces, so pieces
        // minus one is the number of occurrences: count("a<b<", "<") splits into a, b and an empty
        // string, giving 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void publishArticleWithTwoImagesALinkAndACover() throws Exception {
        AccountRoutes.Artist author = newUser("作者甲");
        login(author);
        IndexActivity index = start(IndexActivity.class, new Intent());
        // The screen's addArt handler is called directly with a null view, and the article entry
        // is then picked in the dialog it shows.
        index.addArt(null);
        dialogClick(R.id.add_article);
        PublisArticleActivity p = next(index, PublisArticleActivity.class);
        picture(p, "d.jpg", 320);
        picture(p, "e.jpg", 480);
        ((EditText) p.findViewById(R.id.article_tile)).setText("论色彩");
        RichEditor body = (RichEditor) p.findViewById(R.id.article_content);
        body.setText("色彩是画的灵魂");
        // The cursor is put at the end of the text, so each image is inserted after it, bringing
        // the image count to 1 and then 2.
        body.setSelection(body.length());
        addImage(p, body, 0, 1);
        addImage(p, body, 1, 2);

        click(p, R.id.img_link);
        // Confirming the link dialog while both fields are empty must leave it open.
        dialogClick(R.id.confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.link_name)).setText("画廊");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.link_address)).setText("http://gallery.example/");
        dialogClick(R.id.confirm);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        cover(p, 1);
        // coverUrl is read by reflection; it is set once the cropped cover has been handled.
        waitFor(() -> ReflectionHelpers.getField(p, "coverUrl") != null);

        click(p, R.id.articePubBtn);
        waitFor(p::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        ContentRoutes.Content article = latest(author.id, ContentRoutes.ARTICLE);
        assertEquals("论色彩", article.fields.get("articleTitle"));
        String html = article.fields.get("content");
        // The HTML as text must contain the typed body, and its markup must contain the link's
        // href.
        assertTrue(html, android.text.Html.fromHtml(html).toString().contains("色彩是画的灵魂") && html.contains("href=\"http://gallery.example/\""));
        // inline images link the stored file's name, as the cover does
        assertEquals(html, 2, count(html, "<img src=\"" + server().url() + "article/dl?image=f"));
        // The cover is stored under the file name held in imageurl.
        assertTrue(server().files.containsKey(article.fields.get("imageurl")));
    }

    /** An article by the author with a cover and one inline image. */
    ContentRoutes.Content article(AccountRoutes.Artist author, String title) throws Exception {
        // The cover is a one-byte stored file, and the inline image points to the same file
        // through article/dl?image=.
        String cover = server().save(new byte[]{1}, ".jpg");
        call("article/save", "artistId", author.id, "articleTitle", title, "imageurl", cover,
                "content", "<p>构图要简洁</p><img src=\"" + server().url() + "article/dl?image=" + cover + "\">");
        return latest(author.id, ContentRoutes.ARTICLE);
    }

    @Test
    public void articleDetailUpvoteFavouriteTipFollowAndComment() throws Exception {
        AccountRoutes.Artist author = newUser("作者乙");
        AccountRoutes.Artist fan = newUser("读者甲");
        ContentRoutes.Content article = article(author, "谈构图");
        login(fan);
        ArticleDetailActivity d = openFromHome(ArticleDetailActivity.class);
        waitFor(() -> "谈构图".equals(text(d, R.id.articletitle)));
        assertTrue(text(d, R.id.article_content).contains("构图要简洁"));
        click(d, R.id.article_img);
        // Tapping the cover passes on its full download URL.
        assertEquals(server().url() + "article/dl?image=" + article.fields.get("imageurl"), shadowOf(d).getNextStartedActivity().getStringExtra("imageurl"));

        click(d, R.id.laud);
        waitFor(() -> d.findViewById(R.id.laud).isSelected());
        // Each tap toggles the upvote, and the server's upvote list grows to 1 and then shrinks to
        // 0.
        assertEquals(1, article.upvotes.size());
        click(d, R.id.laud);
        waitFor(() -> !d.findViewById(R.id.laud).isSelected());
        assertEquals(0, article.upvotes.size());

        more(d);
        dialogClick(R.id.favorite);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().content.favorites.get(fan.id).contains(article.id));

        click(d, R.id.rl_reward);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("5");
        dialogClick(R.id.confirm);
        waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        // A tip of 5 takes the author's integral to 105, so the test expects the author to start
        // at 100.
        assertEquals(105, author.integral);

        click(d, R.id.rl_follow);
        waitFor(() -> "已关注".equals(text(d, R.id.followBtn)));
        assertTrue(server().accounts.follows(fan.id, author.id));

        click(d, R.id.discuss);
        DiscussActivity discuss = next(d, DiscussActivity.class);
        click(discuss, R.id.addLayout);
        WorksOpusTest.comment("受教了");
        ListView comments = discuss.findViewById(R.id.index_art_listview);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("受教了", article.evals.get(0).text);

        // Before the article has arrived, its buttons do nothing.
        synchronized (server()) {
            // The detail's reply is held under the lock, so these clicks land before the article
            // arrives; the test passes if none of them throws.
            ArticleDetailActivity early = start(ArticleDetailActivity.class, d.getIntent());
            for (int id : new int[]{R.id.laud, R.id.discuss, R.id.rl_follow, R.id.rl_reward}) {
                click(early, id);
            }
        }
    }

    @Test
    public void ownerEditsArticleWithAnotherImageThenDeletesIt() throws Exception {
        AccountRoutes.Artist author = newUser("作者丙");
        ContentRoutes.Content article = article(author, "谈光影");
        login(author);
        ArticleDetailActivity d = openFromHome(ArticleDetailActivity.class);
        waitFor(() -> "谈光影".equals(text(d, R.id.articletitle)));
        // The owner does not see ll_other.
        assertEquals(View.GONE, d.findViewById(R.id.ll_other).getVisibility());
        more(d);
        dialogClick(R.id.edit);
        EditArticleActivity edit = next(d, EditArticleActivity.class);
        assertEquals("谈光影", text(edit, R.id.article_tile));
        ((EditText) edit.findViewById(R.id.article_tile)).setText("再谈光影");
        RichEditor body = (RichEditor) edit.findViewById(R.id.article_content);
        body.setSelection(body.length());
        picture(edit, "f.jpg", 240);
        // The body already holds the article's one image, so adding one more gives 2 ImageSpans.
        addImage(edit, body, 0, 2);
        String oldCover = article.fields.get("imageurl");
        cover(edit, 0);
        // Waits until the new cover differs from the old one.
        waitFor(() -> !oldCover.equals(ReflectionHelpers.getField(edit, "coverUrl")));
        click(edit, R.id.articePubBtn);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("再谈光影", article.fields.get("articleTitle"));
        String html = article.fields.get("content");
        assertTrue(html, android.text.Html.fromHtml(html).toString().contains("构图要简洁"));
        // Two inline images, the original one and the added one.
        assertEquals(html, 2, count(html, "<img src=\"" + server().url() + "article/dl?image="));
        String cover = article.fields.get("imageurl");
        assertTrue(cover, !cover.equals(oldCover) && server().files.containsKey(cover));

        more(d);
        dialogClick(R.id.delete);
        waitFor(d::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted article is gone from the server's contents.
        assertTrue(!server().content.contents.containsKey(article.id));
    }

    @Test
    public void coverCroppedFirstOnAFreshScreenIsUploaded() throws Exception {
        // A fresh screen with no login, where the cover is the first picture cropped, must still
        // end with coverUrl set.
        PublisArticleActivity p = start(PublisArticleActivity.class, new Intent());
        picture(p, "g.jpg", 320);
        cover(p, 0);
        waitFor(() -> ReflectionHelpers.getField(p, "coverUrl") != null);
    }
}
