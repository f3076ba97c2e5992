/*
 * Drives the settings screens against the test server. Most tests log a user in through
 * AppTest.login, walk from screen to screen with start and AccountLoginTest.next, then poll the
 * server's Artist objects until an edit has arrived. Screens started for a result, such as the
 * text editor and the crop screen, have their result handed back to the caller by hand with
 * receiveResult. Wheel dialogs fill from server replies, so their item counts are read from the
 * wheel's private adapter by reflection. One test takes the server's monitor itself, to look at a
 * wheel between two server answers.
 */
package com.zalralor.aoe;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.bigkoo.pickerview.lib.WheelView;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.chat.EditActivity;
import com.zalralor.aoe.activity.login.ForgetPSWActivity;
import com.zalralor.aoe.activity.login.LoginActivity;
import com.zalralor.aoe.activity.login.SetPassWordActivity;
import com.zalralor.aoe.activity.publish.CicleBlackActivity;
import com.zalralor.aoe.activity.settings.AccountAndSafeActy;
import com.zalralor.aoe.activity.settings.BindAccountActy;
import com.zalralor.aoe.activity.settings.ChangePhoneActy;
import com.zalralor.aoe.activity.settings.CropActivity;
import com.zalralor.aoe.activity.settings.MsgNotifySettingActivity;
import com.zalralor.aoe.activity.settings.PersonalInfoActivity;
import com.zalralor.aoe.activity.settings.PrivacyActy;
import com.zalralor.aoe.activity.settings.SettingsActivity;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ChatModel;
import com.zalralor.aoe.widget.ShowAvatorDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import stubserver.AccountRoutes;

import static com.zalralor.aoe.AccountLoginTest.assertToast;
import static com.zalralor.aoe.AccountLoginTest.tapRow;
import static com.zalralor.aoe.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account and safety (phone and password), notification settings, privacy, personal info. */
public class AccountSettingsTest extends AppTest {

    /** How many items the wheel holds (it loads them from the server). */
    private static int items(WheelView wheel) {
        // Reads WheelView's private adapter field. A wheel with no adapter yet counts as empty, so
        // waits treat it as not loaded.
        try {
            Field f = WheelView.class.getDeclaredField("adapter");
            f.setAccessible(true);
            WheelAdapter<?> adapter = (WheelAdapter<?>) f.get(wheel);
            return adapter == null ? 0 : adapter.getItemsCount();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test, rather than reading as zero items.
            throw new AssertionError(e);
        }
    }

    /**
     * A file put into the external cache must be gone after cleaning, which is confirmed through
     * the dialog's negative button.
     */
    @Test
    public void settingsCleanTheCacheOpenTheirScreensAndLogOut() throws Exception {
        login(newUser("设置者"));
        SettingsActivity settings = start(SettingsActivity.class, null);
        File cached = new File(settings.getExternalCacheDir(), "old.png");
        assertTrue(cached.createNewFile());
        click(settings, R.id.clean);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertToast("清理完成");
        assertFalse(cached.exists());

        // Rows and screens pair by index. Each click's intent is taken before the next click, so
        // every row is checked against its own screen.
        int[] rows = {R.id.personal_info, R.id.account_safe, R.id.msg_nofity, R.id.privacy};
        Class<?>[] screens = {PersonalInfoActivity.class, AccountAndSafeActy.class, MsgNotifySettingActivity.class, PrivacyActy.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), AccountLoginTest.next(settings).getComponent().getClassName());
        }
        click(settings, R.id.exit_account);
        Intent login = AccountLoginTest.next(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging out starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, ends the chat session
        // and finishes settings.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(ChatHelper.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void boundPhoneIsChangedWithTheCodeSentToTheNewOne() throws Exception {
        AccountRoutes.Artist user = newUser("换号者");
        login(user);
        AccountAndSafeActy safe = start(AccountAndSafeActy.class, null);
        click(safe, R.id.bind_account);
        BindAccountActy bind = start(BindAccountActy.class, AccountLoginTest.next(safe));
        click(bind, R.id.change);
        ChangePhoneActy change = start(ChangePhoneActy.class, AccountLoginTest.next(bind));
        // The change screen opens with the current mobile already in its field.
        assertEquals(user.mobile, text(change, R.id.phonenum));

        // Seven digits fail the phone check, so the code button only shows the error toast.
        type(change, R.id.phonenum, "1380013");
        click(change, R.id.get_verification_code);
        assertEquals(change.getString(R.string.error_phone_num), ShadowToast.getTextOfLatestToast());
        String mobile = AccountLoginTest.freshMobile();
        type(change, R.id.phonenum, mobile);
        click(change, R.id.get_verification_code);
        waitFor(() -> server().accounts.code(mobile) != null);
        type(change, R.id.verification_code, server().accounts.code(mobile));
        click(change, R.id.confirm);
        // The server updates the user's Artist in place, so its mobile turning into the new number
        // shows that the change was saved.
        waitFor(() -> mobile.equals(user.mobile));
        waitFor(change::isFinishing);
        // A login through a separate HTTP call, with the new mobile and the old password, returns
        // the same user id, so the account moved and no new one was made.
        assertTrue(call("login/info", "mobile", mobile, "pwd", "secret1").contains("\"id\":\"" + user.id + "\""));

        // 修改密码: a code sent to the phone, the new password, then a login with it
        click(safe, R.id.change_password);
        // codeChecked sends the code to the new mobile, since the account now goes by it.
        SetPassWordActivity reset = AccountLoginTest.codeChecked(start(ForgetPSWActivity.class, AccountLoginTest.next(safe)), mobile);
        type(reset, R.id.et_password, "newpw7");
        type(reset, R.id.et_re_password, "newpw7");
        click(reset, R.id.completed);
        // Setting the password leads to LoginActivity, where the new password logs the same user
        // in.
        LoginActivity login = start(LoginActivity.class, AccountLoginTest.next(reset));
        type(login, R.id.et_phonenum, mobile);
        type(login, R.id.et_password, "newpw7");
        click(login, R.id.login);
        AccountLoginTest.assertHomeOnTop(AccountLoginTest.next(login));
        assertEquals(user.id, ChatHelper.getInstance().getCurrentUserId());
    }

    /** The sender writes to the receiver, who then logs in and gets it; gives the notification shown. */
    private Notification message(AccountRoutes.Artist from, AccountRoutes.Artist to, String text) {
        // The sender's session sends the text to the receiver's chat id; logging the receiver in
        // afterwards must raise the notification.
        login(from);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, to.easemobId));
        login(to);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification the manager holds and requires its text to be the message.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shown;
    }

    @Test
    public void notificationSwitchesAreKeptInChatModelAndRuleMessageNotifications() throws Exception {
        AccountRoutes.Artist me = newUser("收信者");
        AccountRoutes.Artist friend = newUser("来信者");
        // Sound is on at first, so the first message carries DEFAULT_SOUND; after the sound switch
        // is unchecked, the next message carries no such bit.
        assertTrue((message(friend, me, "在吗").defaults & Notification.DEFAULT_SOUND) != 0);
        MsgNotifySettingActivity notify = start(MsgNotifySettingActivity.class, null);
        CheckBox all = (CheckBox) notify.findViewById(R.id.msg_nofity);
        assertTrue(all.isChecked());
        ((CheckBox) notify.findViewById(R.id.sound)).performClick();
        assertEquals(0, message(friend, me, "明天见").defaults & Notification.DEFAULT_SOUND);
        // Turning all notifications off hides the sound row.
        all.performClick();
        assertEquals(View.GONE, notify.findViewById(R.id.rl_sound).getVisibility());

        // A fresh screen reads the switches back: all and sound off, vibrate still on but its row
        // hidden. ChatModel returns the same values, so the choices outlive the first screen.
        MsgNotifySettingActivity again = start(MsgNotifySettingActivity.class, null);
        assertFalse(((CheckBox) again.findViewById(R.id.msg_nofity)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.vibrate)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.rl_vibrate).getVisibility());
        ChatModel model = ChatHelper.getInstance().getModel();
        assertFalse(model.getSettingMsgNotification());
        assertFalse(model.getSettingMsgSound());
        assertTrue(model.getSettingMsgVibrate());
    }

    @Test
    public void privacyLeadsToTheCircleBlacklist() {
        PrivacyActy privacy = start(PrivacyActy.class, null);
        click(privacy, R.id.circle_black);
        CicleBlackActivity black = start(CicleBlackActivity.class, AccountLoginTest.next(privacy));
        // left_layout closes the blacklist screen.
        click(black, R.id.left_layout);
        assertTrue(black.isFinishing());
    }

    @Test
    public void personalInfoTextsGenderBirthdayAndAreaReachTheServer() throws Exception {
        AccountRoutes.Artist me = newUser("丙");
        login(me);
        PersonalInfoActivity info = start(PersonalInfoActivity.class, null);
        // The name comes from the server after the screen's first layout, so editing starts only
        // once it is shown.
        waitFor(() -> "丙".equals(text(info, R.id.name)));

        int[] rows = {R.id.name_layout, R.id.blurb_layout, R.id.address_layout};
        String[] texts = {"丙二", "画山水的人", "西湖路1号"};
        // Rows and texts pair by index. Each row opens EditActivity, whose saved result is handed
        // back to the info screen as the system would after it finishes.
        for (int i = 0; i < rows.length; i++) {
            click(info, rows[i]);
            Intent open = AccountLoginTest.next(info);
            EditActivity edit = start(EditActivity.class, open);
            type(edit, R.id.edittext, texts[i]);
            click(edit, R.id.btn_save);
            shadowOf(info).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        // Waits for the last edit, the address, to reach the server, then checks the name and
        // blurb as they stand.
        waitFor(() -> "西湖路1号".equals(me.address));
        assertEquals("丙二", me.nickName);
        assertEquals("画山水的人", me.signature);

        click(info, R.id.gender_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        // Picking female is sent to the server and stored as sex "1".
        waitFor(() -> "1".equals(me.sex));

        click(info, R.id.brith_layout);
        Dialog date = ShadowDialog.getLatestDialog();
        ((WheelView) date.findViewById(R.id.options1)).setCurrentItem(80);
        tapRow(date.findViewById(R.id.options2), 1);
        date.findViewById(R.id.confirm).performClick();
        long birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1980-02-01").getTime();
        waitFor(() -> String.valueOf(birthday).equals(me.birthDay));

        click(info, R.id.area_layout);
        Dialog area = ShadowDialog.getLatestDialog();
        WheelView provinces = area.findViewById(R.id.options1);
        WheelView cities = area.findViewById(R.id.options2);
        // The area dialog opens with three provinces and one city for the first. Moving to the
        // second province reloads two cities, and picking the second of those stores 宁波市 in 浙江省,
        // shown joined in the area field.
        waitFor(() -> items(provinces) == 3 && items(cities) == 1);
        tapRow(provinces, 1);
        waitFor(() -> items(cities) == 2);
        tapRow(cities, 1);
        area.findViewById(R.id.confirm).performClick();
        waitFor(() -> "宁波市".equals(me.city));
        assertEquals("浙江省", me.province);
        assertEquals("浙江省宁波市", text(info, R.id.area_tv));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        AccountRoutes.Artist me = newUser("丁");
        login(me);
        PersonalInfoActivity info = start(PersonalInfoActivity.class, null);
        click(info, R.id.avatar_layout);
        // The photo choice of the avatar dialog asks the gallery for a picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        // the device's gallery answers the pick
        WorksOpusTest.picture(info, "me.jpg", 300);
        WorksOpusTest.pick(info, 0);

        // The pick leads to CropActivity. Confirming it hands the crop back, and the upload is
        // done once the server's Artist has an avatar.
        Intent cropping = AccountLoginTest.next(info);
        CropActivity crop = start(CropActivity.class, cropping);
        click(crop, R.id.crop_confirm);
        shadowOf(info).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> me.avatar != null);

        IndexActivity index = start(IndexActivity.class, null);
        // The avatar of the user that ChatHelper holds must match the server's before the my tab
        // is opened.
        waitFor(() -> me.avatar.equals(ChatHelper.getInstance().getCurrentUser().avatar));
        click(index, R.id.my_radiobutton);
        // The header icon exists only once the my tab's content has been built.
        waitFor(() -> index.findViewById(R.id.header_icon) != null);
        click(index, R.id.header_icon);
        // Tapping the header icon opens ShowAvatorDialog, whose image fills once the avatar has
        // loaded.
        ShowAvatorDialog shown = (ShowAvatorDialog) ShadowDialog.getLatestDialog();
        ImageView big = shown.findViewById(R.id.show_avator);
        waitFor(() -> big.getDrawable() != null);
        assertNotNull(big.getDrawable());
        // a tap on the avatar itself offers the same choice
        click(info, R.id.avatar);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
    }

    @Test
    public void areaCityWheelShowsNoProvinceWhileItsCitiesLoad() throws Exception {
        login(newUser("戊"));
        PersonalInfoActivity info = start(PersonalInfoActivity.class, null);
        click(info, R.id.area_layout);
        Dialog area = ShadowDialog.getLatestDialog();
        WheelView provinces = area.findViewById(R.id.options1), cities = area.findViewById(R.id.options2);
        // the provinces land while the server holds back the first one's cities
        boolean landed = false;
        // Each poll holds the server's monitor, as start does, so no server answer lands while the
        // looper is idled and the wheels are read. Once the provinces are there, the city wheel's
        // second item must still be empty text. 6000 tries of 5 ms give waitFor's 30 s.
        for (int tries = 0; !landed; tries++) {
            assertTrue("timed out", tries < 6000);
            Thread.sleep(5);
            synchronized (server()) {
                ShadowLooper.idleMainLooper();
                landed = items(provinces) == 3;
                if (landed) {
                    WheelAdapter<?> shown = ReflectionHelpers.getField(cities, "adapter");
                    // String.valueOf turns a null item into "null", so only an empty string
                    // passes.
                    assertEquals("", String.valueOf(shown.getItem(1)));
                }
            }
        }
        // Once the test lets go of the monitor, the first province's city arrives.
        waitFor(() -> items(cities) == 1);
    }

    @Test
    public void cacheCleaningEndsWhenTheExternalCacheGivesNoListing() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);
        // the external storage is unavailable: its cache directory can't be listed
        File cache = settings.getExternalCacheDir();
        // Replacing the cache directory with a plain file makes listing it give null, as
        // File.listFiles does for anything that isn't a directory; cleaning must still end with
        // its toast.
        assertTrue(cache.delete() && cache.createNewFile());
        click(settings, R.id.clean);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertToast("清理完成");
    }
}
