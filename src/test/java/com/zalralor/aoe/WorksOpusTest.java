/*
 * Drives the app's work screens end to end under Robolectric against a stub server. It covers
 * publishing a work with a cropped cover, category, size and date; the detail screen's upvote,
 * favourite, follow, tip, chat and comments; editing and deleting a work; and the guards for
 * visitors, uncertified users and taps made before data arrives. Most tests create users and works
 * through server routes, steer the screens by clicking views and dialogs, then check both the
 * views and the fields the server stored. Screens pass results to each other only through answer
 * and pick, because Robolectric never delivers a started screen's result on its own. The static
 * helpers at the end are shared by the tests.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.foamtrace.photopicker.PhotoPickerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.index.DiscussActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.activity.my.AuthArtistActivity;
import com.zalralor.aoe.activity.publish.EditOpusActivity;
import com.zalralor.aoe.activity.publish.PublisOpusActivity;
import com.zalralor.aoe.activity.publish.SelSizeActivity;
import com.zalralor.aoe.activity.settings.CropActivity;
import com.zalralor.aoe.util.ChatHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ContentRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a work, its detail, edit and delete it. */
public class WorksOpusTest extends AppTest {

    /** Writes a square image of the given side into the folder the picker lists. */
    static void picture(Activity a, String name, int side) throws Exception {
        // Files go into the app's external pictures folder, which the photo picker is expected to
        // list. mkdirs is needed because the folder may not exist yet in a fresh run, and
        // FileOutputStream fails without it.
        File dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The bitmap is blank, so only its side matters. The publish test relies on this when
            // it checks the size of the uploaded image.
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void answer(Activity from, Activity child) {
        // Asserting that the child is finishing first makes a screen that never called finish fail
        // here, instead of handing back a result code it never set.
        assertTrue(child.isFinishing());
        // receiveResult matches the child's starting intent to its request code and calls the
        // parent's onActivityResult. Without this call the parent never sees the crop, the size or
        // the edit.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Clicks a view in the most recently shown dialog and returns that dialog, so the caller can
     * still read its views after the click. It throws NullPointerException if no dialog was shown
     * or the id is absent.
     */
    static Dialog dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    @Test
    public void publishWorkWithCroppedPictureCategorySizeAndDate() throws Exception {
        AccountRoutes.Artist author = newUser("画家丙");
        // only a certified artist publishes works: he applies, and the reviewer approves
        call("artist/" + author.id + "/authen", "mental", "以画载道");
        // Approval comes before login, so the session starts as a certified artist; the visitor
        // test shows that an uncertified user is sent to certification instead.
        assertTrue(server().accounts.review(author.id, true));
        login(author);
        IndexActivity index = start(IndexActivity.class, new Intent());
        // addArt opens the add menu as a dialog, and add_opus in it starts the publish screen.
        index.addArt(null);
        dialogClick(R.id.add_opus);
        PublisOpusActivity p = next(index, PublisOpusActivity.class);
        // Two pictures of different sides are written. pick takes list position 1 below, and the
        // final upload is checked for the crop's output size rather than either side.
        picture(p, "a.jpg", 200);
        picture(p, "b.jpg", 640);

        // The cover tap opens a source dialog, and photo starts the picker. After the pick is
        // handed back, the publish screen starts the crop screen, and answer delivers the crop's
        // result.
        click(p, R.id.opus_cover);
        dialogClick(R.id.photo);
        pick(p, 1);
        CropActivity crop = next(p, CropActivity.class);
        click(crop, R.id.crop_confirm);
        answer(p, crop);

        // Categories arrive asynchronously and are kept in the private field categorys. Opening
        // the wheel before then does nothing, as a later test checks, so the test waits for them.
        waitFor(() -> ReflectionHelpers.getField(p, "categorys") != null);
        p.selCategorys(null);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview)).setCurrentItem(1);
        // setCurrentItem does not notify the wheel's listener, so the choice is taken when confirm
        // is pressed. Wheel index 1 is saved as category "2", as asserted below.
        dialogClick(R.id.confirm);

        // selSize starts the size screen. After confirm, answer hands back width 60 and height 80,
        // which the publish screen shows as "60 * 80".
        p.selSize(null);
        SelSizeActivity size = next(p, SelSizeActivity.class);
        ((EditText) size.findViewById(R.id.width)).setText("60");
        ((EditText) size.findViewById(R.id.height)).setText("80");
        size.confirm(null);
        answer(p, size);

        p.selCreateTime(null);
        // The month argument of updateDate is zero-based, so 4 becomes the fifth month and shows
        // as 05 in the create_time text checked below.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        ((EditText) p.findViewById(R.id.opus_name)).setText("山水");
        ((EditText) p.findViewById(R.id.opus_desc)).setText("水墨画");
        // The price fields stay hidden until isSale is checked.
        assertEquals(View.GONE, p.findViewById(R.id.price_layout).getVisibility());
        ((CheckBox) p.findViewById(R.id.isSale)).setChecked(true);
        assertEquals(View.VISIBLE, p.findViewById(R.id.price_layout).getVisibility());
        ((EditText) p.findViewById(R.id.opus_price)).setText("1200");
        ((CheckBox) p.findViewById(R.id.isOpenSale)).setChecked(true);
        assertEquals("60 * 80", ((TextView) p.findViewById(R.id.opus_Size)).getText().toString());
        assertEquals("2015-05-06", ((TextView) p.findViewById(R.id.create_time)).getText().toString());
        // publish finishes the screen once the save succeeds, so waiting for isFinishing is the
        // sign that the server has replied.
        p.publish(null);
        waitFor(p::isFinishing);
        assertEquals("作品发布成功", ShadowToast.getTextOfLatestToast());

        ContentRoutes.Content work = latest(author.id, ContentRoutes.WORK);
        assertEquals("山水", work.fields.get("productName"));
        assertEquals("水墨画", work.fields.get("desc"));
        assertEquals("60 * 80", work.fields.get("productSpec"));
        // The checked isOpenSale box is sent as "0". In this field "0" means the price is shown
        // and "1" that it is kept secret: the detail test shows "¥800" for "0", and the visitor
        // test shows the secret-price label for "1".
        assertEquals("1", work.fields.get("isSale"));
        assertEquals("0", work.fields.get("isOpenSale"));
        assertEquals("1200", work.fields.get("salePrice"));
        assertEquals("2", work.fields.get("category"));
        // imageurl holds the name under which the server's file store keeps the upload.
        byte[] image = server().files.get(work.fields.get("imageurl"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels, so the
        // options carry the result here and not the returned bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, o);
        // 512 by 288 is the crop's output size, not the 640 or 200 square that was written. This
        // shows that the cropped file, not the original, was uploaded.
        assertEquals(512, o.outWidth);
        assertEquals(288, o.outHeight);
    }

    @Test
    public void workDetailUpvoteFavouriteTipFollowFriendChatAndComments() throws Exception {
        AccountRoutes.Artist author = newUser("画家丁");
        AccountRoutes.Artist fan = newUser("观众甲");
        // save puts the bytes in the server's file store and returns the stored name. product/save
        // takes that name as upfile, and the detail screen later asks for it through product/dl.
        String image = server().save(new byte[]{1}, ".jpg");
        call("product/save", "artistId", author.id, "productName", "荷塘", "desc", "工笔", "isOpenSale", "0",
                "salePrice", "800", "productSpec", "30 * 40", "category", "1", "upfile", image);
        ContentRoutes.Content work = latest(author.id, ContentRoutes.WORK);
        login(fan);
        OpusDetailActivity d = openFromHome(OpusDetailActivity.class);
        // Detail data loads asynchronously, and the name appearing marks its arrival. isOpenSale
        // "0" makes the price show as ¥800.
        waitFor(() -> "荷塘".equals(text(d, R.id.product_name)));
        assertEquals("¥800", text(d, R.id.price));
        click(d, R.id.product_img);
        // Tapping the picture starts a viewer with the full download URL: the server's base URL,
        // then product/dl?image= and the stored name.
        assertEquals(server().url() + "product/dl?image=" + image, shadowOf(d).getNextStartedActivity().getStringExtra("imageurl"));

        TextView laud = d.findViewById(R.id.laud);
        click(d, R.id.laud);
        // Upvote toggles. The first click selects the view, shows a count of 1 and records one
        // upvote; a second click clears all three.
        waitFor(laud::isSelected);
        assertEquals("1", text(d, R.id.laud));
        assertEquals(1, work.upvotes.size());
        click(d, R.id.laud);
        waitFor(() -> !laud.isSelected());
        assertEquals(0, work.upvotes.size());

        more(d);
        dialogClick(R.id.favorite);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().content.favorites.get(fan.id).contains(work.id));
        // The favourite entry's label follows the state when the menu opens. Once the work is
        // saved, the reopened menu labels the same entry as cancel, and clicking it removes the
        // favourite.
        more(d);
        assertEquals("取消收藏", ((TextView) dialogClick(R.id.favorite).findViewById(R.id.favorite)).getText().toString());
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().content.favorites.get(fan.id).isEmpty());

        // The button text changes only after the server confirms the follow, and the server then
        // records that the fan follows the author.
        click(d, R.id.rl_follow);
        waitFor(() -> "已关注".equals(text(d, R.id.followBtn)));
        assertTrue(server().accounts.follows(fan.id, author.id));

        // A tip of 1000 exceeds the fan's points. The refusal toast is checked without waiting, so
        // the dialog rejects the amount before any server call.
        click(d, R.id.rl_reward);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("1000");
        dialogClick(R.id.confirm);
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        click(d, R.id.rl_reward);
        // The tip amount comes from the three add presses. The balances asserted below are read
        // straight from the two users' server records after the success toast.
        for (int i = 0; i < 3; i++) {
            dialogClick(R.id.add);
        }
        dialogClick(R.id.confirm);
        waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(103, author.integral);
        assertEquals(97, fan.integral);

        // While the two users are not friends, contact offers to send a friend request. The test
        // accepts it through the server route and makes the chat helper refetch contacts; only
        // then does the same button open a chat with the author's easemobId.
        click(d, R.id.contact_seller);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
        // Pending requests sit in a private map of the account routes. The test takes its first
        // value, since this is the only request sent.
        Map<String, JsonObject> requests = ReflectionHelpers.getField(server().accounts, "requests");
        JsonObject request = requests.values().iterator().next();
        // isAgree "1" accepts the request.
        call("friend/accept/" + author.id + "/" + request.get("id").getAsString(), "isAgree", "1");
        ChatHelper.getInstance().asyncFetchContactsFromServer(null);
        waitFor(() -> ChatHelper.getInstance().isMyFriend(author.easemobId));
        click(d, R.id.contact_seller);
        assertEquals(author.easemobId, next(d, ChatActivity.class).getIntent().getStringExtra("userId"));

        click(d, R.id.discuss);
        DiscussActivity discuss = next(d, DiscussActivity.class);
        ListView comments = discuss.findViewById(R.id.index_art_listview);
        // addLayout opens the comment box. A tap on an existing row opens it again as a reply to
        // that row's writer, so the second comment shows as a reply and is stored with at set to
        // the fan's id.
        click(discuss, R.id.addLayout);
        comment("画得真好");
        waitFor(() -> comments.getAdapter().getCount() == 1);
        comments.performItemClick(null, 0, 0);
        comment("谢谢");
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // getView builds the second row afresh, so its text can be read whether or not the list
        // has laid it out.
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("回复 观众甲 : 谢谢", ((TextView) row.findViewById(R.id.circleContentTv)).getText().toString());
        assertEquals(fan.id, work.evals.get(1).at);

        // Before the work has arrived, its menu and buttons do nothing.
        synchronized (server()) {
            // A second detail screen starts with the same intent while the test holds the server's
            // lock, which the comment above relies on to keep the work from loading. The test
            // passes only if none of the taps throws.
            OpusDetailActivity early = start(OpusDetailActivity.class, d.getIntent());
            more(early);
            for (int id : new int[]{R.id.laud, R.id.discuss, R.id.rl_follow, R.id.rl_reward, R.id.contact_seller}) {
                click(early, id);
            }
        }
    }

    @Test
    public void editWorkWithNewPictureThenDeleteIt() throws Exception {
        AccountRoutes.Artist author = newUser("画家戊");
        call("product/save", "artistId", author.id, "productName", "竹", "desc", "墨竹", "isOpenSale", "0",
                "isSale", "1", "salePrice", "500", "productSpec", "50 * 50", "category", "2", "upfile", server().save(new byte[]{1}, ".jpg"));
        ContentRoutes.Content work = latest(author.id, ContentRoutes.WORK);
        login(author);
        OpusDetailActivity d = openFromHome(OpusDetailActivity.class);
        waitFor(() -> "竹".equals(text(d, R.id.product_name)));
        // On one's own work ll_other is hidden, and the menu hides favourite but keeps edit and
        // delete.
        assertEquals(View.GONE, d.findViewById(R.id.ll_other).getVisibility());
        more(d);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.favorite).getVisibility());
        dialogClick(R.id.edit);
        EditOpusActivity edit = next(d, EditOpusActivity.class);
        // The expected value formats the stored time as yyyy-MM-dd in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(work.time)), text(edit, R.id.create_time));
        CheckBox openSale = (CheckBox) edit.findViewById(R.id.isOpenSale);
        // A stored isOpenSale of "0" shows as a checked box with the price fields visible.
        // Unchecking it makes the save send "1", which the detail screen shows as the secret-price
        // label.
        assertTrue(openSale.isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.price_layout).getVisibility());
        openSale.setChecked(false);
        ((EditText) edit.findViewById(R.id.opus_name)).setText("新竹");
        // A third picture is added, and pick takes position 0 this time.
        picture(edit, "c.jpg", 300);
        click(edit, R.id.opus_cover);
        dialogClick(R.id.photo);
        pick(edit, 0);
        CropActivity crop = next(edit, CropActivity.class);
        click(crop, R.id.crop_confirm);
        answer(edit, crop);
        // The old image name is read before publish, because the save replaces it in the same
        // fields map.
        String before = work.fields.get("imageurl");
        edit.publish(null);
        waitFor(edit::isFinishing);
        // The edit result goes back to the detail screen, which reloads the work and shows the new
        // name.
        answer(d, edit);
        waitFor(() -> "新竹".equals(text(d, R.id.product_name)));
        assertEquals("价格保密", text(d, R.id.price));
        assertEquals("1", work.fields.get("isOpenSale"));
        // desc was not touched, so the edit leaves it as it was.
        assertEquals("墨竹", work.fields.get("desc"));
        assertTrue(!before.equals(work.fields.get("imageurl")));

        more(d);
        // Deleting finishes the detail screen and removes the work from the server's contents.
        dialogClick(R.id.delete);
        waitFor(d::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!server().content.contents.containsKey(work.id));
    }

    @Test
    public void visitorMustLogInAndUncertifiedArtistMustCertifyFirst() throws Exception {
        AccountRoutes.Artist author = newUser("画家己");
        call("product/save", "artistId", author.id, "productName", "梅", "isOpenSale", "1", "salePrice", "900");
        ContentRoutes.Content work = latest(author.id, ContentRoutes.WORK);
        // No one is logged in here. The work was saved with isOpenSale "1", so its price shows as
        // the secret-price label.
        OpusDetailActivity d = openFromHome(OpusDetailActivity.class);
        waitFor(() -> "梅".equals(text(d, R.id.product_name)));
        assertEquals("价格保密", text(d, R.id.price));
        for (int id : new int[]{R.id.laud, R.id.discuss, R.id.rl_follow, R.id.rl_reward, R.id.contact_seller}) {
            // reset clears earlier toasts, so each check sees only the toast from this tap.
            ShadowToast.reset();
            click(d, id);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> true);
        // None of the taps reached the server: no upvote, comment or tip was recorded.
        assertTrue(work.upvotes.isEmpty() && work.evals.isEmpty() && work.tips.isEmpty());

        // A fresh user is not certified, so the publish entry brings up a prompt, and its positive
        // button opens the certification screen.
        login(newUser("学徒"));
        IndexActivity index = start(IndexActivity.class, new Intent());
        index.addArt(null);
        dialogClick(R.id.add_opus);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("只有认证创作人才可以发布作品", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(AuthArtistActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryTapBeforeTheCategoriesArriveIsIgnored() {
        // Gson accepts these unquoted names when parsing from a string. The bean carries only a
        // category and three flags.
        ArtWorkInfoBean work = new Gson().fromJson("{category:1,isSale:0,isOpenSale:0,isFrame:0}", ArtWorkInfoBean.class);
        // Holding the server's lock keeps the categories from arriving, so both taps happen first.
        // The test passes if neither screen throws.
        synchronized (TestServer.server) {
            start(PublisOpusActivity.class, new Intent()).selCategorys(null);
            start(EditOpusActivity.class, new Intent().putExtra("opusbean", work)).selCategorys(null);
        }
    }

    @Test
    public void workPublishedWithoutAPictureSendsNoFile() throws Exception {
        AccountRoutes.Artist author = newUser("画家庚");
        login(author);
        // No picture is chosen before publish, so the saved work has no imageurl field at all.
        PublisOpusActivity p = start(PublisOpusActivity.class, new Intent());
        ((EditText) p.findViewById(R.id.opus_name)).setText("无图");
        p.publish(null);
        waitFor(p::isFinishing);
        assertEquals(null, latest(author.id, ContentRoutes.WORK).fields.get("imageurl"));
    }

    /**
     * Fills in and confirms the comment dialog the caller has just opened.
     */
    static void comment(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addCommentEt)).setText(text);
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** Opens the newest item of the home list, as a tap on it would. */
    static <T extends Activity> T openFromHome(Class<T> type) {
        IndexActivity index = start(IndexActivity.class, new Intent());
        ListView list = index.findViewById(R.id.index_art_listview);
        // The list fills asynchronously. More than one row is needed because row 1 is the one
        // clicked, and the click makes the list start the screen as a tap would.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 1);
        return next(index, type);
    }

    /** Opens the title bar's menu (share, favourite, edit, delete). */
    static void more(Activity a) {
        ((ViewGroup) a.findViewById(R.id.titlebar)).getChildAt(1).performClick();
    }

    /** Picks the picture at this position in the picker the screen started, and hands it back. */
    static void pick(Activity from, int position) {
        // The callback gets the started screen, which is asserted to be the photo picker. Its list
        // is the second child of the content view's root layout, and position indexes that list.
        answerer(from, picker -> {
            assertTrue(picker instanceof PhotoPickerActivity);
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ((ListView) root.getChildAt(1)).performItemClick(null, position, position);
        });
    }

    /**
     * Scans every stored content and keeps the last match of this type and artist in the map's
     * iteration order. It fails with "nothing saved" when nothing matches.
     */
    static ContentRoutes.Content latest(String artistId, int type) {
        ContentRoutes.Content found = null;
        for (ContentRoutes.Content c : TestServer.server.content.contents.values()) {
            if (c.type == type && c.artistId.equals(artistId)) {
                found = c;
            }
        }
        assertTrue("nothing saved", found != null);
        return found;
    }
}
