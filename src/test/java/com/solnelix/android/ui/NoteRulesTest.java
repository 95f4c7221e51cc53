/*
 * Robolectric tests that drive the note screens against the test server and check what reaches the
 * shared store. Each test logs in, seeds users, notes and comments through the NoteJobsTest
 * helpers, builds a screen, and then polls with waitUntil until the server's answer has been
 * applied on the main looper before asserting. The detail and shownNote helpers connect the two
 * sides. A note row from the store becomes the Note extra the activity is started with, and the
 * activity's private note field is then read back to learn when the getNote answer has arrived.
 * Other cases check feed paging and filters, anonymous display, reports, push notifications and
 * the face panel's delete key.
 */
package com.solnelix.android.ui;

import static com.solnelix.android.ui.NoteJobsTest.account;
import static com.solnelix.android.ui.NoteJobsTest.choose;
import static com.solnelix.android.ui.NoteJobsTest.comment;
import static com.solnelix.android.ui.NoteJobsTest.confirm;
import static com.solnelix.android.ui.NoteJobsTest.contents;
import static com.solnelix.android.ui.NoteJobsTest.dialog;
import static com.solnelix.android.ui.NoteJobsTest.feed;
import static com.solnelix.android.ui.NoteJobsTest.find;
import static com.solnelix.android.ui.NoteJobsTest.menu;
import static com.solnelix.android.ui.NoteJobsTest.noNotesStored;
import static com.solnelix.android.ui.NoteJobsTest.note;
import static com.solnelix.android.ui.NoteJobsTest.points;
import static com.solnelix.android.ui.NoteJobsTest.row;
import static com.solnelix.android.ui.NoteJobsTest.rows;
import static com.solnelix.android.ui.NoteJobsTest.store;
import static com.solnelix.android.ui.NoteJobsTest.text;
import static com.solnelix.android.ui.NoteJobsTest.user;
import static com.solnelix.android.ui.NoteJobsTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;
import com.solnelix.android.video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The rules the note jobs rest on: paywall prices and who sees for free, anonymous authors, comment order and paging, feed filters, reports, comment pushes. */
public class NoteRulesTest extends ServerTestBase {

    @Before
    public void startWithoutNotes() {
        // Runs before every test, so the page sizes, row orders and point balances asserted below
        // depend only on what that test stores.
        noNotesStored();
    }

    /**
     * NoteDetailActivity on the note as a list hands it over (the stored row with its author as
     * "user"), once its getNote answer is shown.
     */
    private static NoteDetailActivity detail(JSONObject note) {
        // The note is converted while the store lock is held, so the server thread cannot change
        // the row or the author between the clone and the read of clickNum.
        Note bean;
        int views;
        synchronized (store()) {
            // The clone keeps the extra "user" key out of the stored row itself.
            JSONObject shown = (JSONObject) note.clone();
            shown.put("user", store().users.get(note.getString("userId")));
            bean = JSON.parseObject(shown.toJSONString(), Note.class);
            views = note.getIntValue("clickNum");
        }
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class,
                new Intent().putExtra("data", bean).putExtra("sort", "asc")).setup().get();
        // Opening the note makes the server count one more click, so clickNum reaching the stored
        // value plus one shows the getNote answer has replaced the extra. A note stored with
        // clickNum 0 is ready once it shows 1.
        waitUntil("the note's answer", () -> shownNote(detail).getClickNum() == views + 1);
        return detail;
    }

    private static Note shownNote(NoteDetailActivity detail) {
        try {
            // The field is private, so reflection is the only way to read the Note the screen
            // currently holds. A rename of that field surfaces here as an AssertionError.
            java.lang.reflect.Field field = NoteDetailActivity.class.getDeclaredField("note");
            field.setAccessible(true);
            return (Note) field.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View picture(NoteDetailActivity detail) {
        return detail.getWindow().getDecorView().findViewById(R.id.image);
    }

    /** Taps the hidden picture once the server has said whether it was bought. */
    private static void tapHidden(NoteDetailActivity detail) {
        // Tapping before the purchase check has returned could take the wrong branch, because the
        // tap's outcome depends on that answer.
        waitUntil("the isBuyed answer", () -> shownNote(detail).isHasReqeustBuy());
        picture(detail).performClick();
    }

    /** Scrolls the list to its last row (the loading footer while more pages may come). */
    private static void scrollToEnd(ListView list) {
        // While more pages may come, the last row is the loading footer, and reaching it is what
        // asks for the next page. The 100 ms idle lets the scroll listener run.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void paywallPricesAndWhoSeesForFree() {
        JSONObject me = logIn("viewer_01");
        JSONObject poster = user("seller", "1", null, null, null);
        JSONObject picture = note(poster, "0", "a picture", null, "pic_1", 1);
        JSONObject video = note(poster, "1", "a clip###video_1###notice", null, "shot_1", 2);

        // No VIP tier: a picture costs the full 2 points.
        account(me, null, 5);
        NoteDetailActivity detail = detail(picture);
        tapHidden(detail);
        confirm();
        NoteDetailActivity bought = detail;
        waitUntil("the picture bought", () -> Config.getAppConfig(bought).getUser().getPoint() == 3);
        assertEquals(3, points(me));
        assertEquals(1, points(poster));

        // VIP tier "0": a short video costs half of 20 (the phone asks for the full 20 in hand);
        // once bought, a tap plays it.
        account(me, "0", 20);
        detail = detail(video);
        tapHidden(detail);
        // The dialog text must name the full 20, even though tier "0" is charged 10.
        assertEquals("消耗20积分即可查看小视频，普通会员10个积分，超级会员免费查看。", shadowOf(dialog()).getMessage().toString());
        confirm();
        NoteDetailActivity played = detail;
        waitUntil("the video bought", () -> Config.getAppConfig(played).getUser().getPoint() == 10);
        assertEquals(10, points(me));
        assertEquals(6, points(poster));
        picture(detail).performClick();
        Intent play = nextScreen(detail);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server().getBaseUrl() + "tong/file/video_1", play.getStringExtra("path"));

        // Too few points on the phone: no request, an offer to buy VIP instead.
        JSONObject other = note(poster, "0", "another picture", null, "pic_2", 3);
        account(me, "0", 1);
        detail = detail(other);
        tapHidden(detail);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextScreen(detail).getComponent().getClassName());

        // The server checks the points too: a balance the phone overstates is refused, nothing moves.
        account(me, null, 0);
        Config config = Config.getAppConfig(detail);
        User stale = config.getUser();
        stale.setPoint(50);
        config.setUser(stale);
        detail = detail(other);
        tapHidden(detail);
        confirm();
        // The toast text is the server's refusal message, and its arrival is the signal that the
        // request has finished.
        waitUntil("the refusal", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows("buys", "noteId", other.getString("id")).isEmpty());
        assertEquals(0, points(me));

        // VIP tiers 2, 3 and 4 and the author see without buying: a tap shows the picture.
        for (String tier : new String[] {"2", "3", "4"}) {
            account(me, tier, 0);
            detail = detail(other);
            picture(detail).performClick();
            assertEquals(PictureShowActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
        }
        JSONObject mine = note(me, "0", "my picture", null, "pic_3", 4);
        account(me, null, 0);
        detail = detail(mine);
        picture(detail).performClick();
        assertEquals(PictureShowActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
        assertTrue(rows("buys", "noteId", mine.getString("id")).isEmpty());
    }

    @Test
    public void anonymousNotesHideTheirAuthor() {
        logIn("onlooker");
        JSONObject secret = user("secret_author", "1", null, null, null);
        JSONObject talker = user("talker", "1", null, null, null);
        // Type "00" marks the note as anonymous. The comment from the author is the one whose name
        // must be hidden.
        JSONObject note = note(secret, "00", "who am I", null, null, 1);
        comment(note, secret, "author speaking", 3);
        comment(note, talker, "talker speaking", 2);

        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitForList(list, "who am I");
        View row = row(list, "who am I");
        // An anonymous row shows an empty name, and its icon opens no user space.
        assertEquals("", text(row, R.id.name));
        row.findViewById(R.id.icon).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        NoteDetailActivity detail = detail(note);
        ListView comments = (ListView) detail.findViewById(R.id.list);
        waitForList(comments, "author speaking", "talker speaking");
        // The title is filled with the anonymous label instead of the nickname.
        assertEquals(detail.getString(R.string.title_note_detail, detail.getString(R.string.niming)),
                detail.getSupportActionBar().getTitle().toString());
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.name));
        View authorRow = row(comments, "author speaking");
        // In the comments, the author shows the anonymous label and gets no reply button, while
        // other commenters keep their nickname.
        assertEquals(detail.getString(R.string.niming), text(authorRow, R.id.name));
        assertEquals(View.GONE, authorRow.findViewById(R.id.reply).getVisibility());
        assertEquals("talker", text(row(comments, "talker speaking"), R.id.name));
    }

    @Test
    public void commentsComeInBothOrdersPageByPage() {
        logIn("reader_02");
        JSONObject poster = user("chatty", "1", null, null, null);
        JSONObject note = note(poster, "0", "many comments", null, null, 100);
        for (int i = 1; i <= 23; i++) {
            // Comment i gets 60 - i, so comment 1 gets 59 and comment 23 gets 37. A lower value
            // lists later in ascending order, which puts comment 1 first.
            comment(note, poster, "comment " + i, 60 - i);
        }
        NoteDetailActivity detail = detail(note);
        ListView comments = (ListView) detail.findViewById(R.id.list);
        // Pages hold 21 comments, so 23 comments load as 21 and then 2. A third scroll finds
        // nothing more and removes the footer.
        waitUntil("the first page", () -> contents(comments).size() == 21);
        assertEquals("comment 1", contents(comments).get(0));
        assertEquals("comment 21", contents(comments).get(20));
        scrollToEnd(comments);
        waitUntil("the last page", () -> contents(comments).size() == 23);
        assertEquals("comment 23", contents(comments).get(22));
        scrollToEnd(comments);
        waitUntil("the end of paging", () -> comments.getFooterViewsCount() == 0);

        detail.findViewById(R.id.daoxu).performClick();
        // Newest first reloads from page one, giving comments 23 down to 3, which is 21 rows.
        waitUntil("the newest first", () -> contents(comments).size() == 21 && "comment 23".equals(contents(comments).get(0)));
        assertEquals("comment 3", contents(comments).get(20));
    }

    @Test
    public void feedsFilterByLanguageGenderAndStatusAndPage() {
        logIn("reader_03");
        JSONObject man = user("man_01", "0", null, null, null);
        JSONObject woman = user("woman_01", "1", null, null, null);
        for (int i = 1; i <= 21; i++) {
            // Her notes take 11 to 31. His note takes 1 and so leads the "last" feed, and her note
            // 21, at 31, is the twenty-second row.
            note(woman, "0", "her note " + i, null, null, 10 + i);
        }
        note(man, "0", "his note", null, null, 1);
        // The language and status are changed under the store lock so that the server never sees
        // these notes half edited. Neither note may appear in the feed.
        synchronized (store()) {
            note(man, "0", "foreign note", null, null, 2).put("language", "xx");
            note(man, "0", "locked note", null, null, 3).put("status", "1");
        }
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView list = feed(main, "last");
        waitUntil("the first page", () -> contents(list).size() == 21);
        assertEquals("his note", contents(list).get(0));
        assertFalse(contents(list).contains("foreign note"));
        assertFalse(contents(list).contains("locked note"));
        scrollToEnd(list);
        waitUntil("the last page", () -> contents(list).size() == 22);
        assertEquals("her note 21", contents(list).get(21));
        scrollToEnd(list);
        waitUntil("the end of paging", () -> list.getFooterViewsCount() == 0);

        // The filter mode is read when the screen is built, which is why a fresh activity is
        // needed to see only men's notes.
        Config.getAppConfig(main).setFilterMode(Config.FILTER_MODE_BOY);
        MainInfoListActivity boys = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        waitForList(feed(boys, "last"), "his note");
    }

    @Test
    public void reportsCarryTheirReason() {
        JSONObject me = logIn("reporter");
        JSONObject poster = user("spammer", "1", null, null, null);
        JSONObject note = note(poster, "0", "buy my stuff", null, null, 1);
        NoteDetailActivity detail = detail(note);
        detail.findViewById(R.id.dosome).performClick();
        menu(detail.getString(R.string.spam));
        // The fifth option takes free text, and the stored reason is that option's label, a colon
        // and the typed text.
        choose(4);
        ((EditText) shadowOf(dialog()).getView()).setText("fake profile");
        confirm();
        // Reports are stored by the server thread, so polling the rows replaces a fixed delay.
        waitUntil("the report", () -> !rows("reports", "targetId", note.getString("id")).isEmpty());
        JSONObject report = rows("reports", "targetId", note.getString("id")).get(0);
        assertEquals(me.getString("id"), report.getString("userId"));
        assertEquals("其他:fake profile", report.getString("reason"));
    }

    @Test
    public void commentPushesNameTheCommenterBeforeWhatHappened() {
        JSONObject me = logIn("commented_on");
        JSONObject other = user("other_poster", "1", null, null, null);
        // The title starts with the sender's nickname. The rest depends on whether the note
        // belongs to the logged-in user: a comment on my note versus a reply on someone else's.
        assertEquals("bob New comment on your note", commentPushTitle(note(me, "0", "my note", null, null, 1)));
        assertEquals("bob New reply to your comment", commentPushTitle(note(other, "0", "their note", null, null, 1)));
    }

    /** The title of the notification that a push of bob's comment on the note posts. */
    private static String commentPushTitle(JSONObject note) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the wait sees this push's notification and not one left over from
        // an earlier call.
        manager.cancelAll();
        push("{\"action\":\"ACTION_MYPOST_COMMENT\",\"bundle\":{\"noteId\":\""
                + note.getString("id") + "\",\"nickname\":\"bob\",\"content\":\"nice\"}}");
        // Comment pushes are posted under id 2, as the like push below is under id 7, so each
        // later post replaces the one with the same id.
        waitUntil("the notification", () -> shadowOf(manager).getNotification(2) != null);
        return shadowOf(manager).getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void commentAndLikeNotificationsOpenTheirOwnNotes() {
        JSONObject me = logIn("pushed_about");
        JSONObject commented = note(me, "0", "commented note", null, null, 1);
        JSONObject liked = note(me, "0", "liked note", null, null, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        push("{\"action\":\"ACTION_MYPOST_COMMENT\",\"bundle\":{\"noteId\":\""
                + commented.getString("id") + "\",\"nickname\":\"bob\",\"content\":\"nice\"}}");
        waitUntil("the comment notification", () -> shadowOf(manager).getNotification(2) != null);
        push("{\"action\":\"ACTION_LIKE_NOTE\",\"bundle\":{\"noteId\":\"" + liked.getString("id") + "\",\"nickname\":\"bob\"}}");
        waitUntil("the like notification", () -> shadowOf(manager).getNotification(7) != null);
        // Each notification's content intent must carry its own note, so the two pushes cannot
        // swap or share a note.
        assertEquals(commented.getString("id"), noteOpenedBy(shadowOf(manager).getNotification(2)));
        assertEquals(liked.getString("id"), noteOpenedBy(shadowOf(manager).getNotification(7)));
    }

    private static String noteOpenedBy(Notification notification) {
        // The pending intent's saved Intent holds the Note as the "data" extra, the same key
        // detail() starts the screen with.
        return ((Note) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("data")).getId();
    }

    /** Taps the delete key, the last face of the first page, in the screen's face panel. */
    private static void tapDeleteFace(Activity screen, View panelButton) {
        panelButton.performClick();
        // The panel opens in a popup window, and the idle lets it attach before its grid is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class)
                .performItemClick(null, 29, 29);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDeleteFaceErasesOneCharacterAndAReplyEndsWithItsComment() {
        logIn("replier");
        JSONObject poster = user("asker", "1", null, null, null);
        JSONObject note = note(poster, "0", "a question", null, null, 1);
        comment(note, poster, "anyone?", 1);
        NoteDetailActivity detail = detail(note);
        ListView comments = (ListView) detail.findViewById(R.id.list);
        waitForList(comments, "anyone?");
        EditText input = (EditText) detail.findViewById(R.id.chat_input);
        tapDeleteFace(detail, detail.findViewById(R.id.chat_expression));
        // On an empty input the delete key changes nothing and does not fail.
        assertEquals("", input.getText().toString());
        input.setText("ab");
        // With the cursor after "b", the delete key removes the one character before the cursor
        // and leaves "a".
        input.setSelection(2);
        tapDeleteFace(detail, detail.findViewById(R.id.chat_expression));
        assertEquals("a", input.getText().toString());

        // Tapping reply sets the target of the next send only. The later plain comment shows that
        // the target is dropped once the reply has been sent.
        row(comments, "anyone?").findViewById(R.id.reply).performClick();
        input.setText("me");
        detail.findViewById(R.id.chat_send).performClick();
        // The input is cleared once the send succeeds, so its length reaching 0 marks the stored
        // row.
        waitUntil("the reply", () -> input.length() == 0);
        input.setText("and a remark");
        detail.findViewById(R.id.chat_send).performClick();
        waitUntil("the comment", () -> input.length() == 0);
        // Row 0 is the seeded "anyone?", row 1 the reply carrying the asker's id as replyId, and
        // row 2 the remark with no replyId.
        assertEquals(poster.getString("id"), rows("comments", "noteId", note.getString("id")).get(1).getString("replyId"));
        JSONObject remark = rows("comments", "noteId", note.getString("id")).get(2);
        assertEquals("and a remark", remark.getString("content"));
        assertNull(remark.getString("replyId"));
    }

    @Test
    public void theDeleteFaceOfTheShareListLeavesAnEmptyInputEmpty() {
        logIn("sharer");
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        View share = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        tapDeleteFace(main, share.findViewById(R.id.chat_expression));
        assertEquals("", ((EditText) share.findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void theGiftFlipperOpensTheSenderOfAGiftToMe() {
        logIn("gift_taker");
        JSONObject giver = user("gift_giver", "1", null, null, null);
        Giftuser record = new Giftuser();
        synchronized (store()) {
            // The giver row is read under the store lock. The record gives the giver as user A and
            // the logged-in user as user B, so the giver is the sender.
            record.setUserByAid(JSON.parseObject(giver.toJSONString(), User.class));
        }
        record.setUserByBid(Config.getAppConfig(RuntimeEnvironment.getApplication()).getUser());
        record.setGift(new Gift());
        record.getGift().setPicurl("gift_pic");
        GiftuserResultList records = new GiftuserResultList();
        records.setResults(Arrays.asList(record));
        // The static list is read when the main screen is built. The finally clears it so later
        // tests do not see this gift.
        AppContext.mGiftuserResultList = records;
        try {
            MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
            feed(main, "hot").findViewById(R.id.sender).performClick();
            Intent open = nextScreen(main);
            assertEquals(UserSpaceContainer.class.getName(), open.getComponent().getClassName());
            // The "who" extra must be 8, and the user extra must be the giver rather than the
            // receiver.
            assertEquals(8, open.getIntExtra("who", 0));
            assertEquals("gift_giver", ((User) open.getSerializableExtra("user")).getNickname());
        } finally {
            AppContext.mGiftuserResultList = null;
        }
    }
}
