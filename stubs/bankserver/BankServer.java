// Stand-in for the bank's servers (not this project's code; they can't be had): a small local HTTP
// server answering the calls that the app's start makes, computed from each request and the files
// under its root (stubs/bankserver/files by default):
//   POST /serviceEndpoint/httpService/request.json  getMblVerInfo -> the latest version in version.json
//   GET  /websquare/serverTime.wq?pattern=..        the server's time in the pattern asked for
//   POST /selvolio  {appID, method: hybridconfig}  -> [hybridconfig/<appID>.json], or [{errorMsg}]
//   POST /selvolio  {appID, method: iauinfo, refreshUpdate, securityPolicy}
//                   -> [{refreshUpdateHashTable: "/path,sha1" a line for each file under www/, ..}] when refreshUpdate,
//                      then [{securityPolicyFilter, securityPolicyRuleTable}] of hybridconfig/<appID>.json when securityPolicy
//   POST /selvolio  {appID, method: refreshzipstream, ziphash} -> www/ zipped, when ziphash is the SHA-1 of that table
//   POST /inAppUpdate.wq  {appid, engineVersion..} -> [header, body]; the engine in engine/ if newer
//   GET  /netfunnel?opcode=begin|check|end|alive    a queue of at most `capacity` keys in use
//   POST /user  {deviceToken}                      -> the token kept (deviceTokens()) and answered back
//   GET  /ext/event_info.dat                        the game events of event_info.json, AES-encrypted (GameActivity)
//   GET  anything else                              the file under www/ (404 when there is none)
// and the certificate services of CertService (signature checks, channel encryption) on request.json.
// Point the app at it with the system property security.server=http://127.0.0.1:<port>.
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BankServer {
    private volatile File root;
    private final int capacity;
    private final HttpServer server;
    private final Set<String> active = new LinkedHashSet<>();
    private final List<String> waiting = new ArrayList<>();
    private final Set<String> deviceTokens = ConcurrentHashMap.newKeySet();
    private CertService certs;

    /** Listens on 127.0.0.1:port (0 picks a free port) and lets at most capacity keys through the queue. */
    public BankServer(File root, int port, int capacity) throws IOException {
        this.root = root;
        this.capacity = capacity;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        try {
            certs = new CertService(url() + "/serviceEndpoint/httpService/request.json");
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.start();
    }

    /** The value for the security.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers from the files under another root from now on. */
    public void setFiles(File root) {
        this.root = root;
    }

    /** The device tokens registered through POST /user. */
    public Set<String> deviceTokens() {
        return deviceTokens;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (path) {
                case "/serviceEndpoint/httpService/request.json":
                    Object[] answer = certs.answer(body);
                    if (answer != null) send(exchange, (Integer) answer[0], (String) answer[1]);
                    else versionInfo(exchange, new JSONObject(body));
                    break;
                case "/websquare/serverTime.wq":
                    send(exchange, 200, new SimpleDateFormat(query.getOrDefault("pattern", "yyyyMMddHHmmss")).format(new Date()));
                    break;
                case "/selvolio": selvolio(exchange, new JSONObject(body)); break;
                case "/user": user(exchange, new JSONObject(body)); break;
                case "/inAppUpdate.wq": inAppUpdate(exchange, new JSONObject(body)); break;
                case "/netfunnel": send(exchange, 200, netfunnel(query)); break;
                case "/ext/event_info.dat": eventInfo(exchange); break;
                default: staticFile(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private void versionInfo(HttpExchange exchange, JSONObject request) throws Exception {
        if (!"getMblVerInfo".equals(request.getJSONObject("header").optString("operation"))) {
            send(exchange, 404, "unknown operation");
            return;
        }
        String os = request.getJSONObject("data").optString("os");
        JSONObject versions = new JSONObject(read("version.json"));
        if (!versions.has(os)) {
            send(exchange, 404, "unknown os " + os);
            return;
        }
        JSONObject out = new JSONObject().put("os", os).put("versionCode", String.valueOf(versions.getInt(os)));
        send(exchange, 200, new JSONObject().put("SMblVerInfoOutDto", out).toString());
    }

    private void selvolio(HttpExchange exchange, JSONObject request) throws Exception {
        File config = new File(root, "hybridconfig/" + new File(request.optString("appID")).getName() + ".json");
        String method = request.optString("method");
        if (!List.of("hybridconfig", "iauinfo", "refreshzipstream").contains(method) || !config.isFile()) {
            send(exchange, 200, new JSONArray().put(new JSONObject().put("errorMsg", "no " + method + " for appID " + request.optString("appID"))).toString());
            return;
        }
        String text = read("hybridconfig/" + config.getName());
        if (method.equals("hybridconfig")) {
            send(exchange, 200, "[" + text + "]");
        } else if (method.equals("iauinfo")) {
            JSONArray answer = new JSONArray();
            if (request.optBoolean("refreshUpdate")) {
                answer.put(new JSONObject().put("refreshUpdateHashTable", refreshTable()).put("refreshUpdateZipResourcePath", "/"));
            }
            if (request.optBoolean("securityPolicy")) {
                JSONObject hybridConfig = new JSONObject(text);
                answer.put(new JSONObject().put("securityPolicyFilter", hybridConfig.getString("SecurityPolicyFilter"))
                        .put("securityPolicyRuleTable", hybridConfig.getJSONArray("SecurityPolicyRuleTable")));
            }
            send(exchange, 200, answer.toString());
        } else if (!DigestUtils.sha1Hex(refreshTable()).equals(request.optString("ziphash"))) {
            send(exchange, 404, "no refresh zip for hash " + request.optString("ziphash"));
        } else {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(data)) {
                for (String name : webFiles()) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(new File(root, "www/" + name).toPath()));
                }
            }
            send(exchange, 200, data.toByteArray());
        }
    }

    /** The refresh update's table: "/<path under www>,<SHA-1 hex of the file>", a line each. */
    private String refreshTable() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String name : webFiles()) {
            lines.add("/" + name + "," + DigestUtils.sha1Hex(Files.readAllBytes(new File(root, "www/" + name).toPath())));
        }
        return String.join("\n", lines);
    }

    /** The files under www/, by their paths in it ("ext/game.html"). */
    private List<String> webFiles() throws IOException {
        Path www = new File(root, "www").toPath();
        try (Stream<Path> files = Files.walk(www)) {
            return files.filter(Files::isRegularFile).map(file -> www.relativize(file).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Registers the device token that SelvoLioTokenService posts and answers it back. */
    private void user(HttpExchange exchange, JSONObject request) throws Exception {
        String token = request.optString("deviceToken");
        if (!"POST".equals(exchange.getRequestMethod()) || token.isEmpty()) {
            send(exchange, 400, "no deviceToken");
            return;
        }
        deviceTokens.add(token);
        send(exchange, 200, new JSONObject().put("deviceToken", token).put("registered", true).toString());
    }

    private void inAppUpdate(HttpExchange exchange, JSONObject request) throws Exception {
        String appId = request.optString("appid");
        if (!new File(root, "hybridconfig/" + new File(appId).getName() + ".json").isFile()) {
            send(exchange, 200, new JSONObject().put("timestamp", request.optString("timestamp")).put("appid", appId)
                    .put("method", request.optString("method")).put("status", "fail").put("description", "unknown appID " + appId).toString());
            return;
        }
        String engineUrl = "";
        File[] engines = new File(root, "www/engine").listFiles((dir, name) -> name.endsWith("_hybrid_android.zip"));
        if (engines != null) {
            for (File engine : engines) {
                String version = engine.getName().substring(0, engine.getName().indexOf("_hybrid_android.zip"));
                if (!version.equals(request.optString("engineVersion"))) engineUrl = "/engine/" + engine.getName();
            }
        }
        JSONObject header = new JSONObject().put("timestamp", request.optString("timestamp")).put("appid", appId)
                .put("method", request.optString("method")).put("engineStatus", engineUrl.isEmpty() ? "same" : "update")
                .put("engineURL", engineUrl);
        JSONObject body = new JSONObject().put("count", 0).put("patchFiles", new JSONArray());
        send(exchange, 200, new JSONArray().put(header).put(body).toString());
    }

    /** The game events, "{server}" standing for this server's URL, encrypted under GameActivity's key (a placeholder). */
    private void eventInfo(HttpExchange exchange) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER!".getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = cipher.doFinal(read("event_info.json").replace("{server}", url()).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, data);
    }

    private synchronized String netfunnel(Map<String, String> query) {
        String key = query.get("key");
        switch (query.getOrDefault("opcode", "")) {
            case "begin":
                key = UUID.randomUUID().toString();
                waiting.add(key);
                break;
            case "end":
                active.remove(key);
                waiting.remove(key);
                return "code=200&key=" + key;
            case "alive":
                return "code=" + (active.contains(key) ? 200 : 400) + "&key=" + key;
            case "check":
                break;
            default:
                return "code=400";
        }
        while (!waiting.isEmpty() && active.size() < capacity) active.add(waiting.remove(0));
        if (active.contains(key)) return "code=200&key=" + key + "&tps=" + capacity + "&ttl=1";
        int ahead = waiting.indexOf(key);
        if (ahead < 0) return "code=400";
        return "code=201&key=" + key + "&tps=" + capacity + "&ttl=1&wait=" + ahead + "&next=" + (waiting.size() - ahead - 1) + "&notice=1";
    }

    private void staticFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(new File(root, "www"), path).getCanonicalFile();
        if (!file.getPath().startsWith(new File(root, "www").getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        send(exchange, 200, data);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
