/*
 * Covers screens reached from the my tab, using ProfileTest's helpers to open an entry, count and
 * fetch list rows and pull a list. The score-centre test claims task points and checks them
 * against the stub server's records. The reward test lists the tips the user gave, newest first.
 * The certification test fills and sends the artist form, then follows its review from pending to
 * refused to approved. The last test checks EasyUtil's date formatting and star index without any
 * screen.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.my.AuthArtistActivity;
import com.zalralor.aoe.activity.my.AuthStatusActivity;
import com.zalralor.aoe.activity.my.RewardRecordActivity;
import com.zalralor.aoe.activity.my.ScoreCenterActivity;
import com.zalralor.aoe.domain.City;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;

import static com.zalralor.aoe.ProfileTest.count;
import static com.zalralor.aoe.ProfileTest.id;
import static com.zalralor.aoe.ProfileTest.myTab;
import static com.zalralor.aoe.ProfileTest.open;
import static com.zalralor.aoe.ProfileTest.pull;
import static com.zalralor.aoe.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Score centre, reward records, artist certification; and the time and star rules these screens show. */
public class ProfileScoreAuthTest extends AppTest {

    @Test
    public void scoreCentreReceivesAndFinishesTasks() throws Exception {
        AccountRoutes.Artist me = newUser("攒分"), idol = newUser("名家");
        login(me);
        IndexActivity index = myTab();
        ScoreCenterActivity centre = start(ScoreCenterActivity.class, open(index, R.id.score_center));
        View screen = centre.getWindow().getDecorView();
        // Five tasks, and the new user starts with 100 points.
        waitFor(() -> count(screen, R.id.tasklistview) == 5);
        assertEquals("积分100", text(screen, R.id.jifen));
        View login = row(screen, R.id.tasklistview, 0), follow = row(screen, R.id.tasklistview, 3);
        assertEquals("领取积分", text(login, R.id.status));
        login.findViewById(R.id.status).performClick();
        waitFor(() -> "已领取".equals(text(login, R.id.status)));
        // Claiming the login task adds 10 points: 100 becomes 110.
        assertEquals("积分110", text(screen, R.id.jifen));
        assertEquals("未领取", text(follow, R.id.status));
        follow.findViewById(R.id.status).performClick();
        // The follow task is not done yet, so tapping it only reports 未完成.
        waitFor(() -> "未完成".equals(text(follow, R.id.status)));
        // Gson reads untyped JSON numbers as Double, hence statu is compared with 1.0; entry 3 is
        // the follow task in the server's list too.
        Map<?, ?> task = (Map<?, ?>) ((List<?>) server().gson.fromJson(call("task/" + me.id + "/list"), Map.class).get("list")).get(3);
        assertEquals(1.0, task.get("statu"));

        // Following the idol directly on the server completes the follow task before the centre is
        // opened again.
        call("artist/focus/" + me.id + "/" + idol.id);
        ScoreCenterActivity again = start(ScoreCenterActivity.class, open(index, R.id.score_center));
        View screen2 = again.getWindow().getDecorView();
        waitFor(() -> count(screen2, R.id.tasklistview) == 5);
        View done = row(screen2, R.id.tasklistview, 3);
        assertEquals("领取积分", text(done, R.id.status));
        done.findViewById(R.id.status).performClick();
        waitFor(() -> "已领取".equals(text(done, R.id.status)));
        // The follow task's 10 points bring 110 to 120.
        assertEquals("积分120", text(screen2, R.id.jifen));
        row(screen2, R.id.tasklistview, 0).findViewById(R.id.status).performClick();
        waitFor(() -> true);
        // Tapping the already claimed login task again adds nothing: the server's record stays at
        // 120.
        assertEquals(120, me.integral);
    }

    @Test
    public void rewardRecordsListMyTips() throws Exception {
        AccountRoutes.Artist me = newUser("打赏人"), a = newUser("甲作者"), b = newUser("乙作者");
        String work = id(call("product/save", "artistId", a.id, "productName", "松"));
        String article = id(call("article/save", "artistId", b.id, "articleTitle", "梅", "content", "<p>梅</p>"));
        // Tips go to a's work, 5, then to b's article, 3.
        call("product/" + work + "/tip", "tipArtistId", me.id, "tipAmount", "5");
        call("article/" + article + "/tip", "tipArtistId", me.id, "tipAmount", "3");
        login(me);
        RewardRecordActivity records = start(RewardRecordActivity.class, open(myTab(), R.id.record));
        View screen = records.getWindow().getDecorView();
        waitFor(() -> count(screen, R.id.record_listview) == 2);
        View newest = row(screen, R.id.record_listview, 0);
        // The newest tip, on b's article, is first, shown as +3积分 with its time as yyyy-MM-dd
        // HH:mm.
        assertEquals("乙作者", text(newest, R.id.name));
        assertEquals("+3积分", text(newest, R.id.score));
        assertTrue(text(newest, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        pull(screen.findViewById(R.id.pull_load_layout), false);
        waitFor(() -> count(screen, R.id.record_listview) == 2);
        assertEquals("+5积分", text(row(screen, R.id.record_listview, 1), R.id.score));
        // a refresh empties the list and tells it so
        pull(screen.findViewById(R.id.pull_load_layout), false);
        // Checked right after the pull and before the reload answers: the old rows are dropped at
        // once, then the two come back.
        assertEquals(0, ((ListView) screen.findViewById(R.id.record_listview)).getCount());
        waitFor(() -> count(screen, R.id.record_listview) == 2);
    }

    /** Ticks the given rows of a choice dialog's list and confirms. */
    private static void choose(Dialog dialog, int... rows) {
        ListView list = dialog.findViewById(R.id.content_listview);
        list.getAdapter().getCount();
        // Each row is built fresh by getView rather than taken from the list on screen, and its
        // box is ticked there before confirm is pressed.
        for (int r : rows) {
            ((CheckBox) list.getAdapter().getView(r, null, list).findViewById(R.id.checkbox)).setChecked(true);
        }
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void artistCertificationIsSentAndItsStatusShown() throws Exception {
        AccountRoutes.Artist me = newUser("求认证");
        login(me);
        IndexActivity index = myTab();
        // The categories the my tab loads into PreferenceManager are waited for before the form is
        // opened.
        waitFor(() -> !PreferenceManager.getInstance().getCategory().isEmpty());
        Intent form = open(index, R.id.auth_artist);
        AuthArtistActivity auth = start(AuthArtistActivity.class, form);
        click(auth, R.id.next);
        // With the form empty, the first complaint is the missing sentiment text; String.valueOf
        // turns a missing toast into "null" instead of throwing.
        waitFor(() -> "请输入创作思路及感悟".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((EditText) auth.findViewById(R.id.certifiNum_et)).setText("A1234");
        // Called with null; rows 0 and 1 of its dialog end up stored as 油画,国画.
        auth.selCategorys(null);
        choose(ShadowDialog.getLatestDialog(), 0, 1);
        auth.selService(null);
        Dialog services = ShadowDialog.getLatestDialog();
        // The service options arrive after the dialog shows; row 1 of the three is stored as 定制创作.
        waitFor(() -> count(services.getWindow().getDecorView(), R.id.content_listview) == 3);
        choose(services, 1);
        click(auth, R.id.area_select);
        Dialog area = ShadowDialog.getLatestDialog();
        // the first province (北京市, no cities) is loaded with itself as its city
        waitFor(() -> "北京市".equals(((List<City>) ReflectionHelpers.getField(area, "cityList")).get(0).name));
        View wheel = area.findViewById(R.id.options1);
        // The tap lands 40dp below the wheel's centre, with density turning dp into pixels; the
        // next wait shows the city list changing to one headed by 杭州市.
        float y = wheel.getHeight() / 2f + 40 * auth.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Down and up at one point, 10 ms apart, make a tap rather than a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor(() -> "杭州市".equals(((List<City>) ReflectionHelpers.getField(area, "cityList")).get(0).name));
        area.findViewById(R.id.confirm).performClick();
        ((EditText) auth.findViewById(R.id.sentiment_et)).setText("以画载道");

        File dir = auth.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photo = new File(dir, "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60x40 JPEG on disk gives the form a photo it can read and upload.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GridView grid = (GridView) auth.findViewById(R.id.photo_gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // Clicking tile 0 starts the picker; the result fed back carries the file's path under
        // select_result.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));

        click(auth, R.id.next);
        waitFor(auth::isFinishing);
        // Sending finishes the form with RESULT_OK and stores each checked field on the server's
        // account, with status 2.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(2, me.authenStatu);
        assertEquals("油画,国画", me.categorys);
        assertEquals("定制创作", me.srvContents);
        assertEquals("杭州市", me.city);
        assertEquals("以画载道", me.mental);
        assertTrue(server().files.size() > 0 && me.indentityImg != null);

        // Returning the form's result to the home screen refreshes the my tab, which then shows
        // 待审核.
        shadowOf(index).receiveResult(form, Activity.RESULT_OK, null);
        View tab = index.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        waitFor(() -> "待审核".equals(text(tab, R.id.isauth)));
        // While the review is pending, the same entry opens the status screen instead of the form.
        AuthStatusActivity status = start(AuthStatusActivity.class, open(index, R.id.auth_artist));
        View screen = status.getWindow().getDecorView();
        assertEquals("认证审核中", text(screen, R.id.auth_text));
        assertEquals("A1234", text(screen, R.id.num_text));
        assertEquals("浙江省杭州市", text(screen, R.id.area_text));
        assertEquals("油画,国画", text(screen, R.id.category_text));
        // The locally cached user carries the new status too.
        assertEquals(2, ChatHelper.getInstance().getCurrentUser().authenStatu);
        waitFor(() -> ((ImageView) screen.findViewById(R.id.imageview)).getDrawable() != null);

        // the reviewer refuses it: 未通过, and the entry opens the form again
        assertTrue(server().accounts.review(me.id, false));
        IndexActivity refused = myTab();
        waitFor(() -> "未通过".equals(text(refused, R.id.isauth)));
        assertEquals(AuthArtistActivity.class.getName(), open(refused, R.id.auth_artist).getComponent().getClassName());
        // sent again and approved: 已认证
        call("artist/" + me.id + "/authen", "mental", "以画载道");
        assertTrue(server().accounts.review(me.id, true));
        IndexActivity certified = myTab();
        waitFor(() -> "已认证".equals(text(certified, R.id.isauth)));
        // the picked photo's tile is followed by the add tile, to pick again
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void timeAndStarRules() {
        String time = String.valueOf(new GregorianCalendar(2017, 4, 2, 9, 5).getTimeInMillis());
        // GregorianCalendar months start at 0, so 4 is May; the millisecond string formats back to
        // 2017-05-02 09:05 in the same default time zone.
        assertEquals("2017-05-02 09:05", EasyUtil.getTimeStr(time));
        assertEquals("2017-05-02", EasyUtil.getYMDStr("2017-05-02"));
        assertEquals("05-02", EasyUtil.getFormatStr(time, "MM-dd"));
        // Text that is not a number gives "" rather than throwing, as null does for getTimeStr.
        assertEquals("", EasyUtil.getFormatStr("昨天", "yyyy"));
        assertEquals("", EasyUtil.getTimeStr(null));
        // 摩羯座 is index 0 of star_name, 水瓶座 1, 射手座 11
        assertEquals(0, EasyUtil.getStar("1990-01-19"));
        assertEquals(1, EasyUtil.getStar("1990-01-20"));
        assertEquals(11, EasyUtil.getStar("1990-12-21"));
        // The boundaries: 19 January is still 0, 20 January is 1, 21 December is 11, and 22
        // December wraps back to 0; an empty date gives -1.
        assertEquals(0, EasyUtil.getStar("1990-12-22"));
        assertEquals(-1, EasyUtil.getStar(""));
    }
}
