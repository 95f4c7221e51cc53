package stubserver;

import static stubserver.StubServer.decrypt;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.Store.distance;
import static stubserver.Store.located;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Note feeds, note detail, comments, likes, reports and the media paywall paths of the server stand-in.
 * Notes are rows of "notes" {id, userId, type, content, tag, picture, status, language, time, likeNum,
 * replyNum, clickNum}, answered with "user" = the author's shown row; comments rows of "comments" {id,
 * noteId, userId, replyId, content, time, readed}, answered with "user"; likes rows of "likes" {id,
 * userId, targetId, type ("note" or "0" for a user), time, readed}; reports rows of "reports" {id, userId,
 * type ("1" note, "0" user), reason, targetId, time}; bought media rows of "buys" {id, userId, noteId,
 * point, time}. Points are moved on the users' "point" and recorded in "pointRecords".
 */
class NotesApi {

    /** Points a comment earns its writer. */
    static final int COMMENT_POINTS = 1;
    /** Price in points of a note's picture and of its short video (type "1"); VIP tier "0" pays half. */
    static final int PICTURE_PRICE = 2;
    static final int VIDEO_PRICE = 20;
    /** Points the author earns each time a picture or a short video of theirs is bought. */
    static final int PICTURE_EARNING = 1;
    static final int VIDEO_EARNING = 5;

    private final Store store;

    NotesApi(StubServer server) {
        store = server.getStore();
        server.on("getNotesV2", p -> ok(page(shown(notes(p)), p)));
        server.on("getHotNotes", this::getHotNotes);
        server.on("getNote", this::getNote);
        server.on("deleteNote", this::deleteNote);
        server.on("getComments", this::getComments);
        server.on("postCommentV2", this::postComment);
        server.on("deleteComment", this::deleteComment);
        server.on("setIsReaded", this::setIsReaded);
        server.on("addLike", this::addLike);
        server.on("deleteLike", this::deleteLike);
        server.on("isLiked", p -> ok(like(p.get("userId"), p.get("targetId")) != null));
        server.on("getLikes", this::getLikes);
        server.on("postReport", this::postReport);
        server.on("isBuyed", p -> ok(bought(p.get("userId"), p.get("noteId")) != null));
        server.on("buypic", this::buyPic);
    }

    // ---- feeds ----

    /**
     * The notes matching the fields sent: status, type (absent: every type but the "2" links of the
     * read section), tag, language (with other: every language but this one), the author's gender,
     * attention (notes of the users userId follows) or else userId (that user's notes), vip (authors
     * with a VIP tier), and lang/lat (authors with a location only, nearest first); newest first.
     */
    private List<JSONObject> notes(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject note : newestFirst(store.table("notes"))) {
            JSONObject author = store.users.get(note.getString("userId"));
            if (author != null && matches(note, author, p)) {
                rows.add(note);
            }
        }
        if (given(p, "lang") && given(p, "lat")) {
            final double lat = Double.parseDouble(p.get("lat"));
            final double lang = Double.parseDouble(p.get("lang"));
            rows.removeIf(note -> !located(store.users.get(note.getString("userId"))));
            rows.sort(Comparator.comparing((JSONObject note) -> distance(lat, lang, store.users.get(note.getString("userId")))));
        }
        return rows;
    }

    private boolean matches(JSONObject note, JSONObject author, Map<String, String> p) {
        String type = note.getString("type");
        if (given(p, "status") && !p.get("status").equals(note.getString("status"))
                || (given(p, "type") ? !p.get("type").equals(type) : "2".equals(type))
                || given(p, "tag") && !tags(note).contains(p.get("tag").trim())
                || given(p, "gender") && !p.get("gender").equals(author.getString("gender"))
                || given(p, "vip") && author.getString("vip") == null) {
            return false;
        }
        if (given(p, "language")) {
            boolean same = p.get("language").equals(note.getString("language"));
            if (given(p, "other") == same) {
                return false;
            }
        }
        if (given(p, "attention")) {
            return follows(p.get("userId"), author.getString("id"));
        }
        return !given(p, "userId") || p.get("userId").equals(author.getString("id"));
    }

    /**
     * Hot notes: those since the date sent (the day before), most liked and commented first, then
     * newest first, filtered by the feed fields as getNotesV2.
     */
    private String getHotNotes(Map<String, String> p) throws ParseException {
        Date since = given(p, "date") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("date")) : new Date(0);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject note : notes(p)) {
            if (!time(note).before(since)) {
                rows.add(note);
            }
        }
        rows.sort(Comparator.comparing((JSONObject note) -> note.getIntValue("likeNum") + note.getIntValue("replyNum")).reversed());
        return ok(page(shown(rows), p));
    }

    /** One note; opening it counts a view. */
    private String getNote(Map<String, String> p) {
        JSONObject note = note(p.get("id"));
        if (note == null) {
            return fail("帖子已删除", null);
        }
        note.put("clickNum", note.getIntValue("clickNum") + 1);
        return ok(shown(note));
    }

    /** Removes the note with its comments and likes. */
    private String deleteNote(Map<String, String> p) {
        JSONObject note = note(p.get("id"));
        if (note == null) {
            return fail("帖子已删除", null);
        }
        store.table("notes").remove(note);
        store.table("comments").removeIf(comment -> note.getString("id").equals(comment.getString("noteId")));
        store.table("likes").removeIf(like -> note.getString("id").equals(like.getString("targetId")));
        return ok("删除成功", null);
    }

    // ---- comments ----

    /** The comments of a note, oldest first for sort "asc", newest first otherwise. */
    private String getComments(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : store.table("comments")) {
            if (comment.getString("noteId").equals(p.get("noteId"))) {
                rows.add(comment);
            }
        }
        rows.sort(Comparator.comparing(NotesApi::time));
        if (!"asc".equals(p.get("sort"))) {
            Collections.reverse(rows);
        }
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject comment : page(rows, p)) {
            JSONObject row = (JSONObject) comment.clone();
            row.put("user", AccountApi.shown(store.users.get(comment.getString("userId"))));
            shown.add(row);
        }
        return ok(shown);
    }

    /** Stores the comment, counts it on the note and gives its writer the comment's points. */
    private String postComment(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject note = note(p.get("noteId"));
        if (note == null) {
            return fail("帖子已删除", null);
        }
        String content = decrypt(p.get("content"));
        if (content == null || content.isEmpty()) {
            return fail("评论内容为空", null);
        }
        JSONObject comment = new JSONObject();
        comment.put("id", store.nextId());
        comment.put("noteId", note.getString("id"));
        comment.put("userId", user.getString("id"));
        comment.put("replyId", p.get("replyId"));
        comment.put("content", content);
        comment.put("time", new Date());
        comment.put("readed", false);
        store.table("comments").add(comment);
        note.put("replyNum", note.getIntValue("replyNum") + 1);
        return ok("评论成功", store.points(user, COMMENT_POINTS, 0, "POSTCOMMENT", "评论"));
    }

    private String deleteComment(Map<String, String> p) {
        JSONObject comment = find("comments", "id", p.get("id"));
        if (comment == null) {
            return fail("评论已删除", null);
        }
        store.table("comments").remove(comment);
        JSONObject note = note(comment.getString("noteId"));
        if (note != null) {
            note.put("replyNum", Math.max(0, note.getIntValue("replyNum") - 1));
        }
        return ok("删除成功", null);
    }

    /** The author has seen their note: its comments and likes are no longer new. */
    private String setIsReaded(Map<String, String> p) {
        JSONObject note = note(p.get("noteId"));
        if (note == null) {
            return fail("帖子已删除", null);
        }
        if (note.getString("userId").equals(p.get("userId"))) {
            for (String table : new String[] {"comments", "likes"}) {
                for (JSONObject row : store.table(table)) {
                    if (note.getString("id").equals(row.getString(table.equals("likes") ? "targetId" : "noteId"))) {
                        row.put("readed", true);
                    }
                }
            }
        }
        return ok(null);
    }

    // ---- likes and reports ----

    /** A like of a note (type "note") or of a user (type "0"), counted on the note's or user's likeNum. */
    private String addLike(Map<String, String> p) {
        String userId = p.get("userId");
        JSONObject target = target(p.get("type"), p.get("targetId"));
        if (!store.users.containsKey(userId) || target == null) {
            return fail("不存在", null);
        }
        if (like(userId, p.get("targetId")) != null) {
            return fail("已经赞过了", null);
        }
        JSONObject like = new JSONObject();
        like.put("id", store.nextId());
        like.put("userId", userId);
        like.put("targetId", p.get("targetId"));
        like.put("type", p.get("type"));
        like.put("time", new Date());
        like.put("readed", false);
        store.table("likes").add(like);
        target.put("likeNum", target.getIntValue("likeNum") + 1);
        return ok("赞成功", null);
    }

    private String deleteLike(Map<String, String> p) {
        JSONObject like = like(p.get("userId"), p.get("targetId"));
        if (like == null) {
            return fail("还没有赞过", null);
        }
        store.table("likes").remove(like);
        JSONObject target = target(like.getString("type"), like.getString("targetId"));
        if (target != null) {
            target.put("likeNum", Math.max(0, target.getIntValue("likeNum") - 1));
        }
        return ok("取消成功", null);
    }

    /** The users who like the target, latest like first. */
    private String getLikes(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject like : newestFirst(store.table("likes"))) {
            if (like.getString("targetId").equals(p.get("targetId")) && store.users.containsKey(like.getString("userId"))) {
                rows.add(AccountApi.shown(store.users.get(like.getString("userId"))));
            }
        }
        return ok(page(rows, p));
    }

    /** A report of a note (type "1") or of a user (type "0"), with its reason "n:text" or "其他:text". */
    private String postReport(Map<String, String> p) {
        String type = p.get("type");
        if (!store.users.containsKey(p.get("userId"))
                || target("1".equals(type) ? "note" : type, p.get("targetId")) == null) {
            return fail("不存在", null);
        }
        JSONObject report = new JSONObject();
        report.put("id", store.nextId());
        report.put("userId", p.get("userId"));
        report.put("type", type);
        report.put("reason", p.get("reason"));
        report.put("targetId", p.get("targetId"));
        report.put("time", new Date());
        store.table("reports").add(report);
        return ok("举报成功", null);
    }

    // ---- media paywall ----

    /**
     * Buys the sight of a note's picture or short video: free for its author and VIP tiers "2", "3"
     * and "4", half price for tier "0", else the full price; refused when the buyer's points fall
     * short. The author earns points for each sale. Buying again costs nothing.
     */
    private String buyPic(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject note = note(p.get("noteId"));
        if (note == null) {
            return fail("帖子已删除", null);
        }
        if (bought(user.getString("id"), note.getString("id")) != null) {
            return ok(null);
        }
        boolean video = "1".equals(note.getString("type"));
        String vip = user.getString("vip");
        int price;
        if (note.getString("userId").equals(user.getString("id")) || "2".equals(vip) || "3".equals(vip) || "4".equals(vip)) {
            price = 0;
        } else {
            price = (video ? VIDEO_PRICE : PICTURE_PRICE) / ("0".equals(vip) ? 2 : 1);
        }
        if (user.getIntValue("point") < price) {
            return fail("积分不足", "积分不足");
        }
        JSONObject buy = new JSONObject();
        buy.put("id", store.nextId());
        buy.put("userId", user.getString("id"));
        buy.put("noteId", note.getString("id"));
        buy.put("point", price);
        buy.put("time", new Date());
        store.table("buys").add(buy);
        if (price > 0) {
            String what = video ? "查看小视频" : "查看图片";
            store.points(user, price, 1, "SUB_OTHER", what);
            JSONObject author = store.users.get(note.getString("userId"));
            if (author != null) {
                store.points(author, video ? VIDEO_EARNING : PICTURE_EARNING, 0, "ADD_OTHER", what);
            }
        }
        return ok("购买成功", null);
    }

    // ---- helpers ----

    /** The liked thing: a note for type "note", a user for type "0"; null for an unknown one. */
    private JSONObject target(String type, String id) {
        if ("note".equals(type)) {
            return note(id);
        }
        return "0".equals(type) ? store.users.get(id) : null;
    }

    private JSONObject like(String userId, String targetId) {
        for (JSONObject like : store.table("likes")) {
            if (like.getString("userId").equals(userId) && like.getString("targetId").equals(targetId)) {
                return like;
            }
        }
        return null;
    }

    private JSONObject bought(String userId, String noteId) {
        for (JSONObject buy : store.table("buys")) {
            if (buy.getString("userId").equals(userId) && buy.getString("noteId").equals(noteId)) {
                return buy;
            }
        }
        return null;
    }

    private boolean follows(String aid, String bid) {
        for (JSONObject attention : store.table("attentions")) {
            if (attention.getString("aid").equals(aid) && attention.getString("bid").equals(bid)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject note(String id) {
        return find("notes", "id", id);
    }

    private JSONObject find(String table, String field, String value) {
        for (JSONObject row : store.table(table)) {
            if (row.getString(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The note's tags: its tag text split at spaces and commas (ASCII or full-width). */
    private static List<String> tags(JSONObject note) {
        List<String> tags = new ArrayList<String>();
        if (note.getString("tag") != null) {
            for (String tag : note.getString("tag").split("[\\s,，]+")) {
                if (!tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /** The notes as answered: each with its author's shown row as "user". */
    private List<JSONObject> shown(List<JSONObject> notes) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject note : notes) {
            rows.add(shown(note));
        }
        return rows;
    }

    private JSONObject shown(JSONObject note) {
        JSONObject row = (JSONObject) note.clone();
        row.put("user", AccountApi.shown(store.users.get(note.getString("userId"))));
        return row;
    }

    /** Newest first; among equal times the later added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing(NotesApi::time).reversed());
        return sorted;
    }

    private static Date time(JSONObject row) {
        Date time = TypeUtils.castToDate(row.get("time"));
        return time == null ? new Date(0) : time;
    }

    private static boolean given(Map<String, String> p, String field) {
        return p.get(field) != null && !p.get(field).isEmpty();
    }
}
