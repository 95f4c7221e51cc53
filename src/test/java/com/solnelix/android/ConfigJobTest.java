/*
 * Runs ConfigData.checkConfig against the stub server and checks that its answer ends up both in
 * ConfigData's lookup and in the saved preferences.
 */
package com.solnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnelix.android.entity.ConfigData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** Start-up's config job: getConfigAll through AppService fills ConfigData and the saved copy. */
public class ConfigJobTest extends ServerTestBase {

    @Test
    public void checkConfigFillsConfigDataAndSavesIt() {
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean finished = new AtomicBoolean();
        ConfigData.checkConfig(app, () -> finished.set(true));
        // The callback arrives through the main looper, which waitUntil keeps idling until the
        // callback fires.
        waitUntil("getConfigAll", finished::get);

        // The stub server reports its own base URL as SERVER_IP, which ties this value to the
        // server's answer.
        assertEquals(server().getBaseUrl(), ConfigData.getConfigByKey("SERVER_IP", app).getValue());
        String saved = app.getSharedPreferences("cherries", Context.MODE_PRIVATE).getString("config_all", null);
        assertTrue(saved.contains(server().getBaseUrl()));
        assertTrue(saved.contains("MONEY_PRICE"));
    }
}
