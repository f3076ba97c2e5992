/*
 * Checks that upvotes of a user's work, article and circle post each raise a notification whose
 * tap intent opens the right detail screen. Three pieces of content are saved on the stub server
 * for one user. A second user upvotes them, once before the owner logs in and twice after. The
 * posted notifications are then read back from the shadowed NotificationManager, keyed by their
 * text. The test ends by starting the work's detail from its notification intent.
 */
package com.zalralor.aoe;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalralor.aoe.activity.index.ArtDetilsActy;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.util.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: an upvote of my work, article or post shows a notification that opens it. */
public class ChatPushTest extends ChatTest {

    /** NotificationUtil keeps the context of its first use, an application of an earlier test. */
    @Before
    public void forgetEarlierApplication() throws Exception {
        // The field is static, so `set` takes null as its target object; clearing it makes
        // NotificationUtil pick up the current test's application the next time it is used.
        Field instance = NotificationUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String save(String path, String... fields) throws Exception {
        // Keeps only the digits of the reply's `"id":"…"` pair, e.g. `{"code":0,"id":"42"}`
        // becomes `42`. If the pattern does not match, `replaceAll` returns the whole reply
        // unchanged.
        return call(path, fields).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void upvotesShowNotificationsThatOpenTheContent() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        String work = save("product/save", "artistId", alice.id, "productName", "山水");
        String article = save("article/save", "artistId", alice.id, "articleTitle", "春天的画", "content", "<p>正文</p>");
        String post = save("society/save", "artistId", alice.id, "content", "今天写生");
        // the post's upvote waits until Alice logs in
        call("society/" + post + "/upvote", "upvoteArtistId", bob.id);
        login(alice);
        call("product/" + work + "/upvote", "upvoteArtistId", bob.id);
        call("article/" + article + "/upvote", "upvoteArtistId", bob.id);
        // The condition holds at once, so this only gives waitFor's own stepping one pass before
        // the notifications are read.
        waitFor(() -> true);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Intent> opens = new HashMap<>();
        // Keys are the content texts, so two notifications with the same text would collapse into
        // one entry; the size check of 3 below therefore also proves the three texts differ.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            opens.put(shadowOf(n).getContentText().toString(), shadowOf(n.contentIntent).getSavedIntent());
        }
        assertEquals(3, opens.size());
        Intent toWork = opens.get("Bob赞了你的作品");
        assertEquals(OpusDetailActivity.class.getName(), toWork.getComponent().getClassName());
        assertEquals(article, opens.get("Bob赞了你的文章").getStringExtra("articleId"));
        assertEquals(ArticleDetailActivity.class.getName(), opens.get("Bob赞了你的文章").getComponent().getClassName());
        assertEquals(post, opens.get("Bob赞了你的动态").getStringExtra("data"));
        assertEquals(ArtDetilsActy.class.getName(), opens.get("Bob赞了你的动态").getComponent().getClassName());

        // The work's name is filled in from a server reply after the screen starts, hence the wait
        // instead of a direct assertion.
        TextView name = (TextView) start(OpusDetailActivity.class, toWork).findViewById(R.id.product_name);
        waitFor(() -> "山水".equals(name.getText().toString()));
    }
}
