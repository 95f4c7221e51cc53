/*
 * Checks the rules and refusals behind the user's space: bad profile values, visitors editing
 * someone else's profile or album, a wrong old password, account locks, paid like unlocks and the
 * twelve-photo album limit. It reuses SpaceJobsTest's static helpers for store access, dialogs,
 * picture files and list paging. Like those tests, it seeds Store rows under the store's lock,
 * drives Robolectric activities, and compares both the screen and the stored row. Refusals are
 * read from toasts and dialogs, or from the failure callbacks of HttpUtil and AppService called
 * directly.
 */
package com.solnelix.android.ui;

import static com.solnelix.android.ui.SpaceJobsTest.DAY;
import static com.solnelix.android.ui.SpaceJobsTest.config;
import static com.solnelix.android.ui.SpaceJobsTest.crop;
import static com.solnelix.android.ui.SpaceJobsTest.dialog;
import static com.solnelix.android.ui.SpaceJobsTest.like;
import static com.solnelix.android.ui.SpaceJobsTest.picture;
import static com.solnelix.android.ui.SpaceJobsTest.rows;
import static com.solnelix.android.ui.SpaceJobsTest.someone;
import static com.solnelix.android.ui.SpaceJobsTest.store;
import static com.solnelix.android.ui.SpaceJobsTest.stored;
import static com.solnelix.android.ui.SpaceJobsTest.tapRow;
import static com.solnelix.android.ui.SpaceJobsTest.text;
import static com.solnelix.android.ui.SpaceJobsTest.type;
import static com.solnelix.android.ui.SpaceJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.SubAjaxCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The rules my space, profile editing, settings, the album and likes rest on, and their error paths. */
public class SpaceRulesTest extends ServerTestBase {

    /**
     * Builds the edit screen with the given user as the "data" extra; it is used both with my own
     * user and with someone else's, to check the visitor rules.
     */
    private static UserInfoEditActivity editScreen(User user) {
        return Robolectric.buildActivity(UserInfoEditActivity.class, new Intent().putExtra("data", user)).setup().get();
    }

    @Test
    public void profileEditorsCheckTheirValues() {
        JSONObject me = logIn("olga_01");
        // gender and a height of 180 are set so the test can show that a blank height leaves 180
        // in place.
        synchronized (store()) {
            me.put("gender", "1");
            me.put("height", 180);
        }
        User user = JSON.parseObject(JSON.toJSONString(me), User.class);
        config().setUser(user);
        UserInfoEditActivity edit = editScreen(user);

        AlertDialog nickname = tapRow(edit, R.id.tv_i_nikename);
        EditText field = (EditText) shadowOf(nickname).getView();
        // A nickname of only spaces is rejected: the field shows the zhishao error and the stored
        // nickname stays the username.
        type(nickname, "   ");
        assertEquals(edit.getString(R.string.zhishao), field.getError().toString());
        // An empty height is not saved, so the row still shows 180CM and the store 180.
        type(tapRow(edit, R.id.tv_height), "");
        AlertDialog role = tapRow(edit, R.id.tv_i_role);
        // The role dialog's fourth item, index 3, is "H", and choosing it updates the row.
        assertEquals("H", shadowOf(role).getItems()[3].toString());
        shadowOf(role).clickOnItem(3);
        waitUntil("the new role", () -> "H".equals(text(edit, R.id.tv_i_role)));
        assertEquals("olga_01", stored(me, "nickname"));
        assertEquals("180", stored(me, "height"));
        assertEquals("180CM", text(edit, R.id.tv_height));

        JSONObject other = someone("Pia");
        UserInfoEditActivity theirs = editScreen(JSON.parseObject(JSON.toJSONString(other), User.class));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // On another user's profile, the nickname row opens no dialog: the latest dialog is the
        // same object as before the tap.
        assertSame(before, tapRow(theirs, R.id.tv_i_nikename));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        JSONObject me = logIn("quin_01");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.old_password)).setText("wrong_pw");
        ((EditText) settings.findViewById(R.id.new_password)).setText("secret_9");
        // With wrong_pw as the old password, the reply toast carries the server's refusal, and
        // both the stored and the saved password stay secret_1.
        click(settings, settings.getString(R.string.e_change_password));
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("secret_1", stored(me, "password"));
        assertEquals("secret_1", config().loadPassword());
    }

    /**
     * Marks the user locked and adds a prison row that began a day ago and ends outIn milliseconds
     * from now; a negative outIn gives a lock that is already due.
     */
    private static JSONObject lock(JSONObject user, long outIn) {
        synchronized (store()) {
            user.put("status", "1");
            JSONObject prison = new JSONObject();
            prison.put("id", store().nextId());
            prison.put("userId", user.getString("id"));
            prison.put("time", new Date(System.currentTimeMillis() - DAY));
            prison.put("outTime", new Date(System.currentTimeMillis() + outIn));
            store().table("prisons").add(prison);
            return prison;
        }
    }

    @Test
    public void aLockIsLiftedOnlyOnceDueOrPaid() {
        JSONObject me = logIn("rosa_01");
        JSONObject prison = lock(me, DAY);
        final String[] refusal = new String[1];
        // outPrison is called directly through HttpUtil, with only onFailed overridden, so the
        // refusal message is captured without any screen.
        new HttpUtil(RuntimeEnvironment.getApplication()).ajax("outPrison?userId=" + me.getString("id"), String.class,
                new SubAjaxCallback<String>(null) {
                    @Override
                    public void onFailed(Result result) {
                        refusal[0] = result.getMessage();
                    }
                });
        waitUntil("the refusal", () -> refusal[0] != null);
        assertEquals("账户锁定未到期", refusal[0]);
        // A lock with a day left to run is refused, and the stored status stays "1".
        assertEquals("1", stored(me, "status"));

        synchronized (store()) {
            // Moving outTime a second into the past makes the lock due.
            prison.put("outTime", new Date(System.currentTimeMillis() - 1000));
        }
        User locked = config().getUser();
        locked.setStatus("1");
        config().setUser(locked);
        Robolectric.buildActivity(UserMySpace.class).setup();
        // Opening my space with a locked saved user lifts the due lock on the server: the status
        // goes to "0", the prison row is removed and no lock dialog is shown.
        waitUntil("the lapsed lock lifted", () -> "0".equals(stored(me, "status")));
        synchronized (store()) {
            assertFalse(store().table("prisons").contains(prison));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLockedLikeStaysHiddenUntilPaidFor() {
        JSONObject me = logIn("sara_01");
        synchronized (store()) {
            me.put("point", 50);
        }
        User poor = config().getUser();
        poor.setPoint(50);
        config().setUser(poor);
        JSONObject first = like(someone("Tess"), me);
        LikeUsersActivity likes = Robolectric.buildActivity(LikeUsersActivity.class).setup().get();
        ListView list = (ListView) likes.findViewById(R.id.list);
        waitForRows(list, "the like", () -> rows(list) >= 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With 50 points, confirming the unlock shows the not-enough-points dialog instead.
        assertEquals(likes.getString(R.string.bid_current_points_not_enough), shadowOf(dialog()).getMessage().toString());

        final StringResult[] refused = new StringResult[1];
        // Calling setLikeUserUnlock directly gets the server's refusal through onNotSuccess.
        AppService.getInstance(likes).setLikeUserUnlock(me.getString("id"), new ServiceFinished<Object>() {
            @Override
            public void onNotSuccess(StringResult result) {
                refused[0] = result;
            }
        });
        waitUntil("the refusal", () -> refused[0] != null);
        assertEquals("积分不足", refused[0].getMessage());
        synchronized (store()) {
            // The refused attempts left the like unread, and raising points to 500 on both copies
            // lets the same row be unlocked and show Tess.
            assertFalse(first.getBooleanValue("readed"));
            me.put("point", 500);
        }
        User rich = config().getUser();
        rich.setPoint(500);
        config().setUser(rich);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, "the paid unlock", () -> rows(list) >= 1
                && "Tess".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nikename)).getText().toString()));
        likes.finish();

        // A like added after the paid one comes first and stays hidden under the placeholder,
        // while Tess stays unlocked, so unlockCount counts only the new hidden row.
        like(someone("Uma"), me);
        LikeUsersActivity again = Robolectric.buildActivity(LikeUsersActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.list);
        waitForRows(shown, "both likes", () -> rows(shown) >= 2);
        View newest = shown.getAdapter().getView(0, null, shown);
        assertEquals("快看看是谁吧", ((TextView) newest.findViewById(R.id.nikename)).getText().toString());
        assertEquals("Tess", ((TextView) shown.getAdapter().getView(1, null, shown).findViewById(R.id.nikename)).getText().toString());
        assertEquals(1, LikeUsersActivity.unlockCount);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumHoldsTwelvePhotos() throws Exception {
        JSONObject me = logIn("vera_01");
        // Builds a JSON array of twelve keys, "photo-0" to "photo-11", which fills the album to
        // its limit.
        StringBuilder twelve = new StringBuilder("[");
        for (int i = 0; i < 12; i++) {
            twelve.append(i == 0 ? "" : ",").append("\"photo-").append(i).append("\"");
        }
        synchronized (store()) {
            me.put("photo", twelve.append("]").toString());
        }
        config().setUser(JSON.parseObject(JSON.toJSONString(me), User.class));
        UploadPhoto upload = Robolectric.buildActivity(UploadPhoto.class).setup().get();
        click(upload, upload.getString(R.string.add));
        shadowOf(dialog()).clickOnItem(1);
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(upload, "gallery.png", 0xffaa2244))));
        crop(upload, 0xffaa2244);
        // Uploading a thirteenth photo is refused with a toast, and both the stored list and the
        // saved list keep exactly twelve entries.
        click(upload, upload.getString(R.string.upload_photo));
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("最多上传12张照片", ShadowToast.getTextOfLatestToast());
        assertEquals(12, JSON.parseArray(stored(me, "photo")).size());
        assertEquals(12, JSON.parseArray(config().getUser().getPhoto()).size());
    }

    @Test
    public void aVisitorChangesNothingOfTheirs() {
        logIn("tina_01");
        JSONObject other = someone("Uma");
        synchronized (store()) {
            other.put("tag", "music  ");
        }
        User theirUser = JSON.parseObject(JSON.toJSONString(other), User.class);
        ActivityController<UserInfoEditActivity> controller = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("data", theirUser)).setup();
        UserInfoEditActivity theirs = controller.get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // None of these rows on another user's profile opens a dialog, and neither does tapping
        // their first tag; each check compares the latest dialog with the one from before.
        for (int row : new int[] {R.id.tvIndustry, R.id.tvIncome, R.id.tv_education, R.id.tv_mstatus, R.id.tv_purpose, R.id.tv_i_age}) {
            assertSame(before, tapRow(theirs, row));
        }
        ((ViewGroup) theirs.findViewById(R.id.fll_i_tags)).getChildAt(0).performClick();
        assertSame(before, dialog());
        // After a restart, the screen still shows the other user's nickname and not the logged-in
        // user's.
        controller.pause().stop().restart().start().resume();
        assertEquals("Uma", text(theirs, R.id.tv_i_info_name));
    }

    @Test
    public void aVisitorDeletesNoneOfTheirPhotos() {
        logIn("wade_01");
        JSONObject other = someone("Xena");
        synchronized (store()) {
            other.put("photo", "[\"xena-key\"]");
        }
        User theirUser = JSON.parseObject(JSON.toJSONString(other), User.class);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        PhotosActivity album = Robolectric.buildActivity(PhotosActivity.class, new Intent().putExtra("data", theirUser)).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.panel);
        // The delete button on a cell of another user's album opens no confirm dialog.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        assertSame(before, dialog());
    }

    @Test
    public void anEmptyAlbumAndTheGiftHeaderOpenNothing() {
        JSONObject me = logIn("vera_01");
        synchronized (store()) {
            // An empty photo string gives an empty album grid, and the edit screen shows vera_01
            // as the name.
            me.put("photo", "");
        }
        User user = JSON.parseObject(JSON.toJSONString(me), User.class);
        config().setUser(user);
        PhotosActivity album = Robolectric.buildActivity(PhotosActivity.class, new Intent().putExtra("data", user)).setup().get();
        assertEquals(0, ((GridView) album.findViewById(R.id.panel)).getAdapter().getCount());
        assertEquals("vera_01", text(editScreen(user), R.id.tv_i_info_name));

        UserMySpace space = Robolectric.buildActivity(UserMySpace.class).setup().get();
        ((RadioGroup) space.findViewById(R.id.radioGroup)).check(R.id.profile);
        ListView list = (ListView) space.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(space).getNextStartedActivity());
    }
}
