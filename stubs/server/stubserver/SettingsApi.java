package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Version info, the help pages and the events inbox paths of the server stand-in.
 * <p>
 * Events are not stored: getEvents derives them from what the other paths record, one event for
 * each side of an action, with the targetType codes that the app's EventAdapter reads. userByBid
 * is the user whose event it is and userByAid the other user: 1 I liked aid's note / 4 aid liked my
 * note (targetId the note), 10 I followed aid / 11 aid followed me, 12 aid, whom I follow, posted a
 * note, 20 I commented on aid's note / 21 aid commented on my note (evenContent the comment), 30 I
 * gave aid a gift / 31 aid gave me a gift, 40 I reported aid (evenContent the reason), 70 I blocked
 * aid. A derived event's id is its code and its source rows' ids; what a user did to it (read,
 * deleted) is kept in rows of "events" {id, isRead, deleted}.
 */
class SettingsApi {

    /** The folder of the help pages, beside this class in the project (not on the class path). */
    private static final String PAGES = System.getProperty("user.dir") + "/stubs/server/stubserver/";

    private final Store store;

    SettingsApi(StubServer server) {
        store = server.getStore();
        server.on("getLatestVersionInfo", this::getLatestVersionInfo);
        server.on("getEvents", this::getEvents);
        server.on("setEventIsRead", this::setEventIsRead);
        server.on("deleteEvent", this::deleteEvent);
        // The settings' help, as the app asks for it: host + "tong/" + "/zh/help-zh.html" (language
        // zh) or + "tong/zh/help.html" (the others).
        server.on("/zh/help-zh.html", p -> helpPage("help-zh.html"));
        server.on("tong/zh/help.html", p -> helpPage("help.html"));
    }

    /** The latest version from the config rows: its name and notes as the message, all its fields as results. */
    private String getLatestVersionInfo(Map<String, String> p) {
        JSONObject version = new JSONObject();
        version.put("versionCode", config("VERSION_CODE"));
        version.put("versionName", config("VERSION_NAME"));
        version.put("detail", config("VERSION_DETAIL"));
        version.put("time", config("VERSION_TIME"));
        return ok(config("VERSION_NAME") + " " + config("VERSION_DETAIL"), version);
    }

    /** The events of aid, bid and type when sent, not deleted, newest first. */
    private String getEvents(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject event : events()) {
            if ((p.get("aid") == null || p.get("aid").equals(event.getJSONObject("userByAid").getString("id")))
                    && (p.get("bid") == null || p.get("bid").equals(event.getJSONObject("userByBid").getString("id")))
                    && (p.get("type") == null || p.get("type").equals(event.getString("targetType")))
                    && !state(event.getString("id")).getBooleanValue("deleted")) {
                event.put("isRead", state(event.getString("id")).getBooleanValue("isRead"));
                rows.add(event);
            }
        }
        return ok(page(rows, p));
    }

    /** Marks every event of the user read. */
    private String setEventIsRead(Map<String, String> p) {
        if (!store.users.containsKey(p.get("userId"))) {
            return fail("用户不存在", "0004");
        }
        for (JSONObject event : events()) {
            if (p.get("userId").equals(event.getJSONObject("userByBid").getString("id"))) {
                state(event.getString("id")).put("isRead", true);
            }
        }
        return ok(null);
    }

    private String deleteEvent(Map<String, String> p) {
        for (JSONObject event : events()) {
            if (event.getString("id").equals(p.get("eventId"))) {
                state(event.getString("id")).put("deleted", true);
                return ok("删除成功", null);
            }
        }
        return fail("事件不存在", null);
    }

    // ---- derived events ----

    private List<JSONObject> events() {
        final List<JSONObject> events = new ArrayList<JSONObject>();
        for (JSONObject like : store.table("likes")) {
            JSONObject note = row("notes", like.getString("targetId"));
            if ("note".equals(like.getString("type")) && note != null) {
                both(events, 1, 4, like, like.getString("userId"), note.getString("userId"), note.getString("id"), null, note);
            }
        }
        for (JSONObject follow : store.table("attentions")) {
            both(events, 10, 11, follow, follow.getString("aid"), follow.getString("bid"), follow.getString("bid"), null, null);
            for (JSONObject note : store.table("notes")) {
                if (note.getString("userId").equals(follow.getString("bid")) && !time(note).before(time(follow))) {
                    add(events, 12, note.getString("id") + "-" + follow.getString("id"), note, follow.getString("aid"),
                            note.getString("userId"), note.getString("id"), null, note);
                }
            }
        }
        for (JSONObject comment : store.table("comments")) {
            JSONObject note = row("notes", comment.getString("noteId"));
            if (note != null) {
                both(events, 20, 21, comment, comment.getString("userId"), note.getString("userId"), note.getString("id"),
                        comment.getString("content"), note);
            }
        }
        for (JSONObject record : store.table("giftRecords")) {
            JSONObject gift = row("gifts", record.getString("giftId"));
            JSONObject target = new JSONObject();
            target.put("content", gift == null ? null : gift.getString("name"));
            target.put("picture", gift == null ? null : gift.getString("picurl"));
            both(events, 30, 31, record, record.getString("aid"), record.getString("bid"), record.getString("id"),
                    record.getString("content"), target);
        }
        for (JSONObject report : store.table("reports")) {
            JSONObject note = "1".equals(report.getString("type")) ? row("notes", report.getString("targetId")) : null;
            String reported = note != null ? note.getString("userId") : report.getString("targetId");
            add(events, 40, report.getString("id"), report, report.getString("userId"), reported, report.getString("targetId"),
                    report.getString("reason"), note);
        }
        for (JSONObject block : store.table("shieldings")) {
            add(events, 70, block.getString("id"), block, block.getString("aid"), block.getString("bid"), block.getString("bid"),
                    null, null);
        }
        // Newest first; rows of the same time by the order they were recorded in (ids grow).
        events.sort(Comparator.comparing((JSONObject event) -> event.getDate("time"))
                .thenComparing(event -> Long.parseLong(event.getString("seq"))).reversed());
        for (JSONObject event : events) {
            event.remove("seq");
        }
        return events;
    }

    /** The event of the actor (code mine) and the one of the user acted on (code theirs). */
    private void both(List<JSONObject> events, int mine, int theirs, JSONObject source, String actor, String other,
            String targetId, String content, JSONObject target) {
        add(events, mine, source.getString("id"), source, actor, other, targetId, content, target);
        add(events, theirs, source.getString("id"), source, other, actor, targetId, content, target);
    }

    /** Adds the event of user bid about user aid, when both users exist. */
    private void add(List<JSONObject> events, int type, String sourceId, JSONObject source, String bid, String aid,
            String targetId, String content, JSONObject target) {
        if (!store.users.containsKey(aid) || !store.users.containsKey(bid)) {
            return;
        }
        JSONObject event = new JSONObject();
        event.put("id", type + "-" + sourceId);
        event.put("targetType", type);
        event.put("targetId", targetId);
        event.put("userByAid", AccountApi.shown(store.users.get(aid)));
        event.put("userByBid", AccountApi.shown(store.users.get(bid)));
        event.put("evenContent", content);
        event.put("targetContent", target == null ? null : target.getString("content"));
        event.put("targetPicUrl", target == null ? null : target.getString("picture"));
        event.put("time", time(source));
        event.put("seq", source.getString("id").replaceAll("\\D", ""));
        events.add(event);
    }

    /** The read/deleted state row of an event, created on first use. */
    private JSONObject state(String eventId) {
        JSONObject state = row("events", eventId);
        if (state == null) {
            state = new JSONObject();
            state.put("id", eventId);
            store.table("events").add(state);
        }
        return state;
    }

    private JSONObject row(String table, String id) {
        for (JSONObject row : store.table(table)) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static Date time(JSONObject row) {
        return row.getDate("time") == null ? new Date(0) : row.getDate("time");
    }

    private String config(String key) {
        for (JSONObject row : store.config) {
            if (key.equals(row.getString("key"))) {
                return row.getString("value");
            }
        }
        return null;
    }

    /** A help page's HTML text, read from its file beside this class. */
    private static String helpPage(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(PAGES + name)), StandardCharsets.UTF_8);
    }
}
