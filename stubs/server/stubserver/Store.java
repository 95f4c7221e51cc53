package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the server stand-in. Handlers run one at a time while holding the lock of
 * this object (see StubServer), so a test that reads or changes it should do so in
 * synchronized (store).
 */
public class Store {

    /** Data file of getConfigAll, read from the project directory (it is not on the class path). */
    static final String CONFIG_FILE = System.getProperty("user.dir") + "/stubs/server/stubserver/config.json";

    /** getConfigAll rows {key, value, detail}; "{BASE_URL}" in a value stands for the server's address. */
    public final List<JSONObject> config;

    /** Uploaded files by key, served at tong/file/&lt;key&gt;. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** Users by id: the User bean's fields, password included (it is left out of answers). */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();

    /** Device ids whose logins are refused (code 0008). */
    public final Set<String> lockedDevices = new HashSet<String>();

    /** Upload tokens handed out by getQiniuToken. */
    public final Set<String> uploadTokens = new HashSet<String>();

    /** The other rows (notes, comments, likes, chats ...), by table name, in the order they were added. */
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

    private int lastId;

    /** The rows of a table, created empty on first use. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A new id, unique among all rows and users. */
    public String nextId() {
        return String.valueOf(++lastId);
    }

    /**
     * Moves points on the user (type 0 adds, 1 takes) and stores the "pointRecords" row that
     * tells of it; answers the row.
     */
    public JSONObject points(JSONObject user, int point, int type, String pointType, String content) {
        user.put("point", user.getIntValue("point") + (type == 0 ? point : -point));
        JSONObject record = new JSONObject();
        record.put("id", nextId());
        record.put("userId", user.getString("id"));
        record.put("point", point);
        record.put("type", type);
        record.put("pointType", pointType);
        record.put("content", content);
        record.put("time", new Date());
        table("pointRecords").add(record);
        return record;
    }

    /** A new user with the next id, stored. */
    public JSONObject newUser() {
        JSONObject user = new JSONObject();
        user.put("id", nextId());
        user.put("point", 0);
        user.put("money", 0);
        user.put("status", "0");
        user.put("lat", "0");
        user.put("lang", "0");
        user.put("likeNum", 0);
        user.put("time", new Date());
        user.put("loginTime", new Date());
        users.put(user.getString("id"), user);
        return user;
    }

    /** The first user whose field has the value, or null. */
    public JSONObject userBy(String field, String value) {
        for (JSONObject user : users.values()) {
            if (value != null && value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    public Store() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(CONFIG_FILE)), StandardCharsets.UTF_8);
            config = JSON.parseArray(text, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    /** Whether the user has a stored location: lat and lang present and not "0". */
    static boolean located(JSONObject user) {
        return user != null && user.getString("lat") != null && user.getString("lang") != null
                && !"0".equals(user.getString("lat")) && !"0".equals(user.getString("lang"));
    }

    /** Great-circle distance in metres from lat/lang to the user's location. */
    static double distance(double lat, double lang, JSONObject user) {
        double lat2 = Math.toRadians(user.getDoubleValue("lat"));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLang = Math.toRadians(user.getDoubleValue("lang") - lang);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLang / 2) * Math.sin(dLang / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
