/*
 * Drives the posting screens and the note lists end to end against the test server. The tests
 * cover a text note and a picture note, a link in the read section, an ad posted through another
 * ad's button, my notes with their unread counts, likes and deletes, the photo wall and another
 * user's info page. Helpers answer the system screens that posting starts: the multi-picker, the
 * gallery, the crop screen, and the camera with a media store provider that gives a content
 * address for the camera's file. Rows are seeded straight into the server's store under its lock,
 * and each step waits with waitUntil for its asynchronous answer. Several tests rebind adapter
 * views out of order to check that a late answer lands on its own item, not on the reused view.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.PhotoInAdapter;
import com.solnelix.android.adapter.UserPhotoInAdapter;
import com.solnelix.android.adapter.NoteEventAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteEvent;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Posting notes, links and ads, my notes with news and the photo wall, run through their screens. */
public class PostJobsTest extends ServerTestBase {

    /**
     * The server's shared store; every read or change of it in these tests is made under its lock.
     */
    static Store store() {
        return server().getStore();
    }

    /**
     * Static fields outlive a single activity, so a video left by an earlier test, or a feed
     * position changed by a post, would carry into the next test. The text-note test relies on
     * POSITION starting at 0.
     */
    @Before
    public void noVideoLeftOver() {
        PubTopicActivity.videoUri = null;
        PubTopicActivity.videoScreenshot = null;
        FragmentWords.POSITION = 0;
    }

    /** A small PNG file, as a camera or gallery would give. */
    static File picture(Activity activity, String name, int width) throws IOException {
        // The picture is always 30 pixels tall and only the width varies by caller: 40 for the
        // picker, 60 for the gallery and camera, 30 for the crop result.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the crop screen that APIs.caiJian started, which writes the cropped picture where it
     * was asked. The file comes after the answer: Robolectric's legacy graphics can't decode a file:
     * URI in ImageView.setImageURI, so the preview finds no file yet and stays empty.
     */
    static void answerCrop(Activity activity) throws IOException {
        // The crop request must carry the crop action and ask for its output at the cache's
        // "cropped" file as a file: URI; both are checked before the answer.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(activity.getCacheDir(), "cropped");
        assertEquals(Uri.fromFile(cropped), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        cropped.delete();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        picture(activity, "cropped", 30);
    }

    /** Picks a picture from the gallery in the camera-or-gallery dialog of PubReadActivity and PubAdActivity, then crops it. */
    static void pickFromGallery(Activity activity) throws IOException {
        // In the camera-or-gallery dialog, item 1 is the gallery and item 0 the camera, as
        // takeWithCamera uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = picture(activity, "gallery.png", 60);
        // The gallery answers with the picked file as the intent's data, and the screen then
        // starts the crop that answerCrop takes.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answerCrop(activity);
    }

    /**
     * The system's media store as far as a camera intent reaches it: the platform has it scan a
     * file: output of an app that targets an old SDK, and hands the camera the content address
     * it gives for that file.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * Maps each content address handed out to the file path it was made for, so shoot can find
         * where the app asked the camera to write. The map is static, so entries stay for the
         * whole test run.
         */
        static final Map<Uri, File> scanned = new HashMap<Uri, File>();
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Addresses are numbered by how many files have been scanned so far: the first call
            // gives .../media/1 and the second .../media/2. arg is taken as the file's path.
            Uri uri = Uri.parse("content://media/external/images/media/" + (scanned.size() + 1));
            scanned.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }
        /**
         * The remaining provider operations return null or 0; only call records anything.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The camera's answer to a capture intent: it writes the photo where it was asked and answers no data. */
    static void shoot(Activity activity, Intent camera, File photo) {
        // The EXTRA_OUTPUT the app gave the camera is looked up among the scanned addresses, so a
        // file is found only if the app had its output scanned first.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File output = MediaScan.scanned.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The parent directory is created first because the scanned path may not exist yet;
        // renameTo must succeed for the photo to be in place.
        output.getParentFile().mkdirs();
        assertTrue(photo.renameTo(output));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Answering with an empty intent, as a camera does, must still lead the screen to crop the
        // file: URI of the output it chose.
        assertEquals(Uri.fromFile(output), shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
    }

    /** Takes a photo with the camera in the camera-or-gallery dialog, then crops it. */
    static void takeWithCamera(Activity activity) throws IOException {
        // Registering the provider under MediaStore.AUTHORITY sends the platform's scan of the
        // camera output to MediaScan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shoot(activity, camera, picture(activity, "shot.png", 60));
        answerCrop(activity);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The newest note is the last row of the notes table; with no notes at all, the get fails.
     */
    static JSONObject lastNote() {
        synchronized (store()) {
            List<JSONObject> notes = store().table("notes");
            return notes.get(notes.size() - 1);
        }
    }

    /**
     * A new store user with the given nickname and with gender and type both "1". The row is
     * returned so tests can change it under the lock.
     */
    static JSONObject user(String nickname) {
        synchronized (store()) {
            JSONObject user = store().newUser();
            user.put("nickname", nickname);
            user.put("gender", "1");
            user.put("type", "1");
            return user;
        }
    }

    /** A published note in the app's language, as postNoteV2 stores it. */
    static JSONObject note(JSONObject author, String type, String content, String picture) {
        return NoteJobsTest.note(author, type, content, null, picture, 0);
    }

    /** A row of another table pointing at a note: a like ("likes") or a comment ("comments"), made by user. */
    static void onNote(String table, JSONObject note, JSONObject user, boolean readed) {
        // Likes point at the note through targetId and comments through noteId. Each row also
        // raises the note's likeNum or replyNum by one, so the counts match the rows. readed says
        // whether the author has seen the row.
        synchronized (store()) {
            JSONObject row = new JSONObject();
            row.put("id", store().nextId());
            row.put("userId", user.getString("id"));
            row.put(table.equals("likes") ? "targetId" : "noteId", note.getString("id"));
            row.put("type", "note");
            row.put("content", "nice");
            row.put("time", new Date());
            row.put("readed", readed);
            store().table(table).add(row);
            String count = table.equals("likes") ? "likeNum" : "replyNum";
            note.put(count, note.getIntValue(count) + 1);
        }
    }

    /** The tags a suggestion grid shows. */
    @SuppressWarnings("unchecked")
    static List<String> suggested(GridView grid) {
        List<String> tags = new ArrayList<String>();
        // With no adapter set yet the result is empty, so waitUntil can poll this before the
        // suggestions arrive.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            tags.add(((Map<String, String>) grid.getAdapter().getItem(i)).get("name"));
        }
        return tags;
    }

    /** The items of a list or grid, of the given type, in order. */
    static <T> List<T> items(AbsListView list, Class<T> type) {
        List<T> items = new ArrayList<T>();
        Adapter adapter = list.getAdapter();
        // Entries of any other type are skipped, so the result holds only the asked type, in
        // adapter order.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                items.add(type.cast(adapter.getItem(i)));
            }
        }
        return items;
    }

    static List<String> contents(AbsListView list) {
        List<String> contents = new ArrayList<String>();
        for (Note note : items(list, Note.class)) {
            contents.add(note.getContent());
        }
        return contents;
    }

    /** Position in the list of the note with the content, or -1. */
    static int positionOf(AbsListView list, String content) {
        // Positions are the list's own, header rows included, so they can go straight to
        // performItemClick and row. A NoteEvent is matched by the note it wraps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Note note = item instanceof NoteEvent ? ((NoteEvent) item).getNote() : item instanceof Note ? (Note) item : null;
            if (note != null && content.equals(note.getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The shown row of the list at the position (the list is laid out first). */
    static View row(AbsListView list, int position) {
        // Rows exist only after layout, so the list is measured and laid out at 480 by 4000
        // pixels, tall enough for every row these tests read. The child index is the position less
        // the first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The list of the latest notes' tab of the main screen's feeds. */
    static ListView latestFeed(MainInfoListActivity main) {
        // The feeds are the fragment in content_frame, and its child fragments are the tabs. The
        // latest tab is the one whose wordType argument is "last" and that has a view.
        Fragment words = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : words.getChildFragmentManager().getFragments()) {
            if (tab != null && "last".equals(tab.getArguments().getString("wordType")) && tab.getView() != null) {
                return (ListView) tab.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no latest tab shown");
    }

    /** Opens the main screen's drawer row and returns the screen it starts. */
    static Intent drawerRow(int position) {
        // A fresh main screen is built for each call; the drawer row is clicked with its position
        // also used as its id, and nextScreen returns what it started.
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        return nextScreen(main);
    }

    /**
     * The other user's note tagged "travel food" yields two suggested tags. Choosing "food" fills
     * the tag field. Each post earns 5 points, so after two posts my total is 10, and the last
     * point record is a POSTNOTE for me.
     */
    @Test
    public void postATextNoteAndAPictureNoteThatTheLatestFeedShows() throws IOException {
        JSONObject me = logIn("poster_01");
        JSONObject other = user("tagger");
        synchronized (store()) {
            other.put("gender", "0");
            note(other, "0", "tagged earlier", null).put("tag", "travel food");
        }
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        main.findViewById(R.id.dosome).performClick();
        Intent post = nextScreen(main);
        assertEquals(PubTopicActivity.class.getName(), post.getComponent().getClassName());

        // Text only, with a tag from the suggestions.
        PubTopicActivity pub = Robolectric.buildActivity(PubTopicActivity.class, post).setup().get();
        GridView tags = (GridView) pub.findViewById(R.id.grid);
        waitUntil("the suggested tags", () -> suggested(tags).contains("food"));
        assertTrue(suggested(tags).contains("travel"));
        tags.performItemClick(null, suggested(tags).indexOf("food"), 0);
        assertEquals("food", ((EditText) pub.findViewById(R.id.mTag)).getText().toString());
        // Once picked, the tag no longer appears among the suggestions.
        assertFalse(suggested(tags).contains("food"));
        type(pub, R.id.pt_content, "first words");
        pub.findViewById(R.id.tv_publish).performClick();
        waitUntil("the note posted", pub::isFinishing);
        assertEquals("+5 points", ShadowToast.getTextOfLatestToast());
        JSONObject text = lastNote();
        assertEquals("first words", text.getString("content"));
        assertEquals("food", text.getString("tag"));
        assertEquals("0", text.getString("type"));
        assertNull(text.getString("picture"));
        // Posting a note sets the feed's tab position to 1; the main screen built later sets it
        // back to 0.
        assertEquals(1, FragmentWords.POSITION);

        // A picture from the picker, compressed, then cropped by tapping the preview.
        pub = Robolectric.buildActivity(PubTopicActivity.class, post).setup().get();
        // showImage(null) starts the multi-picker, whose answer lists the chosen paths under
        // "select_result". Tapping the preview image then starts the crop.
        pub.showImage(null);
        Intent picker = shadowOf(pub).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture(pub, "picked.png", 40).getPath());
        shadowOf(pub).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        pub.findViewById(R.id.image).performClick();
        answerCrop(pub);
        assertEquals(View.VISIBLE, pub.findViewById(R.id.imagepanel).getVisibility());
        type(pub, R.id.pt_content, "a picture");
        pub.findViewById(R.id.tv_publish).performClick();
        PubTopicActivity picturePub = pub;
        waitUntil("the picture note posted", picturePub::isFinishing);
        JSONObject withPicture = lastNote();
        assertEquals("a picture", withPicture.getString("content"));
        synchronized (store()) {
            // The note's picture field holds the key under which the upload was stored in the
            // server's files.
            assertTrue(store().files.containsKey(withPicture.getString("picture")));
            assertEquals(10, me.getIntValue("point"));
            JSONObject record = store().table("pointRecords").get(store().table("pointRecords").size() - 1);
            assertEquals("POSTNOTE", record.getString("pointType"));
            assertEquals(me.getString("id"), record.getString("userId"));
        }

        // Back on the main screen the feed turns to its latest tab, which shows both notes first.
        main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ListView latest = latestFeed(main);
        // The latest tab lists newest first, so the picture note comes before the text note at the
        // top.
        waitUntil("the latest notes", () -> contents(latest).size() >= 2
                && contents(latest).subList(0, 2).equals(Arrays.asList("a picture", "first words")));
        assertEquals(0, FragmentWords.POSITION);
    }

    /**
     * A link note is stored as type "2", with its title and URL joined by "||". The read grid's
     * item for it opens WebClient with the URL as data and the title as name, split back out of
     * that content.
     */
    @Test
    public void postALinkThatTheReadSectionOpens() throws IOException {
        logIn("reader_02");
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        read.findViewById(R.id.dosome).performClick();
        Intent post = nextScreen(read);
        PubReadActivity pub = Robolectric.buildActivity(PubReadActivity.class, post).setup().get();
        // The link's picture comes from the gallery through the camera-or-gallery dialog and the
        // crop.
        pub.showImage(null);
        pickFromGallery(pub);
        type(pub, R.id.pt_content, "A good read");
        type(pub, R.id.url, "http://127.0.0.1/read");
        pub.findViewById(R.id.dosome).performClick();
        waitUntil("the link posted", pub::isFinishing);
        assertEquals("+5 points", ShadowToast.getTextOfLatestToast());
        JSONObject link = lastNote();
        assertEquals("2", link.getString("type"));
        assertEquals("A good read||http://127.0.0.1/read", link.getString("content"));
        synchronized (store()) {
            assertTrue(store().files.containsKey(link.getString("picture")));
        }

        read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        GridView grid = (GridView) read.findViewById(R.id.list);
        waitUntil("the link in the read section", () -> positionOf(grid, "A good read||http://127.0.0.1/read") >= 0);
        int position = positionOf(grid, "A good read||http://127.0.0.1/read");
        // The laid-out row is passed so the grid's click handler gets a real view for that
        // position.
        grid.performItemClick(row(grid, position), position, position);
        Intent web = nextScreen(read);
        assertEquals(WebClient.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/read", web.getStringExtra("data"));
        assertEquals("A good read", web.getStringExtra("name"));
    }

    /**
     * Another user's ad (type "3") gives the promotion list a row whose button starts
     * PubAdActivity. The new ad is stored as type "3" with "title||url" content, comes first after
     * a reload, and tapping its row opens its URL.
     */
    @Test
    public void postAnAdFromAnotherAdsMeTooButton() throws IOException {
        logIn("shop_03");
        note(user("advertiser"), "3", "Bakery||http://127.0.0.1/bakery", "bakery-key");

        // Drawer row 10 is the promotion list.
        Intent promotion = drawerRow(10);
        assertEquals(NoteAppActivity.class.getName(), promotion.getComponent().getClassName());
        NoteAppActivity ads = Robolectric.buildActivity(NoteAppActivity.class, promotion).setup().get();
        ListView list = (ListView) ads.findViewById(R.id.list);
        waitUntil("the ad", () -> positionOf(list, "Bakery||http://127.0.0.1/bakery") >= 0);
        View meToo = row(list, positionOf(list, "Bakery||http://127.0.0.1/bakery")).findViewById(R.id.replynum);
        assertEquals("我也投放", ((TextView) meToo).getText().toString());
        meToo.performClick();
        Intent post = nextScreen(ads);
        assertEquals(PubAdActivity.class.getName(), post.getComponent().getClassName());

        PubAdActivity pub = Robolectric.buildActivity(PubAdActivity.class, post).setup().get();
        pub.showImage(null);
        pickFromGallery(pub);
        type(pub, R.id.pt_content, "Florist");
        type(pub, R.id.url, "http://127.0.0.1/florist");
        pub.findViewById(R.id.dosome).performClick();
        waitUntil("the ad posted", pub::isFinishing);
        assertEquals("+5 points", ShadowToast.getTextOfLatestToast());
        JSONObject ad = lastNote();
        assertEquals("3", ad.getString("type"));
        assertEquals("Florist||http://127.0.0.1/florist", ad.getString("content"));

        // requestData reloads the list from the server, so the new ad appears without rebuilding
        // the screen.
        ads.requestData();
        waitUntil("the new ad first", () -> contents(list).indexOf("Florist||http://127.0.0.1/florist") == 0);
        // The list has no header: its first row opens too.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("http://127.0.0.1/florist", nextScreen(ads).getStringExtra("data"));
    }

    /**
     * Each count in my notes carries unread news. An unseen like or comment from someone else adds
     * "(+1)". A seen one adds nothing, and my own unseen like on my note adds nothing. The notes
     * are listed newest first after one leading row, so the newer note is at position 1 and the
     * older at 2.
     */
    @Test
    public void myNotesShowTheirNewsAndLeaveTheList() {
        JSONObject me = logIn("writer_04");
        JSONObject fan = user("fan");
        JSONObject older = note(me, "0", "older note", null);
        JSONObject newer = note(me, "0", "newer note", null);
        onNote("likes", older, fan, false);
        onNote("comments", older, fan, true);
        onNote("comments", newer, fan, false);
        onNote("likes", newer, me, false);

        // Drawer row 9 is my notes.
        Intent mine = drawerRow(9);
        assertEquals(NoteUserActivity.class.getName(), mine.getComponent().getClassName());
        NoteUserActivity notes = Robolectric.buildActivity(NoteUserActivity.class, mine).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitUntil("my two notes", () -> positionOf(list, "older note") == 2 && positionOf(list, "newer note") == 1);
        View newerRow = row(list, 1);
        assertEquals("1", ((TextView) newerRow.findViewById(R.id.likeNum)).getText().toString());
        assertEquals("1(+1)", ((TextView) newerRow.findViewById(R.id.replynum)).getText().toString());
        View olderRow = row(list, 2);
        assertEquals("1(+1)", ((TextView) olderRow.findViewById(R.id.likeNum)).getText().toString());
        assertEquals("1", ((TextView) olderRow.findViewById(R.id.replynum)).getText().toString());

        // Liking it from the row once the liked state has come.
        View like = olderRow.findViewById(R.id.like);
        TextView likes = (TextView) olderRow.findViewById(R.id.likeNum);
        // The like button is taken as ready once it is enabled, which follows the liked state
        // coming back.
        waitUntil("the liked state", like::isEnabled);
        like.performClick();
        waitUntil("the like counted", () -> likes.getText().toString().startsWith("2"));
        synchronized (store()) {
            assertEquals(2, older.getIntValue("likeNum"));
        }

        // Deleting from my notes marks the note eventDeleted: it leaves the list, but the row
        // stays in the notes table.
        row(list, 1).findViewById(R.id.delete).performClick();
        waitUntil("the newer note gone from the list", () -> positionOf(list, "newer note") < 0);
        synchronized (store()) {
            assertTrue(newer.getBooleanValue("eventDeleted"));
            assertTrue(store().table("notes").contains(newer));
        }

        int position = positionOf(list, "older note");
        list.performItemClick(row(list, position), position, position);
        Intent detail = nextScreen(notes);
        assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is told it was opened from a note event and gets the Note itself as
        // data.
        assertTrue(detail.getBooleanExtra("noteEvent", false));
        assertEquals("older note", ((Note) detail.getSerializableExtra("data")).getContent());
    }

    /**
     * Page 0 of the Images pager shows users' album photos, and page 1 shows the pictures of
     * posted notes. The painter's photo field lists two album keys, so page 0 has at least two
     * UserPhotos, the first built from album-1. The type "0" like aimed at the painter's id gives
     * the cell "1 likes".
     */
    @Test
    public void thePhotoWallShowsPostedPicturesAndAlbums() {
        logIn("viewer_05");
        JSONObject painter = user("painter");
        synchronized (store()) {
            painter.put("photo", "[\"album-1\",\"album-2\"]");
            painter.put("language", Config.getAppConfig(RuntimeEnvironment.getApplication()).loadLanguage());
            painter.put("loginTime", new Date(System.currentTimeMillis() + 60000));
            // wall-key is put in the store's files so the note's picture refers to a stored file.
            store().files.put("wall-key", new byte[] {1, 2, 3});
        }
        note(painter, "0", "on the wall", "wall-key");
        JSONObject admirer = user("admirer");
        // A note with no picture, even one with a like, must stay off the pictures page.
        onNote("likes", note(painter, "0", "no picture", null), admirer, true);
        synchronized (store()) {
            JSONObject like = new JSONObject();
            like.put("id", store().nextId());
            like.put("userId", admirer.getString("id"));
            like.put("targetId", painter.getString("id"));
            like.put("type", "0");
            like.put("time", new Date());
            store().table("likes").add(like);
        }

        Images images = Robolectric.buildActivity(Images.class).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.pager);
        AbsListView albums = grid(images, 0);
        waitUntil("the painter's album photos", () -> framesPassed() && items(albums, UserPhoto.class).size() >= 2);
        UserPhoto first = items(albums, UserPhoto.class).get(0);
        assertTrue(first.getUrl(40).startsWith("album-1"));
        assertEquals(painter.getString("id"), first.getUser().getId());
        waitUntil("the painter's likes", () -> "1 likes".equals(((TextView) row(albums, 0).findViewById(R.id.likeNum)).getText().toString()));

        // Turning the pager and idling the looper lets the second page create its fragment before
        // grid looks it up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView posted = grid(images, 1);
        waitUntil("the note's picture", () -> framesPassed() && contents(posted).contains("on the wall"));
        // Only notes with a picture reach the posted-pictures page.
        assertFalse(contents(posted).contains("no picture"));
        assertEquals(0, contents(posted).indexOf("on the wall"));

        // The main screen's photos row shows the notes' pictures, and the user albums on its list navigation's first entry.
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        // Drawer row 7 puts the photos section in content_frame; idling lets its fragment come up
        // before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView row = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        waitUntil("the notes' pictures in the photos row", () -> contents(row).indexOf("on the wall") == 0);
        // Switching the action bar's list navigation to entry 0 loads the user albums into the
        // same list.
        main.getSupportActionBar().setSelectedNavigationItem(0);
        waitUntil("the albums in the photos row", () -> !items(row, UserPhoto.class).isEmpty());
        assertEquals(painter.getString("id"), items(row, UserPhoto.class).get(0).getUser().getId());
    }

    /**
     * The info screen gets the author as a User bean parsed from the stored row under the lock.
     * Its posted_notes fragment must list only that user's notes, newest first, leaving out the
     * stranger's note made in between.
     */
    @Test
    public void anotherUsersInfoPageListsTheirNotes() {
        logIn("visitor_06");
        JSONObject author = user("author");
        note(author, "0", "their first", null);
        note(user("stranger"), "0", "not theirs", null);
        note(author, "0", "their second", null);
        User shown;
        synchronized (store()) {
            shown = JSON.parseObject(author.toJSONString(), User.class);
        }
        OtherInfoShowActivity info = Robolectric.buildActivity(OtherInfoShowActivity.class,
                new Intent().putExtra("data", shown)).setup().get();
        Fragment posted = info.getSupportFragmentManager().findFragmentById(R.id.posted_notes);
        ListView list = (ListView) posted.getView().findViewById(R.id.list);
        waitUntil("their notes", () -> contents(list).equals(Arrays.asList("their second", "their first")));
    }

    /**
     * Lets the next drawing frames run: the staggered grid asks for its first page from its scroll
     * listener, which its layout calls.
     */
    static boolean framesPassed() {
        // Idling the main looper for 50 ms lets posted frames and delayed tasks run. Returning
        // true lets this call sit first in a waitUntil condition, so every poll moves time on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** The staggered grid of the Images page at the position. */
    static AbsListView grid(Images images, int position) {
        // The pager creates its pages when it gets to them, so the lookup is repeated until the
        // fragment has a view.
        waitUntil("page " + position, () -> page(images, position) != null);
        return (AbsListView) page(images, position).getView().findViewById(R.id.staggeredGridView1);
    }

    static Fragment page(Images images, int position) {
        for (Fragment fragment : images.getSupportFragmentManager().getFragments()) {
            // The "item" argument runs opposite to the pager position: page 0 is the fragment with
            // item 1, and page 1 the one with item 0.
            if (fragment instanceof FragmentPhotoIn && fragment.getView() != null
                    && fragment.getArguments().getInt("item") == (position == 0 ? 1 : 0)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The camera path is run on both posting screens. The capture output is scanned to a content
     * address, the camera writes the photo there, and the crop gets the file: URI. The link screen
     * then posts it, and the ad screen shows its preview panel.
     */
    @Test
    public void postALinkAndAnAdWithACameraPhoto() throws IOException {
        logIn("camera_07");
        PubReadActivity pub = Robolectric.buildActivity(PubReadActivity.class).setup().get();
        pub.showImage(null);
        takeWithCamera(pub);
        type(pub, R.id.pt_content, "Snapped");
        type(pub, R.id.url, "http://127.0.0.1/snapped");
        pub.findViewById(R.id.dosome).performClick();
        waitUntil("the link posted", pub::isFinishing);
        JSONObject link = lastNote();
        assertEquals("Snapped||http://127.0.0.1/snapped", link.getString("content"));
        synchronized (store()) {
            assertTrue(store().files.containsKey(link.getString("picture")));
        }

        PubAdActivity ad = Robolectric.buildActivity(PubAdActivity.class).setup().get();
        ad.showImage(null);
        takeWithCamera(ad);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.imagepanel).getVisibility());
    }

    /** A stored row as the app's bean. */
    static <T> T bean(JSONObject row, Class<T> type) {
        // Parsing the row's JSON text under the lock gives a separate bean that later changes to
        // the store do not reach.
        synchronized (store()) {
            return JSON.parseObject(row.toJSONString(), type);
        }
    }

    /**
     * PhotoInAdapter views are rebound to other notes while answers are still pending. A
     * liked-state answer or a like for the first note must change that note only, so the reused
     * view keeps the second note's liked icon and its count of 7. UserPhotoInAdapter cells
     * likewise keep the admirer's "5 likes" after the painter's count arrives.
     */
    @Test
    public void aRecycledPhotoRowShowsItsOwnNoteAndLikes() {
        logIn("recycler_07");
        JSONObject painter = user("painter_07");
        JSONObject admirer = user("admirer_07");
        Note first = bean(note(painter, "0", "first", "wall-1"), Note.class);
        Note second = bean(note(painter, "0", "second", "wall-2"), Note.class);
        // The second note's liked state counts as already answered: liked, with 7 likes.
        second.setHasReqeustLike(true);
        second.setLike(true);
        second.setLikeNum(7);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        PhotoInAdapter notes = new PhotoInAdapter(activity);
        notes.addItems(Arrays.asList(first, second));

        // The row asks whether the first note is liked, and shows the second before the answer;
        // another row then asks again.
        View row = notes.getView(0, null, parent);
        // The view is rebound to the second note before the first note's answer comes, and a new
        // view then asks about the first note again.
        notes.getView(1, row, parent);
        notes.getView(0, null, parent);
        // Waiting for no active AjaxCallback requests as well makes sure both asks about the first
        // note have finished before the view is read.
        waitUntil("the answers", () -> first.isHasReqeustLike() && AjaxCallback.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton like = (ImageButton) row.findViewById(R.id.like);
        // Drawables loaded from the same resource share a constant state, so comparing those shows
        // which icon is set.
        assertSame(activity.getDrawable(R.drawable.ic_card_liked).getConstantState(), like.getDrawable().getConstantState());

        // A like of the first note answers after the row shows the second.
        notes.getView(0, row, parent);
        // The like is sent for the first note while the view shows it, and the view moves to the
        // second note before the answer comes.
        like.performClick();
        notes.getView(1, row, parent);
        waitUntil("the like", () -> first.isLike());
        // The view still shows the second note's 7, while the first note's own count has risen to
        // 1.
        assertEquals("7", ((TextView) row.findViewById(R.id.likeNum)).getText().toString());
        assertEquals(1, first.getLikeNum());

        // A cell asks for the painter's likes, and shows the admirer's counted likes before the answer.
        synchronized (store()) {
            // This type "0" like aimed at the painter is what the painter's cell counts once its
            // request answers.
            JSONObject liked = new JSONObject();
            liked.put("id", store().nextId());
            liked.put("userId", admirer.getString("id"));
            liked.put("targetId", painter.getString("id"));
            liked.put("type", "0");
            store().table("likes").add(liked);
        }
        User counted = bean(admirer, User.class);
        // likerequest set with a count of 5 marks the admirer's likes as already known, so the
        // cell shows them at once.
        counted.setLikerequest(true);
        counted.setLikeNum(5);
        UserPhotoInAdapter photos = new UserPhotoInAdapter(activity);
        photos.addItems(photo("album-a", counted));
        photos.addItems(photo("album-p", bean(painter, User.class)));
        View cell = photos.getView(0, null, parent);
        TextView likes = (TextView) cell.findViewById(R.id.likeNum);
        assertEquals("5 likes", likes.getText().toString());
        photos.getView(1, cell, parent);
        // Before the painter's answer, the reused cell shows an empty count rather than the
        // admirer's.
        assertEquals("", likes.getText().toString());
        photos.getView(0, cell, parent);
        waitUntil("the painter's likes", () -> photos.getItem(1).getUser().isLikerequest());
        assertEquals(1, (int) photos.getItem(1).getUser().getLikeNum());
        // The painter's answer of 1 is stored on the painter's item, and the cell, back on the
        // admirer, keeps "5 likes".
        assertEquals("5 likes", likes.getText().toString());
    }

    static UserPhoto photo(String url, User user) {
        UserPhoto photo = new UserPhoto();
        photo.setUrl(url);
        photo.setUser(user);
        return photo;
    }

    /**
     * Eleven notes and an ad are made for a VIP user. In the adapter, the ad is at 0, notes 10
     * down to 2 at 1 to 9, the promotion at 10, and notes 1 and 0 at 11 and 12. List positions are
     * one higher because of the header.
     */
    @Test
    public void myNotesShowEveryNoteAroundThePromotionRow() {
        JSONObject me = logIn("writer_06");
        synchronized (store()) {
            me.put("vip", "2");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (int i = 0; i <= 10; i++) {
            mine.add(note(me, "0", "note " + i, null));
        }
        // My own seen like on note 5, whose liked state the last part reads back.
        onNote("likes", mine.get(5), me, true);
        note(me, "3", "my ad||http://127.0.0.1/ad", null);
        NoteUserActivity notes = Robolectric.buildActivity(NoteUserActivity.class).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.list);
        // The list wraps the adapter with its header, so the NoteEventAdapter is taken out to read
        // counts and bind views by adapter position.
        NoteEventAdapter adapter = (NoteEventAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil("my twelve notes", () -> adapter.getCount() >= 12);

        // Row 10 is the promotion, so the oldest note is on row 12, and it opens.
        View last = row(list, 13);
        assertEquals("note 0", ((TextView) last.findViewById(R.id.content)).getText().toString());
        // List position 2 is note 10, which shows no like animation.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.likeani).getVisibility());
        list.performItemClick(last, 13, 13);
        assertEquals("note 0", ((Note) nextScreen(notes).getSerializableExtra("data")).getContent());

        // A note's row reused for the promotion shows no VIP badge and no delete button.
        View noteRow = adapter.getView(1, null, list);
        // A VIP user's note view shows the VIP badge, which the promotion must hide when it reuses
        // that view.
        assertEquals(View.VISIBLE, noteRow.findViewById(R.id.vip).getVisibility());
        View promotion = adapter.getView(10, noteRow, list);
        assertEquals(notes.getString(R.string.promotion), ((TextView) promotion.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, promotion.findViewById(R.id.vip).getVisibility());
        assertEquals(View.GONE, promotion.findViewById(R.id.delete).getVisibility());

        // A note's row reused for the ad deletes nothing; a note's own row deletes it.
        adapter.getView(0, adapter.getView(1, null, list), list).findViewById(R.id.delete).performClick();
        // Adapter position 2 is note 9, and only its delete takes effect. Note 10, whose view was
        // reused for the ad, stays.
        adapter.getView(2, null, list).findViewById(R.id.delete).performClick();
        waitUntil("note 9 deleted", () -> {
            synchronized (store()) {
                return mine.get(9).getBooleanValue("eventDeleted");
            }
        });
        synchronized (store()) {
            assertFalse(mine.get(10).getBooleanValue("eventDeleted"));
        }

        // A row reused for note 10 before note 5's liked state came shows note 10's.
        NoteEvent fresh;
        synchronized (store()) {
            // A copy of note 5, with my user embedded, makes a NoteEvent whose liked state has not
            // been asked for yet.
            JSONObject shown = (JSONObject) mine.get(5).clone();
            shown.put("user", store().users.get(me.getString("id")));
            JSONObject event = new JSONObject();
            event.put("note", shown);
            fresh = JSON.parseObject(event.toJSONString(), NoteEvent.class);
        }
        NoteEvent tenth = adapter.getItem(1);
        // Note 10's own state is awaited first, so only note 5's answer is still outstanding when
        // the view is reused.
        waitUntil("note 10's liked state", () -> tenth.getNote().isHasReqeustLike());
        NoteEventAdapter scrolled = new NoteEventAdapter(notes);
        scrolled.addItems(Arrays.asList(fresh, tenth));
        View reused = scrolled.getView(0, null, list);
        scrolled.getView(1, reused, list);
        waitUntil("note 5's liked state", () -> fresh.getNote().isHasReqeustLike());
        // Note 5 is liked by me, but the reused view now shows note 10, so its icon stays the grey
        // unliked one.
        assertEquals(R.drawable.ic_card_like_grey,
                shadowOf(((ImageButton) reused.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
    }
}
