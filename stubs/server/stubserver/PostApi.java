package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posting notes, tags, the photo wall and the lists of notes with news paths of the server stand-in.
 * A posted note earns its author POINTS_NOTE points, written to "pointRecords" as pointType POSTNOTE.
 * "My notes with news" (getEventNotes) are the author's notes with the others' likes and comments
 * that are not "readed" yet (NotesApi's setIsReaded marks them); a note the author removed from that
 * list (deleteNoteEvent) carries "eventDeleted".
 */
class PostApi {

    /** Points a posted note earns its author (PubReadActivity shows the same +5). */
    static final int POINTS_NOTE = 5;

    private final Store store;

    PostApi(StubServer server) {
        store = server.getStore();
        server.on("postNoteV2", this::postNote);
        server.on("recTagsV2", this::recTags);
        server.on("getNoteHasPhoto", this::notesWithPhoto);
        server.on("getUsersHasPhoto", this::usersWithPhoto);
        server.on("getEventNotes", this::eventNotes);
        server.on("deleteNoteEvent", this::deleteNoteEvent);
        server.on("getLikesCountByTarget", p -> {
            int count = 0;
            for (JSONObject like : store.table("likes")) {
                if (like.getString("targetId").equals(p.get("targetId"))) {
                    count++;
                }
            }
            return ok(count);
        });
    }

    /** A note row as answered: its fields with "user" = the author's shown row. */
    private JSONObject shown(JSONObject note) {
        JSONObject copy = (JSONObject) note.clone();
        copy.put("user", AccountApi.shown(store.users.get(note.getString("userId"))));
        return copy;
    }

    private String postNote(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        JSONObject note = new JSONObject();
        note.put("id", store.nextId());
        note.put("userId", user.getString("id"));
        note.put("type", p.get("type"));
        // Video notes carry their video key inside the content ("text###key###notice") and the
        // screenshot's key as their picture.
        note.put("content", StubServer.decrypt(p.get("content")));
        note.put("tag", StubServer.decrypt(p.get("tag")));
        note.put("picture", p.get("fileName") == null || p.get("fileName").isEmpty() ? null : p.get("fileName"));
        note.put("status", p.get("status"));
        note.put("language", p.get("language"));
        note.put("time", new Date());
        note.put("likeNum", 0);
        note.put("replyNum", 0);
        note.put("clickNum", 0);
        store.table("notes").add(note);

        return ok("发表成功", store.points(user, POINTS_NOTE, 0, "POSTNOTE", null));
    }

    /**
     * The tags of the notes in the language and by authors of the gender (each when given), most
     * used first. A note's tags are separated by spaces or commas.
     */
    private String recTags(Map<String, String> p) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JSONObject note : store.table("notes")) {
            JSONObject author = store.users.get(note.getString("userId"));
            if (note.getString("tag") == null
                    || !matches(p.get("language"), note.getString("language"))
                    || !matches(p.get("gender"), author == null ? null : author.getString("gender"))) {
                continue;
            }
            for (String tag : note.getString("tag").split("[\\s,，]+")) {
                if (!tag.isEmpty()) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
        }
        List<String> tags = new ArrayList<String>(counts.keySet());
        Collections.sort(tags, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        return ok(tags);
    }

    /** True when no value is asked for, or the field has it. */
    private static boolean matches(String asked, String value) {
        return asked == null || asked.equals(value);
    }

    /**
     * True when the language fits: with "other", any language but the one given; otherwise the one
     * given (or any when none is).
     */
    private static boolean languageFits(Map<String, String> p, String language) {
        if ("other".equals(p.get("other"))) {
            return p.get("language") == null || !p.get("language").equals(language);
        }
        return matches(p.get("language"), language);
    }

    /**
     * Notes with a picture, newest first, filtered by the fields sent as getNotesV2 filters them (no
     * type: all but the "2" links of the read section); paged.
     */
    private String notesWithPhoto(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<JSONObject> notes = store.table("notes");
        for (int i = notes.size() - 1; i >= 0; i--) {
            JSONObject note = notes.get(i);
            JSONObject author = store.users.get(note.getString("userId"));
            if (author == null || note.getString("picture") == null
                    || (p.get("type") != null ? !p.get("type").equals(note.getString("type")) : "2".equals(note.getString("type")))
                    || !matches(p.get("status"), note.getString("status"))
                    || !matches(p.get("gender"), author.getString("gender"))
                    || !languageFits(p, note.getString("language"))) {
                continue;
            }
            rows.add(shown(note));
        }
        return ok(page(rows, p));
    }

    /**
     * Users with at least one album photo (their "photo", a JSON array of keys), filtered by the
     * fields sent; "login" orders by last login.
     */
    private String usersWithPhoto(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : store.users.values()) {
            String photo = user.getString("photo");
            if (photo == null || !photo.startsWith("[") || JSONArray.parseArray(photo).isEmpty()
                    || !matches(p.get("gender"), user.getString("gender"))
                    || !matches(p.get("status"), user.getString("status"))
                    || !languageFits(p, user.getString("language"))) {
                continue;
            }
            rows.add(AccountApi.shown(user));
        }
        if ("login".equals(p.get("orderBy"))) {
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.getDate("loginTime").compareTo(a.getDate("loginTime"));
                }
            });
        }
        return ok(page(rows, p));
    }

    /**
     * The user's notes, newest first, but not those removed from the list, each with the count of
     * others' likes and comments that its author has not read yet (setIsReaded marks them readed); paged.
     */
    private String eventNotes(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<JSONObject> notes = store.table("notes");
        for (int i = notes.size() - 1; i >= 0; i--) {
            JSONObject note = notes.get(i);
            if (!note.getString("userId").equals(p.get("userId")) || note.getBooleanValue("eventDeleted")) {
                continue;
            }
            JSONObject event = new JSONObject();
            event.put("note", shown(note));
            event.put("newLikeCount", unread("likes", "targetId", note));
            event.put("newReplyCount", unread("comments", "noteId", note));
            rows.add(event);
        }
        return ok(page(rows, p));
    }

    /** The rows of the table that point at the note by the field, made by others and not readed. */
    private int unread(String table, String field, JSONObject note) {
        int count = 0;
        for (JSONObject row : store.table(table)) {
            if (note.getString("id").equals(row.getString(field)) && !row.getBooleanValue("readed")
                    && !note.getString("userId").equals(row.getString("userId"))) {
                count++;
            }
        }
        return count;
    }

    /** Removes one of the user's notes from the user's list of notes with news. */
    private String deleteNoteEvent(Map<String, String> p) {
        for (JSONObject note : store.table("notes")) {
            if (note.getString("id").equals(p.get("noteId")) && note.getString("userId").equals(p.get("userId"))) {
                note.put("eventDeleted", true);
                return ok(null);
            }
        }
        return fail("帖子不存在", null);
    }
}
