package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Points, sign-in, VIP, wallet, gifts and games paths of the server stand-in.
 * Points are whole numbers on the user's "point"; money is in tenths of a yuan on the user's
 * "money". Tables: "pointRecords" {id, userId, point, type (0 add / 1 spend), pointType, content,
 * time}; "vips" {id, userId, vipType, outTime, log, time}; "moneys" {id, userId, money, moneyType,
 * type (0 in / 1 out), content, time}; "presents" (withdrawals) {id, userId, money, acount, content,
 * statusName, time}; "giftRecords" {id, aid, bid, giftId, content, time}; "gifts" the catalogue
 * {id, language, name, picurl, color (an android.R.color resource id, as the app's adapters pass it
 * to getColor), price (points)}, read from gifts.json; games from games.json.
 */
class MoneyApi {

    /** Data files beside the server's sources (they are not on the class path). */
    private static final String DIR = System.getProperty("user.dir") + "/stubs/server/stubserver/";

    /** Points of a first sign-in, or of one after a missed day; each following day gives one more. */
    private static final int FIRST_SIGN_IN = 4;

    private final Store store;
    private final List<JSONObject> games;

    MoneyApi(StubServer server) {
        store = server.getStore();
        store.table("gifts").addAll(read("gifts.json"));
        games = read("games.json");
        server.on("signIn", this::signIn);
        server.on("getLastDaysSign", p -> ok(lastSignIn(p.get("userId"))));
        server.on("getPointRecords", this::getPointRecords);
        server.on("postPointrecord", this::postPointrecord);
        server.on("getPointByUserId", p -> store.users.containsKey(p.get("userId"))
                ? ok(store.users.get(p.get("userId")).getIntValue("point")) : fail("用户不存在", "0004"));
        server.on("buyVip", this::buyVip);
        server.on("getVip", this::getVip);
        server.on("buyMoney", this::buyMoney);
        server.on("getMoneys", p -> ok(page(newestFirst(rowsOf("moneys", p.get("userId"))), p)));
        server.on("getPresents", p -> ok(page(newestFirst(rowsOf("presents", p.get("userId"))), p)));
        server.on("doPresent", this::doPresent);
        server.on("setAcount", this::setAcount);
        server.on("canPresent", p -> store.users.containsKey(p.get("userId"))
                ? ok(store.users.get(p.get("userId")).getString("acount") != null) : fail("用户不存在", "0004"));
        server.on("getGifts", this::getGifts);
        server.on("giveGift", this::giveGift);
        server.on("getGiftRecords", this::getGiftRecords);
        server.on("getGames", p -> ok(games));
    }

    private static List<JSONObject> read(String file) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DIR + file)), StandardCharsets.UTF_8);
            return JSON.parseArray(text, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DIR + file, e);
        }
    }

    // ---- points ----

    private static LocalDate day(Date time) {
        return time.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The user's latest sign-in record, or null. */
    private JSONObject lastSignIn(String userId) {
        JSONObject last = null;
        for (JSONObject row : rowsOf("pointRecords", userId)) {
            if ("SIGNIN".equals(row.getString("pointType"))
                    && (last == null || !row.getDate("time").before(last.getDate("time")))) {
                last = row;
            }
        }
        return last;
    }

    /** One sign-in a day: 4 points, or one more than yesterday's sign-in while the streak lasts. */
    private String signIn(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        LocalDate today = day(new Date());
        JSONObject last = lastSignIn(user.getString("id"));
        if (last != null && !day(last.getDate("time")).isBefore(today)) {
            return fail("今天已经签到过了", null);
        }
        int point = last != null && day(last.getDate("time")).equals(today.minusDays(1))
                ? last.getIntValue("point") + 1 : FIRST_SIGN_IN;
        return ok("签到成功", store.points(user, point, 0, "SIGNIN", "Sign In"));
    }

    private String getPointRecords(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : rowsOf("pointRecords", p.get("userId"))) {
            if ((p.get("pointType") == null || p.get("pointType").equals(row.getString("pointType")))
                    && (p.get("type") == null || p.get("type").equals(row.getString("type")))) {
                rows.add(row);
            }
        }
        return ok(page(newestFirst(rows), p));
    }

    /** What the user pays for something priced at price: 7/10 for VIP "0", 5/10 for VIP "2", "3" and "4". */
    private static int realPrice(JSONObject user, int price) {
        String vip = user.getString("vip");
        if ("0".equals(vip)) {
            return price * 7 / 10;
        }
        return "2".equals(vip) || "3".equals(vip) || "4".equals(vip) ? price * 5 / 10 : price;
    }

    /** Adds or spends points (an account unlock at the user's real price); spending more than the user has is refused. */
    private String postPointrecord(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        int point = Integer.parseInt(p.get("point"));
        if ("ACOUNTUNLOCK".equals(p.get("pointType"))) {
            point = realPrice(user, point);
        }
        int type = Integer.parseInt(p.get("type"));
        if (type == 1 && user.getIntValue("point") < point) {
            return fail("积分不足", null);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        rows.add(store.points(user, point, type, p.get("pointType"), p.get("content")));
        return ok(rows);
    }

    // ---- VIP ----

    private String buyVip(Map<String, String> p) throws Exception {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", user.getString("id"));
        row.put("vipType", p.get("vipType"));
        row.put("outTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("outTime")));
        row.put("log", p.get("log"));
        row.put("time", new Date());
        store.table("vips").add(row);
        user.put("vip", p.get("vipType"));
        return ok("购买成功", null);
    }

    /** The user's latest membership that has not run out ({outTime}), or null. */
    private String getVip(Map<String, String> p) {
        JSONObject vip = null;
        for (JSONObject row : rowsOf("vips", p.get("userId"))) {
            if (row.getDate("outTime").after(new Date())) {
                vip = new JSONObject();
                vip.put("outTime", row.getDate("outTime"));
            }
        }
        return ok(vip);
    }

    // ---- wallet ----

    private JSONObject money(JSONObject user, int money, String moneyType, int type, String content) {
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", user.getString("id"));
        row.put("money", money);
        row.put("moneyType", moneyType);
        row.put("type", type);
        row.put("content", content);
        row.put("time", new Date());
        store.table("moneys").add(row);
        user.put("money", user.getIntValue("money") + (type == 0 ? money : -money));
        return row;
    }

    /** A top-up of count yuan: the balance grows by count × 10 tenths. */
    private String buyMoney(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        int count = Integer.parseInt(p.get("count"));
        money(user, count * 10, "ADD_CHONGZHI", 0, "充值" + count + "元");
        return ok("充值成功", null);
    }

    /** A withdrawal of money tenths to the user's account: at most the balance, which it takes. */
    private String doPresent(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        if (user.getString("acount") == null) {
            return fail("请先设置收款账户", null);
        }
        int money = Integer.parseInt(p.get("money"));
        if (money > user.getIntValue("money")) {
            return fail("余额不足", "余额不足");
        }
        money(user, money, "SUB_TIXIAN", 1, "提现到" + user.getString("acount"));
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", user.getString("id"));
        row.put("money", money);
        row.put("acount", user.getString("acount"));
        row.put("content", "提现到" + user.getString("acount"));
        row.put("statusName", "处理中");
        row.put("time", new Date());
        store.table("presents").add(row);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        rows.add(row);
        return ok("申请成功", rows);
    }

    private String setAcount(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        user.put("acount", p.get("acount"));
        return ok("设置成功", new ArrayList<JSONObject>());
    }

    // ---- gifts ----

    private JSONObject gift(String id) {
        for (JSONObject gift : store.table("gifts")) {
            if (gift.getString("id").equals(id)) {
                return gift;
            }
        }
        return null;
    }

    /** The catalogue in the language asked for, or in English when there is none in it. */
    private String getGifts(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String language : new String[] {p.get("language"), "en"}) {
            for (JSONObject gift : store.table("gifts")) {
                if (gift.getString("language").equals(language)) {
                    rows.add(gift);
                }
            }
            if (!rows.isEmpty()) {
                break;
            }
        }
        return ok(page(rows, p));
    }

    /** The giver pays the gift's price in points; the gift and its message are recorded. */
    private String giveGift(Map<String, String> p) {
        JSONObject giver = store.users.get(p.get("aid"));
        JSONObject receiver = store.users.get(p.get("bid"));
        if (giver == null || receiver == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject gift = gift(p.get("giftId"));
        if (gift == null) {
            return fail("礼物不存在", null);
        }
        int price = realPrice(giver, gift.getIntValue("price"));
        if (giver.getIntValue("point") < price) {
            return fail("积分不足", null);
        }
        store.points(giver, price, 1, "GIVEGIFT", "Give Gift");
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("aid", giver.getString("id"));
        row.put("bid", receiver.getString("id"));
        row.put("giftId", gift.getString("id"));
        row.put("content", p.get("content"));
        row.put("time", new Date());
        store.table("giftRecords").add(row);
        return ok("赠送成功", null);
    }

    /**
     * Everybody's gifts as Giftuser rows, newest first or (order "price") dearest first, of givers
     * of the language and gender asked for.
     */
    private String getGiftRecords(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : store.table("giftRecords")) {
            JSONObject giver = store.users.get(row.getString("aid"));
            if ((p.get("language") == null || p.get("language").equals(giver.getString("language")))
                    && (p.get("gender") == null || p.get("gender").equals(giver.getString("gender")))) {
                JSONObject shown = new JSONObject();
                shown.put("gift", gift(row.getString("giftId")));
                shown.put("userByAid", AccountApi.shown(giver));
                shown.put("userByBid", AccountApi.shown(store.users.get(row.getString("bid"))));
                shown.put("content", row.get("content"));
                shown.put("time", row.get("time"));
                rows.add(shown);
            }
        }
        rows = newestFirst(rows);
        if ("price".equals(p.get("order"))) {
            Collections.sort(rows, Comparator.comparing((JSONObject row) -> row.getJSONObject("gift").getIntValue("price"))
                    .reversed());
        }
        return ok(page(rows, p));
    }

    // ---- lists ----

    private List<JSONObject> rowsOf(String table, String userId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : store.table(table)) {
            if (userId != null && userId.equals(row.getString("userId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows latest first; of rows of the same time, the last added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.reverse(sorted);
        Collections.sort(sorted, Comparator.comparing((JSONObject row) -> row.getDate("time")).reversed());
        return sorted;
    }
}
