/*
 * Drives the circle (friends' posts) screens against a stub server: publishing with photos and a
 * hidden-from list, choosing who can't see a post from labels and contacts, the post detail's
 * upvote, comment, reply and delete actions, and the feeds that list posts. Helpers build server
 * state directly, through `call`, a raw PUT, or by editing the stub's content map, as another
 * device would. The activities are then started from the intents the previous screen recorded.
 * Results between screens are not delivered automatically under Robolectric, so each chooser's
 * result is handed back with `receiveResult` on the requesting shadow.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.index.ArtDetilsActy;
import com.zalralor.aoe.activity.index.ArtFragment;
import com.zalralor.aoe.activity.index.BigEyeArtFragment;
import com.zalralor.aoe.activity.index.search.CircleFriendsActy;
import com.zalralor.aoe.activity.my.DynamicFragment;
import com.zalralor.aoe.activity.my.HomePageActivity;
import com.zalralor.aoe.activity.publish.CantSeeActy;
import com.zalralor.aoe.activity.publish.ChoosePeopleActy;
import com.zalralor.aoe.activity.publish.PublishFriendsActivity;
import com.zalralor.aoe.activity.utils.ShowPhotoActivity;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.CommentDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import stubserver.AccountRoutes;
import stubserver.ContentRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a circle post, its detail, and the circle feeds. */
public class CircleTest extends AppTest {

    // --- helpers -----------------------------------------------------------------------------

    private void befriend(AccountRoutes.Artist a, AccountRoutes.Artist b) throws Exception {
        // The reply to the request carries the new request's id, which the accept path needs; the
        // acceptor's id comes first in that path and `isAgree` 1 accepts.
        String reply = call("friend/request", "proposeArtist", "{\"id\":\"" + a.id + "\"}", "acceptorArtist", "{\"id\":\"" + b.id + "\"}");
        call("friend/accept/" + b.id + "/" + new JSONObject(reply).getString("id"), "isAgree", "1");
    }

    /** A post made on the server, as the author's other device would, with images stored files. */
    private ContentRoutes.Content post(AccountRoutes.Artist author, String text, String blocklist, int images) throws Exception {
        // The post is saved with no images; the image entries are appended afterwards straight
        // into the stub's stored content, found by the numeric id of the reply.
        String id = new JSONObject(call("society/save", "artistId", author.id, "content", text, "blocklist", blocklist)).getString("id");
        ContentRoutes.Content c = server().content.contents.get(Long.parseLong(id));
        for (int i = 0; i < images; i++) {
            // Each stored file gets different bytes (the third byte is the index), so two images
            // of one post are never the same content.
            c.images.add(server().store(new byte[]{1, 2, (byte) i}, ".jpg"));
        }
        return c;
    }

    /**
     * Writes a real 40×40 JPEG into the app's external pictures folder and returns its absolute
     * path, the form in which a photo picker hands back its choice.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A view of the upvote/comment popup last shown. */
    private static View popup(int id) {
        // The upvote/comment buttons live in a popup window, not in the activity's layout, so they
        // are looked up in the last popup the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The circle feed list of the art tab of a fresh IndexActivity. */
    private static BigEyeArtFragment circleFeed() {
        IndexActivity index = start(IndexActivity.class, new Intent());
        click(index, R.id.art_radiobutton);
        waitFor(() -> true);
        // The circle feed is a child of ArtFragment, so it is searched in ArtFragment's child
        // fragment manager; if none is a BigEyeArtFragment the test fails with an AssertionError.
        ArtFragment art = (ArtFragment) index.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment f : art.getChildFragmentManager().getFragments()) {
            if (f instanceof BigEyeArtFragment) {
                return (BigEyeArtFragment) f;
            }
        }
        throw new AssertionError("no circle feed");
    }

    // --- publish ----------------------------------------------------------------------------

    @Test
    public void publishWithImagesHiddenFromOneFriend() throws Exception {
        AccountRoutes.Artist me = newUser("作者"), hidden = newUser("Ann"), other = newUser("Bob");
        befriend(me, hidden);
        befriend(me, other);
        login(me);
        // The contact list fills after login from the server; ChoosePeopleActy lists those
        // contacts, so the test waits for both friends before going on.
        waitFor(() -> ChatHelper.getInstance().getContactList().size() == 2);
        IndexActivity index = start(IndexActivity.class, new Intent());
        index.addArt(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_friends).performClick();
        PublishFriendsActivity publish = start(PublishFriendsActivity.class, shadowOf(index).getNextStartedActivity());

        // the "add" tile opens the picker; three photos come back, the preview keeps two
        GridView grid = (GridView) publish.findViewById(R.id.publish_gridView);
        // Position 0 with no view is the "add" tile, whose tap starts the picker recorded below.
        grid.performItemClick(null, 0, 0);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            paths.add(picture(name));
        }
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        // Four tiles: the three returned photos plus the "add" tile.
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping position 2 opens the preview; its reply lists the photos it keeps, here the
        // first two, leaving 2 photos + "add" = 3 tiles.
        grid.performItemClick(null, 2, 2);
        paths.remove(2);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("preview_result", paths));
        assertEquals(3, grid.getAdapter().getCount());

        // who can't see it: one contact ticked in ChoosePeopleActy, through CantSeeActy
        click(publish, R.id.whocansee);
        Intent cantIntent = shadowOf(publish).getNextStartedActivity();
        CantSeeActy cant = start(CantSeeActy.class, cantIntent);
        click(cant, R.id.choose);
        Intent chooseIntent = shadowOf(cant).getNextStartedActivity();
        ChoosePeopleActy choose = start(ChoosePeopleActy.class, chooseIntent);
        ListView people = (ListView) choose.findViewById(R.id.list);
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("Ann", text(row, R.id.name));
        people.performItemClick(row, 0, 0);
        click(choose, R.id.confirm);
        // ChoosePeopleActy's result goes back to CantSeeActy, which then confirms and passes its
        // own code and intent on to the publish screen, mirroring the real start-for-result chain.
        shadowOf(cant).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        click(cant, R.id.confirm);
        shadowOf(publish).receiveResult(cantIntent, shadowOf(cant).getResultCode(), shadowOf(cant).getResultIntent());
        assertEquals("Ann", text(publish.getWindow().getDecorView(), R.id.who_cant_see));

        ((EditText) publish.findViewById(R.id.content_et)).setText("春日写生");
        click(publish, R.id.publish);
        waitFor(publish::isFinishing);
        assertEquals("发布朋友圈成功", ShadowToast.getTextOfLatestToast());
        ContentRoutes.Content c = null;
        // Keeps the last content in map order whose author is this user; at this point only the
        // just-published post matches.
        for (ContentRoutes.Content x : server().content.contents.values()) {
            c = me.id.equals(x.artistId) ? x : c;
        }
        assertEquals("春日写生", c.fields.get("content"));
        // The hidden-from list is stored as the one hidden friend's id in the post's `blocklist`
        // field.
        assertEquals(hidden.id, c.fields.get("blocklist"));
        assertEquals(2, c.images.size());

        // the friend it is hidden from doesn't find it in the circle feed; the other friend does
        post(me, "公开的一条", "", 0);
        login(hidden);
        ListView feed = (ListView) circleFeed().getView().findViewById(R.id.index_art_listview);
        waitFor(() -> feed.getAdapter().getCount() > 0);
        // One row only: the friend in `blocklist` gets the public post but not the hidden one.
        assertEquals(1, feed.getAdapter().getCount());
        assertEquals("公开的一条", text(feed.getAdapter().getView(0, null, feed), R.id.circleContentTv));
        login(other);
        ListView otherFeed = (ListView) circleFeed().getView().findViewById(R.id.index_art_listview);
        waitFor(() -> otherFeed.getAdapter().getCount() == 2);
        // Position 1 holds the earlier post, so the newer public post is listed first.
        assertEquals("春日写生", text(otherFeed.getAdapter().getView(1, null, otherFeed), R.id.circleContentTv));
    }

    /** Creates a label on the server as LabelActivity does (PUT tag/info). */
    private void label(AccountRoutes.Artist owner, String name, AccountRoutes.Artist... members) throws Exception {
        StringBuilder adds = new StringBuilder();
        for (AccountRoutes.Artist m : members) {
            // Joins quoted ids with commas, e.g. two members with ids 3 and 7 give `"3","7"`,
            // wrapped below into `["3","7"]`.
            adds.append(adds.length() > 0 ? "," : "").append('"').append(m.id).append('"');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "tag/info").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            // Only the member list is URL-encoded; the owner id and label name go into the form
            // body as they are.
            os.write(("owner=" + owner.id + "&name=" + name + "&adds=" + URLEncoder.encode("[" + adds + "]", "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void cantSeeMergesLabelsWithContactsAndAnEmptyChoiceSetsNoResult() throws Exception {
        AccountRoutes.Artist me = newUser("标签主"), ann = newUser("Ann"), cat = newUser("Cat");
        befriend(me, ann);
        label(me, "team", ann, cat);
        login(me);
        // Only Ann is a contact; Cat reaches the screen solely as a member of the label.
        waitFor(() -> ChatHelper.getInstance().getContactList().size() == 1);
        CantSeeActy cant = start(CantSeeActy.class, new Intent());
        ListView labels = (ListView) cant.findViewById(R.id.listview);
        waitFor(() -> labels.getAdapter().getCount() == 1);
        View labelRow = labels.getAdapter().getView(0, null, labels);
        // The label row shows its name with its member count, 2 here.
        assertEquals("team (2)", text(labelRow, R.id.label_name));
        labelRow.findViewById(R.id.all_layout).performClick();
        // Ticking the whole label adds both members to the shown names, joined by a full-width
        // comma.
        assertEquals("Ann，Cat", text(cant.getWindow().getDecorView(), R.id.name));

        // unticking the contact Ann keeps Cat, who came by the label and is no contact
        click(cant, R.id.choose);
        Intent chooseIntent = shadowOf(cant).getNextStartedActivity();
        ChoosePeopleActy choose = start(ChoosePeopleActy.class, chooseIntent);
        ListView people = (ListView) choose.findViewById(R.id.list);
        View row = people.getAdapter().getView(0, null, people);
        // Ann is already ticked in the chooser because the label selected her.
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        people.performItemClick(row, 0, 0);
        click(choose, R.id.confirm);
        shadowOf(cant).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // Cat remains after Ann is unticked, showing that label members who are not contacts
        // survive a contact choice.
        assertEquals("Cat", text(cant.getWindow().getDecorView(), R.id.name));

        // unticking the label takes its members out; confirming nothing hands back no result
        labelRow.findViewById(R.id.all_layout).performClick();
        assertEquals("", text(cant.getWindow().getDecorView(), R.id.name));
        // With nothing chosen, confirming closes the screen with RESULT_CANCELED and no intent, so
        // the caller gets no list to apply.
        click(cant, R.id.confirm);
        assertTrue(cant.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cant).getResultCode());
        assertNull(shadowOf(cant).getResultIntent());
    }

    // --- post detail ------------------------------------------------------------------------

    @Test
    public void detailPhotosUpvoteAndUndoCommentReplyDeleteCommentAndPost() throws Exception {
        AccountRoutes.Artist author = newUser("作者"), reader = newUser("读者");
        ContentRoutes.Content c = post(author, "山中小记", "", 2);
        // A comment by the author itself; `atArtistId` -1 makes it a plain comment rather than a
        // reply.
        call("society/" + c.id + "/eval", "evalArtistId", author.id, "atArtistId", "-1", "content", "欢迎");
        login(reader);
        ArtDetilsActy detail = start(ArtDetilsActy.class, new Intent().putExtra("data", String.valueOf(c.id)));
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.circleContentTv).length() > 0);
        assertEquals("山中小记", text(screen, R.id.circleContentTv));
        // The reader does not own the post, so its "more" (delete) button stays INVISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.more).getVisibility());

        // photos: a tap on the second opens the viewer at it
        GridView grid = (GridView) detail.findViewById(R.id.circleImgGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second photo must start the viewer with both photos and position 1 selected.
        grid.performItemClick(null, 1, 1);
        ShowPhotoActivity photos = start(ShowPhotoActivity.class, shadowOf(detail).getNextStartedActivity());
        ViewPager pager = (ViewPager) photos.findViewById(R.id.photo_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // upvote, then undo it
        click(detail, R.id.new_button);
        popup(R.id.zanTV).performClick();
        waitFor(() -> text(screen, R.id.zanNamesTv).equals("读者"));
        assertTrue(c.upvotes.get(0).by.equals(reader.id));
        click(detail, R.id.new_button);
        // A second opening of the popup shows "取消" on the upvote button because the reader has
        // already upvoted; tapping it removes the upvote on the server.
        assertEquals("取消", text(popup(R.id.zanTV), R.id.zanTV));
        popup(R.id.zanTV).performClick();
        waitFor(() -> detail.findViewById(R.id.zanLayout).getVisibility() == View.GONE);
        assertTrue(c.upvotes.isEmpty());

        // an empty comment is refused by the server and not listed
        ListView evals = (ListView) detail.findViewById(R.id.evalListView);
        click(detail, R.id.new_button);
        popup(R.id.commentTV).performClick();
        CommentDialog empty = (CommentDialog) ShadowDialog.getLatestDialog();
        // Confirming with no text; the comment count stays at the author's single comment.
        empty.getConfirmTV().performClick();
        waitFor(() -> !empty.isShowing());
        assertEquals(1, evals.getAdapter().getCount());

        // a tap on the author's comment answers it
        evals.performItemClick(evals.getAdapter().getView(0, null, evals), 0, 0);
        CommentDialog reply = (CommentDialog) ShadowDialog.getLatestDialog();
        reply.getEditText().setText("谢谢");
        reply.getConfirmTV().performClick();
        waitFor(() -> evals.getAdapter().getCount() == 2);
        // The reply is stored as the second comment, aimed at the author of the tapped comment.
        assertEquals(author.id, c.evals.get(1).at);
        assertEquals("读者回复作者:谢谢", text(evals.getAdapter().getView(1, null, evals), R.id.nameTV));

        // a tap on one's own comment deletes it
        evals.performItemClick(evals.getAdapter().getView(1, null, evals), 1, 1);
        // Tapping one's own comment opens a delete dialog instead of a reply box.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialoglayout_delete).performClick();
        waitFor(() -> evals.getAdapter().getCount() == 1);
        assertEquals(1, c.evals.size());

        // the author deletes the post
        login(author);
        ArtDetilsActy mine = start(ArtDetilsActy.class, new Intent().putExtra("data", String.valueOf(c.id)));
        // The author's "more" button turns VISIBLE only after the post has loaded.
        waitFor(() -> mine.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        mine.more(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_art_delete).performClick();
        waitFor(mine::isFinishing);
        assertFalse(server().content.contents.containsKey(c.id));

        // Before a post has arrived, its upvote and comment button does nothing.
        synchronized (server()) {
            // Starting and clicking happen inside a block synchronized on the server, the case the
            // comment above describes; nothing is asserted, so the step passes as long as the
            // click throws nothing.
            click(start(ArtDetilsActy.class, new Intent().putExtra("data", String.valueOf(c.id))), R.id.new_button);
        }
    }

    // --- feeds ------------------------------------------------------------------------------

    private static void pullDown(View v) {
        // One drag gesture: down at y=100, move to 300, up at 500, 10 ms apart, so the pull layout
        // sees a 400-pixel downward pull from the top.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 500, 0));
    }

    @Test
    public void feedRowUpvoteCommentDeleteCommentRefreshAndOpen() throws Exception {
        AccountRoutes.Artist author = newUser("圈主"), reader = newUser("圈友");
        befriend(author, reader);
        ContentRoutes.Content shown = post(author, "大家好", "", 0);
        login(reader);
        BigEyeArtFragment feed = circleFeed();
        ListView list = (ListView) feed.getView().findViewById(R.id.index_art_listview);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("大家好", text(row, R.id.circleContentTv));

        // a post without comments: its button upvotes and comments
        row.findViewById(R.id.new_button).performClick();
        popup(R.id.zanTV).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.zanNamesTv).equals("圈友"));
        assertEquals(reader.id, shown.upvotes.get(0).by);
        // The row is looked up again from the list rather than reusing the earlier `row`
        // reference.
        list.getChildAt(0).findViewById(R.id.new_button).performClick();
        popup(R.id.commentTV).performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("你好");
        dialog.getConfirmTV().performClick();
        waitFor(() -> shown.evals.size() == 1 && !dialog.isShowing());
        ListView evals = (ListView) list.getChildAt(0).findViewById(R.id.evalListView);
        assertEquals("圈友:你好", text(evals.getAdapter().getView(0, null, evals), R.id.nameTV));

        // a long press on one's own comment deletes it
        View evalRow = evals.getAdapter().getView(0, null, evals);
        // The long-press listener is called directly with the comment's row and position 0.
        evals.getOnItemLongClickListener().onItemLongClick(evals, evalRow, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialoglayout_delete).performClick();
        waitFor(() -> evals.getAdapter().getCount() == 0);
        assertTrue(shown.evals.isEmpty());

        // pulling down shows a new post; a tap opens a post's detail
        post(author, "新的一条", "", 0);
        // The pull is sent to the pull-to-refresh layout, not to the list, since that layout
        // handles the gesture.
        pullDown(feed.getView().findViewById(R.id.pull_load_layout));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("新的一条", text(list.getAdapter().getView(0, null, list), R.id.circleContentTv));
        // After the refresh the older post is at position 1; its tap starts ArtDetilsActy with the
        // post id as the `data` extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(ArtDetilsActy.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(shown.id), next.getStringExtra("data"));
    }

    @Test
    public void feedShowsFiveCommentsUntilSeeMore() throws Exception {
        AccountRoutes.Artist author = newUser("多评");
        ContentRoutes.Content c = post(author, "热闹", "", 0);
        // Six comments, one more than the feed shows before the row is expanded.
        for (int i = 0; i < 6; i++) {
            call("society/" + c.id + "/eval", "evalArtistId", author.id, "atArtistId", "-1", "content", "第" + i);
        }
        login(author);
        ListView list = (ListView) circleFeed().getView().findViewById(R.id.index_art_listview);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        ListView evals = (ListView) row.findViewById(R.id.evalListView);
        assertEquals(5, evals.getAdapter().getCount());
        assertEquals("查看更多", text(row, R.id.see_more));
        // The same button toggles: "查看更多" expands to all six, after which it reads "收起".
        row.findViewById(R.id.see_more).performClick();
        assertEquals(6, evals.getAdapter().getCount());
        assertEquals("收起", text(row, R.id.see_more));
    }

    @Test
    public void ownPostsReloadAfterADeleteInTheDetail() throws Exception {
        AccountRoutes.Artist author = newUser("自己");
        ContentRoutes.Content first = post(author, "第一条", "", 1);
        post(author, "第二条", "", 0);
        login(author);
        HomePageActivity home = start(HomePageActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> true);
        ListView mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Keeps the list of the last DynamicFragment found; it stays null, and the test fails
            // below, if the fragment is not among those attached.
            mine = f instanceof DynamicFragment ? (ListView) f.getView().findViewById(R.id.listView) : mine;
        }
        ListView homeList = mine;
        waitFor(() -> homeList.getAdapter().getCount() == 2);
        CircleFriendsActy circle = start(CircleFriendsActy.class, new Intent());
        ListView circleList = (ListView) circle.findViewById(R.id.index_art_listview);
        waitFor(() -> circleList.getAdapter().getCount() == 2);
        View row = circleList.getAdapter().getView(1, null, circleList);
        assertEquals("第一条", text(row, R.id.content));
        // The older post is row 1; its single stored image shows as the total "共1张".
        assertEquals("共1张", text(row, R.id.total));

        circleList.performItemClick(row, 1, 1);
        // Built through a controller, not `start`, so that the detail screen can be destroyed
        // after it finishes.
        ActivityController<ArtDetilsActy> detail = Robolectric.buildActivity(ArtDetilsActy.class,
                shadowOf(circle).getNextStartedActivity()).setup();
        waitFor(() -> detail.get().findViewById(R.id.more).getVisibility() == View.VISIBLE);
        detail.get().more(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_art_delete).performClick();
        waitFor(detail.get()::isFinishing);
        // After the detail is destroyed, both the own-posts screen and the home page's list must
        // reload to one row; this relies on the refresh sent when a post is deleted in the detail.
        detail.destroy();
        waitFor(() -> circleList.getAdapter().getCount() == 1 && homeList.getAdapter().getCount() == 1);
        assertFalse(server().content.contents.containsKey(first.id));
        assertEquals("第二条", text(circleList.getAdapter().getView(0, null, circleList), R.id.content));
    }

    @Test
    public void closedOwnPostsScreenLeavesNoReceiver() {
        ActivityController<CircleFriendsActy> circle = Robolectric.buildActivity(CircleFriendsActy.class).setup();
        circle.pause().stop().destroy();
        // Once the screen is destroyed, nothing may remain registered for DynamicFragment.REFRESH,
        // so a later refresh reaches no closed screen.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DynamicFragment.REFRESH)));
    }
}
