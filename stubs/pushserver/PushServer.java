// Stand-in for the push server that the push agent (com.zalrira.pushagent) keeps its session with: a server that
// commands other machines, not rebuilt. It registers each app by its token under a device id, keeps the messages
// sent to a device until the device reports their receipt, hands them over on the device's session, and keeps the
// reports (receipts and reads) whose signature holds (MessageCrypto's HMAC-SHA256 under the token). It sends no
// Firebase wake-up: Firebase is not here.
// Run: java -cp <class path> pushserver.PushServer [port]; the setting security.pushserver (host:port) points the
// agent here.
package pushserver;

import loopback.Loopback;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer implements Closeable {
    private final ServerSocket server;
    /** token -> device id */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** device id -> the messages not yet received */
    private final Map<String, List<JSONObject>> waiting = new ConcurrentHashMap<>();
    /** device id -> its open session */
    private final Map<String, OutputStream> sessions = new ConcurrentHashMap<>();
    /** "received <pushid>" or "read <pushid>", in arrival order */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private long msgId;

    public PushServer(int port) throws IOException {
        server = Loopback.serve(port, this::serve);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 6700);
        System.out.println("push server on port " + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The value for the security.pushserver setting. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    /** The token that this device registered with, or null. */
    public String token(String dvcid) {
        for (Map.Entry<String, String> device : devices.entrySet()) {
            if (device.getValue().equals(dvcid)) return device.getKey();
        }
        return null;
    }

    /** Sends a message (its text, and its data: a JSON object's text) to a device: now if it is connected, else on its next session. */
    public synchronized void send(String dvcid, String pushId, String message, String data) throws JSONException {
        JSONObject frame = new JSONObject().put("type", "MSG").put("pushid", pushId).put("msgid", ++msgId)
                .put("subtime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).put("replytype", 2)
                .put("legacyip", "127.0.0.1").put("legacyport", getPort()).put("msg", message).put("data", data);
        waiting.computeIfAbsent(dvcid, d -> Collections.synchronizedList(new ArrayList<>())).add(frame);
        OutputStream session = sessions.get(dvcid);
        if (session != null) write(session, frame);
    }

    private static void write(OutputStream out, JSONObject frame) {
        try {
            synchronized (out) {
                out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the session is gone: the message waits for the next one
        }
    }

    private void serve(Socket socket) {
        String dvcid = null;
        OutputStream out = null;
        try (Socket s = socket) {
            out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject frame = new JSONObject(line);
                if ("REG".equals(frame.optString("type"))) {
                    String token = frame.optString("token");
                    if (frame.optString("appId").isEmpty() || token.isEmpty()) {
                        write(out, new JSONObject().put("type", "ERROR").put("errorcode", "E01"));
                        return;
                    }
                    dvcid = devices.computeIfAbsent(token, t -> String.format("%016d", devices.size() + 1));
                    write(out, new JSONObject().put("type", "DVCID").put("dvcid", dvcid));
                    synchronized (this) {
                        sessions.put(dvcid, out);
                        for (JSONObject message : new ArrayList<>(waiting.getOrDefault(dvcid, List.of()))) write(out, message);
                    }
                } else if ("ACK".equals(frame.optString("type")) && dvcid != null && signed(frame, token(dvcid))) {
                    String pushId = frame.getString("pushid");
                    boolean received = frame.getInt("ack") == 1;
                    reports.add((received ? "received " : "read ") + pushId);
                    if (received) waiting.getOrDefault(dvcid, new ArrayList<>()).removeIf(m -> pushId.equals(m.optString("pushid")));
                }
            }
        } catch (IOException | JSONException e) {
            // the session ends
        } finally {
            if (dvcid != null) sessions.remove(dvcid, out);
        }
    }

    private static boolean signed(JSONObject ack, String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = ack.getString("pushid") + "|" + ack.getString("session") + "|" + ack.getString("legacyip") + "|"
                    + ack.getInt("legacyport") + "|" + ack.getInt("ack");
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).equals(ack.getString("mac"));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
