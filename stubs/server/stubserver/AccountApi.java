/*
 * Every path answers from the Store shared with the other stub paths, through StubServer.ok and
 * fail. None of the handlers shown here calls a mail service or an upload service.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Account paths of the server stand-in: log in, guest login by device id, register, checks,
 * binding a guest account, profile fields, password, upload tokens. Codes are the ones the app
 * reads: 0002 account locked, 0004 not registered, 0005 wrong password, 0007 user name taken,
 * 0008 device locked, 0011 e-mail taken.
 */
class AccountApi {

    /** Fields that modifyInfo copies from the request when given. */
    private static final String[] INFO = {"tag", "type", "tel", "qq", "gender", "lang", "lat", "msg", "city",
            "extra", "nickname", "email", "industry", "income", "education", "maritalStatus", "purpose",
            "height", "weight", "birthday"};

    private final Store store;

    AccountApi(StubServer server) {
        store = server.getStore();
        server.on("loginV2", this::login);
        server.on("autoRegisterOrLoginFromDeviceIdV2", this::deviceLogin);
        server.on("registerV3", this::register);
        server.on("checkEmail", p -> store.userBy("email", p.get("email")) == null ? ok(null) : fail("邮箱已注册", "0011"));
        server.on("checkUserName", p -> store.userBy("username", p.get("username")) == null ? ok(null) : fail("用户名已注册", "0007"));
        // The answer says the password was sent to the e-mail address, but no mail is sent here.
        server.on("findAcount", p -> store.userBy("email", p.get("email")) == null ? fail("用户未注册", "0004") : ok("密码已发送到邮箱", null));
        server.on("bindUser", this::bind);
        server.on("modifyInfo", this::modifyInfo);
        server.on("modifyPassword", this::modifyPassword);
        server.on("getUser", p -> store.users.containsKey(p.get("userId")) ? ok(shown(store.users.get(p.get("userId")))) : fail("用户不存在", "0004"));
        server.on("getQiniuToken", p -> {
            // This token is a random UUID kept in uploadTokens, not an upload token signed with
            // Qiniu access keys, so Qiniu itself would refuse it.
            String token = UUID.randomUUID().toString();
            store.uploadTokens.add(token);
            return ok(token);
        });
    }

    /** The user as answered: everything but the password. */
    static JSONObject shown(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }

    private String login(Map<String, String> p) {
        if (store.lockedDevices.contains(p.get("deviceId"))) {
            return fail("设备已锁定", "0008");
        }
        JSONObject user = store.userBy("username", p.get("username"));
        if (user == null) {
            return fail("用户未注册", "0004");
        }
        if ("1".equals(user.getString("status"))) {
            return fail("账户已锁定", "0002");
        }
        if (!user.getString("password").equals(p.get("password"))) {
            return fail("密码错误", "0005");
        }
        user.put("loginTime", new Date());
        return ok("登录成功", shown(user));
    }

    private String deviceLogin(Map<String, String> p) {
        String deviceId = p.get("deviceid");
        if (store.lockedDevices.contains(deviceId)) {
            return fail("设备已锁定", "0008");
        }
        JSONObject user = store.userBy("deviceid", deviceId);
        if (user == null) {
            user = store.newUser();
            user.put("deviceid", deviceId);
            user.put("nickname", "guest" + user.getString("id"));
            user.put("language", p.get("language"));
        }
        user.put("loginTime", new Date());
        return ok("登录成功", shown(user));
    }

    private String register(Map<String, String> p) {
        if (store.userBy("username", p.get("username")) != null) {
            return fail("用户名已注册", "0007");
        }
        if (store.userBy("email", p.get("email")) != null) {
            return fail("邮箱已注册", "0011");
        }
        JSONObject user = store.newUser();
        for (String field : new String[] {"username", "password", "email", "language", "deviceid", "city",
                "nickname", "gender", "type"}) {
            user.put(field, p.get(field));
        }
        user.put("headImg", p.get("photo"));
        return ok("注册成功", shown(user));
    }

    private String bind(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        if (store.userBy("username", p.get("username")) != null) {
            return fail("用户名已注册", "0007");
        }
        if (store.userBy("email", p.get("email")) != null) {
            return fail("邮箱已注册", "0011");
        }
        user.put("username", p.get("username"));
        user.put("password", p.get("password"));
        user.put("email", p.get("email"));
        return ok("绑定成功", shown(user));
    }

    private String modifyInfo(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null) {
            return fail("用户不存在", "0004");
        }
        for (String field : INFO) {
            if (p.containsKey(field)) {
                user.put(field, p.get(field));
            }
        }
        if (p.containsKey("openId")) {
            user.put("openid", p.get("openId"));
        }
        return ok("修改成功", shown(user));
    }

    private String modifyPassword(Map<String, String> p) {
        JSONObject user = store.users.get(p.get("userId"));
        if (user == null || !p.get("oldPassword").equals(user.getString("password"))) {
            return fail("原密码错误", "0005");
        }
        user.put("password", p.get("newPassword"));
        return ok("修改成功", null);
    }
}
