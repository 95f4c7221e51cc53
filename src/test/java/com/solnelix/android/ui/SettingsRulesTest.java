/*
 * Tests for the rules these screens rest on: the filter mode narrows the nearby list by author
 * gender, each event target type opens a set screen, login offers an update in a dialog when
 * automatic download is off, and a recycled event row keeps no text from an earlier row. They
 * reuse SettingsJobsTest's static helpers for the main screen, drawer rows, users and notes. Store
 * config rows changed for a test are restored in finally blocks.
 */
package com.solnelix.android.ui;

import static com.solnelix.android.ui.SettingsJobsTest.mainScreen;
import static com.solnelix.android.ui.SettingsJobsTest.note;
import static com.solnelix.android.ui.SettingsJobsTest.openRow;
import static com.solnelix.android.ui.SettingsJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.EventAdapter;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Event;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Store;

/** The rules the settings, filter, update and events jobs rest on. */
public class SettingsRulesTest extends ServerTestBase {

    @Test
    public void filterModeReachesTheListRequests() {
        logIn("rule_user1");
        JSONObject boy = user("rule_boy1", "0");
        JSONObject girl = user("rule_girl1", "1");
        String boyNote = note(boy, "from a boy").getString("id");
        String girlNote = note(girl, "from a girl").getString("id");
        Config config = Config.getAppConfig(org.robolectric.RuntimeEnvironment.getApplication());

        // GIRL lists only authors with gender "1", BOY only those with "0", and ALL both.
        config.setFilterMode("GIRL");
        Set<String> genders = new HashSet<String>();
        Set<String> notes = nearbyNotes(genders);
        assertTrue(notes.contains(girlNote));
        assertFalse(notes.contains(boyNote));
        assertEquals(1, genders.size());
        assertTrue(genders.contains("1"));

        config.setFilterMode("BOY");
        genders.clear();
        notes = nearbyNotes(genders);
        assertTrue(notes.contains(boyNote));
        assertFalse(notes.contains(girlNote));
        assertTrue(genders.contains("0") && genders.size() == 1);

        // genders is not cleared for ALL, because only the note ids are checked here.
        config.setFilterMode("ALL");
        notes = nearbyNotes(genders);
        assertTrue(notes.contains(boyNote) && notes.contains(girlNote));
    }

    /** The ids of the notes the main screen's nearby row shows, and their authors' genders. */
    private static Set<String> nearbyNotes(Set<String> genders) {
        // A new main screen is built on each call, so each result comes from a fresh list request
        // made after the filter mode was set.
        MainInfoListActivity main = mainScreen();
        // Drawer row 1 shows the nearby notes list.
        ListView list = (ListView) openRow(main, 1).getView().findViewById(R.id.list);
        NoteAdapter rows = (NoteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for at least one row, so an empty result ends in waitUntil's timeout.
        waitUntil("the nearby notes", () -> rows.getCount() > 0);
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Note note = rows.getItem(i);
            ids.add(note.getId());
            genders.add(note.getUser().getGender());
        }
        return ids;
    }

    @Test
    public void eventOfEachKindOpensItsScreen() {
        JSONObject me = logIn("rule_user2");
        JSONObject other = user("rule_other2", "1");
        String meId = me.getString("id");
        String otherId = other.getString("id");
        JSONObject myNote = note(me, "mine");
        Store store = server().getStore();
        synchronized (store) {
            // Mutual follows, likes, comments and gifts, plus a report and a shielding by me, are
            // seeded directly so the inbox holds one event of each of eleven kinds.
            store.table("attentions").add(row("aid", meId, "bid", otherId));
            store.table("attentions").add(row("aid", otherId, "bid", meId));
        }
        JSONObject otherNote = note(other, "theirs");
        synchronized (store) {
            store.table("likes").add(row("userId", meId, "targetId", otherNote.getString("id"), "type", "note"));
            store.table("likes").add(row("userId", otherId, "targetId", myNote.getString("id"), "type", "note"));
            store.table("comments").add(row("userId", meId, "noteId", otherNote.getString("id"), "content", "nice"));
            store.table("comments").add(row("userId", otherId, "noteId", myNote.getString("id"), "content", "thanks"));
            store.table("giftRecords").add(row("aid", meId, "bid", otherId, "giftId", "none", "content", "for you"));
            store.table("giftRecords").add(row("aid", otherId, "bid", meId, "giftId", "none", "content", "for you too"));
            store.table("reports").add(row("userId", meId, "type", "0", "targetId", otherId, "reason", "spam"));
            store.table("shieldings").add(row("aid", meId, "bid", otherId));
        }

        EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView list = (ListView) events.findViewById(R.id.list);
        EventAdapter rows = (EventAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Exactly 11 rows are expected, one for each target type in the list checked at the end.
        waitUntil("the events", () -> rows.getCount() == 11);
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < rows.getCount(); i++) {
            Event event = rows.getItem(i);
            types.add(event.getTargetType());
            // Each row click starts one screen, and nextScreen pops it before the next row is
            // clicked.
            list.performItemClick(null, i, i);
            Intent opened = nextScreen(events);
            // Types 1, 12 and 20 open the other user's note, 4 and 21 open my note, 31 opens my
            // own space, and every other type opens the other user's space with "who" set to 8.
            switch (event.getTargetType()) {
            case 1:
            case 12:
            case 20:
                assertEquals(NoteDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(otherNote.getString("id"), ((Note) opened.getSerializableExtra("data")).getId());
                break;
            case 4:
            case 21:
                assertEquals(NoteDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(myNote.getString("id"), ((Note) opened.getSerializableExtra("data")).getId());
                break;
            case 31:
                assertEquals(UserMySpace.class.getName(), opened.getComponent().getClassName());
                assertEquals(meId, ((User) opened.getSerializableExtra("data")).getId());
                break;
            default:
                assertEquals(UserSpaceContainer.class.getName(), opened.getComponent().getClassName());
                assertEquals(8, opened.getIntExtra("who", 0));
                assertEquals(otherId, ((User) opened.getSerializableExtra("user")).getId());
            }
        }
        // Sorting makes the check independent of row order, and each type must appear exactly
        // once.
        types.sort(null);
        assertEquals("[1, 4, 10, 11, 12, 20, 21, 30, 31, 40, 70]", types.toString());
    }

    /**
     * Fields come as name and value pairs, so an odd count throws at fields[i + 1]. Each row also
     * gets a fresh id and the current time.
     */
    private static JSONObject row(String... fields) {
        JSONObject row = new JSONObject();
        row.put("id", server().getStore().nextId());
        for (int i = 0; i < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        row.put("time", new Date());
        return row;
    }

    @Test
    public void loginOffersANewerVersionInADialogWhenNotDownloadedAutomatically() {
        Store store = server().getStore();
        // configRow gives the live store rows, so put changes what the server serves.
        JSONObject versionCode = configRow("VERSION_CODE");
        JSONObject download = configRow("IS_DOWNLOAD_APK");
        synchronized (store) {
            // With automatic download off, a newer version has to be offered in a dialog instead.
            download.put("value", "false");
            store.files.put("cherries.apk", "new version".getBytes(StandardCharsets.UTF_8));
        }
        try {
            // With VERSION_CODE still "1", the login screen loads the config into the "config_all"
            // preference and shows no dialog.
            AcountLogin same = Robolectric.buildActivity(AcountLogin.class).setup().get();
            waitUntil("the config", () -> same.getSharedPreferences("cherries", 0).getString("config_all", null) != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            synchronized (store) {
                // Raising the code to "2" makes the next login screen offer the update, and its
                // positive button leads to the installer launch.
                versionCode.put("value", "2");
            }
            AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
            waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.yougenxin), shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the install screen", () -> {
                Intent next = shadowOf(login).getNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });
        } finally {
            // Both rows and the served file are put back even when an assertion fails.
            synchronized (store) {
                versionCode.put("value", "1");
                download.put("value", "true");
                store.files.remove("cherries.apk");
            }
        }
    }

    /**
     * Returns the store's own row object, so callers change the store through it. A missing key
     * fails the test with an AssertionError naming the key.
     */
    private static JSONObject configRow(String key) {
        synchronized (server().getStore()) {
            for (JSONObject row : server().getStore().config) {
                if (key.equals(row.getString("key"))) {
                    return row;
                }
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void aRecycledEventRowKeepsNoEarlierText() {
        logIn("rule_user9");
        // A bare Activity is enough context for the adapter, which is used here without a list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User other = new User();
        other.setId("9");
        other.setNickname("rule_other9");
        EventResultList events = new EventResultList();
        // Type 1 renders the event_like text, and type 60 renders an empty content text.
        for (int type : new int[] {1, 60}) {
            Event event = new Event();
            event.setTargetType(type);
            event.setUserByAid(other);
            event.setUserByBid(other);
            event.setTime(new Date());
            events.getResults().add(event);
        }
        EventAdapter rows = new EventAdapter(activity);
        rows.addList(events);
        FrameLayout parent = new FrameLayout(activity);
        View row = rows.getView(0, null, parent);
        TextView content = (TextView) row.findViewById(R.id.content);
        assertEquals(activity.getString(R.string.event_like, "rule_other9"), content.getText().toString());
        // Passing row as the convert view reuses the same content TextView, which must be set to
        // "" and not keep the like text.
        rows.getView(1, row, parent);
        assertEquals("", content.getText().toString());
    }
}
