package com.zalralor.aoe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.aoe.activity.login.LoginActivity;
import com.zalralor.aoe.util.ChatHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the app against the stand-in server, with a few ways to drive it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger MOBILES = new AtomicInteger(1000);

    protected StubServer server() {
        return TestServer.server;
    }

    /** Lets the requests a test started answer within it, so that none lands in the next test. */
    @After
    public void settle() throws Exception {
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds (xUtils answers on it), or fails after 30 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Posts form fields to the stand-in server, as a second device would, and gives the reply. */
    protected String call(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** A new user registered on the server (by its register paths) under a fresh mobile number. */
    protected AccountRoutes.Artist newUser(String nickName) throws Exception {
        String mobile = "139" + String.format("%08d", MOBILES.incrementAndGet());
        call("verify/mobile/code", "mobile", mobile);
        call("register/validate", "mobile", mobile, "code", server().accounts.code(mobile));
        call("register/pwd", "mobile", mobile, "pwd", "secret1");
        for (AccountRoutes.Artist a : server().accounts.artists.values()) {
            if (mobile.equals(a.mobile)) {
                a.nickName = nickName;
                return a;
            }
        }
        throw new AssertionError("not registered: " + mobile);
    }

    /** Makes the users friends on the server, as accepted requests would. */
    protected void befriend(AccountRoutes.Artist me, AccountRoutes.Artist... others) {
        for (AccountRoutes.Artist other : others) {
            server().accounts.friends.computeIfAbsent(me.id, k -> new ArrayList<>()).add(other.id);
            server().accounts.friends.computeIfAbsent(other.id, k -> new ArrayList<>()).add(me.id);
        }
    }

    /** Logs the user in through LoginActivity, as a person would, and waits for the chat login. */
    protected void login(AccountRoutes.Artist user) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phonenum)).setText(user.mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        ((LoginActivity) login).login(null);
        waitFor(() -> ChatHelper.getInstance().isLoggedIn()
                && user.id.equals(ChatHelper.getInstance().getCurrentUserId()));
        // The home it opens is not the test's next screen: the test starts what it uses.
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * Sets a screen up while the server is held, so that what it asks for on creation answers
     * after its first layout, as on a device.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        synchronized (TestServer.server) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }

    /** Starts the screen the activity started next, as the program would, and gives it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Starts the activity the system would start for the intent the activity sent next (an
     * implicit one, such as the device's gallery or crop, goes to the one whose intent filter
     * answers it), lets the user act on it, and hands its result back.
     */
    protected static void answerer(Activity from, Consumer<Activity> user) {
        Intent request = shadowOf(from).getNextStartedActivity();
        ResolveInfo info = from.getPackageManager().resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue("nothing answers " + request, info != null);
        Activity answerer;
        try {
            answerer = start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(request));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        user.accept(answerer);
        assertTrue(answerer.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }
}
