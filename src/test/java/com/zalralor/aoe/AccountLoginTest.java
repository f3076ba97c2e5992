/*
 * Drives the sign-in screens through Robolectric against the server held in TestServer. A test
 * starts an activity, types into its fields and clicks, then polls the main looper until the app
 * starts the next activity once the server has answered, and starts that one in turn. Codes the
 * server sent and accounts it stored are read straight from its accounts object, both to type a
 * code in and to check what arrived. Several static helpers here are reused by
 * AccountSettingsTest. The last three tests cover the name format checks, an unreachable server
 * and a reply that is not JSON.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;

import com.bigkoo.pickerview.lib.WheelView;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.login.ChooseKeyActivity;
import com.zalralor.aoe.activity.login.ForgetPSWActivity;
import com.zalralor.aoe.activity.login.FullInfoActivity;
import com.zalralor.aoe.activity.login.LoginActivity;
import com.zalralor.aoe.activity.login.RegisterActivity;
import com.zalralor.aoe.activity.login.SetPassWordActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.FormatCheckUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, register (through the keywords), log in, forgotten password; and the account name rules. */
public class AccountLoginTest extends AppTest {

    /**
     * Counts the numbers freshMobile hands out. It starts at 0, so the first number is
     * 13720000001, and the 1372 prefix keeps these apart from the 139 numbers AppTest.newUser
     * makes.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();

    /**
     * Pads the counter to seven digits after a four-digit prefix, giving eleven digits: the 25th
     * call gives 13720000025. Past 9,999,999 calls the padding no longer fits and the number grows
     * to twelve digits.
     */
    static String freshMobile() {
        return "1372" + String.format("%07d", MOBILES.incrementAndGet());
    }

    /**
     * Sets the text directly, with no key events. The view must be an EditText in the activity's
     * layout, or the cast or the call throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next screen the activity starts, waiting for the server's answer that starts it. */
    static Intent next(Activity a) {
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity takes the
        // intent off the shadow's list, so the poll stops at the first one and a later call gives
        // the screen after it; if nothing is started within waitFor's 30 s, the test fails.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Polls rather than asserting once, since the toast may come only after a server answer
     * reaches the main looper. Before any toast the latest text is null, which never equals the
     * expected text.
     */
    static void assertToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the wheel's row that many rows below the current one, as a finger would. */
    static void tapRow(WheelView wheel, int rows) {
        // The touch point is the wheel's vertical middle plus 40 dp per row, turned into pixels by
        // the density. For example, a 300 px wheel at density 2 tapped two rows down gets y = 150
        // + 160 = 310.
        float y = wheel.getHeight() / 2f + rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time and one point, 50 ms apart with no move between them, so
        // the wheel receives a tap at that height and not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Home is opened with FLAG_ACTIVITY_CLEAR_TOP: the home already in the task comes back with the
     * screens above it (login, registration) closed, so a back from it reaches none of them.
     */
    static void assertHomeOnTop(Intent home) {
        // The intent must name a component, as an explicit one does, or getComponent gives null
        // and this throws.
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        // Tests that one flag bit alone, so other flags on the intent don't matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Has a new code sent to the mobile, types it and checks it; gives the new-password screen. */
    static SetPassWordActivity codeChecked(ForgetPSWActivity forget, String mobile) {
        // String.valueOf turns a missing code into "null", so before and after compare without
        // null checks, and a code left over from registration isn't taken for the new one.
        String earlier = String.valueOf(TestServer.server.accounts.code(mobile));
        type(forget, R.id.et_input_phonenum, mobile);
        click(forget, R.id.get_verification_code);
        // Waits until the server holds a code other than the earlier one, which means the request
        // has been answered.
        waitFor(() -> !earlier.equals(String.valueOf(TestServer.server.accounts.code(mobile))));
        type(forget, R.id.verification_code, TestServer.server.accounts.code(mobile));
        click(forget, R.id.safety_check);
        // The intent the safety check starts is built into a SetPassWordActivity while start holds
        // the server.
        return start(SetPassWordActivity.class, next(forget));
    }

    @Test
    public void loggedOutPublishGoesToLoginAndTwoQuickBacksLeave() {
        // ChatHelper keeps its login across tests, so a session left by an earlier test is ended
        // first; only then does the publish button lead to LoginActivity.
        if (ChatHelper.getInstance().isLoggedIn()) {
            ChatHelper.getInstance().logout(false, null);
        }
        IndexActivity index = start(IndexActivity.class, null);
        click(index, R.id.add_art);
        assertEquals(LoginActivity.class.getName(), next(index).getComponent().getClassName());
        // The first back only shows the toast and keeps home open; the second, right after it,
        // finishes home.
        index.onBackPressed();
        assertFalse(index.isFinishing());
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        index.onBackPressed();
        assertTrue(index.isFinishing());
    }

    @Test
    public void registerWithCodePasswordFullInfoAndKeywordsGoesHome() throws Exception {
        String mobile = freshMobile();
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.phonenum, mobile);
        click(register, R.id.get_verification_code);
        // The code exists on the server only once the request has been answered, so the test waits
        // for it before typing it.
        waitFor(() -> server().accounts.code(mobile) != null);
        type(register, R.id.verification_code, server().accounts.code(mobile));
        // With the agreement box unchecked, Next only shows the read-agreement toast; the flow
        // goes on after the box is checked.
        click(register, R.id.next);
        assertToast(register.getString(R.string.read_agreement_first));
        ((CheckBox) register.findViewById(R.id.agree)).setChecked(true);
        click(register, R.id.next);

        SetPassWordActivity password = start(SetPassWordActivity.class, next(register));
        type(password, R.id.et_password, "pw2468");
        type(password, R.id.et_re_password, "pw2468");
        click(password, R.id.completed);

        FullInfoActivity info = start(FullInfoActivity.class, next(password));
        type(info, R.id.username, "青山");
        click(info, R.id.gender);
        // The female choice in the gender dialog is what the server later stores as sex "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        click(info, R.id.brith);
        Dialog date = ShadowDialog.getLatestDialog();
        ((WheelView) date.findViewById(R.id.options1)).setCurrentItem(95);
        tapRow(date.findViewById(R.id.options2), 2);
        date.findViewById(R.id.confirm).performClick();
        assertEquals("1995-03-01", ((EditText) info.findViewById(R.id.brith)).getText().toString());
        click(info, R.id.completed);

        ChooseKeyActivity choose = start(ChooseKeyActivity.class, next(info));
        ViewGroup flow = (ViewGroup) choose.findViewById(R.id.keywordsflow);
        // The keyword screen shows four keywords. Tapping the first, the third and the first again
        // leaves only the third checked, so a second tap unchecks.
        assertEquals(4, flow.getChildCount());
        flow.getChildAt(0).performClick();
        flow.getChildAt(2).performClick();
        flow.getChildAt(0).performClick();
        assertFalse(((Checkable) flow.getChildAt(0)).isChecked());
        assertTrue(((Checkable) flow.getChildAt(2)).isChecked());
        click(choose, R.id.open_art);
        // Opening works reaches home and leaves the chat session logged in as the account stored
        // under this mobile.
        assertHomeOnTop(next(choose));
        AccountRoutes.Artist me = server().accounts.byAccount(mobile);
        assertEquals(me.id, ChatHelper.getInstance().getCurrentUserId());
        assertTrue(ChatHelper.getInstance().isLoggedIn());
        assertEquals("青山", me.nickName);
        assertEquals("1", me.sex);
        // The birthday reaches the server as epoch milliseconds in a string; the expected value is
        // parsed in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1995-03-01").getTime(), Long.parseLong(me.birthDay));
    }

    @Test
    public void loginRefusesMalformedNameAndEmptyPasswordThenLogsIn() throws Exception {
        // newUser registers the user with the password secret1, which the last attempt uses.
        AccountRoutes.Artist user = newUser("登录者");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_phonenum, "1234");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.login);
        // Both refusals are asserted without waiting, so each is shown during the click itself,
        // before any server answer could be handled.
        assertEquals(login.getString(R.string.input_error_name), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phonenum, user.mobile);
        type(login, R.id.et_password, "");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "secret1");
        click(login, R.id.login);
        assertHomeOnTop(next(login));
        assertEquals(user.id, ChatHelper.getInstance().getCurrentUserId());
        assertTrue(ChatHelper.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        AccountRoutes.Artist user = newUser("健忘者");
        SetPassWordActivity reset = codeChecked(start(ForgetPSWActivity.class, null), user.mobile);
        type(reset, R.id.et_password, "newpw9");
        type(reset, R.id.et_re_password, "newpw8");
        click(reset, R.id.completed);
        // Mismatched passwords only show the toast; the next screen is started only once they
        // match.
        assertEquals(reset.getString(R.string.password_inconsistency), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_re_password, "newpw9");
        click(reset, R.id.completed);
        assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
        assertEquals(reset.getString(R.string.psw_set_success), ShadowToast.getTextOfLatestToast());
        // The server changed the same Artist object that newUser gave, so the new password is read
        // from it directly.
        assertEquals("newpw9", user.password);
    }

    /**
     * The examples fix the rules. Eleven digits with an accepted prefix pass, while a 12 prefix,
     * ten or twelve digits, a +86 prefix, empty and null all fail without throwing. An email needs
     * a local part, no spaces and a dotted domain, and plus and hyphen are allowed.
     */
    @Test
    public void accountNamesAreMainlandMobilesOrEmails() {
        for (String ok : new String[]{"13912345678", "19800000000"}) {
            assertTrue(ok, FormatCheckUtils.isChinaPhoneLegal(ok));
        }
        for (String bad : new String[]{"12912345678", "1391234567", "139123456789", "+8613912345678", "", null}) {
            assertFalse(bad, FormatCheckUtils.isChinaPhoneLegal(bad));
        }
        for (String ok : new String[]{"li.ming@mail.example.cn", "a+b@x-y.com"}) {
            assertTrue(ok, FormatCheckUtils.isEmail(ok));
        }
        for (String bad : new String[]{"li.ming@", "@mail.com", "li ming@mail.com", "li@mail", null}) {
            assertFalse(bad, FormatCheckUtils.isEmail(bad));
        }
    }

    @Test
    public void fullInfoLoginThatCannotReachTheServerClosesItsSpinner() throws Exception {
        AccountRoutes.Artist user = newUser("断网者");
        // Gives FullInfoActivity the phone and password a registration would pass, then stops the
        // server so that the login behind skip fails.
        FullInfoActivity info = start(FullInfoActivity.class,
                new Intent().putExtra("phone", user.mobile).putExtra("password", "secret1"));
        // The port is kept so that the server comes back where the app and later tests expect it,
        // even when an assertion fails.
        int port = server().port();
        server().stop();
        try {
            click(info, R.id.skip);
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            // The spinner shows on the click and must close once the failed request reports back.
            waitFor(() -> !spinner.isShowing());
        } finally {
            server().start(port);
        }
    }

    @Test
    public void replyThatIsNotJsonReachesTheErrorHook() throws Exception {
        // Serves the bytes under files/ with the returned name, so the GET receives a page body
        // where a JSON reply is expected.
        String file = server().save("<html>".getBytes(StandardCharsets.UTF_8), ".html");
        Throwable[] error = new Throwable[1];
        // onSuccess does nothing, so the wait can only end through onHttpError; if the parse
        // failure isn't reported there, the test times out.
        HttpHelper.get(new HttpRequestParams("files/" + file), new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                error[0] = ex;
            }
        });
        waitFor(() -> error[0] != null);
    }
}
