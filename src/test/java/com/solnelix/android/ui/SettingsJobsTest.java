/*
 * Robolectric tests that drive the main screen's drawer rows, the settings preference list, the
 * discover screen, the translator, the update flow and the events inbox against the stub server
 * from ServerTestBase. They check the intents each tap starts, the values saved in the app's
 * Config and preferences, and the notifications that pushes post. The helpers build a main screen
 * with its start-up launches already drained, tap drawer or preference rows and then idle the main
 * looper so the click handlers run, and seed users, notes and config rows into the shared server
 * store while holding its lock. Tests that change shared store rows put them back in finally
 * blocks, and each test logs in under its own user name.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v7.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrelio.locus.SetPasswordActivity;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.EventAdapter;
import com.solnelix.android.backgroundservice.FxService;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import stubserver.Store;

/** Settings, language, gender filter, discover hub, translation, app update and the events inbox, through their screens. */
public class SettingsJobsTest extends ServerTestBase {

    // ---- helpers ----

    static MainInfoListActivity mainScreen() {
        // setup() runs the activity through create, start and resume, and any screens it opens
        // during that land in the shadow's started-activity queue.
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        // Emptying the queue here means a later started() or nextScreen() call sees only what the
        // test itself tapped.
        drainStarted(main);
        return main;
    }

    /** Taps a row of the main screen's drawer and returns the fragment it shows. */
    static Fragment openRow(MainInfoListActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The null view and the position passed again as the id are enough for the drawer's item
        // listener. Idling the main looper runs the posted fragment transaction, so
        // findFragmentById returns the fragment this row just put in place.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the settings row of a preference, as a user does on the settings list. */
    static void tapPreference(Fragment settings, String key) {
        // The settings fragment's root view is cast straight to a ListView, so a different root
        // would throw here.
        ListView list = (ListView) settings.getView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows that aren't Preference objects are skipped, and the first row whose key matches
            // is the one tapped.
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                // A real row view is built through getView, so the click reaches the list's
                // listener with the same view a user's tap would give.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no matching row fails the test instead of passing without a tap.
        fail("no preference " + key);
    }

    static void drainStarted(android.app.Activity activity) {
        // Each getNextStartedActivity call pops one intent from the shadow's queue, so the loop
        // ends once the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only the screens opened from now on count
        }
    }

    static String started(android.app.Activity activity) {
        // Gives the class name from the next started intent's component, which throws if that
        // intent has no explicit component.
        return nextScreen(activity).getComponent().getClassName();
    }

    static JSONObject user(String name, String gender) {
        // All store access in these helpers holds the store's monitor, the same lock the tests
        // take when they touch the store directly.
        synchronized (server().getStore()) {
            // newUser gives a fresh store row and the fields below overwrite it. In these tests
            // gender "0" is a boy and "1" a girl, as the filter tests show.
            JSONObject user = server().getStore().newUser();
            user.put("username", name);
            user.put("nickname", name);
            user.put("type", "1");
            user.put("gender", gender);
            user.put("city", "Paris");
            // The coordinates are stored as strings under "lat" and "lang".
            user.put("lat", "48.86");
            user.put("lang", "2.34");
            return user;
        }
    }

    static JSONObject note(JSONObject author, String content) {
        synchronized (server().getStore()) {
            JSONObject note = new JSONObject();
            // nextId gives each note a fresh id, and the row goes straight into the "notes" table
            // without a request to the app.
            note.put("id", server().getStore().nextId());
            note.put("userId", author.getString("id"));
            note.put("type", "0");
            note.put("content", content);
            note.put("status", "0");
            note.put("language", "en");
            note.put("time", new Date());
            server().getStore().table("notes").add(note);
            return note;
        }
    }

    private static String get(String url) throws Exception {
        // A plain GET to the given URL, used to read the page a WebClient intent points at.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The stream is copied in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 so that a non-Latin heading such as the Chinese help
            // title compares equal.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Scans the config rows in order and returns the value of the first row with this key, or null
     * when no row has it.
     */
    private static String config(String key) {
        synchronized (server().getStore()) {
            for (JSONObject row : server().getStore().config) {
                if (key.equals(row.getString("key"))) {
                    return row.getString("value");
                }
            }
        }
        return null;
    }

    // ---- settings ----

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        logIn("set_user1");
        MainInfoListActivity main = mainScreen();
        // Drawer row 6 shows the settings fragment, as the next assertion checks.
        Fragment settings = openRow(main, 6);
        assertTrue(settings instanceof FragmentSetting);

        tapPreference(settings, "help");
        Intent help = nextScreen(main);
        assertEquals(WebClient.class.getName(), help.getComponent().getClassName());
        // The help intent carries the page URL in its "data" extra, and fetching that page shows
        // which language version was chosen.
        assertTrue(get(help.getStringExtra("data")).contains("<h1>Help</h1>"));
        // The language is changed between two taps, so the help URL must depend on the language
        // saved at tap time and not on the one in place when the screen opened.
        Config.getAppConfig(main).setLanguage("zh");
        tapPreference(settings, "help");
        assertTrue(get(nextScreen(main).getStringExtra("data")).contains("<h1>帮助</h1>"));

        tapPreference(settings, "about");
        Intent about = nextScreen(main);
        // About is built from the intent the row started. The latest version text arrives later
        // from the server, hence the wait for it to be non-empty.
        About aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        TextView latest = (TextView) aboutScreen.findViewById(R.id.latest);
        waitUntil("the latest version", () -> latest.getText().length() > 0);
        // For example, a VERSION_NAME of "1.0" and a VERSION_DETAIL of "fixes" would show as "1.0
        // fixes".
        assertEquals(config("VERSION_NAME") + " " + config("VERSION_DETAIL"), latest.getText().toString());

        tapPreference(settings, "yonghutiaokuan");
        // Each of these rows starts an explicit screen whose class name is compared.
        assertEquals(Terms.class.getName(), started(main));
        tapPreference(settings, "shielding");
        assertEquals(ShieldingUserActivity.class.getName(), started(main));
        tapPreference(settings, "share");
        Intent share = nextScreen(main);
        // The share row sends the share string as plain ACTION_SEND text.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share), share.getStringExtra(Intent.EXTRA_TEXT));
        tapPreference(settings, "point");
        // The rating row opens the market details page for the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), nextScreen(main).getDataString());
        tapPreference(settings, "advise");
        assertEquals(Intent.ACTION_SENDTO, nextScreen(main).getAction());
    }

    @Test
    public void logOutGoesBackToAnEmptyLogin() {
        logIn("set_user2");
        MainInfoListActivity main = mainScreen();
        // The logout row is tapped on a freshly opened settings fragment.
        tapPreference(openRow(main, 6), "logout");
        assertEquals(AcountLogin.class.getName(), started(main));
        // Logging out finishes the main screen and clears the stored user's id, so the login
        // screen starts without a user.
        assertTrue(main.isFinishing());
        assertNull(Config.getAppConfig(main).getUser().getId());
    }

    @Test
    public void bindRowOpensBindingForAGuestOnly() {
        JSONObject stored = logIn("set_user3");
        MainInfoListActivity main = mainScreen();
        Fragment settings = openRow(main, 6);
        tapPreference(settings, "bind");
        // A user with a username is refused the binding screen and gets a toast instead.
        assertEquals(main.getString(R.string.bangding_tips), ShadowToast.getTextOfLatestToast());

        User guest = Config.getAppConfig(main).getUser();
        // Clearing the username and setting a device id makes the saved user a guest. It is
        // written back with setUser so the next tap reads the changed user.
        guest.setUsername(null);
        guest.setDeviceid("device-" + stored.getString("id"));
        Config.getAppConfig(main).setUser(guest);
        tapPreference(settings, "bind");
        assertEquals(BangDing.class.getName(), started(main));
    }

    @Test
    public void updateCheckFindsTheInstalledVersionIsTheLatest() {
        logIn("set_user4");
        MainInfoListActivity main = mainScreen();
        FragmentSetting settings = (FragmentSetting) openRow(main, 6);
        // Before any tap the summary already shows version "1.0" followed by the no-update text.
        // The store's VERSION_CODE is "1" at this point, the value the update tests restore.
        assertEquals(main.getString(R.string.version_number, "1.0") + " " + main.getString(R.string.update_noupdate),
                settings.findPreference("check_update").getSummary().toString());
        tapPreference(settings, "check_update");
        assertEquals(main.getString(R.string.update_noupdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeAndSoundSwitchesShapeThePushNotifications() {
        logIn("set_user5");
        MainInfoListActivity main = mainScreen();
        Fragment settings = openRow(main, 6);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        tapPreference(settings, "notice");
        // Each tap flips the checkbox preference, whose default is true, so one tap leaves
        // "notice" off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("notice", true));
        pushFollow();
        // With notices off, the follow push posts no notification at all.
        assertEquals(0, shadowOf(notifications).size());

        // The second tap turns notices back on, so that only the sound switch differs for the next
        // push.
        tapPreference(settings, "notice");
        tapPreference(settings, "sound");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sound", true));
        pushFollow();
        // The follow push is posted under id 6. With sound switched off, that notification carries
        // no sound.
        Notification shown = shadowOf(notifications).getNotification(6);
        assertNotNull(shown);
        assertNull(shown.sound);
    }

    private static void pushFollow() {
        // A follow push whose bundle names the follower, delivered through push from
        // ServerTestBase.
        push("{\"action\":\"ACTION_FOLLOW_ME\",\"bundle\":{\"userId\":\"1\",\"nickname\":\"fan\",\"headImg\":\"\"}}");
    }

    // ---- language ----

    @Test
    public void languageListSavesTheLanguageAndRestartsTheMainScreen() {
        logIn("set_user6");
        MainInfoListActivity main = mainScreen();
        tapPreference(openRow(main, 6), "language");
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Row 0 follows the system; row i + 1 is Language.ALL[i] (French is the 6th).
        assertEquals(main.getString(R.string.followsystem), languages.getListView().getAdapter().getItem(0).toString());
        // Row 6 of the dialog list is picked.
        shadowOf(languages).clickOnItem(6);

        // The choice is saved and also applied to the resources' locale before the main screen
        // restarts.
        assertEquals("fr", Config.getAppConfig(main).loadLanguage());
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        Intent restart = nextScreen(main);
        assertEquals(MainInfoListActivity.class.getName(), restart.getComponent().getClassName());
        // The restart brings MainInfoListActivity back with CLEAR_TOP set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void startScreenKeepsTheSavedLanguage() {
        // The language is saved before the start screen runs, as a language chosen in an earlier
        // session would be.
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setLanguage("de");
        StartAcitivity start = Robolectric.buildActivity(StartAcitivity.class).setup().get();
        Intent again = nextScreen(start);
        assertEquals(StartAcitivity.class.getName(), again.getComponent().getClassName());
        // The start screen starts itself again with needCheckLang false and finishes, and it has
        // already switched its resources to the saved locale.
        assertFalse(again.getBooleanExtra("needCheckLang", true));
        assertTrue(start.isFinishing());
        assertEquals("de", start.getResources().getConfiguration().locale.getLanguage());
    }

    // ---- discover ----

    @Test
    public void genderFilterIsSavedAndRestartsTheMainScreen() {
        logIn("set_user7");
        MainInfoListActivity main = mainScreen();
        // Drawer row 5 shows the discover fragment.
        Fragment discover = openRow(main, 5);
        discover.getView().findViewById(R.id.filter).performClick();
        // The filter button's dialog only appears after the looper runs. Item 2 is the choice that
        // saves "GIRL", as asserted below.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertEquals("GIRL", Config.getAppConfig(main).loadFilterMode());
        // A new filter finishes the main screen and restarts it with CLEAR_TOP, as a new language
        // does.
        assertTrue(main.isFinishing());
        Intent restart = nextScreen(main);
        assertEquals(MainInfoListActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void discoverRowsOpenTheirScreens() {
        logIn("set_user8");
        MainInfoListActivity main = mainScreen();
        View discover = openRow(main, 5).getView();
        // rows and screens are parallel arrays, so row i must open screens[i]. A row added to one
        // array needs its screen at the same index in the other.
        int[] rows = {R.id.qianbao, R.id.signin, R.id.xiehou, R.id.search, R.id.user, R.id.lock, R.id.images,
                R.id.gift, R.id.help, R.id.whoyoulike, R.id.location, R.id.apps, R.id.ogle, R.id.read};
        Class<?>[] screens = {WalletActivity.class, PointsActivity.class, EncounterActivity.class, SearchActivity.class,
                IActivity.class, SetPasswordActivity.class, Images.class, GiftsRecordActivity.class,
                LikeUsersActivity.class, WhoYouLikeActivity.class, GamesActivity.class, ChatActivity.class,
                OgleActivity.class, ReadActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Every click starts exactly one screen, and started() pops it, so the next check sees
            // only the next row's screen.
            discover.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        // With no wallet switch in ConfigData the wallet row is shown.
        assertEquals(View.VISIBLE, discover.findViewById(R.id.qianbao).getVisibility());

        // This is the entity Config, not the app's Config. It is put into the static
        // ConfigData.configMap under "MONEY_SWITH" with the value "false".
        com.solnelix.android.entity.Config off = new com.solnelix.android.entity.Config();
        off.setKey("MONEY_SWITH");
        off.setValue("false");
        ConfigData.configMap.put("MONEY_SWITH", off);
        // Opening row 5 again builds a new discover view, and that view hides the wallet row while
        // the switch is off.
        assertEquals(View.GONE, openRow(main, 5).getView().findViewById(R.id.qianbao).getVisibility());
    }

    // ---- translation ----

    @Test
    public void translateMenuOpensTheTranslator() throws Exception {
        logIn("set_user9");
        MainInfoListActivity main = mainScreen();
        Note note = new Note();
        note.setId("1");
        note.setContent("bonjour");
        User author = new User();
        // The note's author has an id other than the logged-in user's.
        author.setId("someone-else");
        note.setUser(author);
        NoteActionProvider provider = new NoteActionProvider(main, note);
        provider.onCreateActionView().findViewById(R.id.image).performClick();
        // popup is a private field, so it is read through reflection to run the translate item
        // without tapping a real popup.
        Field popup = NoteActionProvider.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(provider)).getMenu().performIdentifierAction(R.id.fanyi, 0);

        Intent translator = nextScreen(main);
        assertEquals(SimpleWebView.class.getName(), translator.getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Translating also copies the note's text to the clipboard.
        assertEquals("bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SimpleWebView web = Robolectric.buildActivity(SimpleWebView.class, translator).setup().get();
        // The translator's WebView is found by searching the decor view tree.
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("http://www.bing.com/translator/", shadowOf(page).getLastLoadedUrl());
        // Menu item 1 loads the second translator page and item 0 loads the first one again.
        shadowOf(web).clickMenuItem(1);
        assertEquals("http://translate.google.com/m/translate", shadowOf(page).getLastLoadedUrl());
        shadowOf(web).clickMenuItem(0);
        assertEquals("http://www.bing.com/translator/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void floatingButtonOpensTheTranslator() throws Exception {
        logIn("set_float");
        ActivityController<MainInfoListActivity> main = Robolectric.buildActivity(MainInfoListActivity.class).setup();
        // Creating the main screen for this user starts FxService, which is the next started
        // service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FxService.class.getName(), started.getComponent().getClassName());
        // create() alone attaches the floating layout, and its having a parent shows it was added
        // to a window.
        ServiceController<FxService> controller = Robolectric.buildService(FxService.class, started).create();
        Field layout = FxService.class.getDeclaredField("mFloatLayout");
        layout.setAccessible(true);
        View button = (View) layout.get(controller.get());
        assertNotNull(button.getParent());
        button.performClick();
        Intent translator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), translator.getComponent().getClassName());
        // The activity is started from the service's context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((translator.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Destroying the main screen stops FxService, and destroying the service detaches the
        // floating button.
        main.pause().stop().destroy();
        assertEquals(FxService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(button.getParent());
    }

    /**
     * A depth-first search that checks the root first and returns the first view of the type, or
     * null when the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- app update ----

    @Test
    public void startDownloadsANewerVersionAndOffersToInstallIt() {
        // VERSION_CODE is raised to "2" and an APK file is served, so the start screen sees a
        // newer version than the installed one and downloads it.
        Store store = server().getStore();
        JSONObject versionCode = null;
        synchronized (store) {
            for (JSONObject row : store.config) {
                if ("VERSION_CODE".equals(row.getString("key"))) {
                    versionCode = row;
                }
            }
            versionCode.put("value", "2");
            store.files.put("cherries.apk", "new version".getBytes(StandardCharsets.UTF_8));
        }
        try {
            StartAcitivity start = Robolectric.buildActivity(StartAcitivity.class).setup().get();
            // Polls the started activities until one is ACTION_VIEW with the package-archive MIME
            // type and a path ending in "-1.0.apk", the installer launch.
            waitUntil("the install screen", () -> {
                Intent next = shadowOf(start).getNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                        && "application/vnd.android.package-archive".equals(next.getType())
                        && next.getData().getPath().endsWith("-1.0.apk");
            });
        } finally {
            // The finally block restores "1" and removes the file so a failed run leaves the store
            // as other tests expect.
            synchronized (store) {
                versionCode.put("value", "1");
                store.files.remove("cherries.apk");
            }
        }
    }

    // ---- events inbox ----

    @Test
    public void eventsInboxShowsWhatOthersDidAndDeletesARow() {
        JSONObject me = logIn("set_user10");
        JSONObject other = user("set_fan10", "1");
        JSONObject myNote = note(me, "my note");
        AppService service = AppService.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback increment the count, because captured
        // locals must be effectively final.
        int[] answers = {0};
        ServiceFinished<com.solnelix.android.entity.Result> counted = new ServiceFinished<com.solnelix.android.entity.Result>() {
            @Override
            public void onSuccess(com.solnelix.android.entity.Result object) {
                answers[0]++;
            }
        };
        // The other user follows me and then likes my note, and each call is awaited so both
        // events exist before the inbox loads.
        service.postAttention(other.getString("id"), me.getString("id"), counted);
        waitUntil("the follow", () -> answers[0] == 1);
        service.addLike(other.getString("id"), myNote.getString("id"), "note", counted);
        waitUntil("the like", () -> answers[0] == 2);

        MainInfoListActivity main = mainScreen();
        // Drawer row 8 starts EventActivity instead of showing a fragment, so the returned
        // fragment is ignored.
        openRow(main, 8);
        Intent inbox = nextScreen(main);
        assertEquals(EventActivity.class.getName(), inbox.getComponent().getClassName());
        EventActivity events = Robolectric.buildActivity(EventActivity.class, inbox).setup().get();
        ListView list = (ListView) events.findViewById(R.id.list);
        // The list wraps its adapter in a HeaderViewListAdapter, which is unwrapped to reach the
        // EventAdapter.
        EventAdapter rows = (EventAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil("the events", () -> rows.getCount() == 2);
        // Row 0 is the like and row 1 is the follow, each naming the other user.
        assertEquals(events.getString(R.string.event_belike, "set_fan10"), content(rows, list, 0));
        assertEquals(events.getString(R.string.event_beatt, "set_fan10"), content(rows, list, 1));
        // Loading the inbox marks row 0's event as read in the server's "events" table.
        synchronized (server().getStore()) {
            for (JSONObject state : server().getStore().table("events")) {
                if (state.getString("id").equals(rows.getItem(0).getId())) {
                    assertTrue(state.getBooleanValue("isRead"));
                }
            }
        }

        // Deleting row 0 removes the like and leaves the follow, whose target type is 11.
        rows.getView(0, null, list).findViewById(R.id.delete).performClick();
        waitUntil("the row to go", () -> rows.getCount() == 1);
        assertEquals(11, rows.getItem(0).getTargetType());
        // A second EventActivity built from the same intent loads one row, so the deletion reached
        // the server and not only the adapter.
        EventActivity again = Robolectric.buildActivity(EventActivity.class, inbox).setup().get();
        EventAdapter rowsAgain = (EventAdapter) ((android.widget.HeaderViewListAdapter)
                ((ListView) again.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        waitUntil("the events", () -> rowsAgain.getCount() == 1);
    }

    static String content(EventAdapter rows, ListView list, int position) {
        // Builds a fresh row view with no convert view and reads its content text.
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void anAdPushWithoutTargetingShowsTheAd() {
        logIn("set_user_ad");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An ad push with only a URL and a name shows a notification with id 6. Its text is the
        // name, and its content intent carries the URL in "data".
        push("{\"action\":\"ACTION_ADS_PUSH\",\"bundle\":{\"url\":\"http://203.0.113.10/offer\",\"name\":\"Summer offer\"}}");
        Notification shown = shadowOf(notifications).getNotification(6);
        assertEquals("Summer offer", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("http://203.0.113.10/offer", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("data"));
    }
}
