package com.solnelix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solnelix.android.entity.ConfigData;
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
            final StubServer started = new StubServer();
            started.start();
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
        // The preference RestApi.getUrl builds every request URL from (RestApi.setHost writes it).
        RuntimeEnvironment.getApplication().getSharedPreferences("cherries", Context.MODE_PRIVATE)
                .edit().putString("host_url", server().getBaseUrl()).commit();
    }

    /**
     * Idles the main looper, with short sleeps, until the condition holds, so an answer from the
     * server reaches its callback; fails the test after about 10 s. The bound counts rounds, not
     * clock time, because Robolectric fakes the clock inside the sandbox.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }
}
