/*
 * Checks the rules behind finding and showing people against the test server reached through
 * server(). A user the other side has shielded gets a refusal and no follow row. The filter keeps
 * only users whose age, height and weight lie inside its bounds. The search grid keeps asking for
 * pages until one comes back empty, and asks again after a failed one. The row and grid adapters
 * show a distance only when both ends have a place. Each test logs in, seeds the server's store
 * under its lock, drives the app, then waits with waitUntil for the asynchronous answer before
 * asserting.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.paging.gridview.PagingGridView;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.adapter.UserGridAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.SubAjaxCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Rules the people jobs rest on: blocked follows, the filter's ranges, paging to the end, the distance text. */
public class PeopleRulesTest extends ServerTestBase {

    /**
     * The shield row has the other user in aid and me in bid, so the other user has shielded me.
     * Tapping follow on their space must end in the spam_be toast, and no attentions row may name
     * me in aid.
     */
    @Test
    public void aBlockedUserCannotFollow() {
        JSONObject me = logIn("unwanted_1");
        JSONObject other = PeopleJobsTest.person("wary_1", "0", "48.86", "2.35");
        // Every touch of the store in these tests holds its lock, so the row is added whole.
        synchronized (server().getStore()) {
            JSONObject block = new JSONObject();
            block.put("id", server().getStore().nextId());
            block.put("aid", other.getString("id"));
            block.put("bid", me.getString("id"));
            server().getStore().table("shieldings").add(block);
        }
        UserSpaceContainer space = PeopleJobsTest.openSpace(PeopleJobsTest.bean(other));
        space.findViewById(R.id.tv_attention).performClick();
        waitUntil("the refusal", () -> space.getString(R.string.spam_be).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server().getStore()) {
            for (JSONObject follow : server().getStore().table("attentions")) {
                assertFalse(me.getString("id").equals(follow.getString("aid")));
            }
        }
    }

    /** Born that many years ago, give or take days. */
    private static String bornYearsAgo(int years, int days) {
        // Going back whole years and then shifting by days puts the birthday just either side of
        // an anniversary. bornYearsAgo(25, -1) is 25 years and a day ago, so that person is
        // already 25. bornYearsAgo(31, 1) is a day short of 31 years, so that person is still 30.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -years);
        born.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(born.getTime());
    }

    /**
     * All six people share one city, so the filter's city narrows the search to them alone. A null
     * birthday is stored as given.
     */
    private static void profile(String nickname, String birthday, Integer height, Integer weight) {
        JSONObject user = PeopleJobsTest.person(nickname, "0", "48.86", "2.35");
        synchronized (server().getStore()) {
            user.put("city", "Ranges-R");
            user.put("birthday", birthday);
            user.put("height", height);
            user.put("weight", weight);
        }
    }

    /**
     * Both ends of each bound are inclusive: ages 25 to 30, heights 170 to 180 and weights 60 to
     * 80 pass. The user who turned 31 yesterday, the one with no birthday, the one at 169 and the
     * one at 81 are all left out.
     */
    @Test
    public void theFilterKeepsAgeHeightAndWeightWithinTheirBounds() {
        logIn("ranger_1");
        profile("lowest_in", bornYearsAgo(25, -1), 170, 60);
        profile("highest_in", bornYearsAgo(31, 1), 180, 80);
        profile("too_old", bornYearsAgo(31, -1), 175, 70);
        profile("no_birthday", null, 175, 70);
        profile("too_short", bornYearsAgo(27, 0), 169, 70);
        profile("too_heavy", bornYearsAgo(27, 0), 175, 81);

        FilterUser filter = new FilterUser();
        filter.setCity("Ranges-R");
        filter.setAgeStart(25);
        filter.setAgeEnd(30);
        filter.setHeightStart(170);
        filter.setHeightEnd(180);
        filter.setWeightStart(60);
        filter.setWeightEnd(80);
        filter.setOrderBy("join");
        AtomicReference<UserResultList> found = new AtomicReference<>();
        // The service reports through onSuccess on its own schedule, so the result is carried out
        // in an AtomicReference that waitUntil polls.
        AppService.getInstance(Robolectric.buildActivity(Activity.class).get())
                .getFilterUsers(filter, 1, new ServiceFinished<UserResultList>() {
                    @Override
                    public void onSuccess(UserResultList object) {
                        super.onSuccess(object);
                        found.set(object);
                    }
                });
        waitUntil("the users", () -> found.get() != null);
        List<String> names = new ArrayList<>();
        for (User user : found.get().getResults()) {
            names.add(user.getNickname());
        }
        // highest_in was made after lowest_in, so ordering by "join" puts it first.
        assertEquals("[highest_in, lowest_in]", names.toString());
    }

    /**
     * Twenty-five users share the city the filter picks. After the first page the grid holds 21
     * entries, and selecting the last entry makes it ask for the next page until all 25 are in.
     */
    @Test
    public void theGridPagesUntilAnEmptyPage() {
        logIn("pager_1");
        for (int i = 0; i < 25; i++) {
            PeopleJobsTest.with(PeopleJobsTest.person("paged_" + i, "1", "48.86", "2.35"), "city", "Pages-P");
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FilterUser filter = new FilterUser();
        filter.setCity("Pages-P");
        // dosome opens the filter screen for a result. Answering that request with the FilterUser
        // starts the search as if the user had chosen the city.
        search.findViewById(R.id.dosome).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", filter));
        waitUntil("the first page", () -> ((PagingGridView) search.findViewById(R.id.list)).getCount() == 21);
        PagingGridView grid = (PagingGridView) search.findViewById(R.id.list);
        waitUntil("the last page", () -> {
            // The selection is moved to the last entry on every poll, because reaching the end is
            // what makes the grid ask for more.
            grid.setSelection(grid.getCount() - 1);
            return grid.getCount() == 25;
        });
        // The next page is empty: the grid stays at 25 and stops asking.
        for (int i = 0; i < 20; i++) {
            // Each selection is followed by idling the main looper, so any page request the grid
            // makes is sent and answered before the count is read.
            grid.setSelection(grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(25, grid.getCount());
        // paged_24 was made last, and the grid lists newest first, so it sits at position 0.
        assertEquals("paged_24", ((User) grid.getItemAtPosition(0)).getNickname());
    }

    /**
     * The id and nickname both come from the latitude, so at("0", "0", ...) has the nickname "n0"
     * that the grid cell shows.
     */
    private static User at(String lat, String lang, String city) {
        User user = new User();
        user.setId("x" + lat);
        user.setNickname("n" + lat);
        user.setType("1");
        user.setLat(lat);
        user.setLang(lang);
        user.setCity(city);
        return user;
    }

    /**
     * Binds the adapter's view for the position and sets it as the activity's content so it is
     * laid out. The looper is idled so posted updates land. A text view that is not VISIBLE reads
     * as null, which tells a hidden distance apart from an empty text.
     */
    private static String shown(android.widget.BaseAdapter adapter, int position, int textId, Activity activity) {
        View row = adapter.getView(position, null, new FrameLayout(activity));
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) row.findViewById(textId);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /**
     * The same three users go through both adapters. The row adapter hides the distance for the
     * user at 0,0. The grid cell joins the distance and the city with a space, so a null city
     * leaves "2.4km ". With the distance hidden, the cell shows the city and the nickname instead.
     */
    @Test
    public void distancesShowInMetresThenKilometres() {
        logIn("measurer_1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserResultList users = new UserResultList();
        users.getResults().add(at("48.85315", "2.35", "Paris"));
        users.getResults().add(at("48.8716", "2.35", null));
        users.getResults().add(at("0", "0", "Nowhere"));

        UserAdapter rows = new UserAdapter(activity);
        rows.addList(users);
        assertEquals("350m", shown(rows, 0, R.id.distance, activity));
        assertEquals("2.4km", shown(rows, 1, R.id.distance, activity));
        assertEquals(null, shown(rows, 2, R.id.distance, activity));

        UserGridAdapter cells = new UserGridAdapter(activity);
        cells.addList(users);
        assertEquals("350m Paris", shown(cells, 0, R.id.message, activity));
        assertEquals("2.4km ", shown(cells, 1, R.id.message, activity));
        assertEquals("Nowhere n0", shown(cells, 2, R.id.message, activity));
    }

    /**
     * An HTML body where a JSON answer is expected must end in onFailed. The one-element array
     * lets the anonymous callback set a flag that waitUntil can read.
     */
    @Test
    public void aPageThatIsNotJsonTakesTheFailurePath() throws Exception {
        synchronized (server().getStore()) {
            // Keys in the store's files map are served under tong/file/, so this key becomes the
            // last part of the URL.
            server().getStore().files.put("busy_page", "<html>busy</html>".getBytes("UTF-8"));
        }
        boolean[] failed = {false};
        new HttpUtil(RuntimeEnvironment.getApplication()).ajax(server().getBaseUrl() + "tong/file/busy_page", String.class,
                new SubAjaxCallback<String>(null) {
                    @Override
                    public void onFailed(Result result) {
                        failed[0] = true;
                    }
                });
        waitUntil("the failure", () -> failed[0]);
    }

    /**
     * After the first page of 21, the app's host is pointed at a port with no listener, so the
     * next page fails with the e_failed_fetch_operation toast. Restoring the server address and
     * scrolling again must load the rest, which shows that the failed page is asked for again.
     */
    @Test
    public void theGridAsksAgainForAPageThatFailed() throws Exception {
        logIn("pager_2");
        for (int i = 0; i < 25; i++) {
            PeopleJobsTest.with(PeopleJobsTest.person("retried_" + i, "1", "48.86", "2.35"), "city", "Retry-P");
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FilterUser filter = new FilterUser();
        filter.setCity("Retry-P");
        search.findViewById(R.id.dosome).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", filter));
        PagingGridView grid = (PagingGridView) search.findViewById(R.id.list);
        waitUntil("the first page", () -> grid.getCount() == 21);

        // The user scrolls to the end while the server can't be reached.
        int closed;
        // Binding port 0 lets the system pick a free port. Closing the socket straight away leaves
        // that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // host_url in the "cherries" preferences decides where later requests go. commit writes it
        // before the scroll that triggers the next page.
        SharedPreferences prefs = search.getSharedPreferences("cherries", Context.MODE_PRIVATE);
        prefs.edit().putString("host_url", "http://127.0.0.1:" + closed + "/").commit();
        // The grid's own scroll listener is taken by reflection so scroll events can be fed to it
        // directly. The touch-scroll state comes first, then the selection moves to the end.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        grid.setSelection(grid.getCount() - 1);
        waitUntil("the failure", () -> search.getString(R.string.e_failed_fetch_operation).equals(ShadowToast.getTextOfLatestToast()));

        // Back online, the next scroll brings the rest.
        prefs.edit().putString("host_url", server().getBaseUrl()).commit();
        // onScroll is fed the grid's current window on every poll, as a real scroll would be,
        // until the retried page lifts the count to 25.
        waitUntil("the second page", () -> {
            scroll.onScroll(grid, grid.getFirstVisiblePosition(), grid.getChildCount(), grid.getCount());
            return grid.getCount() == 25;
        });
    }

    /**
     * With my latitude and longitude cleared in the saved config there is nothing to measure from.
     * The row hides the distance, and the grid cell falls back to city and nickname, as it does
     * for a user at 0,0.
     */
    @Test
    public void noDistanceShowsWhileIHaveNoPlace() {
        logIn("placeless_1");
        Config config = Config.getAppConfig(RuntimeEnvironment.getApplication());
        User me = config.getUser();
        me.setLat(null);
        me.setLang(null);
        config.setUser(me);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserResultList users = new UserResultList();
        users.getResults().add(at("48.85315", "2.35", "Paris"));
        UserAdapter rows = new UserAdapter(activity);
        rows.addList(users);
        assertEquals(null, shown(rows, 0, R.id.distance, activity));
        UserGridAdapter cells = new UserGridAdapter(activity);
        cells.addList(users);
        assertEquals("Paris n48.85315", shown(cells, 0, R.id.message, activity));
    }
}
