/*
 * Robolectric tests that drive the posting screen against the test server from ServerTestBase.
 * Most tests log in, build a PubTopicActivity, type into it and click publish. They then wait for
 * the screen to finish and check the latest note and the uploaded bytes in the server store. A
 * video reaches the screen through the static PubTopicActivity.videoUri and videoScreenshot, which
 * PubVideoBridge fills while the screen is stopped; the screen reads them when it is restarted.
 * Paging is checked directly through AppService.getEventNotes, one page at a time.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Config;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.NoteEventResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.video.PubVideoBridge;
import com.solnelix.android.video.VideoPlayerActivity;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.MediaRecorderConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules that posting and the lists of notes rest on: checks, the draft, video limits, shared content, paging. */
public class PostRulesTest extends ServerTestBase {

    /**
     * The video fields are static, so they outlive every screen and every test. Clearing them
     * first keeps an attachment left by an earlier test from showing in the preview or being
     * posted here.
     */
    @Before
    public void noVideoLeftOver() {
        PubTopicActivity.videoUri = null;
        PubTopicActivity.videoScreenshot = null;
    }

    /**
     * Reads an EditText's current text by view id, so the tests can see what a rebuilt screen
     * restored or what a shared intent put there.
     */
    private static String field(PubTopicActivity pub, int id) {
        return ((EditText) pub.findViewById(id)).getText().toString();
    }

    /**
     * Counts the rows of the store's "notes" table while holding the store's monitor, as every
     * read of the store in this class does.
     */
    private static int noteCount() {
        synchronized (server().getStore()) {
            return server().getStore().table("notes").size();
        }
    }

    @Test
    public void blankContentIsRefusedAndTheDraftStaysUntilPosted() {
        logIn("drafter_01");
        ActivityController<PubTopicActivity> screen = Robolectric.buildActivity(PubTopicActivity.class).setup();
        PubTopicActivity pub = screen.get();
        int before = noteCount();
        // Whitespace-only content counts as blank: three spaces set the notnull error, the screen
        // stays open and no note reaches the server.
        PostJobsTest.type(pub, R.id.pt_content, "   ");
        pub.findViewById(R.id.tv_publish).performClick();
        assertEquals(pub.getString(R.string.notnull), ((EditText) pub.findViewById(R.id.pt_content)).getError().toString());
        assertFalse(pub.isFinishing());
        assertEquals(before, noteCount());

        PostJobsTest.type(pub, R.id.pt_content, "half written");
        PostJobsTest.type(pub, R.id.mTag, "secret");
        ((CheckBox) pub.findViewById(R.id.checkbox)).setChecked(true);
        // Leaving the screen without posting is what saves the draft; the fresh screen below must
        // bring back the text, the tag and the checked box.
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(PubTopicActivity.class).setup();
        pub = screen.get();
        assertEquals("half written", field(pub, R.id.pt_content));
        assertEquals("secret", field(pub, R.id.mTag));
        assertTrue(((CheckBox) pub.findViewById(R.id.checkbox)).isChecked());
        pub.findViewById(R.id.tv_publish).performClick();
        // The effectively final copy lets the method reference capture the screen, because pub is
        // reassigned further down.
        PubTopicActivity posting = pub;
        waitUntil("the anonymous note posted", posting::isFinishing);
        JSONObject note = PostJobsTest.lastNote();
        // With the box checked the note's type is "00", where an unchecked text post elsewhere in
        // this class is "0".
        assertEquals("00", note.getString("type"));
        assertEquals("half written", note.getString("content"));
        assertEquals("secret", note.getString("tag"));
        // Leaving after the post keeps the draft empty.
        screen.pause().stop().destroy();
        // The draft lives in the private "post" preferences under content, tag and niming. The
        // defaults of null and true make a missing key fail these checks, so the draft must have
        // been written back as empty and false.
        SharedPreferences draft = pub.getSharedPreferences("post", Context.MODE_PRIVATE);
        assertEquals("", draft.getString("content", null));
        assertEquals("", draft.getString("tag", null));
        assertFalse(draft.getBoolean("niming", true));

        // A third screen confirms that the emptied draft is what a new post starts from.
        pub = Robolectric.buildActivity(PubTopicActivity.class).setup().get();
        assertEquals("", field(pub, R.id.pt_content));
        assertFalse(((CheckBox) pub.findViewById(R.id.checkbox)).isChecked());
    }

    /** The recorder's limits, in ms, that showVideo asks for: {min, max}. */
    private static int[] recorderLimits(PubTopicActivity pub) throws Exception {
        // A null view is enough for showVideo. Each call starts one more recorder intent, and
        // getNextStartedActivity consumes it, so repeated calls each read a fresh config.
        pub.showVideo(null);
        Intent recorder = shadowOf(pub).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        MediaRecorderConfig config = (MediaRecorderConfig) recorder.getSerializableExtra(MediaRecorderActivity.MEDIA_RECORDER_CONFIG_KEY);
        // The minimum is read from the declared field by reflection, with setAccessible lifting
        // the access check, while the maximum comes from its getter.
        Field min = MediaRecorderConfig.class.getDeclaredField("recordTimeMin");
        min.setAccessible(true);
        // The recorder must hand its result to PubVideoBridge, which is how the video gets back to
        // the posting screen.
        assertEquals(PubVideoBridge.class.getName(), recorder.getStringExtra(MediaRecorderActivity.OVER_ACTIVITY_NAME));
        return new int[] {min.getInt(config), config.getRecordTimeMax()};
    }

    private static void videoTimeNote(String value) {
        // ConfigData.setConfigs replaces the whole config list with this single entry, so each
        // call undoes the one before it.
        Config config = new Config();
        config.setKey("VIDEO_TIME_NOTE");
        config.setValue(value);
        ConfigData.setConfigs(Collections.singletonList(config));
    }

    @Test
    public void videoTimeLimitsComeFromVideoTimeNote() throws Exception {
        logIn("filmer_02");
        PubTopicActivity pub = Robolectric.buildActivity(PubTopicActivity.class).setup().get();
        // The built-in config has no VIDEO_TIME_NOTE: 2 to 10 s.
        assertEquals(2000, recorderLimits(pub)[0]);
        assertEquals(10000, recorderLimits(pub)[1]);
        // "3#15" splits at '#' into a minimum and a maximum in seconds: 3 becomes 3000 ms and 15
        // becomes 15000 ms.
        videoTimeNote("3#15");
        int[] limits = recorderLimits(pub);
        assertEquals(3000, limits[0]);
        assertEquals(15000, limits[1]);
        // A value without '#' does not set just the maximum. The limits fall back to the defaults
        // of 2000 and 10000 ms.
        videoTimeNote("15");
        limits = recorderLimits(pub);
        assertEquals(2000, limits[0]);
        assertEquals(10000, limits[1]);
    }

    /**
     * Writes size zero bytes. The size is the only content the tests care about, because uploads
     * are matched by their length in the store.
     */
    private static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void aRecordedVideoIsPostedWithItsScreenshotAndCanBeRemoved() throws IOException {
        logIn("filmer_03");
        ActivityController<PubTopicActivity> screen = Robolectric.buildActivity(PubTopicActivity.class).setup();
        PubTopicActivity pub = screen.get();
        PostJobsTest.type(pub, R.id.pt_content, "my clip");
        File video = file(pub.getCacheDir(), "clip.mp4", 300);
        // Only the path is made here. The screenshot file is written after the screen comes back,
        // as the note below explains.
        File shot = new File(pub.getCacheDir(), "clip.jpg");
        // The recorder hands its files to PubVideoBridge, then the posting screen comes back.
        screen.pause().stop();
        PubVideoBridge bridge = Robolectric.buildActivity(PubVideoBridge.class, new Intent()
                .putExtra(MediaRecorderActivity.VIDEO_URI, video.getPath())
                .putExtra(MediaRecorderActivity.VIDEO_SCREENSHOT, shot.getPath())).create().get();
        // The bridge passes the two paths on and finishes inside create, so it never shows.
        assertTrue(bridge.isFinishing());
        // Restarting the stopped screen is what makes it pick up the static paths and show the
        // preview.
        screen.restart().resume();
        // The screenshot is written after the preview tried it: Robolectric's legacy graphics can't
        // decode a file: URI in ImageView.setImageURI.
        file(pub.getCacheDir(), "clip.jpg", 100);
        assertEquals(View.VISIBLE, pub.findViewById(R.id.imagepanel).getVisibility());
        // When the attachment is a video, tapping the preview opens VideoPlayerActivity with the
        // video's path in "path".
        pub.findViewById(R.id.image).performClick();
        Intent player = shadowOf(pub).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("path"));

        pub.findViewById(R.id.tv_publish).performClick();
        waitUntil("the video note posted", pub::isFinishing);
        JSONObject note = PostJobsTest.lastNote();
        assertEquals("1", note.getString("type"));
        // A video note's content is the text, "###", then the store key of the uploaded video. So
        // the 300-byte clip is found through parts[1], and the 100-byte screenshot through
        // "picture".
        String[] parts = note.getString("content").split("###");
        assertEquals("my clip", parts[0]);
        synchronized (server().getStore()) {
            assertEquals(300, server().getStore().files.get(parts[1]).length);
            assertEquals(100, server().getStore().files.get(note.getString("picture")).length);
        }
        // A successful post clears both static fields, so the next screen starts with no
        // attachment.
        assertNull(PubTopicActivity.videoUri);
        assertNull(PubTopicActivity.videoScreenshot);

        // Removing the attachment drops the video too: the next post is text only.
        PubTopicActivity.videoUri = video.getPath();
        PubTopicActivity.videoScreenshot = shot.getPath();
        pub = Robolectric.buildActivity(PubTopicActivity.class).setup().get();
        // removeImage hides the panel and drops the video as well. The next post is type "0" with
        // no picture at all.
        pub.removeImage(null);
        assertEquals(View.GONE, pub.findViewById(R.id.imagepanel).getVisibility());
        PostJobsTest.type(pub, R.id.pt_content, "words only");
        pub.findViewById(R.id.tv_publish).performClick();
        PubTopicActivity textPub = pub;
        waitUntil("the text note posted", textPub::isFinishing);
        assertEquals("0", PostJobsTest.lastNote().getString("type"));
        assertNull(PostJobsTest.lastNote().getString("picture"));
    }

    @Test
    public void sharedTextAndImagesFillThePost() throws IOException {
        logIn("sharer_04");
        // ACTION_SEND with text/plain puts EXTRA_TEXT into the content field.
        PubTopicActivity pub = Robolectric.buildActivity(PubTopicActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")).setup().get();
        assertEquals("look at this", field(pub, R.id.pt_content));

        // A file of this app's own data is not attached.
        File own = file(new File(pub.getApplicationInfo().dataDir), "own.png", 10);
        pub = Robolectric.buildActivity(PubTopicActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own))).setup().get();
        assertEquals(View.GONE, pub.findViewById(R.id.imagepanel).getVisibility());

        // Of several shared images the first one outside is attached and posted. It is written after
        // the preview tried it: Robolectric's legacy graphics can't decode a file: URI in ImageView.
        File outside = new File(System.getProperty("java.io.tmpdir"), "shared-" + System.nanoTime() + ".png");
        ArrayList<Uri> images = new ArrayList<Uri>();
        images.add(Uri.fromFile(outside));
        // The outside file comes first and the app's own file second. The own file is skipped, so
        // the outside one is attached, and its 50 bytes are what gets uploaded.
        images.add(Uri.fromFile(own));
        pub = Robolectric.buildActivity(PubTopicActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images)).setup().get();
        assertEquals(View.VISIBLE, pub.findViewById(R.id.imagepanel).getVisibility());
        file(outside.getParentFile(), outside.getName(), 50);
        // The temp directory lies outside the app's directories, so the file is removed when the
        // JVM exits.
        outside.deleteOnExit();
        PostJobsTest.type(pub, R.id.pt_content, "shared picture");
        pub.findViewById(R.id.tv_publish).performClick();
        PubTopicActivity sharing = pub;
        waitUntil("the shared picture posted", sharing::isFinishing);
        synchronized (server().getStore()) {
            assertEquals(50, server().getStore().files.get(PostJobsTest.lastNote().getString("picture")).length);
        }
    }

    @Test
    public void myNotesWithNewsArePagedToTheEnd() {
        JSONObject me = logIn("pager_05");
        // With a page size of N, N + 2 notes give pages 1, 2 and 3 sizes of N, 2 and 0, so the
        // last page is empty rather than missing.
        for (int i = 0; i < AppService.PAGE_SIZE + 2; i++) {
            PostJobsTest.note(me, "0", "note " + i, null);
        }
        List<Integer> sizes = new ArrayList<Integer>();
        for (int page = 1; page <= 3; page++) {
            // A one-element array acts as a holder the anonymous callback can write to. -1 means
            // no answer yet, since a real page can hold 0 results.
            final int[] size = {-1};
            AppService.getInstance(RuntimeEnvironment.getApplication()).getEventNotes(me.getString("id"), page,
                    new ServiceFinished<NoteEventResultList>() {
                        @Override
                        public void onSuccess(NoteEventResultList object) {
                            super.onSuccess(object);
                            size[0] = object.getResults().size();
                        }
                    });
            // The test waits for each page before asking for the next, so the sizes are recorded
            // in page order.
            waitUntil("page " + page, () -> size[0] >= 0);
            sizes.add(size[0]);
        }
        assertEquals(Arrays.asList(AppService.PAGE_SIZE, 2, 0), sizes);
    }

    /** Attaches a recorded video, as the recorder hands it to PubVideoBridge, and comes back. */
    private static void attachVideo(ActivityController<PubTopicActivity> screen, File video, File shot) {
        // The screen is stopped while the bridge runs, as it is when the recorder covers it. The
        // bridge's own finishing isn't checked here.
        screen.pause().stop();
        Robolectric.buildActivity(PubVideoBridge.class, new Intent()
                .putExtra(MediaRecorderActivity.VIDEO_URI, video.getPath())
                .putExtra(MediaRecorderActivity.VIDEO_SCREENSHOT, shot.getPath())).create();
        screen.restart().resume();
    }

    @Test
    public void aFailedVideoUploadClosesTheProgress() throws IOException {
        logIn("filmer_06");
        ActivityController<PubTopicActivity> screen = Robolectric.buildActivity(PubTopicActivity.class).setup();
        PubTopicActivity pub = screen.get();
        PostJobsTest.type(pub, R.id.pt_content, "lost clip");
        // The recorder's files are gone before the post, so the video's upload fails.
        attachVideo(screen, new File(pub.getCacheDir(), "gone.mp4"), new File(pub.getCacheDir(), "gone.jpg"));
        int before = noteCount();
        pub.findViewById(R.id.tv_publish).performClick();
        // The progress dialog must be showing right after the click, before the upload has failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // When the upload fails, the dialog must close while the screen stays open, and no note is
        // stored.
        waitUntil("the progress closed", () -> !progress.isShowing());
        assertFalse(pub.isFinishing());
        assertEquals(before, noteCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoReplacesTheAttachedVideo() throws IOException {
        logIn("filmer_07");
        ActivityController<PubTopicActivity> screen = Robolectric.buildActivity(PubTopicActivity.class).setup();
        PubTopicActivity pub = screen.get();
        attachVideo(screen, file(pub.getCacheDir(), "clip.mp4", 300), new File(pub.getCacheDir(), "clip.jpg"));
        pub.showImage(null);
        // The picker is started for a result, and its intent is kept so the result can be
        // delivered back to it.
        Intent picker = shadowOf(pub).getNextStartedActivityForResult().intent;
        // The screen is stopped and restarted around the picker, and the result arrives before
        // resume, in the order a real picker would cause.
        screen.pause().stop().restart();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(PostJobsTest.picture(pub, "instead.png", 40).getPath());
        // The picker returns the chosen paths as a string list under "select_result".
        shadowOf(pub).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        screen.resume();
        // Tapping the preview crops the photo, and the post carries the photo, not the video.
        pub.findViewById(R.id.image).performClick();
        // Tapping the preview now starts a crop instead of the video player, which shows the photo
        // has replaced the video.
        assertEquals("com.android.camera.action.CROP", shadowOf(pub).getNextStartedActivity().getAction());
        PostJobsTest.type(pub, R.id.pt_content, "a photo after all");
        pub.findViewById(R.id.tv_publish).performClick();
        waitUntil("the photo note posted", pub::isFinishing);
        JSONObject note = PostJobsTest.lastNote();
        // Type "0" with a stored picture confirms the video was dropped from the post.
        assertEquals("0", note.getString("type"));
        assertEquals("a photo after all", note.getString("content"));
        synchronized (server().getStore()) {
            assertTrue(server().getStore().files.containsKey(note.getString("picture")));
        }
    }

    @Test
    public void editsToSharedTextOutliveThePicker() {
        logIn("sharer_08");
        ActivityController<PubTopicActivity> screen = Robolectric.buildActivity(PubTopicActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")).setup();
        PubTopicActivity pub = screen.get();
        PostJobsTest.type(pub, R.id.pt_content, "look at this sunset");
        // The picker covers the screen and hands it back.
        screen.pause().stop().restart().resume();
        assertEquals("look at this sunset", field(pub, R.id.pt_content));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageSharedByItsContentAddressIsPosted() throws IOException {
        logIn("sharer_09");
        // A content: URI with no file behind it, so the image can only be read through the content
        // resolver.
        Uri shared = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG is encoded and registered as the stream for that URI. The uploaded
        // length must equal png.size(), so the bytes are posted as they were shared.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(shared, new ByteArrayInputStream(png.toByteArray()));
        PubTopicActivity pub = Robolectric.buildActivity(PubTopicActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)).setup().get();
        assertEquals(View.VISIBLE, pub.findViewById(R.id.imagepanel).getVisibility());
        PostJobsTest.type(pub, R.id.pt_content, "from the gallery");
        pub.findViewById(R.id.tv_publish).performClick();
        waitUntil("the shared picture posted", pub::isFinishing);
        synchronized (server().getStore()) {
            assertEquals(png.size(), server().getStore().files.get(PostJobsTest.lastNote().getString("picture")).length);
        }
    }
}
