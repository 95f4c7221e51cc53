package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.Store.distance;
import static stubserver.Store.located;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Users: lists, search, encounter, follows, blocks and gifts of a user paths of the server stand-in.
 * Follows are rows of "attentions" {id, aid (follower), bid (followed), time}, blocks rows of
 * "shieldings" {id, aid (blocker), bid (blocked), time}. A follow is refused with code 0001 when the
 * followed user blocks the follower.
 */
class PeopleApi {

    /** Profile fields a user search compares for equality with the value sent. */
    private static final String[] EQUAL = {"gender", "type", "language", "purpose", "income", "industry",
            "education", "maritalStatus"};

    private final Store store;

    PeopleApi(StubServer server) {
        store = server.getStore();
        server.on("getUsers", p -> ok(page(users(p, "join"), p)));
        server.on("getUsersV2", p -> ok(page(users(p, p.get("orderBy")), p)));
        server.on("encounter", this::encounter);
        server.on("getFans", p -> ok(page(linked("attentions", "bid", p.get("userId"), "aid"), p)));
        server.on("getAttentions", p -> ok(page(linked("attentions", "aid", p.get("userId"), "bid"), p)));
        server.on("isAttentionV2", p -> ok(find("attentions", p.get("aid"), p.get("bid")) != null));
        server.on("postAttention", this::postAttention);
        server.on("deleteAttention", p -> {
            store.table("attentions").remove(find("attentions", p.get("aid"), p.get("bid")));
            return ok(null);
        });
        server.on("getShieldings", this::getShieldings);
        server.on("postShielding", this::postShielding);
        server.on("deleteShielding", p -> {
            store.table("shieldings").remove(find("shieldings", p.get("aid"), p.get("bid")));
            return ok(null);
        });
        server.on("isShielding", p -> ok(find("shieldings", p.get("aid"), p.get("bid")) != null));
        server.on("getGiftsOfUser", this::getGiftsOfUser);
        server.on("ogle", this::ogle);
    }

    /**
     * Wink bomb: the text goes as a letter to at most count users of the gender asked, latest
     * logins first, none who blocks or is blocked by the sender. It costs 2 points a recipient asked
     * for, 1 for a VIP, as the app charges; "积分不足" when the points are short.
     */
    private String ogle(Map<String, String> p) {
        JSONObject me = store.users.get(p.get("userId"));
        if (me == null) {
            return fail("用户不存在", "0004");
        }
        int count = Integer.parseInt(p.get("count"));
        int cost = count * (me.getString("vip") != null ? 1 : 2);
        if (me.getIntValue("point") < cost) {
            return fail("积分不足", null);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : store.users.values()) {
            String id = user.getString("id");
            if (!id.equals(me.getString("id")) && !"1".equals(user.getString("status"))
                    && p.get("gender") != null && p.get("gender").equals(user.getString("gender"))
                    && find("shieldings", me.getString("id"), id) == null && find("shieldings", id, me.getString("id")) == null) {
                rows.add(user);
            }
        }
        rows.sort(Comparator.comparing((JSONObject u) -> date(u, "loginTime")).reversed());
        for (JSONObject user : rows.subList(0, Math.min(count, rows.size()))) {
            JSONObject chat = new JSONObject();
            chat.put("id", store.nextId());
            chat.put("aid", me.getString("id"));
            chat.put("bid", user.getString("id"));
            chat.put("type", "1");
            chat.put("contentType", "0");
            chat.put("content", p.get("content"));
            chat.put("time", new Date());
            chat.put("receiverIsRead", false);
            store.table("chats").add(chat);
        }
        store.points(me, cost, 1, "SUB_OTHER", null);
        return ok(null);
    }

    // ---- user lists ----

    /**
     * The users matching the search fields sent (status, gender, type, language, tag, city, key, the
     * profile choices and the age, height and weight ranges), in the given order: join (newest
     * account first), login (latest login first), active (most notes and comments), charm (most
     * likes received), rich (most money, then points), popular (most followers), nar (nearest to
     * lang/lat when sent; users without a location are left out) or isVip (VIP users only, latest login first).
     */
    private List<JSONObject> users(Map<String, String> p, String orderBy) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : newest(store.users.values())) {
            if (matches(user, p) && ("isVip".equals(orderBy) ? user.getString("vip") != null
                    : !"nar".equals(orderBy) || located(user))) {
                rows.add(user);
            }
        }
        Comparator<JSONObject> order;
        if ("login".equals(orderBy) || "isVip".equals(orderBy)) {
            order = Comparator.comparing((JSONObject u) -> date(u, "loginTime")).reversed();
        } else if ("active".equals(orderBy)) {
            order = Comparator.comparing((JSONObject u) -> count("notes", "userId", u) + count("comments", "userId", u)).reversed();
        } else if ("charm".equals(orderBy)) {
            order = Comparator.comparing((JSONObject u) -> likesOf(u)).reversed();
        } else if ("rich".equals(orderBy)) {
            order = Comparator.comparing((JSONObject u) -> number(u, "money"))
                    .thenComparing((JSONObject u) -> number(u, "point")).reversed();
        } else if ("popular".equals(orderBy)) {
            order = Comparator.comparing((JSONObject u) -> count("attentions", "bid", u)).reversed();
        } else if ("nar".equals(orderBy) && given(p, "lat") && given(p, "lang")) {
            final double lat = Double.parseDouble(p.get("lat"));
            final double lang = Double.parseDouble(p.get("lang"));
            order = Comparator.comparing((JSONObject u) -> distance(lat, lang, u));
        } else {
            order = Comparator.comparing((JSONObject u) -> date(u, "time")).reversed();
        }
        rows.sort(order);
        return shown(rows);
    }

    private boolean matches(JSONObject user, Map<String, String> p) {
        if (p.get("status") != null && !p.get("status").equals(user.getString("status"))) {
            return false;
        }
        for (String field : EQUAL) {
            if (given(p, field) && !p.get(field).equals(user.getString(field))) {
                return false;
            }
        }
        if (given(p, "tag") && !contains(user.getString("tag"), p.get("tag"))
                || given(p, "city") && !contains(user.getString("city"), p.get("city"))
                || given(p, "key") && !contains(user.getString("nickname"), p.get("key"))) {
            return false;
        }
        Date birthday = TypeUtils.castToDate(user.get("birthday"));
        return within(birthday == null ? null : age(birthday), p, "age")
                && within(user.getInteger("height"), p, "height")
                && within(user.getInteger("weight"), p, "weight");
    }

    /** Whether the value lies in [&lt;name&gt;Start, &lt;name&gt;End]; a user without the value only passes an open range. */
    private static boolean within(Integer value, Map<String, String> p, String name) {
        String start = p.get(name + "Start");
        String end = p.get(name + "End");
        if (start == null && end == null) {
            return true;
        }
        return value != null && (start == null || value >= Integer.parseInt(start))
                && (end == null || value <= Integer.parseInt(end));
    }

    /** Age in whole years on today's date. */
    private static int age(Date birthday) {
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static boolean given(Map<String, String> p, String field) {
        return p.get(field) != null && !p.get(field).isEmpty();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Other users of my gender, not locked and not blocked by me or blocking me, nearest to me first
     * when I have a location, else latest login first.
     */
    private String encounter(Map<String, String> p) {
        JSONObject me = store.users.get(p.get("userId"));
        if (me == null) {
            return fail("用户不存在", "0004");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : newest(store.users.values())) {
            String id = user.getString("id");
            if (!id.equals(me.getString("id")) && !"1".equals(user.getString("status"))
                    && me.getString("gender") != null && me.getString("gender").equals(user.getString("gender"))
                    && find("shieldings", me.getString("id"), id) == null && find("shieldings", id, me.getString("id")) == null) {
                rows.add(user);
            }
        }
        Comparator<JSONObject> byLogin = Comparator.comparing((JSONObject u) -> date(u, "loginTime")).reversed();
        if (located(me)) {
            final double lat = me.getDoubleValue("lat");
            final double lang = me.getDoubleValue("lang");
            rows.sort(Comparator.comparing((JSONObject u) -> located(u) ? distance(lat, lang, u) : Double.MAX_VALUE)
                    .thenComparing(byLogin));
        } else {
            rows.sort(byLogin);
        }
        return ok(page(shown(rows), p));
    }

    // ---- follows and blocks ----

    private String postAttention(Map<String, String> p) {
        String aid = p.get("aid");
        String bid = p.get("bid");
        if (!store.users.containsKey(aid) || !store.users.containsKey(bid)) {
            return fail("用户不存在", "0004");
        }
        if (find("shieldings", bid, aid) != null) {
            return fail("对方已将你屏蔽", "0001");
        }
        if (find("attentions", aid, bid) == null) {
            store.table("attentions").add(row(aid, bid));
        }
        return ok("关注成功", null);
    }

    private String getShieldings(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject block : newestFirst("shieldings")) {
            if ((p.get("aid") == null || p.get("aid").equals(block.getString("aid")))
                    && (p.get("bid") == null || p.get("bid").equals(block.getString("bid")))
                    && store.users.containsKey(block.getString("bid"))) {
                rows.add(store.users.get(block.getString("bid")));
            }
        }
        return ok(page(shown(rows), p));
    }

    private String postShielding(Map<String, String> p) {
        String aid = p.get("aid");
        String bid = p.get("bid");
        if (!store.users.containsKey(aid) || !store.users.containsKey(bid)) {
            return fail("用户不存在", "0004");
        }
        if (find("shieldings", aid, bid) == null) {
            store.table("shieldings").add(row(aid, bid));
        }
        return ok("屏蔽成功", null);
    }

    /** The users on the other side of the rows of a table whose field is the given user, newest row first. */
    private List<JSONObject> linked(String table, String field, String userId, String other) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject link : newestFirst(table)) {
            if (Objects.equals(userId, link.getString(field)) && store.users.containsKey(link.getString(other))) {
                rows.add(store.users.get(link.getString(other)));
            }
        }
        return shown(rows);
    }

    /** The row of an aid/bid table from aid to bid, or null. */
    private JSONObject find(String table, String aid, String bid) {
        for (JSONObject link : store.table(table)) {
            if (Objects.equals(aid, link.getString("aid")) && Objects.equals(bid, link.getString("bid"))) {
                return link;
            }
        }
        return null;
    }

    private JSONObject row(String aid, String bid) {
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("aid", aid);
        row.put("bid", bid);
        row.put("time", new Date());
        return row;
    }

    // ---- gifts ----

    /**
     * Gifts given by aid and/or received by bid (each when sent), newest first, as the app's Giftuser:
     * gift, userByAid, userByBid, content, time.
     */
    private String getGiftsOfUser(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject record : newestFirst("giftRecords")) {
            if ((p.get("aid") == null || p.get("aid").equals(record.getString("aid")))
                    && (p.get("bid") == null || p.get("bid").equals(record.getString("bid")))) {
                JSONObject row = new JSONObject();
                for (JSONObject gift : store.table("gifts")) {
                    if (gift.getString("id").equals(record.getString("giftId"))) {
                        row.put("gift", gift);
                    }
                }
                row.put("userByAid", shown(store.users.get(record.getString("aid"))));
                row.put("userByBid", shown(store.users.get(record.getString("bid"))));
                row.put("content", record.getString("content"));
                row.put("time", record.get("time"));
                rows.add(row);
            }
        }
        return ok(page(rows, p));
    }

    // ---- helpers ----

    private List<JSONObject> newestFirst(String table) {
        return newest(store.table(table));
    }

    /** Rows in the reverse of the order they were added, so that a sort keeps the newest first among equals. */
    private static List<JSONObject> newest(Collection<JSONObject> added) {
        List<JSONObject> rows = new ArrayList<JSONObject>(added);
        Collections.reverse(rows);
        return rows;
    }

    private static List<JSONObject> shown(List<JSONObject> users) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : users) {
            rows.add(shown(user));
        }
        return rows;
    }

    private static JSONObject shown(JSONObject user) {
        return user == null ? null : AccountApi.shown(user);
    }

    private int count(String table, String field, JSONObject user) {
        int n = 0;
        for (JSONObject row : store.table(table)) {
            if (user.getString("id").equals(row.getString(field))) {
                n++;
            }
        }
        return n;
    }

    /** Likes the user received as a user (like rows of type "0"). */
    private int likesOf(JSONObject user) {
        int n = 0;
        for (JSONObject like : store.table("likes")) {
            if ("0".equals(like.getString("type")) && user.getString("id").equals(like.getString("targetId"))) {
                n++;
            }
        }
        return n;
    }

    private static Date date(JSONObject user, String field) {
        Date date = TypeUtils.castToDate(user.get(field));
        return date == null ? new Date(0) : date;
    }

    private static double number(JSONObject user, String field) {
        Double value = user.getDouble(field);
        return value == null ? 0 : value;
    }
}
