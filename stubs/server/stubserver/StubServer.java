package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server, run in-process for tests: an HTTP server on a free port of
 * 127.0.0.1 answering the paths the app calls under tong/. Each path has one Handler, registered
 * with on(path, handler) in the constructor; it gets the request's query and form fields and
 * returns the answer text, normally built with ok(..) or fail(..) as the envelope
 * {"success":..,"message":..,"results":..}. State is in memory, in the Store.
 */
public class StubServer {

    /** Answers one path. params: the query fields and, for a form POST, the body fields (UTF-8). */
    public interface Handler {
        String handle(Map<String, String> params) throws Exception;
    }

    /** Key the app encrypts note, tag, comment and chat text with (AppService.AES_KEY). */
    private static final String DES_KEY = "cher0630";

    private static final String ROOT = "/tong/";
    private static final String FILES = "file/";
    private static final String UPLOAD = "upload";

    private final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private HttpServer server;

    public StubServer() {
        on("getConfigAll", this::getConfigAll);
        new AccountApi(this);
        new NotesApi(this);
        new PostApi(this);
        new PeopleApi(this);
        new SpaceApi(this);
        new ChatApi(this);
        new MoneyApi(this);
        new SettingsApi(this);
    }

    /** Registers the handler of a path under tong/ (e.g. "loginV2" or "user/deleteChat"); a trailing "?" is ignored. */
    public void on(String path, Handler handler) {
        handlers.put(path.endsWith("?") ? path.substring(0, path.length() - 1) : path, handler);
    }

    public Store getStore() {
        return store;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(ROOT, this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the value the app keeps as its host_url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- envelope ----

    public static String ok(Object results) {
        return ok("操作成功", results);
    }

    public static String ok(String message, Object results) {
        return envelope(true, message, results);
    }

    /** A refused request: the app shows message and reads code (e.g. "0005") from results. */
    public static String fail(String message, String code) {
        return envelope(false, message, code);
    }

    private static String envelope(boolean success, String message, Object results) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("success", success);
        answer.put("message", message);
        answer.put("results", results);
        return JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The rows of page p (from 1) of the given size, as the app asks with its p and size fields. */
    public static <T> List<T> page(List<T> rows, Map<String, String> params) {
        int size = params.containsKey("size") ? Integer.parseInt(params.get("size")) : 21;
        int from = (params.containsKey("p") ? Integer.parseInt(params.get("p")) - 1 : 0) * size;
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    // ---- DES ----

    /**
     * Plain text of what the app sent through utils.DES.encryptDES(text, AppService.AES_KEY):
     * DES/ECB/PKCS5Padding over UTF-8, Base64 text (line breaks allowed). null stays null.
     */
    public static String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not DES text: " + base64, e);
        }
    }

    // ---- handlers ----

    private String getConfigAll(Map<String, String> params) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : store.config) {
            JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(row));
            copy.put("value", row.getString("value").replace("{BASE_URL}", getBaseUrl()));
            rows.add(copy);
        }
        return ok("查询成功", rows);
    }

    /**
     * The Qiniu stand-in's upload: the raw file bytes, with a token from getQiniuToken. The file is
     * kept under its content hash (or the key asked for) and answered as {"hash":..,"key":..}.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        // The whole request body is taken as the file, with token and key read from the query,
        // whereas Qiniu's form upload sends them and the file together as fields of one
        // multipart/form-data body.
        byte[] bytes = readAll(exchange.getRequestBody());
        String answer;
        synchronized (store) {
            if (!store.uploadTokens.contains(params.get("token"))) {
                send(exchange, 401, "bad token".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                return;
            }
            String hash;
            try {
                StringBuilder hex = new StringBuilder();
                // Qiniu answers an upload's hash as an etag built from SHA-1 and written in
                // URL-safe Base64, while this stub gives the plain lowercase hex SHA-1 of the
                // whole body, so the same bytes get a different hash string here.
                for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                    hex.append(String.format("%02x", b));
                }
                hash = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String key = params.get("key") == null || params.get("key").isEmpty() ? hash : params.get("key");
            store.files.put(key, bytes);
            JSONObject result = new JSONObject();
            result.put("hash", hash);
            result.put("key", key);
            answer = result.toJSONString();
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            if (path.startsWith(FILES)) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.files.get(path.substring(FILES.length()));
                }
                if (bytes == null) {
                    send(exchange, 404, "no file".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                } else {
                    send(exchange, 200, bytes, "application/octet-stream");
                }
                return;
            }
            if (path.equals(UPLOAD)) {
                upload(exchange);
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, ("no handler for " + path).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String answer;
            try {
                synchronized (store) {
                    answer = handler.handle(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                return;
            }
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
