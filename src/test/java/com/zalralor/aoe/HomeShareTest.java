/*
 * Shares a work and an article over the stub server and reads what each share produced from the
 * log tagged ShareAction. The work is shared from the home list's share dialog and the article
 * from the more dialog of its detail screen. Both are then posted to the reader's circle. Logging
 * in as the reader's friend shows the two posts in the friend's circle list, newest first.
 */
package com.zalralor.aoe;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a work from the home list (ShareDialog), an article from its detail screen (MoreDialog), and both to the circle. */
public class HomeShareTest extends AppTest {

    private static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        // Takes the last entry, so each check sees the share just made; with nothing logged,
        // get(-1) throws IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void shareWorkFromListAndArticleFromDetail() throws Exception {
        AccountRoutes.Artist author = newUser("分享画家");
        String articleId = call("article/save", "artistId", author.id, "articleTitle", "分享文", "content", "<p>文</p>", "imageurl", "")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        String workId = call("product/save", "artistId", author.id, "productName", "分享作", "desc", "作")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        AccountRoutes.Artist reader = newUser("分享读者"), friend = newUser("读者好友");
        befriend(reader, friend);
        login(reader);
        IndexActivity index = start(IndexActivity.class, new Intent());
        ListView list = index.findViewById(R.id.index_art_listview);
        // Three rows: the banner header at 0, the work at 1, since it was saved last, and the
        // article at 2.
        waitFor(() -> list.getCount() >= 3);
        HomeTest.row(list, 1).findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wechat).performClick();
        assertFalse(share.isShowing());
        // The log message is the platform name, a colon and the link; the trailing & requires more
        // query parameters after the id.
        assertTrue(lastShare(), lastShare().matches("WEIXIN: .*product\\.html\\?productId=" + workId + "&.*"));

        View article = HomeTest.row(list, 2);
        list.performItemClick(article, 2, 2);
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, shadowOf(index).getNextStartedActivity());
        waitFor(() -> ((TextView) detail.findViewById(R.id.articletitle)).getText().length() > 0);
        ((ViewGroup) detail.findViewById(R.id.titlebar)).getChildAt(1).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // Someone else's article: favourite offered, edit and delete not.
        assertEquals(View.VISIBLE, more.findViewById(R.id.favorite).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.delete).getVisibility());
        more.findViewById(R.id.qq).performClick();
        assertTrue(lastShare(), lastShare().matches("QQ: .*article\\.html\\?articleId=" + articleId + "&.*"));

        // 圈子 posts the article, then the work, with their links to the reader's circle
        WorksOpusTest.more(detail);
        // The dialog's eye entry posts to the circle, which the success toast waited for next
        // confirms.
        WorksOpusTest.dialogClick(R.id.eye);
        waitFor(() -> "发布朋友圈成功".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(HomeTest.row(list, 1), 1, 1);
        OpusDetailActivity work = start(OpusDetailActivity.class, shadowOf(index).getNextStartedActivity());
        waitFor(() -> ((TextView) work.findViewById(R.id.product_name)).getText().length() > 0);
        WorksOpusTest.more(work);
        WorksOpusTest.dialogClick(R.id.eye);
        // The friend can see the reader's circle because of the befriend call made before the
        // reader logged in.
        login(friend);
        IndexActivity friendHome = start(IndexActivity.class, new Intent());
        click(friendHome, R.id.art_radiobutton);
        // The circle list is read from page 1 of the art tab.
        ListView circle = HomeArtTest.page(friendHome, 1).findViewById(R.id.index_art_listview);
        waitFor(() -> circle.getAdapter().getCount() == 2);
        // The work, posted after the article, comes first; each post shows its title, a space and
        // its link.
        assertTrue(text(HomeTest.row(circle, 0), R.id.circleContentTv).matches("分享作 .*product\\.html\\?productId=" + workId + "&.*"));
        assertTrue(text(HomeTest.row(circle, 1), R.id.circleContentTv).matches("分享文 .*article\\.html\\?articleId=" + articleId + "&.*"));
    }
}
