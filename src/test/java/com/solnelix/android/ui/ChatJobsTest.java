/*
 * Runs whole chat jobs end to end through real activities against the test server's in-memory
 * store, with two users. One user is kept on the server and acts through AppService calls, while
 * the other is logged in on the app and drives its screens. The static helpers here create users,
 * post letters as the other side, hand queued pushes to the app as broadcasts, lay out list rows
 * and read the last stored chat. ChatRulesTest reuses these helpers. Every read or write of the
 * store is made under the store's lock, and each paid-media job switches sides with logInAs
 * between the sending screen and the viewing screen.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almevex.zf.voice.AudioRecorder;
import com.almevex.zf.voice.SoundRecord;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.video.ChatVideoBridge;
import com.solnelix.android.video.VideoPlayerActivity;
import com.solnelix.android.voice.PlayVoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mabeijianxi.camera.MediaRecorderActivity;

/**
 * Letters, paid media, voice, random chat and push, each run through its screens against the
 * server stand-in, between two users.
 */
public class ChatJobsTest extends ServerTestBase {

    /**
     * The unread counts and the random-chat queue are static, so they would carry over from one
     * test to the next in the same JVM without this reset.
     */
    @Before
    public void forgetUnread() {
        FragmentLetter.messageUnreads.clear();
        SuijiData.data.clear();
    }

    // ---- helpers ----

    /** A user stored on the server only (the other side of the conversation). */
    static JSONObject user(String username) {
        // The new row is live in the store, and later edits to it, such as setting money, change
        // what the server sees.
        synchronized (server().getStore()) {
            JSONObject user = server().getStore().newUser();
            user.put("username", username);
            user.put("password", "secret_1");
            user.put("nickname", username);
            user.put("type", "1");
            user.put("gender", "1");
            return user;
        }
    }

    /**
     * Turns a stored row into the app's User bean by round-tripping it through JSON. The lock
     * keeps the row from changing while it is serialised.
     */
    static User bean(JSONObject row) {
        synchronized (server().getStore()) {
            return JSON.parseObject(row.toJSONString(), User.class);
        }
    }

    /**
     * The server-assigned id, which is the key used in chats, pushes and notification tags.
     */
    static String id(JSONObject row) {
        return row.getString("id");
    }

    /** The other user sends a letter, as their app does. */
    static void letterFrom(JSONObject from, JSONObject to, String text) {
        // Posts as the sender through AppService and waits for the server's answer. The arguments
        // give content type "0" and type "1", the same values as a text letter the app sends.
        as((service, done) -> service.postChatV3(text, "0", "1", "zh", id(from), id(to), done));
        // the server stamps chats with the app's (fake) clock: the next one comes later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    /** The push service hands the user's queued pushes to the app as its broadcasts. */
    static int deliverPushes(JSONObject to) {
        // Collects this user's pushes and removes them under the lock, so each push is delivered
        // only once even if this is called again. They are broadcast after the lock is released,
        // so the lock is not held while the app handles them.
        List<String> extras = new ArrayList<>();
        synchronized (server().getStore()) {
            for (Iterator<JSONObject> it = server().getStore().table("pushes").iterator(); it.hasNext(); ) {
                JSONObject push = it.next();
                if (push.getString("userId").equals(id(to))) {
                    extras.add(push.getString("extra"));
                    it.remove();
                }
            }
        }
        for (String extra : extras) {
            push(extra);
        }
        // Runs the main-thread work the receivers queued, such as notifications, counts and list
        // updates, before the caller checks them. The return value is how many pushes were
        // delivered; for example, three letters give 3.
        shadowOf(Looper.getMainLooper()).idle();
        return extras.size();
    }

    /**
     * Reads a user's queued pushes without removing them, for checks on what was sent to the side
     * that is not logged in.
     */
    static List<String> pushesOf(JSONObject to) {
        List<String> extras = new ArrayList<>();
        synchronized (server().getStore()) {
            for (JSONObject push : server().getStore().table("pushes")) {
                if (push.getString("userId").equals(id(to))) {
                    extras.add(push.getString("extra"));
                }
            }
        }
        return extras;
    }

    static JSONObject lastChat() {
        synchronized (server().getStore()) {
            List<JSONObject> chats = server().getStore().table("chats");
            // Returns a copy of the newest chat taken under the lock, so later changes by the
            // server do not alter what the caller checks.
            return (JSONObject) chats.get(chats.size() - 1).clone();
        }
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** The row of the list as shown, laid out by the list. */
    static View row(ListView list, int position) {
        // Idles first so that pending adapter changes are applied before the layout runs. The
        // exact 480×4000 size lets the list lay out every row these tests use. Positions are
        // turned into child indexes by subtracting the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int width(ImageView image) {
        // Returns 0 until a bitmap has been set, so a wait can poll this until a downloaded
        // picture appears.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void clickDialog(int which) {
        // Takes the most recent dialog, presses the given button, and idles so that the click's
        // main-thread work has run before the next check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog shows", dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Letter openLetter(JSONObject with) {
        // The thread screen takes the other user as a serialised User under the "data" extra.
        return Robolectric.buildActivity(Letter.class,
                new Intent(RuntimeEnvironment.getApplication(), Letter.class).putExtra("data", bean(with))).setup().get();
    }

    /**
     * Writes a blank PNG of the given size to the cache directory, so senders upload a picture of
     * known width. Pictures of 400 px and 200 px tell the full picture from its blurred copy.
     */
    static File picture(Context context, String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Logs the stored user in on the app, as after a log-in. */
    static void logInAs(JSONObject row) {
        // Switches the app's logged-in user without going through the log-in screen. The
        // paid-media jobs use it to move from the sender's side to the receiver's side.
        Config config = Config.getAppConfig(RuntimeEnvironment.getApplication());
        config.setUser(bean(row));
        config.saveLogined();
    }

    /** Calls the server as the other user's app does and waits for the answer. */
    interface Call {
        void run(AppService service, ServiceFinished<Object> done);
    }

    /**
     * Waits only for onFinished, so a call that fails still ends the wait. A test that needs the
     * outcome checks the store afterwards.
     */
    static void as(Call call) {
        boolean[] done = {false};
        call.run(AppService.getInstance(RuntimeEnvironment.getApplication()), new ServiceFinished<Object>() {
            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        waitUntil("the call answered", () -> done[0]);
    }

    // ---- jobs ----

    @Test
    public void conversationListShowsUnreadOpensTheThreadAndDeletes() {
        JSONObject bob = user("bob_37");
        // Alice is logged in on the app while Bob exists only on the server, so Bob's letter
        // reaches Alice as a push.
        JSONObject alice = logIn("alice_37");
        letterFrom(bob, alice, "hi alice");
        assertEquals(1, deliverPushes(alice));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must result from the one delivered letter.
        assertEquals(1, shadowOf(notifications).size());

        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();
        ListView list = list(talk);
        // Footer views are counted by the adapter, so they are subtracted to count only the
        // conversations.
        waitUntil("the conversation", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        View row = row(list, 0);
        assertEquals("bob_37", text(row, R.id.nikename));
        assertEquals("1", text(row, R.id.unread));

        // A click opens the thread with Bob, who is passed as the "data" extra.
        list.performItemClick(row, 0, 0);
        Intent thread = nextScreen(talk);
        assertEquals(Letter.class.getName(), thread.getComponent().getClassName());
        assertEquals(id(bob), ((User) thread.getSerializableExtra("data")).getId());

        // A long press and confirm deletes the conversation for Alice only. She is the receiver,
        // so the b-side flag is set and Bob's side is kept.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the conversation deleted", () -> list.getAdapter().getCount() == 0);
        assertTrue(lastChat().getBooleanValue("bDeleted"));
        assertFalse(lastChat().getBooleanValue("aDeleted"));

        // The first menu item leads to the random chat screen.
        shadowOf(talk).clickMenuItem(0);
        assertEquals(ChatActivity.class.getName(), nextScreen(talk).getComponent().getClassName());
    }

    @Test
    public void letterThreadSendsTextAndGetsTheReply() {
        JSONObject bob = user("bob_38");
        JSONObject alice = logIn("alice_38");
        letterFrom(bob, alice, "first from bob");
        // The thread is opened after Bob's letter is stored, so the first load shows one row.
        Letter letter = openLetter(bob);
        ListView list = list(letter);
        waitUntil("the thread", () -> list.getAdapter().getCount() == 1);

        ((EditText) letter.findViewById(R.id.chat_content)).setText("hello bob");
        // Sending adds Alice's letter. It is stored with her as aid and with type "1", and it
        // appears as the second row.
        click(letter, letter.getString(R.string.send));
        waitUntil("the letter sent", () -> list.getAdapter().getCount() == 2);
        JSONObject sent = lastChat();
        assertEquals("hello bob", sent.getString("content"));
        assertEquals(id(alice), sent.getString("aid"));
        assertEquals("1", sent.getString("type"));
        assertEquals("hello bob", text(row(list, 1), R.id.content));

        // a text letter opens in full
        list.performItemClick(row(list, 1), 1, 1);
        Intent words = nextScreen(letter);
        assertEquals(WordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("hello bob", words.getStringExtra("data"));

        // The app's clock is moved on so Bob's reply is stamped after Alice's letter and sorts
        // third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // later than her letter
        letterFrom(bob, alice, "reply from bob");
        deliverPushes(alice);
        waitUntil("the reply", () -> list.getAdapter().getCount() == 3);
        assertEquals("reply from bob", text(row(list, 2), R.id.content));

        // Deleting Alice's own letter sets the a-side flag, because she is its sender; the server
        // row is kept.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the letter deleted", () -> list.getAdapter().getCount() == 2);
        synchronized (server().getStore()) {
            assertTrue(server().getStore().table("chats").stream()
                    .anyMatch(c -> "hello bob".equals(c.getString("content")) && c.getBooleanValue("aDeleted")));
        }
    }

    @Test
    public void paidPictureShowsBlurredUntilPaidThenBurns() throws Exception {
        JSONObject alice = user("alice_39");
        JSONObject bob = logIn("bob_39");
        // The controller is kept so the sending screen can be torn down before the receiving side
        // opens its own thread.
        ActivityController<Letter> sending = Robolectric.buildActivity(Letter.class,
                new Intent(RuntimeEnvironment.getApplication(), Letter.class).putExtra("data", bean(alice))).setup();
        Letter send = sending.get();
        click(send, send.getString(R.string.letter_image));
        // Choosing a picture starts the picker for a result. Robolectric also records that start
        // among plain started activities, so it is taken off there too and kept out of later
        // checks.
        Intent picker = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(send, "picked.png", 400, 300).getPath());
        // The picker's answer is a list of paths under "select_result", here one picture 400 px
        // wide.
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitUntil("the picture sent", () -> list(send).getAdapter().getCount() == 1);
        // The content is fields joined by "###". The asserts fix field 0 as "6", the price in
        // field 3 as 20, the viewed flag in field 4 as "0", and the sender's share in field 5 as
        // 10. Fields 1 and 2 are the keys of the two uploaded files.
        String[] real = lastChat().getString("content").split("###");
        assertEquals("6", real[0]);
        assertEquals("20", real[3]);
        assertEquals("0", real[4]);
        assertEquals("10", real[5]);
        assertEquals("false", real[6]);
        synchronized (server().getStore()) {
            assertTrue(server().getStore().files.containsKey(real[1]));
            assertTrue(server().getStore().files.containsKey(real[2]));
        }
        sending.pause().stop().destroy();

        synchronized (server().getStore()) {
            // Alice is given 25, which is enough for the price of 20.
            alice.put("money", 25);
        }
        logInAs(alice);
        Letter view = openLetter(bob);
        ListView list = list(view);
        waitUntil("the picture", () -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("未查看", text(row, R.id.status));
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // the receiver sees the blurred copy (200 px wide), not the 400 px picture
        waitUntil("a downloaded picture", () -> width(image) == 200 || width(image) == 400);
        // Both widths end the wait, so that getting the full 400 px picture fails the assert
        // instead of timing out.
        assertEquals(200, width(image));

        image.performClick();
        // A price of 20 is shown as 2.0 in the confirm dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0元"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent shown = nextScreen(view);
        assertEquals(PictureShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(NetImageTools.getRealUrl(real[1]), shown.getStringArrayExtra("data")[0]);
        synchronized (server().getStore()) {
            // The worked payment: Alice pays 20 and goes from 25 to 5, while Bob receives the
            // share of 10.
            assertEquals(5, alice.getIntValue("money"));
            assertEquals(10, bob.getIntValue("money"));
        }
        // viewed once, then burnt
        View burnt = row(list, 0);
        assertEquals("已经查看", text(burnt, R.id.status));
        burnt.findViewById(R.id.image).performClick();
        assertEquals("已经被小火君吃掉了", ShadowToast.getTextOfLatestToast());
        // The burnt picture only shows a toast and opens no screen.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void voiceIsRecordedSentAndPlayedAfterPaying() throws Exception {
        JSONObject alice = user("alice_41");
        JSONObject bob = logIn("bob_41");
        ActivityController<Letter> sending = Robolectric.buildActivity(Letter.class,
                new Intent(RuntimeEnvironment.getApplication(), Letter.class).putExtra("data", bean(alice))).setup();
        Letter send = sending.get();
        click(send, send.getString(R.string.voice));
        // The recorder is a dialog fragment tagged "voice". The press is made on its record
        // button.
        SoundRecord recorder = (SoundRecord) send.getSupportFragmentManager().findFragmentByTag("voice");
        View hold = recorder.getView().findViewById(R.id.sd_record);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone: what the recorder writes to its file
        Field field = SoundRecord.class.getDeclaredField("mRecord");
        field.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream(((AudioRecorder) field.get(recorder)).getPath())) {
            out.write("#!AMR\nvoice".getBytes("UTF-8"));
        }
        // Lets real time pass between the press and the release.
        Thread.sleep(300);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView sent = list(send);
        waitUntil("the voice sent", () -> sent.getAdapter().getCount() == 1);
        // Voice is content type "8", with a price of 30 in field 3 and a share of 20 in field 5.
        // Field 7 is the length in seconds, which the sender's status line shows.
        String[] real = lastChat().getString("content").split("###");
        assertEquals("8", real[0]);
        assertEquals("30", real[3]);
        assertEquals("20", real[5]);
        synchronized (server().getStore()) {
            // The uploaded file is exactly the bytes written while the button was held.
            assertEquals("#!AMR\nvoice", new String(server().getStore().files.get(real[1]), "UTF-8"));
        }
        assertEquals("未查看 " + real[7] + "秒", text(row(sent, 0), R.id.status));
        sending.pause().stop().destroy();

        synchronized (server().getStore()) {
            alice.put("money", 30);
        }
        logInAs(alice);
        Letter view = openLetter(bob);
        ListView list = list(view);
        waitUntil("the voice", () -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.image).performClick();
        // The price of 30 is shown as 3.0. Alice's 30 goes to 0, and Bob receives 20.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3.0元"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent play = nextScreen(view);
        assertEquals(PlayVoiceActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(NetImageTools.getRealUrl(real[1]), play.getStringExtra("url"));
        synchronized (server().getStore()) {
            assertEquals(0, alice.getIntValue("money"));
            assertEquals(20, bob.getIntValue("money"));
        }
        // Starting the player screen with the intent it was given must not fail.
        Robolectric.buildActivity(PlayVoiceActivity.class, play).setup();
    }

    @Test
    public void randomChatPairsTalksAndLetsGo() {
        synchronized (server().getStore()) {
            // Leftover talk rows from other tests are cleared so that Alice can only pair with
            // Bob.
            server().getStore().table("talks").clear();
        }
        JSONObject bob = user("bob_40");
        JSONObject alice = logIn("alice_40");
        // Bob joins the waiting queue first, so Alice's screen finds him when it starts.
        as((service, done) -> service.joinTalk(id(bob), done));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TextView state = (TextView) chat.findViewById(R.id.chat_state);
        waitUntil("the pairing", () -> { // the screen also polls checkOnTalk every 5 s
            // Each poll moves the clock on one second, so the screen's repeated checks run while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return chat.getString(R.string.chat_connected).equals(state.getText().toString());
        });
        ((EditText) chat.findViewById(R.id.chat_content)).setText("hi bob");
        click(chat, chat.getString(R.string.send));
        ListView list = list(chat);
        waitUntil("the message sent", () -> list.getAdapter().getCount() == 1);
        assertEquals("hi bob", lastChat().getString("content"));
        assertEquals("0", lastChat().getString("type"));
        assertEquals(id(bob), lastChat().getString("bid"));
        // The message is stored with type "0" and addressed to Bob, who gets an ACTION_CHAT push.
        assertTrue(pushesOf(bob).get(0).contains("ACTION_CHAT"));

        as((service, done) -> service.postChat("hi alice", "0", "zh", id(bob), id(alice), done));
        deliverPushes(alice);
        waitUntil("the answer", () -> list.getAdapter().getCount() == 2);
        assertEquals("hi alice", text(row(list, 1), R.id.content));

        // Bob's leaving reaches Alice as a push, and it changes the state line at once.
        as((service, done) -> service.closeTalk(id(bob), done));
        deliverPushes(alice);
        assertEquals(chat.getString(R.string.duifangduankai), state.getText().toString());

        // The id of the finished talk is remembered so the new waiting row can be told apart from
        // the old one.
        String left;
        synchronized (server().getStore()) {
            left = server().getStore().table("talks").get(0).getString("id");
        }
        click(chat, chat.getString(R.string.chat_next));
        // "Next" must leave a single waiting row for Alice under a new id. The list is emptied and
        // the state returns to waiting.
        waitUntil("waiting again", () -> {
            synchronized (server().getStore()) {
                List<JSONObject> talks = server().getStore().table("talks");
                return talks.size() == 1 && talks.get(0).getString("uid").equals(id(alice))
                        && !talks.get(0).getString("id").equals(left);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(chat.getString(R.string.chat_waiting), state.getText().toString());
    }

    @Test
    public void shortVideoIsRecordedSentAndPlayedAfterPaying() throws Exception {
        JSONObject alice = user("alice_38v");
        JSONObject bob = logIn("bob_38v");
        ActivityController<Letter> sending = Robolectric.buildActivity(Letter.class,
                new Intent(RuntimeEnvironment.getApplication(), Letter.class).putExtra("data", bean(alice))).setup();
        Letter send = sending.get();
        click(send, send.getString(R.string.letter_video));
        Intent recorder = shadowOf(send).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder is told to hand its result to ChatVideoBridge, which passes it back to the
        // open thread.
        assertEquals(ChatVideoBridge.class.getName(), recorder.getStringExtra(MediaRecorderActivity.OVER_ACTIVITY_NAME));
        // The sending screen is paused and stopped while the recorder is in front, as it would be
        // on a device.
        sending.pause().stop();

        // the recorder hands its clip and screenshot over to the bridge
        File clip = new File(send.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("clip".getBytes("UTF-8"));
        }
        // The bridge gets the clip and screenshot paths under the recorder's own extra keys.
        Intent bridge = new Intent(send, ChatVideoBridge.class)
                .putExtra(MediaRecorderActivity.VIDEO_URI, clip.getPath())
                .putExtra(MediaRecorderActivity.VIDEO_SCREENSHOT, picture(send, "clip.jpg", 320, 240).getPath());
        // it finishes in onCreate, and as on Android goes no further
        assertTrue(Robolectric.buildActivity(ChatVideoBridge.class, bridge).create().get().isFinishing());

        // The thread resumes after the bridge finishes, and only then sends the clip.
        sending.restart().start().resume();
        ListView sent = list(send);
        waitUntil("the video sent", () -> sent.getAdapter().getCount() == 1);
        String[] real = lastChat().getString("content").split("###");
        // Video is content type "9" with a price of 60. Alice pays 60 and reaches 0, Bob receives
        // 40, and the dialog shows 6.0.
        assertEquals("9", real[0]);
        assertEquals("60", real[3]);
        synchronized (server().getStore()) {
            assertEquals("clip", new String(server().getStore().files.get(real[1]), "UTF-8"));
            assertTrue(server().getStore().files.containsKey(real[2]));
        }
        sending.pause().stop().destroy();

        synchronized (server().getStore()) {
            alice.put("money", 60);
        }
        logInAs(alice);
        Letter view = openLetter(bob);
        ListView list = list(view);
        waitUntil("the video", () -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.image).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("6.0元"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent play = nextScreen(view);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(NetImageTools.getRealUrl(real[1]), play.getStringExtra("path"));
        synchronized (server().getStore()) {
            assertEquals(0, alice.getIntValue("money"));
            assertEquals(40, bob.getIntValue("money"));
        }
    }
}
