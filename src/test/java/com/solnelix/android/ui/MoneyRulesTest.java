/*
 * These tests drive the points, VIP, wallet and gift screens under Robolectric against the stub
 * server that ServerTestBase runs. Each test seeds rows straight into the server's store, works
 * the screen, then checks both the screen and the stored values. Every write to the shared store
 * is made while holding the store's lock. Several tests make the app's cached user or balance
 * disagree with the server on purpose, to show that the server refuses by its own numbers and that
 * nothing is stored or charged.
 */
package com.solnelix.android.ui;

import static com.solnelix.android.ui.MoneyJobsTest.asUser;
import static com.solnelix.android.ui.MoneyJobsTest.dialog;
import static com.solnelix.android.ui.MoneyJobsTest.item;
import static com.solnelix.android.ui.MoneyJobsTest.member;
import static com.solnelix.android.ui.MoneyJobsTest.rows;
import static com.solnelix.android.ui.MoneyJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** The rules the points, VIP, wallet and gift jobs rest on. */
public class MoneyRulesTest extends ServerTestBase {

    /** Noon of the day daysAgo days before today. */
    private static Date noon(int daysAgo) {
        // The day is moved first and the clock then pinned to 12:00:00, so the result stays inside
        // the intended calendar day whatever the current hour; for example, daysAgo 1 at 00:30
        // today gives yesterday at noon.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day.getTime();
    }

    /**
     * Stores a SIGNIN point record worth points at the given time, which the next sign-in's offer
     * is then counted from; nothing else about the member changes.
     */
    private static void signedIn(JSONObject user, int points, Date time) {
        synchronized (server().getStore()) {
            JSONObject row = new JSONObject();
            row.put("id", server().getStore().nextId());
            row.put("userId", user.getString("id"));
            row.put("point", points);
            row.put("type", 0);
            row.put("pointType", "SIGNIN");
            row.put("content", "Sign In");
            row.put("time", time);
            server().getStore().table("pointRecords").add(row);
        }
    }

    private static Button signInButton(PointsActivity points) {
        Button signIn = (Button) points.findViewById(R.id.signin);
        // The button first shows earn_free_points until the server's offer arrives, so the wait
        // holds off until the text has changed and the offer can be read.
        waitUntil("the sign-in offer", () -> !signIn.getText().toString().equals(points.getString(R.string.earn_free_points)));
        return signIn;
    }

    /**
     * Opens a fresh points screen, checks that it offers the expected amount, clicks, and waits
     * until the stored points have moved and the button offers offered + 1 for tomorrow. It
     * returns the gain as a string, so an offer of 7 expects "points_free_tomorrow" with 8 and
     * returns "7".
     */
    private static String signInOnce(JSONObject me, int offered) {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        Button signIn = signInButton(points);
        assertEquals(points.getString(R.string.points_free_today, offered + ""), signIn.getText().toString());
        // Read before the click, so that the difference after the answer is exactly what this
        // sign-in awarded.
        int before = stored(me, "point");
        signIn.performClick();
        waitUntil("the sign-in's answer", () -> stored(me, "point") != before
                && signIn.getText().toString().equals(points.getString(R.string.points_free_tomorrow, (offered + 1) + "")));
        return (stored(me, "point") - before) + "";
    }

    @Test
    public void theStreakGrowsByADayAndFallsBackToFourAfterAMissedDay() {
        JSONObject kept = member("streak_kept", 0, 0);
        // A sign-in worth 6 yesterday makes today's offer 7, one more than the last.
        signedIn(kept, 6, noon(1));
        assertEquals("7", signInOnce(kept, 7));

        JSONObject missed = member("streak_missed", 0, 0);
        // A sign-in two days ago, worth 9, does not carry on: the offer drops back to 4.
        signedIn(missed, 9, noon(2));
        assertEquals("4", signInOnce(missed, 4));
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() {
        JSONObject me = member("sign_twice", 0, 0);
        // Both screens are built before either signs in, so the second still shows an enabled
        // button that the server must turn down.
        PointsActivity first = Robolectric.buildActivity(PointsActivity.class).setup().get();
        PointsActivity second = Robolectric.buildActivity(PointsActivity.class).setup().get();
        Button stale = signInButton(second);
        assertTrue(stale.isEnabled());
        signInButton(first).performClick();
        waitUntil("the first sign-in", () -> stored(me, "point") == 4);

        stale.performClick();
        waitUntil("the refusal", () -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, stored(me, "point"));
        // Only the first click left a point record, and the refused one changed nothing.
        assertEquals(1, rows("pointRecords", "userId", me.getString("id")).size());

        PointsActivity later = Robolectric.buildActivity(PointsActivity.class).setup().get();
        Button signIn = signInButton(later);
        // A screen opened after the sign-in already offers 5 for tomorrow and disables the button.
        assertEquals(later.getString(R.string.points_free_tomorrow, "5"), signIn.getText().toString());
        assertFalse(signIn.isEnabled());
    }

    @Test
    public void myVipShowsNoMembershipOnceItRanOut() {
        JSONObject me = member("vip_over", 0, 0);
        // Adds a VIP row of type "2" whose outTime was yesterday noon, so the membership has
        // already run out.
        synchronized (server().getStore()) {
            JSONObject vip = new JSONObject();
            vip.put("id", server().getStore().nextId());
            vip.put("userId", me.getString("id"));
            vip.put("vipType", "2");
            vip.put("outTime", noon(1));
            server().getStore().table("vips").add(vip);
        }
        BuyVipActivity vip = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ((ViewPager) vip.findViewById(R.id.pager)).setCurrentItem(3);
        // The pager attaches its page fragment only once the main looper runs, so the looper is
        // idled before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FramentMyVip mine = MoneyJobsTest.fragment(vip, FramentMyVip.class);
        TextView outTime = (TextView) mine.getView().findViewById(R.id.outTime);
        waitUntil("the membership's state", () -> vip.getString(R.string.zhanshimeiyoukaitong).equals(outTime.getText().toString()));
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefused() {
        JSONObject me = member("present_over", 0, 125);
        synchronized (server().getStore()) {
            // The member needs an account set before the withdrawal screen allows a submit.
            me.put("acount", "bank:present_over");
        }
        DoPresentActivity present = Robolectric.buildActivity(DoPresentActivity.class).setup().get();
        // A stored money of 125 shows as 12.5元, so the stored unit is a tenth of the shown one.
        assertTrue(((TextView) present.findViewById(R.id.tips)).getText().toString().contains("12.5元"));
        EditText amount = (EditText) present.findViewById(R.id.allprice);
        // 13 is above the 12.5 shown, so the screen refuses it itself and puts the error on the
        // field without calling the server.
        amount.setText("13");
        present.findViewById(R.id.submit).performClick();
        assertEquals("金额不能超过余额", amount.getError().toString());
        // The error is cleared so that the next check sees a newly set error rather than the old
        // one.
        amount.setError(null);
        // An eleven-digit amount, larger than an int holds, meets the same refusal.
        amount.setText("12345678901");
        present.findViewById(R.id.submit).performClick();
        assertEquals("金额不能超过余额", amount.getError().toString());

        // The balance shown is stale: the server holds less than the 12 yuan the screen allows.
        synchronized (server().getStore()) {
            // The server now holds 100, which is 10 yuan, while the screen still allows up to
            // 12.5.
            me.put("money", 100);
        }
        amount.setText("12");
        present.findViewById(R.id.submit).performClick();
        waitUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the screen open, the money untouched and no presents row stored.
        assertFalse(present.isFinishing());
        assertEquals(100, stored(me, "money"));
        assertTrue(rows("presents", "userId", me.getString("id")).isEmpty());
    }

    @Test
    public void aGiftOverThePointsIsRefused() {
        User receiver = asUser(logIn("gift_taker"));
        JSONObject me = member("gift_poor", 20, 0);
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, new Intent().putExtra("data", receiver)).setup().get();
        ListView list = (ListView) gifts.findViewById(R.id.list);
        // The wait ends once a fourth list entry is a Gift, that is, once the gift list has
        // loaded.
        waitUntil("the gifts", () -> item(list, 3) instanceof Gift);
        // The member holds 20 points, so the 100-point gift is refused on the app side with a
        // dialog whose positive button leads to BuyPointsActivity.
        int bear = position(list, 100);

        list.performItemClick(null, bear, 0);
        AlertDialog decline = dialog(gifts.getString(R.string.bid_current_points_not_enough));
        decline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(gifts).getNextStartedActivity().getComponent().getClassName());

        // The points shown are stale: the server holds fewer than the 30 the gift costs.
        User user = Config.getAppConfig(gifts).getUser();
        // Only the app's cached user is raised to 50, so the app lets the 30-point gift through
        // while the server still holds 20.
        user.setPoint(50);
        Config.getAppConfig(gifts).setUser(user);
        list.performItemClick(null, position(list, 30), 0);
        // The dialog shown after picking an affordable gift is the one that sends it, and its
        // positive button sends.
        AlertDialog words = MoneyJobsTest.dialog();
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gifts.isFinishing());
        assertEquals(20, stored(me, "point"));
        assertTrue(rows("giftRecords", "aid", me.getString("id")).isEmpty());
    }

    /**
     * Returns the first list index holding a Gift of that exact price, skipping entries that are
     * not gifts, and fails the test if there is none.
     */
    private static int position(ListView list, int price) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i) instanceof Gift && ((Gift) item(list, i)).getPrice() == price) {
                return i;
            }
        }
        throw new AssertionError("no gift of " + price);
    }

    /** A member of the given VIP tier, on the server and in the app. */
    private static JSONObject vip(String username, int points, String tier) {
        // The tier is set on the server row, and the app's cached user is then rebuilt from that
        // row so both sides agree on tier and points.
        JSONObject me = member(username, points, 0);
        synchronized (server().getStore()) {
            me.put("vip", tier);
        }
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setUser(asUser(me));
        return me;
    }

    @Test
    public void vipsPayTheirShareOfThePriceOnTheAppAndTheServer() {
        // A tier "0" member with 150 points is offered the unlock for 140 and keeps 10 afterwards,
        // on the server and in the app alike.
        JSONObject gold = vip("vip_unlock", 150, "0");
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertEquals(unlock.getString(R.string.spend_point_to_unlock, 140), ((TextView) unlock.findViewById(R.id.title)).getText().toString());
        click(unlock, unlock.getString(R.string.unlock));
        waitUntil("the unlock", unlock::isFinishing);
        assertEquals(10, stored(gold, "point"));
        assertEquals(10, Config.getAppConfig(unlock).getUser().getPoint());

        User receiver = asUser(logIn("vip_taker"));
        // A tier "2" member with 15 points can give the 30-point gift and ends at 0, so this tier
        // pays 15 of the 30.
        JSONObject superVip = vip("vip_giver", 15, "2");
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, new Intent().putExtra("data", receiver)).setup().get();
        ListView list = (ListView) gifts.findViewById(R.id.list);
        waitUntil("the gifts", () -> item(list, 3) instanceof Gift);
        list.performItemClick(null, position(list, 30), 0);
        MoneyJobsTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the gift given", gifts::isFinishing);
        assertEquals(0, stored(superVip, "point"));
        assertEquals(0, Config.getAppConfig(gifts).getUser().getPoint());
    }

    @Test
    public void unlockingWithTooFewPointsOffersWaysToGetThem() {
        // A member with no tier and 150 points cannot afford the unlock, which the tier "0" member
        // above got for 140.
        JSONObject me = member("unlock_poor", 150, 0);
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        click(unlock, unlock.getString(R.string.unlock));
        AlertDialog decline = dialog(unlock.getString(R.string.bid_current_points_not_enough));
        // The neutral button of the decline dialog leads to AdsForPointActivity rather than to
        // buying points.
        decline.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdsForPointActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        // Building the ads screen checks that it starts without extras from the intent.
        assertNotNull(Robolectric.buildActivity(AdsForPointActivity.class).setup().get());
        assertFalse(unlock.isFinishing());
        assertEquals(150, stored(me, "point"));
        assertTrue(rows("pointRecords", "userId", me.getString("id")).isEmpty());
    }

    @Test
    public void giftRecordsByPriceListTheDearestFirst() {
        JSONObject taker = member("price_taker", 0, 0);
        JSONObject giver = member("price_giver", 1000, 0);
        // Three records are stored in the order 10, 500, 30, so with the default ordering the 30
        // record, stored last, comes first.
        given(giver, taker, 10);
        given(giver, taker, 500);
        given(giver, taker, 30);
        GiftsRecordActivity records = Robolectric.buildActivity(GiftsRecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.list);
        // Waits until a third entry is a Giftuser, so that all three records have arrived.
        waitUntil("the newest gift", () -> item(list, 2) instanceof Giftuser);
        assertEquals(30, ((Giftuser) item(list, 0)).getGift().getPrice());

        ((RadioGroup) records.findViewById(R.id.rp_gift_actionbar)).check(R.id.rb_gift_top);
        waitUntil("the dearest gift", () -> item(list, 2) instanceof Giftuser && ((Giftuser) item(list, 0)).getGift().getPrice() == 500);
        // Walks on until an entry is no longer a Giftuser and checks that each price is at most
        // the one before it.
        for (int i = 1; item(list, i) instanceof Giftuser; i++) {
            assertTrue(((Giftuser) item(list, i - 1)).getGift().getPrice() >= ((Giftuser) item(list, i)).getGift().getPrice());
        }
    }

    /** A gift record of the app's-language gift of that price, as giveGift stores it. */
    private static void given(JSONObject giver, JSONObject taker, int price) {
        // Only gifts in the app's language are matched, so each record points to a gift that is
        // shown in that language.
        String language = Config.getAppConfig(RuntimeEnvironment.getApplication()).loadLanguage();
        synchronized (server().getStore()) {
            for (JSONObject gift : server().getStore().table("gifts")) {
                // Every gift of that language and price gets its own record, so a price with no
                // such gift adds none and one with several adds several.
                if (gift.getIntValue("price") == price && language.equals(gift.getString("language"))) {
                    JSONObject row = new JSONObject();
                    row.put("id", server().getStore().nextId());
                    row.put("aid", giver.getString("id"));
                    row.put("bid", taker.getString("id"));
                    row.put("giftId", gift.getString("id"));
                    row.put("content", "gift " + price);
                    row.put("time", new Date());
                    server().getStore().table("giftRecords").add(row);
                }
            }
        }
    }
}
