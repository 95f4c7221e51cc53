/*
 * The handlers change only rows of the shared Store and call no outside service: money moves as
 * integers in the users' rows, and push rows are only stored.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Letters, paid media in letters and the random chat paths of the server stand-in.
 * <p>
 * "chats" rows: {id, aid (sender), bid (receiver), type ("1" letter, "0" random chat), content
 * (plain), contentType, language, time, receiverIsRead, aDeleted, bDeleted}; a chat deleted by
 * one side stays for the other. They are answered as the Chat bean: userByUserOneId the sender's
 * shown row, userByUserTwoId the receiver's, chatType the type.
 * <p>
 * Paid media ("阅后即焚") travel as text chats whose content is
 * kind###file###blur###price###viewed(0/1)###sellerGets###burnt(false/true)###seconds, kind 6
 * album picture, 7 captured picture, 8 voice, 9 video. user/viewMoneyChat takes the price of the
 * config MONEY_PRICE ("price#sellerGets" for the four kinds, tenths of a yuan) from the viewer's
 * money, gives the seller's part to the sender, records both in "moneys" ({id, userId,
 * moneyType, money, type 0 add / 1 take, content, time}), marks the chat viewed, burnt unless the
 * viewer is a gold VIP (vip "4"), and tells the sender with a chat "a###chatId###burnt".
 * <p>
 * "talks" rows: {id, uid, partner (the paired uid, or null while waiting), time}, one per user
 * in the random chat.
 * <p>
 * The push messages that the push service would carry are queued in "pushes": {id, userId (the
 * receiver), extra (the JSON of the app's CustomIntent: action and bundle), time}.
 */
class ChatApi {

    private static final String[] MONEY_KINDS = {"IMAGE", "CAPTURE", "VOICE", "VIDEO"};

    private final Store store;

    ChatApi(StubServer server) {
        store = server.getStore();
        server.on("user/getChatMembersV3", this::getChatMembers);
        server.on("getChatsV2", this::getChats);
        server.on("getLatestChat", this::getLatestChat);
        server.on("postChatV2", p -> {
            post(p, null);
            return ok(null);
        });
        server.on("postChatV3", p -> ok(shown(post(p, p.get("contentType")))));
        server.on("user/deleteChat", this::deleteChat);
        server.on("user/deleteChatsOfUser", this::deleteChatsOfUser);
        server.on("user/viewMoneyChat", this::viewMoneyChat);
        server.on("joinTalk", this::joinTalk);
        server.on("checkOnTalk", p -> {
            JSONObject talk = talkOf(p.get("uid"));
            return ok(talk == null || talk.getString("partner") == null ? null
                    : AccountApi.shown(store.users.get(talk.getString("partner"))));
        });
        server.on("closeTalk", p -> {
            leaveTalk(p.get("uid"));
            return ok(null);
        });
        server.on("getTalkCount", p -> ok(store.table("talks").size()));
    }

    // ---- letters ----

    /** The chat as the app's Chat bean reads it. */
    private JSONObject shown(JSONObject chat) {
        JSONObject shown = new JSONObject();
        shown.put("id", chat.getString("id"));
        shown.put("userByUserOneId", AccountApi.shown(store.users.get(chat.getString("aid"))));
        shown.put("userByUserTwoId", AccountApi.shown(store.users.get(chat.getString("bid"))));
        shown.put("chatType", chat.getString("type"));
        shown.put("contentType", chat.getString("contentType"));
        shown.put("language", chat.getString("language"));
        shown.put("content", chat.getString("content"));
        shown.put("time", chat.getDate("time"));
        shown.put("receiverIsRead", chat.getBooleanValue("receiverIsRead"));
        return shown;
    }

    /** Whether the chat is between the two users (either way) and not deleted by the first. */
    private static boolean between(JSONObject chat, String me, String other) {
        if (me.equals(chat.getString("aid")) && other.equals(chat.getString("bid"))) {
            return !chat.getBooleanValue("aDeleted");
        }
        if (me.equals(chat.getString("bid")) && other.equals(chat.getString("aid"))) {
            return !chat.getBooleanValue("bDeleted");
        }
        return false;
    }

    /** Stores a posted chat (content decrypted) and queues its push to the receiver. */
    private JSONObject post(Map<String, String> p, String contentType) {
        JSONObject chat = new JSONObject();
        chat.put("id", store.nextId());
        chat.put("aid", p.get("aid"));
        chat.put("bid", p.get("bid"));
        chat.put("type", p.get("type"));
        chat.put("contentType", contentType == null ? "0" : contentType);
        chat.put("language", p.get("language"));
        chat.put("content", StubServer.decrypt(p.get("content")));
        chat.put("time", new Date());
        chat.put("receiverIsRead", false);
        store.table("chats").add(chat);
        JSONObject sender = store.users.get(chat.getString("aid"));
        JSONObject bundle = new JSONObject();
        bundle.put("userId", sender.getString("id"));
        bundle.put("receUserId", chat.getString("bid"));
        bundle.put("nickname", sender.getString("nickname") == null ? "" : sender.getString("nickname"));
        bundle.put("headImg", sender.getString("headImg") == null ? "" : sender.getString("headImg"));
        bundle.put("content", chat.getString("content"));
        push(chat.getString("bid"), "0".equals(chat.getString("type")) ? "ACTION_CHAT" : "ACTION_LETTER", bundle);
        return chat;
    }

    private void push(String userId, String action, JSONObject bundle) {
        JSONObject extra = new JSONObject();
        extra.put("action", action);
        extra.put("bundle", bundle);
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", userId);
        row.put("extra", extra.toJSONString());
        row.put("time", new Date());
        store.table("pushes").add(row);
    }

    /** The users the user has chats of chatType with, the latest conversation first. */
    private String getChatMembers(Map<String, String> p) {
        String me = p.get("userId");
        Set<String> others = new LinkedHashSet<String>();
        List<JSONObject> chats = store.table("chats");
        for (int i = chats.size() - 1; i >= 0; i--) {
            JSONObject chat = chats.get(i);
            if (!p.get("chatType").equals(chat.getString("type"))) {
                continue;
            }
            String other = me.equals(chat.getString("aid")) ? chat.getString("bid") : chat.getString("aid");
            if (between(chat, me, other)) {
                others.add(other);
            }
        }
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (String id : others) {
            if (store.users.containsKey(id)) {
                users.add(AccountApi.shown(store.users.get(id)));
            }
        }
        return ok(StubServer.page(users, p));
    }

    /** A page of the conversation, newest first; what aid receives in it is now read. */
    private String getChats(Map<String, String> p) {
        List<JSONObject> thread = new ArrayList<JSONObject>();
        List<JSONObject> chats = store.table("chats");
        for (int i = chats.size() - 1; i >= 0; i--) {
            JSONObject chat = chats.get(i);
            if (p.get("type").equals(chat.getString("type")) && between(chat, p.get("aid"), p.get("bid"))) {
                thread.add(chat);
            }
        }
        List<JSONObject> answer = new ArrayList<JSONObject>();
        for (JSONObject chat : StubServer.page(thread, p)) {
            if (p.get("aid").equals(chat.getString("bid"))) {
                chat.put("receiverIsRead", true);
            }
            answer.add(shown(chat));
        }
        return ok(answer);
    }

    /** The chats of the conversation later than time (ms; all without it), oldest first; now read. */
    private String getLatestChat(Map<String, String> p) {
        long time = p.containsKey("time") ? Long.parseLong(p.get("time")) : Long.MIN_VALUE;
        List<JSONObject> answer = new ArrayList<JSONObject>();
        for (JSONObject chat : store.table("chats")) {
            if (p.get("type").equals(chat.getString("type")) && between(chat, p.get("aid"), p.get("bid"))
                    && chat.getDate("time").getTime() > time) {
                if (p.get("aid").equals(chat.getString("bid"))) {
                    chat.put("receiverIsRead", true);
                }
                answer.add(shown(chat));
            }
        }
        return ok(answer);
    }

    private JSONObject chat(String id) {
        for (JSONObject chat : store.table("chats")) {
            if (chat.getString("id").equals(id)) {
                return chat;
            }
        }
        return null;
    }

    /** Deletes the chat for this user only. */
    private String deleteChat(Map<String, String> p) {
        JSONObject chat = chat(p.get("chatId"));
        if (chat == null) {
            return fail("消息不存在", null);
        }
        if (p.get("userId").equals(chat.getString("aid"))) {
            chat.put("aDeleted", true);
        } else if (p.get("userId").equals(chat.getString("bid"))) {
            chat.put("bDeleted", true);
        } else {
            return fail("不能删除别人的消息", null);
        }
        return ok(null);
    }

    /** Deletes the whole conversation with bid (every chat type) for aid only. */
    private String deleteChatsOfUser(Map<String, String> p) {
        String me = p.get("aid");
        String other = p.get("bid");
        for (JSONObject chat : store.table("chats")) {
            if (me.equals(chat.getString("aid")) && other.equals(chat.getString("bid"))) {
                chat.put("aDeleted", true);
            } else if (me.equals(chat.getString("bid")) && other.equals(chat.getString("aid"))) {
                chat.put("bDeleted", true);
            }
        }
        return ok(null);
    }

    // ---- paid media ----

    private String viewMoneyChat(Map<String, String> p) {
        JSONObject chat = chat(p.get("chatId"));
        if (chat == null) {
            return fail("消息不存在", null);
        }
        String[] real = chat.getString("content").split("###");
        int kind = real.length == 8 && real[0].length() == 1 ? real[0].charAt(0) - '6' : -1;
        if (kind < 0 || kind > 3) {
            return fail("不是私密内容", null);
        }
        if (!p.get("userId").equals(chat.getString("bid"))) {
            return fail("不是发给你的", null);
        }
        if ("1".equals(real[4])) {
            // paid already
            return ok(shown(chat));
        }
        String[] rate = moneyPrice()[kind].split("#");
        int price = Integer.parseInt(rate[0]);
        int sellerGets = Integer.parseInt(rate[1]);
        JSONObject viewer = store.users.get(chat.getString("bid"));
        JSONObject sender = store.users.get(chat.getString("aid"));
        if (viewer.getIntValue("money") < price) {
            return fail("余额不足", "余额不足");
        }
        viewer.put("money", viewer.getIntValue("money") - price);
        sender.put("money", sender.getIntValue("money") + sellerGets);
        money(viewer.getString("id"), "SUB_" + MONEY_KINDS[kind], price, 1);
        money(sender.getString("id"), "ADD_" + MONEY_KINDS[kind], sellerGets, 0);
        real[4] = "1";
        real[6] = String.valueOf(!"4".equals(viewer.getString("vip")));
        chat.put("content", String.join("###", real));

        JSONObject notice = new JSONObject();
        notice.put("id", store.nextId());
        notice.put("aid", viewer.getString("id"));
        notice.put("bid", sender.getString("id"));
        notice.put("type", chat.getString("type"));
        notice.put("contentType", "0");
        notice.put("language", chat.getString("language"));
        notice.put("content", "a###" + chat.getString("id") + "###" + real[6]);
        notice.put("time", new Date());
        notice.put("receiverIsRead", false);
        store.table("chats").add(notice);
        return ok(shown(chat));
    }

    /** MONEY_PRICE of the config: "price#sellerGets" for picture, capture, voice, video. */
    private String[] moneyPrice() {
        for (JSONObject row : store.config) {
            if ("MONEY_PRICE".equals(row.getString("key"))) {
                return row.getString("value").split(",");
            }
        }
        throw new IllegalStateException("no MONEY_PRICE in the config");
    }

    private void money(String userId, String moneyType, int money, int type) {
        JSONObject row = new JSONObject();
        row.put("id", store.nextId());
        row.put("userId", userId);
        row.put("moneyType", moneyType);
        row.put("money", money);
        row.put("type", type);
        row.put("content", null);
        row.put("time", new Date());
        store.table("moneys").add(row);
    }

    // ---- random chat ----

    private JSONObject talkOf(String uid) {
        for (JSONObject talk : store.table("talks")) {
            if (talk.getString("uid").equals(uid)) {
                return talk;
            }
        }
        return null;
    }

    /** Joins the random chat: paired with the first user waiting, or waiting. Answers the partner or null. */
    private String joinTalk(Map<String, String> p) {
        String uid = p.get("uid");
        leaveTalk(uid);
        JSONObject mine = new JSONObject();
        mine.put("id", store.nextId());
        mine.put("uid", uid);
        mine.put("time", new Date());
        for (JSONObject talk : store.table("talks")) {
            if (talk.getString("partner") == null) {
                talk.put("partner", uid);
                mine.put("partner", talk.getString("uid"));
                break;
            }
        }
        store.table("talks").add(mine);
        return ok(mine.getString("partner") == null ? null : AccountApi.shown(store.users.get(mine.getString("partner"))));
    }

    /** Leaves the random chat; a partner goes back to waiting and is told by push. */
    private void leaveTalk(String uid) {
        JSONObject mine = talkOf(uid);
        if (mine == null) {
            return;
        }
        store.table("talks").remove(mine);
        JSONObject partner = mine.getString("partner") == null ? null : talkOf(mine.getString("partner"));
        if (partner != null) {
            partner.put("partner", null);
            JSONObject bundle = new JSONObject();
            bundle.put("userId", uid);
            bundle.put("receUserId", partner.getString("uid"));
            push(partner.getString("uid"), "ACTION_CHAT_CLOSE", bundle);
        }
    }
}
