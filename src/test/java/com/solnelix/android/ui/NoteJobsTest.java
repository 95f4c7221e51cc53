/*
 * These tests run the main screen's note feeds, note rows, note detail, comment screens, tag feed
 * and picture paywall under Robolectric against the stub Store. Static helpers seed users, notes
 * and comments straight into the store, while holding its lock, in the shapes the server's own
 * calls store them. Other helpers reach into the screens: row scrolls a list until a note or
 * comment is laid out, and longPress, choose, confirm and menu work the dialogs and popups that
 * follow. The @Before step clears every note-related table, so each test's feeds hold only the
 * notes it stored. Other test classes in the package reuse these helpers.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Main screen rows: note feeds, note rows, note detail, comments, tag feed and the media paywall, run through their screens. */
public class NoteJobsTest extends ServerTestBase {

    static Store store() {
        return server().getStore();
    }

    @Before
    public void startWithoutNotes() {
        noNotesStored();
    }

    /** The feeds list every stored note: each test starts from no notes and none of their rows. */
    static void noNotesStored() {
        // Users are kept and only note-related tables are emptied, so users left by earlier tests
        // stay but none of their notes, likes, follows, reports or purchases do.
        synchronized (store()) {
            for (String table : new String[] {"notes", "comments", "likes", "attentions", "reports", "buys"}) {
                store().table(table).clear();
            }
        }
    }

    /** A stored user other than the logged-in one; vip null (no VIP tier) unless given. */
    static JSONObject user(String nickname, String gender, String vip, String lat, String lang) {
        // The store makes the user row and this only fills in fields. A null lat leaves the user
        // with no place, which keeps their notes out of the nearby feeds; a null vip means no
        // tier.
        synchronized (store()) {
            JSONObject user = store().newUser();
            user.put("nickname", nickname);
            user.put("username", nickname);
            user.put("gender", gender);
            user.put("type", "1");
            user.put("vip", vip);
            user.put("lat", lat);
            user.put("lang", lang);
            return user;
        }
    }

    /** A published note in the app's language, stored as postNoteV2 stores it; minutesAgo sets its time. */
    static JSONObject note(JSONObject author, String type, String content, String tag, String picture, int minutesAgo) {
        // Status "0" and the app's language are set so that the feeds list the note as a published
        // one. Example: minutesAgo 4320 puts it three days back, 259,200,000 ms, and the long
        // literal keeps the product in long arithmetic.
        synchronized (store()) {
            JSONObject note = new JSONObject();
            note.put("id", store().nextId());
            note.put("userId", author.getString("id"));
            note.put("type", type);
            note.put("content", content);
            note.put("tag", tag);
            note.put("picture", picture);
            note.put("status", "0");
            note.put("language", Config.getAppConfig(RuntimeEnvironment.getApplication()).loadLanguage());
            note.put("time", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
            note.put("likeNum", 0);
            note.put("replyNum", 0);
            note.put("clickNum", 0);
            store().table("notes").add(note);
            return note;
        }
    }

    /** A comment stored as postCommentV2 stores it; minutesAgo sets its time. */
    static JSONObject comment(JSONObject note, JSONObject writer, String content, int minutesAgo) {
        // The note's replyNum is raised with each stored comment, keeping the count the rows show
        // in step with the comments table.
        synchronized (store()) {
            JSONObject comment = new JSONObject();
            comment.put("id", store().nextId());
            comment.put("noteId", note.getString("id"));
            comment.put("userId", writer.getString("id"));
            comment.put("content", content);
            comment.put("time", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
            store().table("comments").add(comment);
            note.put("replyNum", note.getIntValue("replyNum") + 1);
            return comment;
        }
    }

    /** Sets the VIP tier and points of the logged-in user, on the server and in the app. */
    static void account(JSONObject me, String vip, int points) {
        // Both the server row and the app's cached user are changed, so screens that read either
        // one see the same tier and points.
        synchronized (store()) {
            me.put("vip", vip);
            me.put("point", points);
        }
        Config config = Config.getAppConfig(RuntimeEnvironment.getApplication());
        User user = config.getUser();
        user.setVip(vip);
        user.setPoint(points);
        config.setUser(user);
    }

    /** The stored rows of a table whose field has the value. */
    static List<JSONObject> rows(String table, String field, String value) {
        synchronized (store()) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : store().table(table)) {
                // The comparison runs from value, so value must not be null, while rows lacking
                // the field never match.
                if (value.equals(row.getString(field))) {
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    static int points(JSONObject user) {
        synchronized (store()) {
            return user.getIntValue("point");
        }
    }

    /** The contents of the notes, or else of the comments, a list holds, in order. */
    static List<String> contents(ListView list) {
        // Entries that are neither a Note nor a Comment, such as header entries, are skipped. With
        // no adapter the result is an empty list.
        List<String> contents = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Note) {
                contents.add(((Note) adapter.getItem(i)).getContent());
            } else if (adapter.getItem(i) instanceof Comment) {
                contents.add(((Comment) adapter.getItem(i)).getContent());
            }
        }
        return contents;
    }

    static void waitForList(ListView list, String... expected) {
        // Passes only when the list shows exactly these contents, in this order, with nothing
        // extra.
        waitUntil("the list " + Arrays.toString(expected), () -> contents(list).equals(Arrays.asList(expected)));
    }

    /** The row of the list that shows the note or comment with the given content, scrolled into view and laid out. */
    static View row(ListView list, String content) {
        // indexOf gives -1 for a missing content, so the position falls below the header count.
        // With one header, content at index 0 maps to position 1, and a missing one maps to 0 and
        // throws.
        int position = contents(list).indexOf(content) + list.getHeaderViewsCount();
        if (position < list.getHeaderViewsCount()) {
            throw new AssertionError("the list holds no " + content);
        }
        // Idling first lets any pending layout finish, so the visible range read next is current.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // Scrolling is done only when the row is off screen, and is followed by another idle
            // so the row gets laid out.
            list.setSelection(position);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Children are indexed from the first visible position, not from the start of the adapter.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Long-presses the row of the list that shows the content. */
    static void longPress(ListView list, String content) {
        View row = row(list, content);
        // The long-click listener is called directly with the row's own adapter position and an id
        // of 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of the list dialog shown last. */
    static void choose(int index) {
        // Clicks the entry at that index of the latest dialog, then runs the main looper so that
        // whatever the choice posts happens before the caller goes on.
        shadowOf(dialog()).clickOnItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void confirm() {
        // Presses the positive button of the latest dialog and idles, so the action it starts has
        // already been sent.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the entry of the popup menu shown last. */
    static void menu(String title) {
        // The entries of the latest popup window sit in a ListView inside it, and each entry is a
        // MenuItem matched by its title text; the test fails when none matches.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The first view of the given kind in the view's tree. */
    static <T extends View> T find(View view, Class<T> kind) {
        // Searches depth first, checking a view before its children, and returns null when nothing
        // in the tree is of that kind.
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the feed tab of the given word type inside FragmentWords. */
    static ListView feed(MainInfoListActivity main, String wordType) {
        // FragmentWords is the content frame's fragment, and its tabs are child fragments each
        // carrying a wordType argument. Tabs that are null or not yet created have no view and are
        // passed over; the test fails if no shown tab matches.
        Fragment words = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : words.getChildFragmentManager().getFragments()) {
            if (tab != null && wordType.equals(tab.getArguments().getString("wordType")) && tab.getView() != null) {
                return (ListView) tab.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + wordType + " tab shown");
    }

    @Test
    public void feedTabsShowTheirNotes() {
        JSONObject me = logIn("reader_01");
        // Three authors: one with a place and tier "2", one with another place and no tier, and
        // one with no place whom the logged-in user follows.
        JSONObject near = user("near_vip", "1", "2", "48.86", "2.36");
        JSONObject far = user("far_away", "0", null, "40.71", "-74.00");
        JSONObject followed = user("followed", "0", null, null, null);
        synchronized (store()) {
            JSONObject attention = new JSONObject();
            attention.put("id", store().nextId());
            attention.put("aid", me.getString("id"));
            attention.put("bid", followed.getString("id"));
            attention.put("time", new Date());
            store().table("attentions").add(attention);
        }
        note(far, "0", "far note", null, null, 1);
        JSONObject liked = note(near, "0", "near note", null, null, 2);
        note(followed, "0", "followed note", null, null, 3);
        // Three days old, so the hot tab leaves it out while the latest and following tabs list
        // it.
        note(followed, "0", "old note", null, null, 3 * 24 * 60);
        // Type "2" is a link note, and none of the tabs asserted below lists it.
        note(far, "2", "a link||http://127.0.0.1/", null, null, 1);
        synchronized (store()) {
            // Three likes put the near note ahead in the hot tab, while the other two zero-like
            // notes follow newest first.
            liked.put("likeNum", 3);
        }

        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        // The latest tab orders by time alone, so the three-day-old note comes last there.
        waitForList(feed(main, "hot"), "near note", "far note", "followed note");
        waitForList(feed(main, "last"), "far note", "near note", "followed note", "old note");

        click(main, "Nearby");
        waitForList(feed(main, "nar"), "near note", "far note");
        click(main, "Following");
        waitForList(feed(main, "attention"), "followed note", "old note");
        click(main, "VIP");
        // Only the tier "2" author's note is listed under the VIP tab.
        waitForList(feed(main, "vip"), "near note");
    }
    @Test
    public void noteRowLikesCommentsReportsAndDeletes() {
        JSONObject me = logIn("row_user");
        // Starting from 0 points shows the single point a comment awards.
        account(me, null, 0);
        JSONObject poster = user("poster", "1", null, null, null);
        JSONObject theirs = note(poster, "0", "their note", null, null, 1);
        note(me, "0", "my note", null, null, 2);
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "their note", "my note");

        // The like button is enabled only once the app has its answer about the current like
        // state.
        waitUntil("the like state", () -> row(list, "their note").findViewById(R.id.like).isEnabled());
        row(list, "their note").findViewById(R.id.like).performClick();
        waitUntil("the like", () -> "1".equals(text(row(list, "their note"), R.id.likeNum)));
        assertEquals(me.getString("id"), rows("likes", "targetId", theirs.getString("id")).get(0).getString("userId"));
        row(list, "their note").findViewById(R.id.like).performClick();
        waitUntil("the unlike", () -> "0".equals(text(row(list, "their note"), R.id.likeNum)));
        assertTrue(rows("likes", "targetId", theirs.getString("id")).isEmpty());

        // Tapping the reply count opens an input dialog rather than the detail screen.
        row(list, "their note").findViewById(R.id.replynum).performClick();
        AlertDialog box = dialog();
        ((EditText) box.findViewById(R.id.chat_input)).setText("nice one");
        box.findViewById(R.id.chat_send).performClick();
        waitUntil("the comment", () -> !box.isShowing());
        assertEquals("+1 points", ShadowToast.getTextOfLatestToast());
        assertEquals("nice one", rows("comments", "noteId", theirs.getString("id")).get(0).getString("content"));
        // The comment earned one point on the server, from the 0 set above.
        assertEquals(1, points(me));

        row(list, "their note").findViewById(R.id.opare).performClick();
        menu(main.getString(R.string.spam));
        // The first reason under spam is stored as a report of type "1" whose reason is the choice
        // index, a colon and the reason text.
        choose(0);
        waitUntil("the report", () -> !rows("reports", "targetId", theirs.getString("id")).isEmpty());
        JSONObject report = rows("reports", "targetId", theirs.getString("id")).get(0);
        assertEquals("1", report.getString("type"));
        assertEquals("1:" + main.getString(R.string.spam_reason_advertising), report.getString("reason"));

        row(list, "their note").findViewById(R.id.opare).performClick();
        menu(main.getString(R.string.menu_share));
        Intent share = nextScreen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the note content followed by a From suffix naming the app.
        assertEquals("their note[From " + main.getString(R.string.app_name) + "]", share.getStringExtra(Intent.EXTRA_TEXT));

        longPress(list, "my note");
        // Entry 3 of the long-press list deletes the note, and the confirmation dialog must be
        // accepted before anything is removed.
        choose(3);
        confirm();
        waitForList(list, "their note");
        assertTrue(rows("notes", "content", "my note").isEmpty());
    }

    @Test
    public void rowAvatarAndTagsOpenTheAuthorAndTheTagFeed() {
        logIn("tag_user");
        JSONObject poster = user("tagger", "1", null, null, null);
        // The tags are joined by a full-width comma and are shown as separate tappable words, so
        // "travel" can be tapped alone.
        note(poster, "0", "tagged note", "travel，food", null, 1);
        note(poster, "0", "food only", "food", null, 2);
        note(poster, "0", "tagged older", "travel", null, 3);
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "tagged note", "food only", "tagged older");

        row(list, "tagged note").findViewById(R.id.icon).performClick();
        Intent space = nextScreen(main);
        assertEquals(UserSpaceContainer.class.getName(), space.getComponent().getClassName());
        assertEquals(8, space.getIntExtra("who", 0));
        assertEquals(poster.getString("id"), ((User) space.getSerializableExtra("user")).getId());

        // The tag feed opened from "travel" lists both travel notes and leaves out the food-only
        // one.
        click(main, "travel");
        Intent tag = nextScreen(main);
        assertEquals(NoteTagActivity.class.getName(), tag.getComponent().getClassName());
        NoteTagActivity tagFeed = Robolectric.buildActivity(NoteTagActivity.class, tag).setup().get();
        assertEquals("#travel#", ((TextView) tagFeed.findViewById(R.id.tagname)).getText().toString());
        waitForList((ListView) tagFeed.findViewById(R.id.list), "tagged note", "tagged older");
    }

    @Test
    public void noteDetailShowsCommentsTakesRepliesAndLikes() {
        JSONObject me = logIn("author_01");
        JSONObject fan = user("fan_01", "1", null, null, null);
        JSONObject note = note(me, "0", "detail note", "life", null, 10);
        comment(note, fan, "first comment", 5);
        comment(note, fan, "second comment", 4);
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "detail note");
        View row = row(list, "detail note");
        // Clicking the row opens the detail screen for that note.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent open = nextScreen(main);
        assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<NoteDetailActivity> controller = Robolectric.buildActivity(NoteDetailActivity.class, open).setup();
        NoteDetailActivity detail = controller.get();
        ListView comments = (ListView) detail.findViewById(R.id.list);
        waitForList(comments, "first comment", "second comment");
        // Opening the detail screen counts one view, which the screen then shows.
        waitUntil("the counted view", () -> "1 views".equals(text(detail.getWindow().getDecorView(), R.id.viewNum)));
        // Clicking daoxu reverses the comment order; clicking it again below brings back oldest
        // first.
        detail.findViewById(R.id.daoxu).performClick();
        waitForList(comments, "second comment", "first comment");

        // Replying to a comment sets the hint to the comment writer's name. The sent text gets
        // that same prefix and the stored comment names the writer as replyId.
        row(comments, "first comment").findViewById(R.id.reply).performClick();
        EditText input = (EditText) detail.findViewById(R.id.chat_input);
        assertEquals("@fan_01 ", input.getHint().toString());
        input.setText("thanks");
        detail.findViewById(R.id.chat_send).performClick();
        waitUntil("the reply", () -> rows("comments", "noteId", note.getString("id")).size() == 3);
        JSONObject reply = rows("comments", "noteId", note.getString("id")).get(2);
        assertEquals("@fan_01 thanks", reply.getString("content"));
        assertEquals(fan.getString("id"), reply.getString("replyId"));
        assertEquals("+1 points", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.replynum));

        // A comment pushed by broadcast goes to the top of the list without a server round trip,
        // and only content, userId, nickname and headImg are given.
        Map<String, Object> push = new HashMap<String, Object>();
        push.put("content", "pushed comment");
        push.put("userId", fan.getString("id"));
        push.put("nickname", "fan_01");
        push.put("headImg", "");
        CustomIntent pushed = new CustomIntent();
        pushed.setBundle(push);
        detail.sendBroadcast(new Intent(NoteDetailActivity.NOTE_COMMENT_RECEIVED_ACTION).putExtra("data", pushed));
        waitUntil("the pushed comment", () -> "pushed comment".equals(contents(comments).get(0)));

        detail.findViewById(R.id.like).performClick();
        waitUntil("the like", () -> "1".equals(text(detail.getWindow().getDecorView(), R.id.likeNum)));
        // Tapping the like count opens the list of likers, which the author now heads.
        detail.findViewById(R.id.likeNum).performClick();
        Intent likers = nextScreen(detail);
        NoteLikeUserActivity likeScreen = Robolectric.buildActivity(NoteLikeUserActivity.class, likers).setup().get();
        ListView users = (ListView) likeScreen.findViewById(R.id.list);
        waitUntil("the liker", () -> users.getAdapter().getCount() > 0 && users.getItemAtPosition(0) instanceof User);
        assertEquals("author_01", ((User) users.getItemAtPosition(0)).getNickname());

        detail.findViewById(R.id.daoxu).performClick();
        waitForList(comments, "first comment", "second comment", "@fan_01 thanks");
        longPress(comments, "@fan_01 thanks");
        // On a comment's long-press list, entry 2 deletes.
        choose(2);
        confirm();
        waitForList(comments, "first comment", "second comment");
        assertEquals(2, rows("comments", "noteId", note.getString("id")).size());

        // Pausing and stopping the detail screen marks every comment on the note as readed on the
        // server.
        controller.pause().stop();
        waitUntil("the comments read", () -> rows("comments", "noteId", note.getString("id")).stream()
                .allMatch(c -> Boolean.TRUE.equals(c.getBoolean("readed"))));
    }

    @Test
    public void commentScreensPostAndDelete() {
        JSONObject me = logIn("commenter");
        JSONObject poster = user("poster_02", "1", null, null, null);
        // Two days old, so that only the latest tab, not the hot one, lists it.
        JSONObject note = note(poster, "0", "commented note", null, null, 2 * 24 * 60);
        comment(note, poster, "older", 5);
        comment(note, me, "mine", 4);
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("data", note.getString("id"))).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The comments screen lists newest first.
        waitForList(list, "mine", "older");
        screen.findViewById(R.id.chat_expression).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The face grid lives in a popup window, and its first face puts "[e1]" into the input
        // ahead of the typed text.
        GridView faces = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        faces.performItemClick(null, 0, 0);
        EditText input = (EditText) screen.findViewById(R.id.chat_input);
        input.append("hello");
        screen.findViewById(R.id.chat_send).performClick();
        waitForList(list, "[e1]hello", "mine", "older");
        assertEquals("[e1]hello", rows("comments", "noteId", note.getString("id")).get(2).getString("content"));
        longPress(list, "mine");
        choose(2);
        confirm();
        waitForList(list, "[e1]hello", "older");
        assertEquals(2, rows("comments", "noteId", note.getString("id")).size());

        ActivityController<MainInfoListActivity> mainController = Robolectric.buildActivity(MainInfoListActivity.class).setup();
        MainInfoListActivity main = mainController.get();
        ListView feed = feed(main, "last");
        waitForList(feed, "commented note");
        row(feed, "commented note").findViewById(R.id.opare).performClick();
        menu(main.getString(R.string.menu_comment));
        // The comment entry of a row's menu opens PostCommentsActivity for that note, which
        // finishes with RESULT_OK once the comment is stored.
        Intent post = nextScreen(main);
        assertEquals(PostCommentsActivity.class.getName(), post.getComponent().getClassName());
        PostCommentsActivity postScreen = Robolectric.buildActivity(PostCommentsActivity.class, post).setup().get();
        ((EditText) postScreen.findViewById(R.id.chat_input)).setText("from the popup");
        click(postScreen, postScreen.getString(R.string.b_send));
        waitUntil("the posted comment", postScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(postScreen).getResultCode());
        assertEquals(3, rows("comments", "noteId", note.getString("id")).size());

        // Pausing and resuming the main screen refreshes the row: its count becomes 3,
        // NoteAdapter.postComment is emptied, and the comment panel shows the posted comment
        // first.
        mainController.pause().resume();
        waitUntil("the comment on the row", () -> "3".equals(text(row(feed, "commented note"), R.id.replynum)));
        assertTrue(NoteAdapter.postComment.isEmpty());
        ViewGroup panel = (ViewGroup) row(feed, "commented note").findViewById(R.id.commentpanle);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("from the popup", text(panel.getChildAt(0), R.id.content));
    }

    @Test
    public void buyingAPictureForPoints() {
        JSONObject me = logIn("buyer_01");
        account(me, null, 10);
        JSONObject poster = user("photographer", "1", null, null, null);
        synchronized (store()) {
            // The picture's bytes are stored under the key the note's picture field names.
            store().files.put("pic_key", new byte[] {1, 2, 3});
        }
        note(poster, "0", "picture note", null, "pic_key", 1);
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "picture note");
        // Position 1, because the list's header takes position 0.
        Note shown = (Note) list.getItemAtPosition(1);
        // The paywall decision waits for the server's answer on whether the picture was bought.
        waitUntil("the isBuyed answer", shown::isHasReqeustBuy);

        row(list, "picture note").findViewById(R.id.image).performClick();
        assertEquals("消耗2积分即可查看图片，普通会员1个积分，超级会员免费查看。",
                shadowOf(dialog()).getMessage().toString());
        confirm();
        waitUntil("the purchase", () -> shown.isBuyed());
        // The purchase takes 2 of the 10 points, leaving 8, and 1 of them goes to the author; the
        // app's cached user shows 8 as well.
        assertEquals(8, points(me));
        assertEquals(1, points(poster));
        assertEquals(8, Config.getAppConfig(main).getUser().getPoint());
        assertEquals(1, rows("buys", "userId", me.getString("id")).size());

        row(list, "picture note").findViewById(R.id.image).performClick();
        Intent picture = nextScreen(main);
        assertEquals(PictureShowActivity.class.getName(), picture.getComponent().getClassName());
        // Once bought, tapping the image opens the picture screen with the file address built from
        // the server base and the picture key.
        assertEquals(server().getBaseUrl() + "tong/file/pic_key", picture.getStringArrayExtra("data")[0]);
    }

    @Test
    public void nearbyAndShareRowsOfTheDrawer() {
        logIn("drawer_user");
        JSONObject near = user("near_01", "1", null, "48.86", "2.36");
        JSONObject far = user("far_01", "1", null, "51.50", "-0.12");
        JSONObject nowhere = user("nowhere", "1", null, null, null);
        note(far, "0", "far note", null, null, 1);
        note(near, "0", "near note", null, null, 2);
        note(nowhere, "0", "placeless note", null, null, 3);
        // The device is in London now: the main screen sends that place and the nearby tab orders by it.
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The cached user's lat turns 51.5 only after the main screen has sent the place.
        waitUntil("the sent place", () -> "51.5".equals(Config.getAppConfig(main).getUser().getLat()));

        drawer.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView nearby = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        // Drawer entry 1 shows the nearby list, nearest to the device first, and leaves out the
        // author with no place.
        waitForList(nearby, "far note", "near note");

        drawer.performItemClick(null, 2, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView share = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        // Drawer entry 2 lists every note newest first, the placeless one included.
        waitForList(share, "far note", "near note", "placeless note");
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewNote() {
        JSONObject me = logIn("scroller");
        account(me, null, 0);
        JSONObject poster = user("poster_03", "1", null, null, null);
        JSONObject bought = note(poster, "0", "bought picture", null, "pic_a", 1);
        JSONObject commented = note(poster, "0", "commented note", null, null, 2);
        comment(commented, poster, "a comment", 1);
        // Type "00" stores the note as an anonymous one.
        note(poster, "00", "anonymous note", null, null, 3);
        note(poster, "0", "unbought picture", null, "pic_b", 4);
        synchronized (store()) {
            // Each row carries both noteId and targetId, so the buys and likes tables each find
            // the field they are read by.
            for (String table : new String[] {"buys", "likes"}) {
                JSONObject row = new JSONObject();
                row.put("id", store().nextId());
                row.put("userId", me.getString("id"));
                row.put("noteId", bought.getString("id"));
                row.put("targetId", bought.getString("id"));
                row.put("type", "note");
                row.put("time", new Date());
                store().table(table).add(row);
            }
        }
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "bought picture", "commented note", "anonymous note", "unbought picture");
        NoteAdapter adapter = (NoteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Note unbought = adapter.getItem(3);
        // Scrolling to the unbought picture makes its row ask the server for its bought and liked
        // answers.
        row(list, "unbought picture");
        waitUntil("the answers for the unbought picture", () -> unbought.isHasReqeustBuy() && unbought.isHasReqeustLike());

        // The like animation shows only while a like is sent.
        assertEquals(View.GONE, row(list, "commented note").findViewById(R.id.likeani).getVisibility());

        // A row with its comments open, reused for the anonymous note, shows none of them.
        row(list, "commented note").findViewById(R.id.replynum).performClick();
        waitUntil("the comments open", () -> adapter.getItem(1).isCommentExpand());
        // A freshly built view for the expanded note shows its comment panel; passing that same
        // view to the anonymous note's position must hide it again.
        View open = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, open.findViewById(R.id.commentpanle).getVisibility());
        assertEquals(View.GONE, adapter.getView(2, open, list).findViewById(R.id.commentpanle).getVisibility());

        // A row reused for the unbought picture before the bought one's answers came keeps showing the unbought one.
        Note fresh;
        synchronized (store()) {
            // A new Note parsed from the bought note's row, with its author embedded, starts with
            // no answers yet, just as a freshly loaded one would.
            JSONObject shown = (JSONObject) bought.clone();
            shown.put("user", store().users.get(poster.getString("id")));
            fresh = JSON.parseObject(shown.toJSONString(), Note.class);
        }
        NoteAdapter scrolled = new NoteAdapter(main);
        scrolled.addItems(Arrays.asList(fresh, unbought));
        // The view is rebound to the unbought picture before the bought one's answers return, so
        // those late answers must not repaint it.
        View reused = scrolled.getView(0, null, list);
        scrolled.getView(1, reused, list);
        waitUntil("the bought picture's answers", () -> fresh.isHasReqeustBuy() && fresh.isHasReqeustLike());
        // The reused row keeps the unliked icon of the unbought picture.
        assertEquals(R.drawable.ic_card_like_grey,
                shadowOf(((ImageButton) reused.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
        reused.findViewById(R.id.image).performClick();
        // With 0 points, tapping the image opens no screen and shows the paywall's refusal dialog
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("很遗憾"));
    }
}
