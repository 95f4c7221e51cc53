package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    public Store() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(CONFIG_FILE)), StandardCharsets.UTF_8);
            config = JSON.parseArray(text, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }
}
