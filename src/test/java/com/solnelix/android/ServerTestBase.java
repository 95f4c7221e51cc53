/*
 * Shared setup for Robolectric tests that drive the app against one StubServer. server() starts
 * the server lazily. pointAppAtServer resets the app's statics and writes the server's URL into
 * the host preference before each test, and letAnswersArrive drains requests still in flight after
 * each test. The helpers log a user in, deliver a push, tap a button by its text, and wait for an
 * answer or the next screen, all by idling the main looper so queued callbacks run.
 */
package com.solnelix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the server stand-in. One StubServer serves the whole run (one
 * per Robolectric sandbox, as statics live in the sandbox's class loader); it is started on first
 * use and stopped when the JVM exits. Before each test the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    private static StubServer server;

    protected static synchronized StubServer server() {
        if (server == null) {
            // The field is set only after start returns, so a failed start leaves it null and the
            // next call tries again.
            final StubServer started = new StubServer();
            started.start();
            // Stopping is left to JVM exit, because the one server outlives every test.
            Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
            server = started;
        }
        return server;
    }

    @Before
    public void pointAppAtServer() {
        // Statics that keep the first test's Application or answers between tests.
        AppService.appService = null;
        ConfigData.configMap.clear();
        Config.loginUser = null;
        Config.appLanguage = null;
        Config.appMode = null;
        // The preference RestApi.getUrl builds every request URL from (RestApi.setHost writes it).
        RuntimeEnvironment.getApplication().getSharedPreferences("cherries", Context.MODE_PRIVATE)
                .edit().putString("host_url", server().getBaseUrl()).commit();
    }

    /**
     * Lets the answers still on their way (loopj and AQuery) arrive before the next test starts: the main looper
     * outlives a test, so a late answer would otherwise reach the next test's screens.
     */
    @After
    public void letAnswersArrive() {
        // Loads the class through this test's class loader, so the static set read here is the
        // sandbox's copy, the one the app's handlers use; the set is read once and then polled.
        Set<?> running = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.solnelix.android.service.tong.SubAsyncHttpResponseHandler"), "running");
        // Waits until both HTTP clients report nothing pending; the idle that follows then
        // delivers any callback they just posted.
        waitUntil("the answers on their way", () -> running.isEmpty() && AjaxCallback.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A user stored on the server stand-in (a completed profile with a location) and logged in on
     * the app, as after a log-in. Returns the stored row, which a test may change under the store's lock.
     */
    protected static JSONObject logIn(String username) {
        JSONObject stored;
        String shown;
        // The row is written and copied under the store's lock, the same lock other readers of the
        // store take.
        synchronized (server().getStore()) {
            stored = server().getStore().newUser();
            stored.put("username", username);
            stored.put("password", "secret_1");
            stored.put("nickname", username);
            stored.put("type", "1");
            stored.put("gender", "0");
            stored.put("lat", "48.85");
            stored.put("lang", "2.35");
            // The app gets a copy without the password, parsed into a User; the password is saved
            // separately through savePassword.
            JSONObject copy = (JSONObject) stored.clone();
            copy.remove("password");
            shown = copy.toJSONString();
        }
        Config config = Config.getAppConfig(RuntimeEnvironment.getApplication());
        config.setUser(JSON.parseObject(shown, User.class));
        config.saveLogined();
        config.savePassword("secret_1");
        return stored;
    }

    /** Hands the app a push message, as the push service does: extra is the JSON of its CustomIntent. */
    protected static void push(String extra) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Idling runs the receiver that the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Performs a click on the first shown clickable view whose text is the given one (a button a user taps). */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("nothing shows \"" + text + "\"");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and skips views that are not VISIBLE together with their
     * subtrees, so a hidden button is never clicked.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text still matches a plain String.
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the activity to open its next screen and returns that screen's intent. */
    protected static Intent nextScreen(Activity activity) {
        // peek waits without consuming the intent; getNextStartedActivity then removes it, so a
        // later call sees the screen opened after it.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Idles the main looper, with short sleeps, until the condition holds, so an answer from the
     * server reaches its callback; fails the test after about 30 s. The bound counts rounds, not
     * clock time, because Robolectric fakes the clock inside the sandbox.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // 1500 rounds with a 20 ms sleep each give the 30 s bound.
        for (int round = 0; round < 1500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, which ends in the timeout
                // failure.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }
}
