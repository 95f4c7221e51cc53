/*
 * Drives the sign-in, registration, guest, account-binding and lock-pattern screens end to end
 * against the shared StubServer. Each test checks what a screen shows, which screen it opens next,
 * and what ends up in Config and in the server's store. Users and files in the store are read and
 * written under its lock. Tests that swap a server handler through answer put the old handler back
 * in a finally block, because the same server serves every later test.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrelio.locus.LocusPassWordView;
import com.selrelio.locus.LoginActivity;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.view.TitleEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** Start-up and account jobs, each run through its screens against the server stand-in. */
public class AccountJobsTest extends ServerTestBase {

    /**
     * Adds a row with only credentials, type and nickname to the store under its lock and returns
     * that row.
     */
    private static JSONObject user(String username, String password, String type) {
        StubServer server = server();
        synchronized (server.getStore()) {
            JSONObject user = server.getStore().newUser();
            user.put("username", username);
            user.put("password", password);
            user.put("type", type);
            user.put("nickname", username);
            return user;
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TitleEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The error sits on the EditText inside the TitleEditText, so that inner field is what gets
     * read.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TitleEditText) activity.findViewById(id)).getmEditText().getError();
    }

    @Test
    public void startWithNoSavedUserLandsOnLogin() {
        StartAcitivity start = Robolectric.buildActivity(StartAcitivity.class).setup().get();
        // idleFor advances the fake clock 200 ms each round, so delayed start-up steps run; a
        // plain idle would leave them waiting.
        waitUntil("the login screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        assertEquals(AcountLogin.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInChecksThePassword() {
        user("alice_01", "secret_1", "1");
        AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
        type(login, R.id.username, "alice_01");
        type(login, R.id.password, "wrong_pw");
        click(login, login.getString(R.string.log_in));
        // Waits for the server's refusal to show up as the password field's error.
        waitUntil("the wrong-password error", () -> error(login, R.id.password) != null);
        assertEquals(login.getString(R.string.mimacuowu), error(login, R.id.password).toString());

        // The second attempt on the same screen must go through and save both the user and the
        // password.
        type(login, R.id.password, "secret_1");
        click(login, login.getString(R.string.log_in));
        assertEquals(MainInfoListActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals("alice_01", Config.getAppConfig(login).getUser().getUsername());
        assertEquals("secret_1", Config.getAppConfig(login).loadPassword());
    }

    @Test
    public void guestLogsInByDeviceId() {
        AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
        // Called as the button's click handler, with no view.
        login.devicelogin(null);
        assertEquals(MainInfoListActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        User guest = Config.getAppConfig(login).getUser();
        assertEquals(AndroidUtil.getDeviceId(login), guest.getDeviceid());
        // A guest has the device id but no username, and the server keeps a row under the guest's
        // id.
        assertNull(guest.getUsername());
        synchronized (server().getStore()) {
            assertNotNull(server().getStore().users.get(guest.getId()));
        }
        // With no place of its own the guest still sees how far another user is.
        UserSpaceContainer space = PeopleJobsTest.openSpace(PeopleJobsTest.bean(PeopleJobsTest.person("far_host", "1", "48.85", "2.35")));
        // Only a non-empty text is waited for here; the guest's distance value itself is not
        // checked.
        waitUntil("the distance", () -> ((TextView) space.findViewById(R.id.tv_myworld_location)).length() > 0);
    }

    @Test
    public void registerInTwoStepsWithAnUploadedPicture() throws Exception {
        MustCompleteActivity register = Robolectric.buildActivity(MustCompleteActivity.class).setup().get();
        type(register, R.id.email, "bob@mail.example");
        type(register, R.id.password, "secret_2");
        type(register, R.id.repassword, "secret_2");
        register.findViewById(R.id.next).performClick();
        // Waits for the step 2 panel, which is shown once the first step is accepted.
        waitUntil("step 2", () -> register.findViewById(R.id.step2).getVisibility() == android.view.View.VISIBLE);

        pickPicture(register);
        // photo holds the local path until the upload answers with its key, so the store contains
        // it only once the upload has finished.
        waitUntil("the uploaded picture's key", () -> {
            synchronized (server().getStore()) {
                return server().getStore().files.containsKey(photoOf(register));
            }
        });

        type(register, R.id.nickname, "Bob");
        type(register, R.id.city, "Paris");
        ((RadioGroup) register.findViewById(R.id.gender)).check(R.id.boy);
        RadioGroup types = (RadioGroup) register.findViewById(R.id.rg);
        ((RadioButton) types.getChildAt(0)).setChecked(true);
        // The boy radio button is expected to save as "0" and the first type button as "1", as the
        // assertions below check.
        register.submit(null);

        Intent main = nextScreen(register);
        assertEquals(MainInfoListActivity.class.getName(), main.getComponent().getClassName());
        User saved = Config.getAppConfig(register).getUser();
        assertEquals("bob@mail.example", saved.getUsername());
        assertEquals("1", saved.getType());
        // The avatar key saved on the user must name a file that the upload put into the store.
        assertEquals("0", saved.getGender());
        synchronized (server().getStore()) {
            assertTrue(server().getStore().files.containsKey(saved.getHeadImg()));
        }

        // The main screen sends where the device is; the server keeps it and distances count from it.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The last known network fix is set before MainInfoListActivity starts, because that
        // screen sends the fix to the server.
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf((LocationManager) register.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Robolectric.buildActivity(MainInfoListActivity.class, main).setup();
        // Polls the store row under its lock until lat reads "48.85"; the local user's lang is
        // checked afterwards.
        waitUntil("the place on the server", () -> {
            synchronized (server().getStore()) {
                return "48.85".equals(server().getStore().users.get(saved.getId()).getString("lat"));
            }
        });
        assertEquals("2.35", Config.getAppConfig(register).getUser().getLang());
        UserSpaceContainer space = PeopleJobsTest.openSpace(PeopleJobsTest.bean(PeopleJobsTest.person("near_host", "1", "48.86", "2.35")));
        waitUntil("the distance", () -> ((TextView) space.findViewById(R.id.tv_myworld_location)).length() > 0);
        // The host sits 0.01° of latitude further north, which is about 1.1 km, shown with one
        // decimal.
        assertEquals("1.1km", ((TextView) space.findViewById(R.id.tv_myworld_location)).getText().toString());
    }

    /** The avatar the form will send: a local path until the upload answers with its key. */
    private static String photoOf(MustCompleteActivity register) {
        try {
            // Read through reflection because photo is a private field; a missing field fails the
            // test.
            java.lang.reflect.Field photo = MustCompleteActivity.class.getDeclaredField("photo");
            photo.setAccessible(true);
            return (String) photo.get(register);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bindAGuestAccount() {
        user("taken_name", "secret_3", "1");
        AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
        // Logs in as a guest first, because binding turns the current guest into a named account.
        login.devicelogin(null);
        nextScreen(login);

        BangDing bind = Robolectric.buildActivity(BangDing.class).setup().get();
        ((EditText) bind.findViewById(R.id.username)).setText("taken_name");
        ((EditText) bind.findViewById(R.id.email)).setText("carol@mail.example");
        ((EditText) bind.findViewById(R.id.password)).setText("secret_4");
        ((EditText) bind.findViewById(R.id.repass)).setText("secret_4");
        bind.bangding(null);
        waitUntil("the taken-name error", () -> ((EditText) bind.findViewById(R.id.username)).getError() != null);
        // taken_name already exists, so the server refuses it and the username field shows
        // yonghuyizhuce.
        assertEquals(bind.getString(R.string.yonghuyizhuce), ((EditText) bind.findViewById(R.id.username)).getError().toString());

        ((EditText) bind.findViewById(R.id.username)).setText("carol_01");
        bind.bangding(null);
        // Success finishes the screen with RESULT_OK and renames the saved user.
        waitUntil("the bound account", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("carol_01", Config.getAppConfig(bind).getUser().getUsername());

        // The next start logs in by device id and comes back as the bound account.
        StartAcitivity start = Robolectric.buildActivity(StartAcitivity.class).setup().get();
        // The same device id now logs in as the bound account.
        waitUntil("the main screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        assertEquals(MainInfoListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("carol_01", Config.getAppConfig(start).getUser().getUsername());
    }

    @Test
    public void lockScreenLetsTheRightPatternIn() {
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setLockPassword("0124");
        LoginActivity lock = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocusPassWordView pattern = lock.findViewById(R.id.mLocusPassWordView);
        // Gives the view a 300 x 300 layout, so the coordinates used in draw land on its dots.
        pattern.layout(0, 0, 300, 300);
        draw(pattern, 0, 1, 2, 5);
        // The pattern 0, 1, 2, 5 differs from the saved 0124 in its last dot, so nothing opens.
        assertNull(shadowOf(lock).getNextStartedActivity());

        draw(pattern, 0, 1, 2, 4);
        Intent main = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainInfoListActivity.class.getName(), main.getComponent().getClassName());
        // The intent must carry validate = false; with true as the default, a missing extra fails
        // this check.
        assertTrue(!main.getBooleanExtra("validate", true));
    }

    /** Drags a finger through the dots (0..8, row by row) of a 300 x 300 pattern view. */
    private static void draw(LocusPassWordView view, int... dots) {
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            // Dot d sits in column d % 3 and row d / 3 of 100-pixel cells and is touched at the
            // cell centre, so dot 5 gives (250, 150). The first event is DOWN and the rest are
            // MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (dot % 3), 50 + 100 * (dot / 3), 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // Lifts the finger on the last dot; the idle then runs whatever the finished pattern
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50 + 100 * (dots[dots.length - 1] % 3),
                50 + 100 * (dots[dots.length - 1] / 3), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Has the server answer the path with the text; returns its own handler, to put back with on(path, ..). */
    private static StubServer.Handler answer(String path, String text) {
        // Swaps the entry in the server's private handlers map; Map.put returns the handler it
        // replaced, or null if there was none, so the caller can put it back.
        Map<String, StubServer.Handler> handlers = ReflectionHelpers.getField(server(), "handlers");
        // The new handler ignores its argument and always returns the fixed text.
        return handlers.put(path, p -> text);
    }

    @Test
    public void aFailedPushIdUpdateStillLetsTheUserIn() {
        // Creates the account that the password login below uses.
        user("erik_01", "secret_1", "1");
        // Every modifyInfo call now fails with that message and code.
        StubServer.Handler modifyInfo = answer("modifyInfo", StubServer.fail("服务器繁忙", "0001"));
        try {
            AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
            type(login, R.id.username, "erik_01");
            type(login, R.id.password, "secret_1");
            click(login, login.getString(R.string.log_in));
            // Password login, guest login and registration must each still reach the main screen
            // while modifyInfo fails.
            assertEquals(MainInfoListActivity.class.getName(), nextScreen(login).getComponent().getClassName());

            AcountLogin guest = Robolectric.buildActivity(AcountLogin.class).setup().get();
            guest.devicelogin(null);
            assertEquals(MainInfoListActivity.class.getName(), nextScreen(guest).getComponent().getClassName());

            MustCompleteActivity register = Robolectric.buildActivity(MustCompleteActivity.class).setup().get();
            type(register, R.id.email, "fay@mail.example");
            type(register, R.id.password, "secret_2");
            type(register, R.id.repassword, "secret_2");
            register.findViewById(R.id.randomIcon).performClick();
            type(register, R.id.nickname, "Fay");
            type(register, R.id.city, "Rome");
            ((RadioGroup) register.findViewById(R.id.gender)).check(R.id.girl);
            ((RadioButton) ((RadioGroup) register.findViewById(R.id.rg)).getChildAt(0)).setChecked(true);
            register.submit(null);
            assertEquals(MainInfoListActivity.class.getName(), nextScreen(register).getComponent().getClassName());
        } finally {
            // Puts the old handler back even when an assertion failed, because all later tests
            // share the server.
            server().on("modifyInfo", modifyInfo);
        }
    }

    @Test
    public void aFailedUploadLeavesNoPicture() throws Exception {
        // The token request now answers with a fixed token, and the test expects the upload made
        // with that token to fail.
        StubServer.Handler token = answer("getQiniuToken", StubServer.ok("expired-token"));
        try {
            MustCompleteActivity register = Robolectric.buildActivity(MustCompleteActivity.class).setup().get();
            type(register, R.id.email, "gus@mail.example");
            type(register, R.id.password, "secret_2");
            type(register, R.id.repassword, "secret_2");
            pickPicture(register);
            // The closing of the upload's dialog marks the end of the failed attempt.
            waitUntil("the failed upload", () -> !ShadowDialog.getLatestDialog().isShowing());

            type(register, R.id.nickname, "Gus");
            type(register, R.id.city, "Oslo");
            ((RadioGroup) register.findViewById(R.id.gender)).check(R.id.boy);
            ((RadioButton) ((RadioGroup) register.findViewById(R.id.rg)).getChildAt(0)).setChecked(true);
            register.submit(null);
            // Submitting with no uploaded avatar shows pleaseHeadicon and creates no user on the
            // server.
            assertEquals(register.getString(R.string.pleaseHeadicon), ShadowToast.getTextOfLatestToast());
            synchronized (server().getStore()) {
                assertNull(server().getStore().userBy("username", "gus@mail.example"));
            }
        } finally {
            server().on("getQiniuToken", token);
        }
    }

    /** Picks a picture for the avatar in the image picker that the registration screen opens. */
    private static void pickPicture(MustCompleteActivity register) throws Exception {
        register.addIcon(null);
        // The picker is started for a result, and its intent is needed to send that result back.
        Intent picker = shadowOf(register).getNextStartedActivityForResult().intent;
        // Also removes the picker from the started-activity queue, so nextScreen later returns the
        // screen opened after registration and not the picker.
        shadowOf(register).getNextStartedActivity();
        File picture = new File(register.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40 x 30 PNG written to the cache directory serves as the chosen picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Answers the picker the way the picker itself would: RESULT_OK with the chosen paths
        // under select_result.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
    }
}
