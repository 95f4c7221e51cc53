/*
 * Drives the app's points, membership, wallet, unlock, gift and game features end to end under
 * Robolectric. Each test seeds a logged-in user in the server's shared store, builds the screen it
 * needs, clicks through it, and then checks both the stored row and the user held in the app
 * config. The static helpers touch the store only while holding its lock. Payments go through
 * pay(), which replays the PayOrderActivity the buyer launched and hands its result back, so a
 * test must click the buyer's submit button before calling it.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.Game;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.Money;
import com.solnelix.android.entity.Present;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import paystub.PayProvider;

/** Points, VIP, payment, wallet, unlock, gifts and games jobs, each run through its screens against the server stand-in. */
public class MoneyJobsTest extends ServerTestBase {

    /**
     * Runs after every test so a declined-payment setting or a bought-points count left by one
     * test cannot leak into the next; FragmentPoints and FragmentMoney keep buyPoints in static
     * fields that outlive their activities.
     */
    @After
    public void unpaid() {
        PayProvider.setWillPay(false);
        FragmentPoints.buyPoints = null;
        FragmentMoney.buyPoints = null;
    }

    /** A logged-in user with no membership, the given points and money (tenths of a yuan), as stored and as the app holds it. */
    static JSONObject member(String username, int points, int money) {
        // The row returned by logIn is the stored object itself, not a copy: tests later read it
        // through stored() and see the server's changes, so the puts below change what the server
        // holds.
        JSONObject stored = logIn(username);
        synchronized (server().getStore()) {
            stored.put("point", points);
            stored.put("money", money);
            // The stored language is taken from the app's own saved choice, so the User built
            // below carries the language the app already uses.
            stored.put("language", Config.getAppConfig(RuntimeEnvironment.getApplication()).loadLanguage());
        }
        // The app's user is built from the same row, so client and server start with equal
        // balances, which the assertions on both sides rely on.
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setUser(asUser(stored));
        return stored;
    }

    /** A stored user as the app gets it from the server (no password). */
    static User asUser(JSONObject stored) {
        synchronized (server().getStore()) {
            // The row is cloned so removing the password leaves the stored user intact, and the
            // round trip through JSON text builds the User the way a parsed server response would.
            JSONObject copy = (JSONObject) stored.clone();
            copy.remove("password");
            return JSON.parseObject(copy.toJSONString(), User.class);
        }
    }

    /**
     * Reads a stored field as an int under the store lock; through getIntValue a missing field
     * reads as 0.
     */
    static int stored(JSONObject user, String field) {
        synchronized (server().getStore()) {
            return user.getIntValue(field);
        }
    }

    /**
     * Collects every row of the named table whose field, read as a string, equals value; the list
     * holds the stored row objects themselves and is empty when nothing matches, and value must
     * not be null.
     */
    static List<JSONObject> rows(String table, String field, String value) {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (server().getStore()) {
            for (JSONObject row : server().getStore().table(table)) {
                if (value.equals(row.getString(field))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Pays the order that buyer opened on PayOrderActivity, with the provider paying or not, and
     * hands the payment screen's result back to buyer. Returns the order's intent.
     */
    static Intent pay(Activity buyer, boolean willPay) {
        // Takes the buyer's next activity started for result; the buyer must already have opened
        // the order screen, or there is nothing to take here.
        ShadowActivity.IntentForResult order = shadowOf(buyer).getNextStartedActivityForResult();
        assertEquals(PayOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        // Set before the payment activity is built, so its pay button follows this outcome.
        PayProvider.setWillPay(willPay);
        PayOrderActivity payment = Robolectric.buildActivity(PayOrderActivity.class, order.intent).setup().get();
        click(payment, payment.getString(R.string.pay_now));
        assertTrue(payment.isFinishing());
        // Handing the result code and intent back by hand reaches the buyer's onActivityResult,
        // whose handling of paid or unpaid orders the tests then check.
        shadowOf(buyer).receiveResult(order.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return order.intent;
    }

    static AlertDialog dialog() {
        // The most recently shown dialog, or null; it may already have been dismissed.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The list's item at position, or null while there is none. */
    static Object item(ListView list, int position) {
        // Both a missing adapter and a list still shorter than position give null, so waitUntil
        // can poll this before the data arrives.
        return list.getAdapter() != null && list.getAdapter().getCount() > position ? list.getAdapter().getItem(position) : null;
    }

    /** Waits for a shown dialog whose title or message is text. */
    static AlertDialog dialog(String text) {
        // String.valueOf turns a null title or message into the text "null", so a dialog that
        // lacks one is compared without throwing.
        waitUntil("the dialog \"" + text + "\"", () -> dialog() != null && dialog().isShowing()
                && (text.equals(String.valueOf(shadowOf(dialog()).getTitle()))
                        || text.equals(String.valueOf(shadowOf(dialog()).getMessage()))));
        return dialog();
    }

    /**
     * Returns the first fragment of the type that the support manager lists, or null when none is
     * attached.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void signInForTheDaysPointsAndSeeTheRecord() {
        // Starting at 10 points, the offer reads 4; after signing in, store and app both show 10 +
        // 4 = 14, and the button shows tomorrow's 5 and stays disabled.
        JSONObject me = member("pt_sign", 10, 0);
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        Button signIn = (Button) points.findViewById(R.id.signin);
        waitUntil("the sign-in offer", signIn::isEnabled);
        assertEquals(points.getString(R.string.points_free_today, "4"), signIn.getText().toString());

        signIn.performClick();
        TextView current = (TextView) points.findViewById(R.id.curPoint);
        waitUntil("the new balance", () -> "14".equals(current.getText().toString()));
        assertEquals(points.getString(R.string.points_free_tomorrow, "5"), signIn.getText().toString());
        assertTrue(!signIn.isEnabled());
        assertEquals(14, stored(me, "point"));
        assertEquals(14, Config.getAppConfig(points).getUser().getPoint());
        ListView list = (ListView) points.findViewById(R.id.list);
        // The list must show more than one item while the store holds exactly one record for this
        // user, so at least one list item is not a stored record.
        waitUntil("the sign-in record", () -> list.getAdapter().getCount() > 1);
        assertEquals(1, rows("pointRecords", "userId", me.getString("id")).size());

        click(points, points.getString(R.string.buy_points));
        assertEquals(BuyPointsActivity.class.getName(), nextScreen(points).getComponent().getClassName());
    }

    @Test
    public void buyPointsPaysFirst() {
        JSONObject me = member("pt_buy", 5, 0);
        BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
        ((RadioGroup) buy.findViewById(R.id.rgPoints)).check(R.id.points_20);

        click(buy, buy.getString(R.string.pay_submit));
        // The first attempt is declined: the order still asks 20, a toast reports not paid, the
        // screen stays open and the points stay at 5.
        Intent order = pay(buy, false);
        assertEquals(20, order.getIntExtra("allprice", 0));
        assertEquals(buy.getString(R.string.pay_not_paid), ShadowToast.getTextOfLatestToast());
        assertTrue(!buy.isFinishing());
        assertEquals(5, stored(me, "point"));

        // The same choice with payment granted adds 200 points, 5 + 200 = 205, writes a BUY record
        // of 200 and leaves 200 in FragmentPoints.buyPoints.
        click(buy, buy.getString(R.string.pay_submit));
        pay(buy, true);
        waitUntil("the bought points", buy::isFinishing);
        assertEquals(205, stored(me, "point"));
        assertEquals(205, Config.getAppConfig(buy).getUser().getPoint());
        assertEquals(Integer.valueOf(200), FragmentPoints.buyPoints);
        JSONObject record = rows("pointRecords", "userId", me.getString("id")).get(0);
        assertEquals("BUY", record.getString("pointType"));
        assertEquals(200, record.getIntValue("point"));
    }

    @Test
    public void buyVipOnlyWhenPaidThenMyVipShowsItsEnd() {
        JSONObject me = member("vip_buyer", 0, 0);
        BuyVipActivity vip = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        FragmentVip tab = fragment(vip, FragmentVip.class);
        tab.getView().findViewById(R.id.buy3).performClick();
        // The unpaid order for buy3 costs 30 with way 1 and leaves no vips row, so a membership is
        // created only once payment succeeds.
        Intent order = pay(vip, false);
        assertEquals(30, order.getIntExtra("allprice", 0));
        assertEquals(1, order.getIntExtra("way", 0));
        assertTrue(!vip.isFinishing());
        assertTrue(rows("vips", "userId", me.getString("id")).isEmpty());

        tab.getView().findViewById(R.id.buy3).performClick();
        pay(vip, true);
        waitUntil("the membership", vip::isFinishing);
        // After payment, vip is the string "0" in both the app and the store, and the new vips row
        // supplies the end date checked below.
        assertEquals("0", Config.getAppConfig(vip).getUser().getVip());
        synchronized (server().getStore()) {
            assertEquals("0", me.getString("vip"));
        }
        JSONObject bought = rows("vips", "userId", me.getString("id")).get(0);

        BuyVipActivity again = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        FramentMyVip mine = fragment(again, FramentMyVip.class);
        TextView outTime = (TextView) mine.getView().findViewById(R.id.outTime);
        // The shown end must equal the stored outTime formatted by DateUtil.dateToString.
        waitUntil("the membership's end", () -> outTime.getText().toString().equals(DateUtil.dateToString(bought.getDate("outTime"))));
        assertEquals(again.getString(R.string.yingtao_vip), ((TextView) mine.getView().findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void topUpTheWalletThenWithdraw() {
        JSONObject me = member("wallet_01", 0, 15);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = (TextView) wallet.findViewById(R.id.money);
        // Money is kept in tenths of a yuan, so the stored 15 shows as 1.5元.
        assertEquals("1.5元", balance.getText().toString());

        click(wallet, wallet.getString(R.string.wallet_recharge));
        Intent topUp = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(BuyMoneyActivity.class.getName(), topUp.getComponent().getClassName());
        BuyMoneyActivity buy = Robolectric.buildActivity(BuyMoneyActivity.class, topUp).setup().get();
        ((RadioGroup) buy.findViewById(R.id.rgWay)).check(R.id.money_20);
        click(buy, buy.getString(R.string.pay_submit));
        // A 20 yuan top-up adds 200 tenths, 15 + 200 = 215, shown later as 21.5元; the test also
        // expects 100 points added to the starting 0.
        pay(buy, true);
        AlertDialog done = dialog("充值成功");
        assertEquals(215, stored(me, "money"));
        assertEquals(100, stored(me, "point"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The effects of the dialog click are posted, so the main looper is idled before checking
        // that the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isFinishing());
        // Only the result code is handed back, with no intent, and the wallet must still show the
        // new balance afterwards.
        shadowOf(wallet).receiveResult(topUp, shadowOf(buy).getResultCode(), null);
        waitUntil("the new balance", () -> "21.5元".equals(balance.getText().toString()));
        ListView list = (ListView) wallet.findViewById(R.id.list);
        waitUntil("the top-up record", () -> item(list, 0) instanceof Money);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("充值", ((TextView) row.findViewById(R.id.type)).getText().toString());
        // The 200 tenths show as +20.0元, with one decimal place.
        assertEquals("+20.0元", ((TextView) row.findViewById(R.id.value)).getText().toString());

        click(wallet, wallet.getString(R.string.wallet_present));
        AlertDialog ask = dialog(wallet.getString(R.string.wallet_acount));
        ((EditText) shadowOf(ask).getView()).setText("alipay:wallet_01");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the withdrawal screen", () -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        Intent withdraw = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(DoPresentActivity.class.getName(), withdraw.getComponent().getClassName());
        synchronized (server().getStore()) {
            assertEquals("alipay:wallet_01", me.getString("acount"));
        }
        DoPresentActivity present = Robolectric.buildActivity(DoPresentActivity.class, withdraw).setup().get();
        EditText amount = (EditText) present.findViewById(R.id.allprice);
        // Withdrawing 21 yuan takes 210 tenths, leaving 215 - 210 = 5 in the store and a presents
        // row of 210.
        amount.setText("21");
        present.findViewById(R.id.submit).performClick();
        dialog("申请成功！我们会在24小时内处理").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(present.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(present).getResultCode());
        assertEquals(5, stored(me, "money"));
        assertEquals(210, rows("presents", "userId", me.getString("id")).get(0).getIntValue("money"));

        ((RadioGroup) wallet.findViewById(R.id.rgRecords)).check(R.id.rb_presents);
        waitUntil("the withdrawal record", () -> item(list, 0) instanceof Present);
        assertEquals("\uffe521.0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void unlockALockedAccountWithPoints() {
        JSONObject me = member("locked_01", 250, 0);
        synchronized (server().getStore()) {
            // Status 1 plus a prisons row that ends a day from now lock the account on the server;
            // the app's copy of the user is marked the same way below, so the unlock screen opens
            // locked.
            me.put("status", "1");
            JSONObject prison = new JSONObject();
            prison.put("id", server().getStore().nextId());
            prison.put("userId", me.getString("id"));
            prison.put("outTime", new Date(System.currentTimeMillis() + 86400000L));
            prison.put("time", new Date(System.currentTimeMillis() - 1000));
            server().getStore().table("prisons").add(prison);
        }
        User user = Config.getAppConfig(RuntimeEnvironment.getApplication()).getUser();
        user.setStatus("1");
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setUser(user);
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // The unlock is offered for 200 points, so 250 leaves 50, with an ACOUNTUNLOCK record and
        // the status back to "0" on both sides.
        assertEquals(unlock.getString(R.string.spend_point_to_unlock, 200), ((TextView) unlock.findViewById(R.id.title)).getText().toString());

        click(unlock, unlock.getString(R.string.unlock));
        waitUntil("the unlock", unlock::isFinishing);
        assertEquals(50, Config.getAppConfig(unlock).getUser().getPoint());
        assertEquals("0", Config.getAppConfig(unlock).getUser().getStatus());
        assertEquals(50, stored(me, "point"));
        synchronized (server().getStore()) {
            assertEquals("0", me.getString("status"));
        }
        assertEquals("ACOUNTUNLOCK", rows("pointRecords", "userId", me.getString("id")).get(0).getString("pointType"));
    }

    @Test
    public void giveAGiftThenReadItsWordsInTheRecords() {
        // The receiver logs in first and member then logs in the giver, so the app acts as
        // giver_01 while the receiver is passed in the intent under data.
        JSONObject friend = logIn("taker_01");
        User receiver = asUser(friend);
        JSONObject me = member("giver_01", 40, 0);

        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, new Intent().putExtra("data", receiver)).setup().get();
        ListView list = (ListView) gifts.findViewById(R.id.list);
        waitUntil("the gifts", () -> item(list, 1) instanceof Gift);
        // Finds the gift priced 30 by scanning instead of relying on a fixed position in the list.
        int thirty = 0;
        while (((Gift) item(list, thirty)).getPrice() != 30) {
            thirty++;
        }
        list.performItemClick(null, thirty, 0);
        AlertDialog words = dialog();
        ((EditText) shadowOf(words).getView()).setText("For you");
        // Confirming the words gives the gift: 40 - 30 = 10 points remain, and the giftRecords row
        // stores the giver as aid, the receiver as bid and the words as content.
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the gift given", gifts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        assertEquals(10, stored(me, "point"));
        assertEquals(10, Config.getAppConfig(gifts).getUser().getPoint());
        JSONObject given = rows("giftRecords", "aid", me.getString("id")).get(0);
        assertEquals(friend.getString("id"), given.getString("bid"));
        assertEquals("For you", given.getString("content"));

        GiftsRecordActivity records = Robolectric.buildActivity(GiftsRecordActivity.class).setup().get();
        ListView recordList = (ListView) records.findViewById(R.id.list);
        waitUntil("the gift record", () -> recordList.getAdapter() != null && recordList.getAdapter().getCount() > 0
                && recordList.getAdapter().getItem(0) instanceof Giftuser);
        Giftuser first = (Giftuser) recordList.getAdapter().getItem(0);
        assertEquals("For you", first.getContent());
        assertEquals(30, first.getGift().getPrice());
        // Tapping the record opens GiftWordsActivity with the same words; onExit with a null view
        // finishes it.
        recordList.performItemClick(null, 0, 0);
        Intent open = nextScreen(records);
        assertEquals(GiftWordsActivity.class.getName(), open.getComponent().getClassName());
        GiftWordsActivity read = Robolectric.buildActivity(GiftWordsActivity.class, open).setup().get();
        assertEquals("For you", ((TextView) read.findViewById(R.id.text)).getText().toString());
        read.onExit(null);
        assertTrue(read.isFinishing());
    }

    @Test
    public void playAGame() {
        member("gamer_01", 0, 0);
        GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        ListView list = (ListView) games.findViewById(R.id.list);
        // The Game at position 1 is used; its start button opens WebClient with the game's url
        // under data and its name under name.
        waitUntil("the games", () -> item(list, 1) instanceof Game);
        Game game = (Game) list.getAdapter().getItem(1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.start).performClick();
        Intent start = nextScreen(games);
        assertEquals(WebClient.class.getName(), start.getComponent().getClassName());
        assertEquals(game.getUrl(), start.getStringExtra("data"));
        assertEquals(game.getName(), start.getStringExtra("name"));
    }
}
