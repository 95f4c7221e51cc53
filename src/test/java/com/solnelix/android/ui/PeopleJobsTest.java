/*
 * Drives the people screens end to end against the server: searching and filtering users, another
 * user's space with its profile, gifts, follows and fans, following, liking, blocking, reporting,
 * the encounter list and the wink bomb. Static helpers put users into the server's store, turn a
 * stored row into the User bean the app receives, and read rows back, always under the store's
 * lock. Each test logs in with logIn, seeds rows, and opens activities with Robolectric. It then
 * clicks views or answers dialogs and popups. Finally it waits with waitUntil for the expected
 * store rows, list contents or toasts.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.paging.gridview.PagingGridView;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.UserInfo;
import com.solnelix.android.adapter.UserInfoHeadAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

/** People jobs: browse and filter users, another user's space, follow, like, block, report, encounter. */
public class PeopleJobsTest extends ServerTestBase {

    /** A user stored on the server stand-in (not VIP) at the given place. */
    static JSONObject person(String nickname, String gender, String lat, String lang) {
        // Fields are set under the store's lock, the same one every reader in these tests takes.
        synchronized (server().getStore()) {
            JSONObject user = server().getStore().newUser();
            user.put("username", nickname);
            user.put("password", "secret_1");
            user.put("nickname", nickname);
            user.put("gender", gender);
            // "type" follows gender: "1" when gender is "0", and "T" for any other gender,
            // including null.
            user.put("type", "0".equals(gender) ? "1" : "T");
            user.put("lat", lat);
            user.put("lang", lang);
            return user;
        }
    }

    /** Sets a field of a stored user and returns the user. */
    static JSONObject with(JSONObject user, String field, Object value) {
        // Returning the same row lets calls nest, as in with(with(person(...), "city", "Lyon-S"),
        // "height", 182).
        synchronized (server().getStore()) {
            user.put(field, value);
            return user;
        }
    }

    /** The user as the app gets it from the server. */
    static User bean(JSONObject user) {
        synchronized (server().getStore()) {
            // The clone is a new map, so removing "password" drops it only from the copy: the
            // stored row keeps it and the bean never carries it.
            JSONObject copy = (JSONObject) user.clone();
            copy.remove("password");
            return JSON.parseObject(copy.toJSONString(), User.class);
        }
    }

    static UserSpaceContainer openSpace(User user) {
        // "who" 8 with the user is the same pair a search cell starts this screen with; setup()
        // takes the activity through to visible.
        Intent intent = new Intent().putExtra("who", 8).putExtra("user", user);
        return Robolectric.buildActivity(UserSpaceContainer.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan for a row whose "aid" and "bid" both match; used for attentions, shieldings and
     * chats, always with the acting user as aid.
     */
    private static boolean stored(String table, String aid, String bid) {
        synchronized (server().getStore()) {
            for (JSONObject row : server().getStore().table(table)) {
                if (aid.equals(row.getString("aid")) && bid.equals(row.getString("bid"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private static void answer(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the button finish before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of an item list shown by a support PopupMenu (found among the shown windows). */
    private static void pickPopupItem(String title) {
        // WindowManagerGlobal is the framework's registry of attached windows; its mViews list
        // holds each window's root view, scanned here from the last entry back.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(PeopleJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = findList(roots.get(i));
            if (list == null) {
                continue;
            }
            // An item matches when its String.valueOf equals the title exactly; only the first
            // ListView found in each window is searched.
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(position)))) {
                    // A null view still runs the list's item listener with this position and id.
                    list.performItemClick(null, position, list.getAdapter().getItemId(position));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no window's first list holds the title.
        throw new AssertionError("no popup shows " + title);
    }

    /**
     * Depth-first, children in index order: returns the root if it is a ListView, else the first
     * ListView met below it, else null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchShowsUsersAndAppliesTheFilter() {
        logIn("seeker_1");
        // Three users in one city: tall_boy (gender "0", 182), short_boy (gender "0", 160) and
        // tall_girl (gender "1", 185).
        with(with(person("tall_boy", "0", "45.76", "4.84"), "city", "Lyon-S"), "height", 182);
        with(with(person("short_boy", "0", "45.76", "4.84"), "city", "Lyon-S"), "height", 160);
        with(with(person("tall_girl", "1", "45.76", "4.84"), "city", "Lyon-S"), "height", 185);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // All three seeded users must reach the grid before any filter is applied.
        waitUntil("the users", () -> ((PagingGridView) search.findViewById(R.id.list)).getCount() >= 3);

        search.findViewById(R.id.dosome).performClick();
        // The started Intent is reused both to build the filter screen and to deliver its answer
        // back to search.
        Intent toFilter = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(FilterUserActivity.class.getName(), toFilter.getComponent().getClassName());
        FilterUserActivity filter = Robolectric.buildActivity(FilterUserActivity.class, toFilter).setup().get();
        filter.chooseSex(null);
        // Item 1 of the sex list yields gender "0", as the assertion below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.chooseCity(null);
        // The city and height dialogs take typed text through answer, which fills the field and
        // presses OK.
        answer("Lyon-S");
        filter.changeHeightStart(null);
        answer("170");
        assertEquals("170", text(filter, R.id.height_start));
        filter.findViewById(R.id.dosome).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        FilterUser chosen = (FilterUser) shadowOf(filter).getResultIntent().getSerializableExtra("data");
        assertEquals("0", chosen.getGender());

        // Hands the filter's result back as if the screen returned. Trace: gender "0" drops
        // tall_girl, height from 170 drops short_boy (160), and city Lyon-S keeps tall_boy (182)
        // alone.
        shadowOf(search).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitUntil("the filtered users", () -> {
            PagingGridView grid = (PagingGridView) search.findViewById(R.id.list);
            return grid.getCount() == 1 && "tall_boy".equals(((User) grid.getItemAtPosition(0)).getNickname());
        });

        // A cell opens that user's space.
        PagingGridView grid = (PagingGridView) search.findViewById(R.id.list);
        // Tapping the only cell starts UserSpaceContainer with "who" 8 and the tapped User.
        grid.performItemClick(null, 0, 0);
        Intent space = nextScreen(search);
        assertEquals(UserSpaceContainer.class.getName(), space.getComponent().getClassName());
        assertEquals(8, space.getIntExtra("who", 0));
        assertEquals("tall_boy", ((User) space.getSerializableExtra("user")).getNickname());
    }

    /** The grid of the search page with that order, once its view is made, else null. */
    private static PagingGridView grid(SearchActivity search, String orderBy) {
        // A fragment may exist before its view does; returning null then makes nicknames give an
        // empty string, so the wait keeps going.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentUserGrid && orderBy.equals(((FragmentUserGrid) fragment).orderBy)
                    && fragment.getView() != null) {
                return (PagingGridView) fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static String nicknames(PagingGridView grid) {
        StringBuilder names = new StringBuilder();
        // A null grid gives no rows; names are joined by single spaces, e.g. "plain_one
        // liked_one".
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            names.append(((User) grid.getAdapter().getItem(i)).getNickname()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void searchTabsShowTheirOrderWithTheFilter() {
        logIn("seeker_2");
        // Two users in one city with time values of 1000 ms and 2000 ms after the epoch; plain_one
        // then likes liked_one through a "likes" row of type "0".
        JSONObject liked = with(with(person("liked_one", "1", "43.30", "5.37"), "city", "Charmville"), "time", new Date(1000));
        JSONObject plain = with(with(person("plain_one", "1", "43.30", "5.37"), "city", "Charmville"), "time", new Date(2000));
        synchronized (server().getStore()) {
            JSONObject like = new JSONObject();
            like.put("id", server().getStore().nextId());
            like.put("userId", plain.getString("id"));
            like.put("targetId", liked.getString("id"));
            like.put("type", "0");
            server().getStore().table("likes").add(like);
        }

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.dosome).performClick();
        Intent toFilter = shadowOf(search).getNextStartedActivityForResult().intent;
        FilterUser filter = (FilterUser) toFilter.getSerializableExtra("data");
        filter.setCity("Charmville");
        // The city is set on the FilterUser the search screen passed out and is returned directly,
        // without opening the filter screen.
        shadowOf(search).receiveResult(toFilter, Activity.RESULT_OK, new Intent().putExtra("data", filter));
        // The new-join tab must list plain_one (time 2000) before liked_one (time 1000).
        waitUntil("the newest first", () -> "plain_one liked_one".equals(nicknames(grid(search, FragmentUserGrid.TYPE_NEW_JOIN))));

        click(search, search.getString(R.string.search_tab_charm));
        // The charm tab puts liked_one, with one like, ahead of plain_one, with none.
        waitUntil("the most liked first", () -> "liked_one plain_one".equals(nicknames(grid(search, FragmentUserGrid.TYPE_CHARM))));

        // The records tab also makes the nearby list beside it, with the same filter.
        click(search, search.getString(R.string.search_tab_records));
        waitUntil("the nearby list", () -> {
            for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentNar && fragment.getView() != null) {
                    ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                    int users = 0;
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        // Only User rows are counted, since the list may also hold rows of other
                        // types; both seeded users must be there.
                        users += list.getAdapter().getItem(i) instanceof User ? 1 : 0;
                    }
                    return users == 2;
                }
            }
            return false;
        });
    }

    @Test
    public void anotherUsersSpaceShowsProfileGiftsFollowsAndFans() {
        logIn("visitor_1");
        JSONObject other = person("host_1", "0", "48.86", "2.35");
        JSONObject friend = person("friend_1", "0", "48.80", "2.30");
        JSONObject fan = person("fan_1", "0", "48.80", "2.30");
        synchronized (server().getStore()) {
            // host_1 owns the space: VIP "2", Paris, height 178. fan_1 sends it a gift and follows
            // it, and host_1 follows friend_1. In "attentions", aid follows bid.
            other.put("city", "Paris");
            other.put("height", 178);
            other.put("vip", "2");
            JSONObject gift = new JSONObject();
            gift.put("id", server().getStore().nextId());
            gift.put("name", "rose");
            gift.put("price", 10);
            server().getStore().table("gifts").add(gift);
            JSONObject record = new JSONObject();
            record.put("id", server().getStore().nextId());
            record.put("aid", fan.getString("id"));
            record.put("bid", other.getString("id"));
            record.put("giftId", gift.getString("id"));
            record.put("content", "for you");
            record.put("time", new Date());
            server().getStore().table("giftRecords").add(record);
            JSONObject follows = new JSONObject();
            follows.put("aid", other.getString("id"));
            follows.put("bid", friend.getString("id"));
            follows.put("id", server().getStore().nextId());
            server().getStore().table("attentions").add(follows);
            JSONObject fans = new JSONObject();
            fans.put("aid", fan.getString("id"));
            fans.put("bid", other.getString("id"));
            fans.put("id", server().getStore().nextId());
            server().getStore().table("attentions").add(fans);
        }
        UserSpaceContainer space = openSpace(bean(other));

        waitUntil("the user's header", () -> "host_1".equals(text(space, R.id.tv_myworld_name)));
        // The location gets its own wait before the exact check, since it may be filled later than
        // the name.
        waitUntil("the distance", () -> text(space, R.id.tv_myworld_location).length() > 0);
        assertEquals("Paris 1.1km", text(space, R.id.tv_myworld_location));
        assertEquals(View.VISIBLE, space.findViewById(R.id.vip).getVisibility());

        ListView list = (ListView) space.findViewById(R.id.list);
        // The profile tab fills the shared list without waiting on the server; the height shows as
        // "178CM".
        space.findViewById(R.id.profile).performClick();
        boolean heightShown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            heightShown |= row instanceof UserInfo && "178CM".equals(((UserInfo) row).getValue());
        }
        assertTrue(heightShown);

        space.findViewById(R.id.gift).performClick();
        // Gift rows load into the same list; position 1 must hold the Giftuser, whose content and
        // sender come from the gift record.
        waitUntil("the gift", () -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof Giftuser);
        assertEquals("for you", ((Giftuser) list.getItemAtPosition(1)).getContent());
        assertEquals("fan_1", ((Giftuser) list.getItemAtPosition(1)).getUserByAid().getNickname());

        space.findViewById(R.id.follow).performClick();
        // The follow button opens a popup whose entries are the two list titles; pickPopupItem
        // finds the entry among the shown windows.
        pickPopupItem(space.getString(R.string.following_title));
        waitUntil("who the user follows", () -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof User);
        assertEquals("friend_1", ((User) list.getItemAtPosition(1)).getNickname());
        space.findViewById(R.id.follow).performClick();
        pickPopupItem(space.getString(R.string.followers_title));
        waitUntil("the user's fans", () -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof User
                && "fan_1".equals(((User) list.getItemAtPosition(1)).getNickname()));
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        JSONObject me = logIn("follower_1");
        JSONObject other = person("followed_1", "0", "48.86", "2.35");
        UserSpaceContainer space = openSpace(bean(other));
        // Before any follow, the button reads the following_title string.
        waitUntil("the follow state", () -> space.getString(R.string.following_title).equals(text(space, R.id.tv_attention)));

        space.findViewById(R.id.tv_attention).performClick();
        // A click stores an attentions row with me as aid and the other user as bid, then shows
        // the event_att toast with that user's nickname.
        waitUntil("the follow", () -> stored("attentions", me.getString("id"), other.getString("id")));
        waitUntil("the toast", () -> space.getString(R.string.event_att, "followed_1").equals(ShadowToast.getTextOfLatestToast()));

        // The label then switches to a literal string, and a second click deletes the row.
        assertEquals("取消关注", text(space, R.id.tv_attention));
        space.findViewById(R.id.tv_attention).performClick();
        waitUntil("the unfollow", () -> !stored("attentions", me.getString("id"), other.getString("id")));

        // Opened again, the space shows the state the server keeps.
        assertEquals("关注", text(space, R.id.tv_attention));
        // After following again, a fresh space's label must equal alert_dialog_cancel followed
        // directly by following_title.
        space.findViewById(R.id.tv_attention).performClick();
        waitUntil("the follow", () -> stored("attentions", me.getString("id"), other.getString("id")));
        UserSpaceContainer again = openSpace(bean(other));
        waitUntil("the follow state", () -> (again.getString(R.string.alert_dialog_cancel) + again.getString(R.string.following_title))
                .equals(text(again, R.id.tv_attention)));
    }

    @Test
    public void likeAnotherUserFromTheInfoPage() {
        JSONObject me = logIn("liker_1");
        JSONObject other = with(person("liked_1", "0", "48.86", "2.35"), "headImg", "head-key");
        UserSpaceContainer space = openSpace(bean(other));
        waitUntil("the user's header", () -> "liked_1".equals(text(space, R.id.tv_myworld_name)));
        space.findViewById(R.id.tv_info_edit).performClick();
        // On another user's space, tv_info_edit starts OtherInfoShowActivity; its Intent is used
        // unchanged.
        Intent toInfo = nextScreen(space);
        OtherInfoShowActivity info = Robolectric.buildActivity(OtherInfoShowActivity.class, toInfo).setup().get();
        // Waits until other_like is enabled before any tap.
        waitUntil("the like state", () -> info.findViewById(R.id.other_like).isEnabled());
        String[] pictures = ((UserInfoHeadAdapter) ((ViewPager) info.findViewById(R.id.i_info_pager)).getAdapter()).getSrc();
        // A picture key becomes baseUrl + "tong/file/" + key, so "head-key" yields this first
        // pager source.
        assertEquals(server().getBaseUrl() + "tong/file/head-key", pictures[0]);
        // Another user's rows are for reading: a tap edits nobody's profile.
        for (int row : new int[] {R.id.tv_i_nikename, R.id.tv_i_age, R.id.tv_i_role, R.id.tv_i_city, R.id.tv_i_email,
                R.id.tv_i_mystyle, R.id.fll_i_tags}) {
            // performClick returns false when no click listener is set, so each row's container
            // must have none.
            assertFalse(((View) info.findViewById(row).getParent()).performClick());
        }
        ViewGroup tags = (ViewGroup) info.findViewById(R.id.fll_i_tags).getParent();
        // The last child of the tags row's parent must not react either.
        assertFalse(tags.getChildAt(tags.getChildCount() - 1).performClick());

        // ly_like toggles: the first tap stores a type "0" like from me to the other user, and the
        // second removes it.
        info.findViewById(R.id.ly_like).performClick();
        waitUntil("the like", () -> liked(me, other));
        info.findViewById(R.id.ly_like).performClick();
        waitUntil("the unlike", () -> !liked(me, other));
    }

    /**
     * Matches the liker's "userId", the target's "targetId" and type "0", the same shape the
     * search test inserts by hand.
     */
    private static boolean liked(JSONObject me, JSONObject other) {
        synchronized (server().getStore()) {
            for (JSONObject like : server().getStore().table("likes")) {
                if (me.getString("id").equals(like.getString("userId")) && other.getString("id").equals(like.getString("targetId"))
                        && "0".equals(like.getString("type"))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void blockAUserAndUnblockFromTheBlockedList() {
        JSONObject me = logIn("blocker_1");
        JSONObject other = person("pest_1", "0", "48.86", "2.35");
        UserSpaceContainer space = openSpace(bean(other));

        // dosome opens a framework PopupMenu; its listener is called directly with the block item
        // instead of clicking a shown row.
        space.findViewById(R.id.dosome).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.block));
        waitUntil("the block dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The confirmation shows spam_done_suggest; OK stores a shieldings row with me as aid.
        assertEquals(space.getString(R.string.spam_done_suggest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the block", () -> stored("shieldings", me.getString("id"), other.getString("id")));

        ShieldingUserActivity blocked = Robolectric.buildActivity(ShieldingUserActivity.class).setup().get();
        ListView list = (ListView) blocked.findViewById(R.id.list);
        // The blocked list loads from the server; row 0 must be the blocked User.
        waitUntil("the blocked user", () -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof User);
        assertEquals("pest_1", ((User) list.getItemAtPosition(0)).getNickname());
        // A long press on row 0 asks to unblock; OK deletes the row, after which row 0 is no
        // longer a User.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the unblock", () -> !stored("shieldings", me.getString("id"), other.getString("id")));
        waitUntil("the list without the user", () -> list.getCount() == 0 || !(list.getItemAtPosition(0) instanceof User));
    }

    @Test
    public void reportAUser() {
        JSONObject me = logIn("reporter_1");
        JSONObject other = person("spammer_1", "0", "48.86", "2.35");
        UserSpaceContainer space = openSpace(bean(other));

        // Reason 0 of the report list; the stored reason must be "1:" followed by the
        // spam_reason_advertising text, with type "0".
        pickReportReason(space, 0);
        waitUntil("the report", () -> {
            synchronized (server().getStore()) {
                for (JSONObject report : server().getStore().table("reports")) {
                    if (me.getString("id").equals(report.getString("userId")) && other.getString("id").equals(report.getString("targetId"))) {
                        // Type and reason are checked on the first report from me about the other
                        // user.
                        assertEquals("0", report.getString("type"));
                        assertEquals("1:" + space.getString(R.string.spam_reason_advertising), report.getString("reason"));
                        return true;
                    }
                }
                return false;
            }
        });
        waitUntil("the thanks", () -> space.getString(R.string.spam_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void encounterListsNearbyUsersOfMyGenderThatOpenTheirSpace() {
        JSONObject me = logIn("wanderer_1");
        synchronized (server().getStore()) {
            // Moves me to -33.86, 151.20 in the store.
            me.put("lat", "-33.86");
            me.put("lang", "151.20");
        }
        // far_boy lies several degrees away, near_boy is 0.01 degree off on each axis, and
        // near_girl sits at my exact place but has gender "1".
        person("far_boy", "0", "-37.81", "144.96");
        person("near_boy", "0", "-33.87", "151.21");
        person("near_girl", "1", "-33.86", "151.20");

        EncounterActivity encounter = Robolectric.buildActivity(EncounterActivity.class).setup().get();
        ListView list = (ListView) encounter.findViewById(R.id.list);
        // At least three rows must be present, and the first two must be near_boy then far_boy,
        // closer first.
        waitUntil("the users", () -> list.getCount() > 2 && list.getItemAtPosition(1) instanceof User);
        assertEquals("near_boy", ((User) list.getItemAtPosition(0)).getNickname());
        assertEquals("far_boy", ((User) list.getItemAtPosition(1)).getNickname());

        list.performItemClick(null, 0, 0);
        Intent space = nextScreen(encounter);
        assertEquals(UserSpaceContainer.class.getName(), space.getComponent().getClassName());
        assertEquals("near_boy", ((User) space.getSerializableExtra("user")).getNickname());
    }

    @Test
    public void winkBombSendsTheTextToUsersOfTheChosenGender() {
        // me gets 30 points and no vip; setting bean(me) on the app config hands the app these
        // values.
        JSONObject me = with(logIn("sender_01"), "point", 30);
        with(me, "vip", null);
        JSONObject girl = person("girl_01", "1", "48.85", "2.35");
        person("boy_01", "0", "48.85", "2.35");
        com.solnelix.android.Config.getAppConfig(org.robolectric.RuntimeEnvironment.getApplication()).setUser(bean(me));

        OgleActivity ogle = Robolectric.buildActivity(OgleActivity.class).setup().get();
        ((android.widget.RadioButton) ogle.findViewById(R.id.girl)).setChecked(true);
        ((EditText) ogle.findViewById(R.id.content)).setText("hello there");
        // send asks for confirmation; OK sends to users of the checked gender.
        ogle.send(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a dialog is showing and a chat from me to girl_01 exists.
        waitUntil("the winks", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && stored("chats", me.getString("id"), girl.getString("id")));

        synchronized (server().getStore()) {
            // The send costs 20 points: 30 before, 10 after. Every chat from me must go to a
            // gender "1" user and carry the typed text.
            assertEquals(10, me.getIntValue("point"));
            for (JSONObject chat : server().getStore().table("chats")) {
                if (me.getString("id").equals(chat.getString("aid"))) {
                    assertEquals("1", server().getStore().users.get(chat.getString("bid")).getString("gender"));
                    assertEquals("hello there", chat.getString("content"));
                }
            }
        }
    }

    @Test
    public void anyGenderClearsTheChosenRole() {
        logIn("filterer_1");
        FilterUserActivity filter = Robolectric.buildActivity(FilterUserActivity.class,
                new Intent().putExtra("data", new FilterUser())).setup().get();
        // Gender item 1, then juese item 1, then gender item 0: the last choice resets juese to
        // the buxian text, and both fields come back null.
        filter.chooseSex(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.chooseJuese(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.chooseSex(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(filter.getString(R.string.buxian), text(filter, R.id.juese));
        filter.findViewById(R.id.dosome).performClick();
        FilterUser chosen = (FilterUser) shadowOf(filter).getResultIntent().getSerializableExtra("data");
        assertEquals(null, chosen.getGender());
        assertEquals(null, chosen.getType());
    }

    @Test
    public void reportAUserWithAReasonOfMyOwn() {
        JSONObject me = logIn("reporter_2");
        JSONObject other = person("spammer_2", "0", "48.86", "2.35");
        UserSpaceContainer space = openSpace(bean(other));

        // Reason 4 opens a text dialog; answer types the reason and presses OK.
        pickReportReason(space, 4);
        int toasts = ShadowToast.shownToastCount();
        answer("rude words");
        waitUntil("the thanks", () -> space.getString(R.string.spam_done).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one new toast must follow the typed reason.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        synchronized (server().getStore()) {
            // The newest report is the last row; its reason is a literal prefix, a colon and the
            // typed text.
            JSONObject report = server().getStore().table("reports").get(server().getStore().table("reports").size() - 1);
            assertEquals(me.getString("id"), report.getString("userId"));
            assertEquals("其他:rude words", report.getString("reason"));
        }
    }

    @Test
    public void theSpaceOfSomeoneWithoutAPlaceShowsNoDistance() {
        logIn("visitor_2");
        // The other user is stored with null lat and lang.
        JSONObject other = person("placeless_1", "0", null, null);
        UserSpaceContainer space = openSpace(bean(other));
        waitUntil("the user's header", () -> "placeless_1".equals(text(space, R.id.tv_myworld_name)));
        // Running the main looper after the name appears lets any later posted update land, so the
        // empty location is checked last.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(space, R.id.tv_myworld_location));
    }

    @Test
    public void theInfoPageKeepsItsUserWhenRecreated() {
        logIn("turner_1");
        JSONObject other = person("turned_1", "0", "48.86", "2.35");
        synchronized (server().getStore()) {
            other.put("photo", "");
        }
        ActivityController<OtherInfoShowActivity> info = Robolectric.buildActivity(OtherInfoShowActivity.class,
                new Intent().putExtra("data", bean(other))).setup();
        // recreate destroys and rebuilds the activity; the nickname must still come from the user
        // passed in the Intent.
        info.recreate();
        assertEquals("turned_1", text(info.get(), R.id.tv_i_nikename));
    }

    /** Opens the space's menu, picks the report entry, then the reason at that place in the list. */
    private static void pickReportReason(UserSpaceContainer space, int reason) {
        // Follows the same popup path as the block test but with the spam item; the reason list is
        // an item dialog picked by index.
        space.findViewById(R.id.dosome).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.spam));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(reason);
    }
}
