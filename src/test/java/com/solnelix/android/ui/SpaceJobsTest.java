/*
 * Drives the user's own space screens from start to finish against the test server's Store. Each
 * test logs in through ServerTestBase and seeds Store rows while holding the store's lock. It then
 * builds activities with Robolectric and checks both the screen and the stored rows. The static
 * helpers are shared with SpaceRulesTest: text and stored read values, someone and like seed rows,
 * tapRow, dialog and type drive AlertDialogs, picture and crop answer picker and crop intents, and
 * rows with waitForRows make a ListView load its pages. Replies may land after a click returns, so
 * UI checks are polled with waitUntil, often after idling the main looper.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.Unread;
import com.solnelix.android.adapter.PictureShowAdapter;
import com.solnelix.android.adapter.UserInfoHeadAdapter;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.usertype.Industry;
import com.solnelix.android.utils.NetImageTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.Store;

/** My own space, profile editing, account settings, photo album and likes, each run through its screens. */
public class SpaceJobsTest extends ServerTestBase {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000), used to put lock and VIP end
     * times a day before or after now.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Every helper and test synchronizes on the object this returns before reading or changing
     * rows, so all row access in these tests goes through that one monitor.
     */
    static Store store() {
        return server().getStore();
    }

    /**
     * Reads the current text of the view with the given id; the cast fails with ClassCastException
     * if that view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads one field of a stored row under the store's lock, so a value being written at the same
     * time is seen whole; an absent field gives null.
     */
    static String stored(JSONObject row, String field) {
        synchronized (store()) {
            return row.getString(field);
        }
    }

    /**
     * Looked up afresh on each call rather than kept in a field, so tests read whatever user and
     * password are saved at that moment.
     */
    static Config config() {
        return Config.getAppConfig(RuntimeEnvironment.getApplication());
    }

    /** A user of the server stand-in who is not logged in here. */
    static JSONObject someone(String nickname) {
        // Creates the row with newUser and then sets username to the lowercased nickname plus
        // "_01", so someone("Liam") gets "liam_01"; gender "1" and type "T" are fixed, and two
        // calls with the same nickname yield the same username.
        synchronized (store()) {
            JSONObject user = store().newUser();
            user.put("username", nickname.toLowerCase() + "_01");
            user.put("nickname", nickname);
            user.put("gender", "1");
            user.put("type", "T");
            return user;
        }
    }

    /** A like of user by liker, as the people area stores it. */
    static JSONObject like(JSONObject liker, JSONObject user) {
        // Adds a likes row with a fresh id from nextId, the liker's id as userId, the liked user's
        // id as targetId, type "0" and the current time; the row is returned so a test can later
        // read fields such as readed.
        synchronized (store()) {
            JSONObject like = new JSONObject();
            like.put("id", store().nextId());
            like.put("userId", liker.getString("id"));
            like.put("targetId", user.getString("id"));
            like.put("type", "0");
            like.put("time", new Date());
            store().table("likes").add(like);
            return like;
        }
    }

    /**
     * Runs pending main-looper tasks first, so a dialog posted by a click is shown before the
     * latest one is fetched; if nothing new opened, the previous dialog (or null) comes back,
     * which the visitor tests compare with assertSame.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the row (an android:onClick line of the edit screen) holding the view. */
    static AlertDialog tapRow(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        // The click goes to the view's parent because the handler sits on the row layout, not on
        // the text view; the returned dialog is the one that row opened, or the earlier one if it
        // opened none.
        return dialog();
    }

    /**
     * Expects the dialog's custom view to be the EditText itself; a different view type fails the
     * cast.
     */
    static void type(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK lets posted work run; a server reply may still come later, so callers
        // poll the screen afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file as the gallery or the camera gives it. */
    static File picture(Activity activity, String name, int color) throws IOException {
        // Writes a 40×30 bitmap of one solid colour as PNG into the activity's cache dir; the
        // quality value is ignored for PNG, and an existing file of that name is overwritten.
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Try-with-resources closes the stream, so the file is complete before a screen reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the crop screen that APIs.caiJian opened: the cropped picture is written where it asked. */
    static void crop(Activity activity, int color) throws IOException {
        // Takes the crop request from the for-result queue, then drains the same start from the
        // plain started-activity queue so a later nextScreen does not see it again.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The screen names its output file through the EXTRA_OUTPUT Uri; a fresh PNG renamed onto
        // that path serves as the cropped picture, and the rename must succeed for the test to go
        // on.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(picture(activity, "cropped-src", color).renameTo(out));
        // The result carries an empty intent, so the screen has to take the cropped picture from
        // the output file, not from the result data.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Turns a photo field, a JSON array of stored keys such as ["photo-key"], into a list; a null
     * field gives an empty list.
     */
    static List<String> photos(String photo) {
        return photo == null ? new ArrayList<String>() : JSON.parseArray(photo, String.class);
    }

    /** The rows a list shows, its loading footer left out. */
    static int rows(ListView list) {
        // A ListView with headers or footers wraps its adapter, so their views are counted too;
        // one like plus a loading footer gives 2 - 0 - 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Lays the list out (as a shown screen does) until the condition holds, so its pager asks for pages. */
    static void waitForRows(ListView list, String what, java.util.function.BooleanSupplier condition) {
        // Each poll measures and lays the list out at 480×2000 pixels, so the adapter's row views
        // are actually created, and then checks the condition.
        waitUntil(what, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void mySpaceOpensFromTheMainBar() {
        JSONObject me = logIn("erin_01");
        // The VIP row ended a day ago, and the server holds 77 points for this user; both are
        // checked once the screens have fetched the user.
        synchronized (store()) {
            me.put("nickname", "Erin");
            JSONObject vip = new JSONObject();
            vip.put("userId", me.getString("id"));
            vip.put("vipType", "0");
            vip.put("outTime", new Date(System.currentTimeMillis() - DAY));
            store().table("vips").add(vip);
            me.put("point", 77);
        }
        // unreadLikeMe is a static counter shared by all tests, so it is zeroed before the push
        // and again at the end, and the next test starts from 0.
        Unread.unreadLikeMe = 0;
        // One pushed ACTION_LIKE_USER message raises the counter, which my space then shows as
        // "1".
        push("{\"action\":\"ACTION_LIKE_USER\",\"bundle\":{}}");
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class,
                new Intent().putExtra("validate", false)).setup().get();
        // The saved user reaching 77 points shows the main screen has fetched the server's copy
        // before my space is opened from it.
        waitUntil("the server's points", () -> config().getUser().getPoint() == 77);
        main.findViewById(R.id.up_user).performClick();
        IActivity space = Robolectric.buildActivity(IActivity.class, nextScreen(main)).setup().get();

        waitUntil("the server's copy of me", () -> "Erin".equals(text(space, R.id.tv_myworld_name)));
        assertEquals("1", text(space, R.id.unread));
        // The lapsed VIP is seen as removed once the stored row's vip field becomes null.
        waitUntil("the lapsed VIP taken off", () -> stored(me, "vip") == null);

        space.findViewById(R.id.photo).performClick();
        Intent album = nextScreen(space);
        assertEquals(PhotosActivity.class.getName(), album.getComponent().getClassName());
        // The album is opened for my own user, passed whole as the "data" extra.
        assertEquals(me.getString("id"), ((User) album.getSerializableExtra("data")).getId());
        Unread.unreadLikeMe = 0;
    }

    @Test
    public void aLockedAccountIsSentToUnlock() {
        JSONObject me = logIn("fred_01");
        // Status "1" marks the account locked; the prison row ends DAY plus 210 minutes from now,
        // that is 1 day, 3 hours and 30 minutes.
        synchronized (store()) {
            me.put("status", "1");
            JSONObject prison = new JSONObject();
            prison.put("id", store().nextId());
            prison.put("userId", me.getString("id"));
            prison.put("time", new Date());
            prison.put("outTime", new Date(System.currentTimeMillis() + DAY + 210 * 60 * 1000L));
            store().table("prisons").add(prison);
        }
        // The saved user is marked locked as well as the server row, so both copies agree when the
        // screen starts.
        User locked = config().getUser();
        locked.setStatus("1");
        config().setUser(locked);
        UserMySpace space = Robolectric.buildActivity(UserMySpace.class).setup().get();
        waitUntil("the locked dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is formatted with "1" and "3" (whole days and hours left) and "#"
        // for the later arguments; only the text before the first '#' is compared, so those later
        // parts are not checked.
        String tips = space.getString(R.string.prisontips, "1", "3", "#", "#");
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(tips.substring(0, tips.indexOf('#'))));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(UnlockActivity.class.getName(), nextScreen(space).getComponent().getClassName());
        // Going to the unlock screen leaves the stored status at "1".
        assertEquals("1", stored(me, "status"));
    }

    @Test
    public void editMyProfile() {
        JSONObject me = logIn("gina_01");
        // With a head image key and one photo key, the header pager's first source is the head
        // image and its second the first album photo, both as full URLs from getRealUrl.
        synchronized (store()) {
            me.put("headImg", "head-key");
            me.put("photo", "[\"photo-key\"]");
        }
        // The User comes from a JSON round trip of the row, so the edit screen starts from the
        // values the server holds.
        User user = JSON.parseObject(JSON.toJSONString(me), User.class);
        config().setUser(user);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("data", user)).setup().get();
        String[] header = ((UserInfoHeadAdapter) ((android.support.v4.view.ViewPager) edit.findViewById(R.id.i_info_pager))
                .getAdapter()).getSrc();
        assertEquals(NetImageTools.getRealUrl("head-key"), header[0]);
        assertEquals(NetImageTools.getRealUrl("photo-key"), header[1]);

        type(tapRow(edit, R.id.tv_i_nikename), "Gina");
        waitUntil("the new nickname", () -> "Gina".equals(text(edit, R.id.tv_i_info_name)));
        type(tapRow(edit, R.id.tv_height), "172");
        // Height is entered as "172" and shown with a "CM" suffix, while the store keeps "172".
        waitUntil("the height", () -> "172CM".equals(text(edit, R.id.tv_height)));
        // The industry dialog lists Industry values in declaration order, so clicking the ordinal
        // of 教育 picks it.
        shadowOf(tapRow(edit, R.id.tvIndustry)).clickOnItem(Industry.教育.ordinal());
        waitUntil("the industry", () -> "教育".equals(text(edit, R.id.tvIndustry)));
        ((View) edit.findViewById(R.id.tv_i_age).getParent()).performClick();
        DatePickerDialog birthday = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so updateDate(1990, 4, 17) sets May 17 and the row
        // shows 1990-05-17.
        birthday.updateDate(1990, 4, 17);
        birthday.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the birthday", () -> text(edit, R.id.tv_i_age).startsWith("1990-05-17"));

        ViewGroup tags = (ViewGroup) edit.findViewById(R.id.fll_i_tags);
        // The last child of the tag layout is the add button; after one tag is added there are two
        // children, the new tag first.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        type(dialog(), "music");
        waitUntil("the new tag", () -> tags.getChildCount() == 2);
        assertEquals("music", ((TextView) tags.getChildAt(0)).getText().toString());
        synchronized (store()) {
            assertEquals("Gina", me.getString("nickname"));
            assertEquals("172", me.getString("height"));
            assertEquals("教育", me.getString("industry"));
            // The stored tag field is the tag followed by two spaces.
            assertEquals("music  ", me.getString("tag"));
        }
        // Tapping a tag and confirming deletes it, leaving only the add button and an empty stored
        // tag field.
        tags.getChildAt(0).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the tag deleted", () -> tags.getChildCount() == 1);
        assertEquals("", stored(me, "tag"));
        // The nickname change has also reached the locally saved user.
        assertEquals("Gina", config().getUser().getNickname());
    }

    @Test
    public void profileRowsSaveThroughUpdateExtra() {
        JSONObject me = logIn("hope_01");
        synchronized (store()) {
            // extra holds profile rows as a JSON array of key/value objects; one row here makes
            // the grid start with one cell.
            me.put("extra", "[{\"key\":\"Pet\",\"value\":\"Cat\"}]");
        }
        User user = JSON.parseObject(JSON.toJSONString(me), User.class);
        config().setUser(user);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("data", user)).setup().get();
        GridView rows = edit.findViewById(R.id.info_profile).findViewById(R.id.panel);
        assertEquals(1, rows.getAdapter().getCount());

        edit.findViewById(R.id.addProfile).performClick();
        // The request is taken from both start queues, and its intent is kept so the result can be
        // routed back to this screen later.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        click(profile, profile.getString(R.string.add));
        ViewGroup lines = (ViewGroup) profile.findViewById(R.id.rows);
        ((EditText) lines.getChildAt(1).findViewById(R.id.key)).setText("Sport");
        ((EditText) lines.getChildAt(1).findViewById(R.id.value)).setText("Tennis");
        click(profile, profile.getString(R.string.ok));
        // The profile screen finishing is the signal that the save has completed.
        waitUntil("the saved rows", profile::isFinishing);
        // The new row is appended after the existing one in the stored JSON, with key before
        // value.
        assertEquals("[{\"key\":\"Pet\",\"value\":\"Cat\"},{\"key\":\"Sport\",\"value\":\"Tennis\"}]", stored(me, "extra"));

        // Separately built Robolectric activities do not pass results to each other, so the
        // profile screen's result code and intent are handed to the edit screen by hand and the
        // looper idled so it redraws.
        shadowOf(edit).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        GridView shown = edit.findViewById(R.id.info_profile).findViewById(R.id.panel);
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void accountSettingsChangeHeadIconAndPassword() throws Exception {
        JSONObject me = logIn("iris_01");
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("data", config().getUser())).setup().get();
        edit.findViewById(R.id.dosome).performClick();
        // The popup menu is read from the screen's private popup field by reflection, so its
        // head-icon item can be fired without showing it.
        PopupMenu popup = field(edit, "popup");
        popup.getMenu().performIdentifierAction(R.id.btn_headicon_up, 0);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, nextScreen(edit)).setup().get();

        click(settings, settings.getString(R.string.menu_change_head));
        // The head change starts a picker for a result; it is answered with a select_result list
        // holding one PNG path, after which the screen asks for the crop.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(settings, "picked.png", 0xff3366cc).getPath());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        crop(settings, 0xff3366cc);
        // The upload is done once the row has a headImg key and the server's files map holds that
        // key.
        waitUntil("the new head icon", () -> stored(me, "headImg") != null);
        synchronized (store()) {
            assertTrue(store().files.containsKey(me.getString("headImg")));
        }
        waitUntil("the stored user", () -> me.getString("headImg").equals(config().getUser().getHeadImg()));

        ((EditText) settings.findViewById(R.id.old_password)).setText("secret_1");
        ((EditText) settings.findViewById(R.id.new_password)).setText("secret_9");
        // The old password is secret_1, the one the logged-in account has; the new one must be
        // saved both locally and on the server.
        click(settings, settings.getString(R.string.e_change_password));
        waitUntil("the new password", () -> "secret_9".equals(config().loadPassword()));
        assertEquals("secret_9", stored(me, "password"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAlbumUploadsShowsAndDeletes() throws Exception {
        JSONObject me = logIn("jade_01");
        PhotosActivity album = Robolectric.buildActivity(PhotosActivity.class,
                new Intent().putExtra("data", config().getUser())).setup().get();
        album.findViewById(R.id.dosome).performClick();
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).getNextStartedActivity();
        UploadPhoto upload = Robolectric.buildActivity(UploadPhoto.class, open).setup().get();

        click(upload, upload.getString(R.string.add));
        // Item 1 of the source dialog is the gallery, which starts ACTION_GET_CONTENT; item 0, the
        // camera, is covered by aCameraPhotoIsUploadedToTheAlbum.
        shadowOf(dialog()).clickOnItem(1);
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(upload, "gallery.png", 0xff22aa44))));
        crop(upload, 0xff22aa44);
        click(upload, upload.getString(R.string.upload_photo));
        waitUntil("the uploaded photo", () -> config().getUser().getPhoto() != null);
        // After one upload the stored photo list is exactly the one key the saved user holds, and
        // the server's files contain it.
        String key = photos(config().getUser().getPhoto()).get(0);
        assertEquals(List.of(key), photos(stored(me, "photo")));
        synchronized (store()) {
            assertTrue(store().files.containsKey(key));
        }
        upload.findViewById(R.id.up).performClick();
        // The album gets RESULT_CANCELED with no data, and its grid still holds the uploaded photo
        // afterwards.
        shadowOf(album).receiveResult(open, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) album.findViewById(R.id.panel);
        assertEquals(1, grid.getAdapter().getCount());
        // getView builds a cell outside the grid so its delete button can be clicked later;
        // performItemClick with it opens the viewer.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        Intent viewer = nextScreen(album);
        assertEquals(PictureShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the full URL of the key with "?imageView2/1/q/50" appended before
        // getRealUrl.
        assertEquals(NetImageTools.getRealUrl(key + "?imageView2/1/q/50"), viewer.getStringArrayExtra("data")[0]);

        cell.findViewById(R.id.delete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only photo empties the grid and sets the stored photo field to null rather
        // than to an empty array.
        waitUntil("the photo deleted", () -> grid.getAdapter().getCount() == 0);
        assertNull(stored(me, "photo"));
    }

    @Test
    public void whoLikesMeUnlocksForPoints() {
        JSONObject me = logIn("kate_01");
        synchronized (store()) {
            // Points are set on both the server row and the saved user; the later drop from 500 to
            // 400 shows one unlock costs 100.
            me.put("point", 500);
        }
        User mine = config().getUser();
        mine.setPoint(500);
        config().setUser(mine);
        like(someone("Liam"), me);
        Unread.unreadLikeMe = 1;
        MainInfoListActivity main = Robolectric.buildActivity(MainInfoListActivity.class,
                new Intent().putExtra("validate", false)).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer item 4 opens the likes screen; its view is built with getView because the drawer
        // is not laid out.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        LikeUsersActivity likes = Robolectric.buildActivity(LikeUsersActivity.class, nextScreen(main)).setup().get();
        // Opening the likes screen resets the unread counter set to 1 above.
        assertEquals(0, Unread.unreadLikeMe);

        ListView list = (ListView) likes.findViewById(R.id.list);
        waitForRows(list, "the like", () -> rows(list) >= 1);
        View row = list.getAdapter().getView(0, null, list);
        // A locked like shows a fixed placeholder name and the mengban overlay instead of the
        // liker's nickname, and unlockCount counts such rows.
        assertEquals("快看看是谁吧", ((TextView) row.findViewById(R.id.nikename)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mengban).getVisibility());
        assertEquals(1, LikeUsersActivity.unlockCount);

        // Tapping the locked row asks to pay; confirming unlocks it, the row shows the liker's
        // nickname and unlockCount returns to 0.
        list.performItemClick(row, 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, "the unlocked like", () -> rows(list) >= 1
                && "Liam".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nikename)).getText().toString()));
        assertEquals(400, config().getUser().getPoint());
        assertEquals(0, LikeUsersActivity.unlockCount);
    }

    @Test
    public void whomILikeListsThem() {
        JSONObject me = logIn("lena_01");
        like(me, someone("Mona"));
        like(me, someone("Nora"));
        WhoYouLikeActivity liked = Robolectric.buildActivity(WhoYouLikeActivity.class).setup().get();
        ListView list = (ListView) liked.findViewById(R.id.list);
        // Liked users come newest first, so Nora, liked last, is row 0.
        waitForRows(list, "the liked users", () -> rows(list) >= 2);
        assertEquals("Nora", ((User) list.getAdapter().getItem(0)).getNickname());
        assertEquals("Mona", ((User) list.getAdapter().getItem(1)).getNickname());
        // A null view still reaches the list's item listener, which opens the user's space with
        // "who" 8 and the User as the "user" extra.
        list.performItemClick(null, 0, 0);
        Intent space = nextScreen(liked);
        assertEquals(8, space.getIntExtra("who", 0));
        assertEquals("Nora", ((User) space.getSerializableExtra("user")).getNickname());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoIsUploadedToTheAlbum() throws Exception {
        JSONObject me = logIn("jade_09");
        UploadPhoto upload = Robolectric.buildActivity(UploadPhoto.class).setup().get();
        // A MediaScan provider from PostJobsTest is registered under the MediaStore authority, so
        // the camera path's media calls have a provider to reach.
        Robolectric.setupContentProvider(PostJobsTest.MediaScan.class, MediaStore.AUTHORITY);
        click(upload, upload.getString(R.string.add));
        shadowOf(dialog()).clickOnItem(0);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).getNextStartedActivity();
        // PostJobsTest.shoot answers the camera request with the given picture file.
        PostJobsTest.shoot(upload, camera, picture(upload, "shot.png", 0xff4422aa));
        crop(upload, 0xff4422aa);
        click(upload, upload.getString(R.string.upload_photo));
        waitUntil("the uploaded photo", () -> config().getUser().getPhoto() != null);
        // The saved user's photo list and the stored list must match exactly.
        assertEquals(photos(config().getUser().getPhoto()), photos(stored(me, "photo")));
    }

    /** The picture sources the pager's shown pages tap through to. */
    private static List<String> tappedSources(Activity activity) {
        // Taps only the pages the pager has created; each tap starts the viewer, whose first
        // "data" entry is recorded, and taking that start from the queue keeps the next tap's
        // start separate.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.i_info_pager);
        List<String> sources = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.image).performClick();
            sources.add(shadowOf(activity).getNextStartedActivity().getStringArrayExtra("data")[0]);
        }
        return sources;
    }

    @Test
    public void profileHeaderShowsTheNewPicturesOnReturn() {
        JSONObject me = logIn("gina_09");
        synchronized (store()) {
            me.put("headImg", "head-key");
            me.put("photo", "[\"photo-key\"]");
        }
        User user = JSON.parseObject(JSON.toJSONString(me), User.class);
        config().setUser(user);
        ActivityController<UserInfoEditActivity> editing = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("data", user)).setup();
        // With a head image and one photo, both created pages tap through to the head image URL.
        assertEquals("[" + NetImageTools.getRealUrl("head-key") + ", " + NetImageTools.getRealUrl("head-key") + "]",
                tappedSources(editing.get()).toString());

        // a new head picture, set on another screen
        synchronized (store()) {
            me.put("headImg", "head-2");
        }
        // Cycling pause, stop, restart, start and resume brings the screen back; the adapter's
        // first source must then follow the new headImg from the server.
        editing.pause().stop().restart().start().resume();
        waitUntil("the new header", () -> NetImageTools.getRealUrl("head-2").equals(((UserInfoHeadAdapter)
                ((android.support.v4.view.ViewPager) editing.get().findViewById(R.id.i_info_pager)).getAdapter()).getSrc()[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the rebuilt pages also tap through to the new URL and no longer to the old
        // one.
        assertEquals("[" + NetImageTools.getRealUrl("head-2") + ", " + NetImageTools.getRealUrl("head-2") + "]",
                tappedSources(editing.get()).toString());
    }

    @Test
    public void pictureViewerShowsNewSources() {
        PictureShowActivity viewer = Robolectric.buildActivity(PictureShowActivity.class,
                new Intent().putExtra("data", new String[] {"a", "b"})).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
        PictureShowAdapter pictures = (PictureShowAdapter) pager.getAdapter();
        // Replacing the sources and notifying makes the pager rebuild its fragments.
        pictures.setSrc(new String[] {"c", "d"});
        pictures.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<String>();
        for (android.support.v4.app.Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            // Only fragments that still have a view are collected, and the list is sorted because
            // the fragment manager's order is not page order.
            if (page != null && page.getView() != null) {
                shown.add(page.getArguments().getString("src"));
            }
        }
        shown.sort(null);
        assertEquals("[c, d]", shown.toString());
    }
}
