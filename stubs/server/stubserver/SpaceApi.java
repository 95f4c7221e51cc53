package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * My own space: locked accounts, VIP refresh, head picture, photo album, who likes me paths of the server stand-in.
 * Tables: "prisons" {id, userId, outTime, time} (a lock; outPrison lifts it once outTime has passed or the user
 * has spent points on an unlock, pointRecords pointType ACOUNTUNLOCK, since it began); "vips" {userId, vipType,
 * outTime}; "photos" {id, userId, url, time} beside the user's photo field (a JSON array of keys); "likes" of
 * type "0" (a user liked) carry "readed", set once the liked user has paid (pointRecords pointType
 * VIEWWHOLIKEME) to see them.
 */
class SpaceApi {

    /** Photos a user may keep (the app's menu says "Upload up to 12 photos"). */
    private static final int MAX_PHOTOS = 12;

    /** The route the server stand-in serves files under; the app sends a photo's url with it left on. */
    private static final String FILES = "file/";

    private final Store store;

    SpaceApi(StubServer server) {
        store = server.getStore();
        server.on("getPrison", this::getPrison);
        server.on("outPrison", this::outPrison);
        server.on("refreshVipById", this::refreshVip);
        server.on("modifyHeadImgV2", this::modifyHeadImg);
        server.on("uploadPhotoV2", this::uploadPhoto);
        server.on("deletePhotoV2", this::deletePhoto);
        server.on("getLikesUser", this::getLikesUser);
        server.on("setLikeUserUnlock", this::unlockLikes);
        server.on("getUserLikedUsers", this::getUserLikedUsers);
    }

    private String getPrison(Map<String, String> p) {
        if (!"cherries".equals(p.get("code"))) {
            return fail("无权访问", null);
        }
        return ok(prisonOf(p.get("userId")));
    }

    private String outPrison(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject prison = prisonOf(user.getString("id"));
        if (prison != null && prison.getDate("outTime").after(new Date())
                && lastSpent(user.getString("id"), "ACOUNTUNLOCK", prison.getDate("time")) == null) {
            return fail("账户锁定未到期", null);
        }
        store.table("prisons").removeIf(row -> user.getString("id").equals(row.getString("userId")));
        user.put("status", "0");
        return ok(AccountApi.shown(user));
    }

    private String refreshVip(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject last = null;
        for (JSONObject vip : store.table("vips")) {
            if (user.getString("id").equals(vip.getString("userId"))
                    && (last == null || vip.getDate("outTime").after(last.getDate("outTime")))) {
                last = vip;
            }
        }
        if (last != null) {
            if (last.getDate("outTime").after(new Date())) {
                user.put("vip", last.getString("vipType"));
            } else {
                user.remove("vip");
            }
        }
        return ok(AccountApi.shown(user));
    }

    private String modifyHeadImg(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        if (!store.files.containsKey(p.get("fileName"))) {
            return fail("文件不存在", null);
        }
        user.put("headImg", p.get("fileName"));
        return ok("修改成功", AccountApi.shown(user));
    }

    private String uploadPhoto(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        String key = p.get("fileName");
        if (!store.files.containsKey(key)) {
            return fail("文件不存在", null);
        }
        JSONArray photos = photosOf(user);
        if (photos.size() >= MAX_PHOTOS) {
            return fail("最多上传" + MAX_PHOTOS + "张照片", null);
        }
        photos.add(key);
        user.put("photo", photos.toJSONString());
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", user.getString("id"));
        row.put("url", key);
        row.put("time", new Date());
        store.table("photos").add(row);
        return ok("上传成功", AccountApi.shown(user));
    }

    private String deletePhoto(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        String url = p.get("url");
        String key = url != null && url.startsWith(FILES) ? url.substring(FILES.length()) : url;
        JSONArray photos = photosOf(user);
        if (!photos.remove(key)) {
            return fail("照片不存在", null);
        }
        if (photos.isEmpty()) {
            user.remove("photo");
        } else {
            user.put("photo", photos.toJSONString());
        }
        store.table("photos").removeIf(row -> user.getString("id").equals(row.getString("userId"))
                && key.equals(row.getString("url")));
        return ok("删除成功", AccountApi.shown(user));
    }

    /** Who liked the target user, newest first, each the liker's row with the like's "readed". */
    private String getLikesUser(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject like : userLikes()) {
            JSONObject liker = store.users.get(like.getString("userId"));
            if (like.getString("targetId").equals(p.get("targetId")) && liker != null) {
                JSONObject row = AccountApi.shown(liker);
                row.put("readed", like.getBooleanValue("readed"));
                rows.add(0, row);
            }
        }
        return ok(page(rows, p));
    }

    /**
     * Shows the user (id) who liked them: the likes made up to the user's last VIEWWHOLIKEME spending;
     * later likes stay hidden until the next. Answers the likes now shown.
     */
    private String unlockLikes(Map<String, String> p) {
        String userId = p.get("id");
        if (!store.users.containsKey(userId)) {
            return fail("用户不存在", "0004");
        }
        JSONObject paid = lastSpent(userId, "VIEWWHOLIKEME", null);
        if (paid == null) {
            return fail("积分不足", null);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject like : userLikes()) {
            JSONObject liker = store.users.get(like.getString("userId"));
            if (userId.equals(like.getString("targetId")) && liker != null
                    && !like.getDate("time").after(paid.getDate("time"))) {
                like.put("readed", true);
                JSONObject row = AccountApi.shown(liker);
                row.put("readed", true);
                rows.add(0, row);
            }
        }
        return ok("解锁成功", rows);
    }

    /** The users the user liked, newest first. */
    private String getUserLikedUsers(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject like : userLikes()) {
            JSONObject liked = store.users.get(like.getString("targetId"));
            if (like.getString("userId").equals(p.get("userId")) && liked != null) {
                rows.add(0, AccountApi.shown(liked));
            }
        }
        return ok(page(rows, p));
    }

    /** The likes of users (type "0"), oldest first. */
    private List<JSONObject> userLikes() {
        List<JSONObject> likes = new ArrayList<JSONObject>();
        for (JSONObject like : store.table("likes")) {
            if ("0".equals(like.getString("type"))) {
                likes.add(like);
            }
        }
        return likes;
    }

    /** The user's lock, the last one set, or null. */
    private JSONObject prisonOf(String userId) {
        JSONObject prison = null;
        for (JSONObject row : store.table("prisons")) {
            if (row.getString("userId").equals(userId)) {
                prison = row;
            }
        }
        return prison;
    }

    /** The user's last spending (type 1) of the point type, not before since when given, or null. */
    private JSONObject lastSpent(String userId, String pointType, Date since) {
        JSONObject last = null;
        for (JSONObject record : store.table("pointRecords")) {
            if (userId.equals(record.getString("userId")) && pointType.equals(record.getString("pointType"))
                    && "1".equals(record.getString("type"))
                    && (since == null || !record.getDate("time").before(since))) {
                last = record;
            }
        }
        return last;
    }

    private static JSONArray photosOf(JSONObject user) {
        String photo = user.getString("photo");
        return photo == null ? new JSONArray() : JSON.parseArray(photo);
    }
}
