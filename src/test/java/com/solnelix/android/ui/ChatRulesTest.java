/*
 * Checks the rules that the chat jobs rest on, reusing ChatJobsTest's helpers and the test
 * server's store. The rules covered are per-sender unread counts and notifications, which push
 * goes where, paid media needing the balance and burning unless the viewer is a gold VIP, paging
 * of older letters, random-chat messages queued while away, and clean reuse of the voice recorder
 * and player. Some tests write chat rows straight into the store with stored(), which gives them
 * exact times and contents without going through AppService. Static counts are reset before each
 * test, because they outlive a single activity.
 */
package com.solnelix.android.ui;

import static com.solnelix.android.ui.ChatJobsTest.as;
import static com.solnelix.android.ui.ChatJobsTest.clickDialog;
import static com.solnelix.android.ui.ChatJobsTest.deliverPushes;
import static com.solnelix.android.ui.ChatJobsTest.id;
import static com.solnelix.android.ui.ChatJobsTest.lastChat;
import static com.solnelix.android.ui.ChatJobsTest.letterFrom;
import static com.solnelix.android.ui.ChatJobsTest.list;
import static com.solnelix.android.ui.ChatJobsTest.logInAs;
import static com.solnelix.android.ui.ChatJobsTest.openLetter;
import static com.solnelix.android.ui.ChatJobsTest.row;
import static com.solnelix.android.ui.ChatJobsTest.text;
import static com.solnelix.android.ui.ChatJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.zf.voice.AudioPlayer;
import com.almevex.zf.voice.AudioRecorder;
import com.almevex.zf.voice.SoundRecord;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.NetImageTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/** The rules the letter, paid media and random chat jobs rest on. */
public class ChatRulesTest extends ServerTestBase {

    @Before
    public void forgetUnread() {
        FragmentLetter.messageUnreads.clear();
        SuijiData.data.clear();
    }

    /**
     * Robolectric's view of the system NotificationManager. Letter notifications are looked up by
     * the sender's id as tag with id 5.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A letter as the sender's app posts it, stored straight on the server. */
    private static JSONObject stored(JSONObject from, JSONObject to, String content, long time) {
        synchronized (server().getStore()) {
            JSONObject chat = new JSONObject();
            // The store hands out the id, so these rows share the id space of chats the server
            // creates.
            chat.put("id", server().getStore().nextId());
            chat.put("aid", id(from));
            chat.put("bid", id(to));
            chat.put("type", "1");
            chat.put("contentType", "0");
            chat.put("content", content);
            // The caller sets the time, so the order of letters is fixed without advancing the
            // clock.
            chat.put("time", new Date(time));
            server().getStore().table("chats").add(chat);
            return chat;
        }
    }

    /** A paid picture as the sender's app posts it. */
    private static JSONObject paidPicture(JSONObject from, JSONObject to) {
        synchronized (server().getStore()) {
            // Both files exist, so fetching the full picture and the blurred one can succeed.
            server().getStore().files.put("full_key", new byte[] {1});
            server().getStore().files.put("blur_key", new byte[] {2});
        }
        // Uses the same field layout as a picture the app sends: a price of 20, a viewed flag of
        // 0, and a share of 10.
        return stored(from, to, "6###full_key###blur_key###20###0###10###false###0", System.currentTimeMillis());
    }

    @Test
    public void unreadCountsPerSenderAndClearsWhenTheThreadIsRead() {
        JSONObject bob = user("bob_r1");
        JSONObject carol = user("carol_r1");
        JSONObject alice = user("alice_r1");
        logInAs(alice);
        // Two letters come from Bob and one from Carol, giving a total of 3, with 2 for Bob and
        // one notification per sender.
        letterFrom(bob, alice, "one");
        letterFrom(bob, alice, "two");
        letterFrom(carol, alice, "three");
        assertEquals(3, deliverPushes(alice));
        assertEquals(3, FragmentLetter.getUnreadCount());
        assertEquals(2, FragmentLetter.getUnreadCount(id(bob)));
        assertNotNull(notifications().getNotification(id(bob), 5));
        assertNotNull(notifications().getNotification(id(carol), 5));

        // the main screen's bar and its messages row carry the count
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class,
                new Intent().putExtra("validate", false)).setup().get();
        assertEquals("3", ((TextView) main.findViewById(R.id.unread_user)).getText().toString());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Row 3 of the drawer is the messages entry and carries the total unread count.
        assertEquals("3", text(row(drawer, 3), R.id.unread));
        // which opens the conversations, each with its own count
        drawer.performItemClick(row(drawer, 3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView conversations = list(main);
        waitUntil("the conversations", () -> conversations.getAdapter() != null
                && conversations.getAdapter().getCount() - conversations.getFooterViewsCount() == 2);
        // Carol's letter is the newest, so her conversation is listed first.
        assertEquals("carol_r1", text(row(conversations, 0), R.id.nikename));
        assertEquals("1", text(row(conversations, 0), R.id.unread));
        assertEquals("2", text(row(conversations, 1), R.id.unread));

        // Opening Bob's thread clears only his count and his notification. Carol's count of 1 and
        // her notification remain.
        openLetter(bob);
        assertEquals(0, FragmentLetter.getUnreadCount(id(bob)));
        assertEquals(1, FragmentLetter.getUnreadCount());
        assertNull(notifications().getNotification(id(bob), 5));
        assertNotNull(notifications().getNotification(id(carol), 5));
        // The server marks the opened thread's letters read after the screen asks, so the test
        // waits. Carol's letter, the newest chat, stays unread.
        waitUntil("bob's letters read on the server", () -> {
            synchronized (server().getStore()) {
                return server().getStore().table("chats").stream()
                        .filter(c -> id(bob).equals(c.getString("aid")) && id(alice).equals(c.getString("bid")))
                        .allMatch(c -> c.getBooleanValue("receiverIsRead"));
            }
        });
        synchronized (server().getStore()) {
            assertFalse(lastChat().getBooleanValue("receiverIsRead"));
        }

        // with notices off, a letter is neither counted nor notified
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("notice", false).commit();
        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        letterFrom(carol, alice, "four");
        deliverPushes(alice);
        assertEquals(1, FragmentLetter.getUnreadCount());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aPushForTheOpenThreadGoesToTheThreadNotToANotification() {
        JSONObject bob = user("bob_r2");
        JSONObject carol = user("carol_r2");
        JSONObject alice = user("alice_r2");
        logInAs(alice);
        Letter letter = openLetter(bob);
        ListView list = list(letter);
        letterFrom(bob, alice, "to the open thread");
        deliverPushes(alice);
        // A letter from the thread's own partner is added to the open list, and it leaves no
        // notification and no unread count.
        waitUntil("the letter in the thread", () -> list.getAdapter().getCount() == 1);
        assertEquals("to the open thread", text(row(list, 0), R.id.content));
        assertEquals(0, notifications().size());
        assertEquals(0, FragmentLetter.getUnreadCount());

        // another sender's letter is not for this thread
        letterFrom(carol, alice, "from carol");
        deliverPushes(alice);
        assertNotNull(notifications().getNotification(id(carol), 5));
        assertEquals(1, FragmentLetter.getUnreadCount(id(carol)));
        shadowOf(Looper.getMainLooper()).idle();
        // Carol's letter is counted and notified, but it does not enter Bob's thread.
        assertEquals(1, list.getAdapter().getCount());

        // a letter addressed to someone else is dropped
        letterFrom(carol, bob, "for bob");
        synchronized (server().getStore()) {
            for (JSONObject push : server().getStore().table("pushes")) {
                if (push.getString("userId").equals(id(bob))) {
                    push.put("userId", id(alice));
                }
            }
        }
        deliverPushes(alice);
        assertEquals(1, FragmentLetter.getUnreadCount());
    }

    @Test
    public void paidMediaNeedsTheBalanceAndBurnsUnlessGoldVip() {
        JSONObject bob = user("bob_r3");
        JSONObject alice = user("alice_r3");
        JSONObject chat = paidPicture(bob, alice);
        synchronized (server().getStore()) {
            // 19 is one short of the price of 20.
            alice.put("money", 19);
        }
        logInAs(alice);
        Letter letter = openLetter(bob);
        ListView list = list(letter);
        waitUntil("the picture", () -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.image).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Paying with too little money brings up a second dialog once the server answers.
        // Confirming it leads to the wallet, and nothing is charged or marked viewed.
        waitUntil("the short balance", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "余额不足，请您充值".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WalletActivity.class.getName(), shadowOf(letter).getNextStartedActivity().getComponent().getClassName());
        synchronized (server().getStore()) {
            assertEquals(19, alice.getIntValue("money"));
            assertEquals(0, bob.getIntValue("money"));
            assertTrue(chat.getString("content").contains("###0###"));
        }
        assertEquals("未查看", text(row(list, 0), R.id.status));

        // a gold VIP pays and keeps it
        synchronized (server().getStore()) {
            // With 20 and vip "4", the same purchase goes through.
            alice.put("money", 20);
            alice.put("vip", "4");
        }
        row(list, 0).findViewById(R.id.image).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(NetImageTools.getRealUrl("full_key"), nextScreen(letter).getStringArrayExtra("data")[0]);
        synchronized (server().getStore()) {
            assertEquals(0, alice.getIntValue("money"));
            assertEquals(10, bob.getIntValue("money"));
            // Payment moves 20 from Alice and 10 to Bob, turns the viewed flag in field 4 to 1,
            // and records one SUB_IMAGE money row for Alice.
            assertEquals("6###full_key###blur_key###20###1###10###false###0", chat.getString("content"));
            assertEquals(1, server().getStore().table("moneys").stream()
                    .filter(m -> id(alice).equals(m.getString("userId")) && "SUB_IMAGE".equals(m.getString("moneyType"))).count());
        }
        // viewed, not burnt: it opens again without paying
        View kept = row(list, 0);
        assertEquals("已经查看", text(kept, R.id.status));
        // The dialog record is reset so that a missing dialog can be proved; the kept picture
        // opens at once.
        ShadowAlertDialog.reset();
        kept.findViewById(R.id.image).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(PictureShowActivity.class.getName(), nextScreen(letter).getComponent().getClassName());

        // the sender is told it was viewed
        logInAs(bob);
        Letter sender = openLetter(alice);
        ListView sent = list(sender);
        waitUntil("the thread", () -> sent.getAdapter().getCount() == 2);
        assertEquals("内容被查看了", text(row(sent, 1), R.id.content));
        assertEquals("已经查看", text(row(sent, 0), R.id.status));
    }

    @Test
    public void lettersPageOlderOnPullUntilNoneAreLeft() {
        JSONObject bob = user("bob_r4");
        JSONObject alice = user("alice_r4");
        for (int i = 1; i <= 25; i++) {
            // Letter i is stamped i ms after a common base, so letter 25 is the newest.
            stored(bob, alice, "letter " + i, System.currentTimeMillis() - 1000 + i);
        }
        logInAs(alice);
        Letter letter = openLetter(bob);
        ListView list = list(letter);
        // The first load shows the newest 21 letters, letter 5 to letter 25, with the oldest at
        // the top.
        waitUntil("the first page", () -> list.getAdapter().getCount() == 21);
        assertEquals("letter 5", ((Chat) list.getAdapter().getItem(0)).getContent());
        assertEquals("letter 25", ((Chat) list.getAdapter().getItem(20)).getContent());
        pull(list);
        // One pull loads the remaining four older letters, and letter 1 comes to the top.
        waitUntil("the older page", () -> list.getAdapter().getCount() == 25);
        assertEquals("letter 1", ((Chat) list.getAdapter().getItem(0)).getContent());
        pull(list);
        // A pull with nothing older left must still end the refresh and add nothing.
        waitUntil("the empty page", () -> !refreshing(letter));
        assertEquals(25, list.getAdapter().getCount());
    }

    /** Whether the pull-to-refresh stand-in still waits for the page asked. */
    private static boolean refreshing(Letter letter) {
        try {
            // The attacher keeps its refresh state in a private field, read here by reflection. A
            // missing field fails the test instead of being ignored.
            Field field = PullToRefreshAttacher.class.getDeclaredField("refreshing");
            field.setAccessible(true);
            return field.getBoolean(letter.getPullToRefreshAttacher());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pull(ListView list) {
        // Lays the list out, scrolls to the top and lays it out again, so the pull starts with the
        // first row visible.
        row(list, 0);
        list.setSelection(0);
        row(list, 0);
        // A drag from y 5 to y 600 in steps of 50 is long enough for the attacher to treat it as a
        // pull to refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 5, 0));
        for (int y = 50; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 240, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void randomChatQueuesWhatComesWhileAway() {
        synchronized (server().getStore()) {
            server().getStore().table("talks").clear();
        }
        JSONObject bob = user("bob_r5");
        JSONObject alice = user("alice_r5");
        logInAs(alice);
        // The random chat screen is not open, so the message only shows a toast and waits in the
        // static queue.
        as((service, done) -> service.postChat("while away", "0", "zh", id(bob), id(alice), done));
        deliverPushes(alice);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":while away"));
        assertEquals(1, SuijiData.data.size());

        // Opening the screen moves the queued message into its list and empties the queue.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        ListView list = list(chat.get());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("while away", text(row(list, 0), R.id.content));
        assertEquals(0, SuijiData.data.size());
        // The screen is stopped but kept alive, so the later push arrives while the user is away.
        chat.pause().stop();

        // the partner leaving while away is a notification
        as((service, done) -> service.joinTalk(id(bob), done));
        // Pairing happens on the server once Bob has joined, so the test waits until some talk row
        // names Bob as partner.
        waitUntil("paired", () -> {
            synchronized (server().getStore()) {
                return server().getStore().table("talks").stream().anyMatch(t -> id(bob).equals(t.getString("partner")));
            }
        });
        as((service, done) -> service.closeTalk(id(bob), done));
        deliverPushes(alice);
        // Bob's leaving while the screen is stopped is posted as the notification with id 4.
        assertNotNull(notifications().getNotification(4));
        chat.destroy();
    }

    @Test
    public void eachLetterNotificationOpensItsOwnSender() {
        JSONObject bob = user("bob_r9");
        JSONObject carol = user("carol_r9");
        JSONObject alice = user("alice_r9");
        logInAs(alice);
        letterFrom(bob, alice, "from bob");
        letterFrom(carol, alice, "from carol");
        assertEquals(2, deliverPushes(alice));
        for (JSONObject sender : new JSONObject[] {bob, carol}) {
            // Each sender's notification carries its own tap intent, which opens the thread with
            // that sender and not the last one notified.
            Intent tap = shadowOf(notifications().getNotification(id(sender), 5).contentIntent).getSavedIntent();
            assertEquals(Letter.class.getName(), tap.getComponent().getClassName());
            assertEquals(id(sender), ((User) tap.getSerializableExtra("data")).getId());
        }
    }

    @Test
    public void aCancelledPressLeavesTheNextRecordingWorking() throws Exception {
        JSONObject alice = user("alice_r10");
        logInAs(user("bob_r10"));
        Letter send = openLetter(alice);
        click(send, send.getString(R.string.voice));
        SoundRecord cancelled = (SoundRecord) send.getSupportFragmentManager().findFragmentByTag("voice");
        View hold = cancelled.getView().findViewById(R.id.sd_record);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A cancelled press followed by closing the recorder must leave no state that blocks the
        // next recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        cancelled.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        click(send, send.getString(R.string.voice));
        SoundRecord recorder = (SoundRecord) send.getSupportFragmentManager().findFragmentByTag("voice");
        hold = recorder.getView().findViewById(R.id.sd_record);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The new recorder's private AudioRecorder gives the path the test writes the recording
        // to.
        AudioRecorder record = ReflectionHelpers.getField(recorder, "mRecord");
        try (FileOutputStream out = new FileOutputStream(record.getPath())) {
            out.write("#!AMR\nvoice".getBytes("UTF-8"));
        }
        Thread.sleep(300);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView sent = list(send);
        // The second recording is sent like a normal one.
        waitUntil("the voice sent", () -> sent.getAdapter().getCount() == 1);
    }

    @Test
    public void playingAgainReleasesTheLastPlayer() {
        String first = "http://203.0.113.10/one.amr";
        String second = "http://203.0.113.10/two.amr";
        // Both sources are registered with a 1000 ms length and no preparation delay, so each
        // plays at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayer.play(RuntimeEnvironment.getApplication(), first);
        waitUntil("the first voice playing", AudioPlayer::isPlaying);
        // The first player is read from AudioPlayer's static field before the second play replaces
        // it.
        MediaPlayer played = ReflectionHelpers.getStaticField(AudioPlayer.class, "mMediaPlayer");
        AudioPlayer.stop();
        AudioPlayer.play(RuntimeEnvironment.getApplication(), second);
        waitUntil("the second voice playing", AudioPlayer::isPlaying);
        // The first player must have been released once the second one started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        AudioPlayer.stop();
    }

    @Test
    public void aFileOrVideoThatNoAppOpensLeavesTheThreadOpen() {
        JSONObject bob = user("bob_r9");
        JSONObject alice = user("alice_r9");
        // One letter is a file and one is a video, both addressed to Alice and stamped 5 ms apart
        // so their order is fixed.
        as((service, done) -> service.postChatV3("http://files.example/plan.abc", Chat.contentTypeFile, "1", "zh",
                id(bob), id(alice), done));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
        as((service, done) -> service.postChatV3("clip-key", Chat.contentTypeVideo, "1", "zh", id(bob), id(alice), done));
        logInAs(alice);
        Letter letter = openLetter(bob);
        ListView list = list(letter);
        waitUntil("the file and the video", () -> list.getAdapter().getCount() == 2);
        List<String> notices = new ArrayList<String>();
        // With activity checking on, starting an activity that nothing handles throws. The app
        // must catch that and show a notice. The finally block turns checking off again for later
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            for (int position = 0; position < 2; position++) {
                list.performItemClick(row(list, position), position, position);
                notices.add(ShadowToast.getTextOfLatestToast());
            }
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        // The two notices are sorted, so the check does not depend on which row is the file and
        // which is the video.
        notices.sort(null);
        assertEquals("[您需要安装至少一款能打开此文件的软件, 您需要安装至少一款视频播放软件]", notices.toString());
    }
}
