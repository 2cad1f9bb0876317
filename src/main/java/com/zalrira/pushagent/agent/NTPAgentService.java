package com.zalrira.pushagent.agent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zalrira.pushagent.core.AgentConfig;
import com.zalrira.pushagent.core.Preferences;
import com.zalrira.pushagent.core.ServerSettings;
import com.zalrira.pushagent.core.ServiceAlarm;
import com.zalrira.pushagent.util.Logger;
import com.zalrira.pushagent.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's resident service. It keeps one session with the push server (ServerSettings' address; a TCP
 * connection carrying one JSON object a line, UTF-8), registers on it with the app's appId and token, and hands
 * what the server sends to the app: the device id (ACTION_SVC_DVCID) and each message (ACTION_SVC_MSG_INFO, whose
 * receipt it then reports through AgentActionDispatcher). It writes the acknowledgements that the dispatcher
 * builds (msgAck) to the server. A new token (the app keeps it as FCMToken) is registered again while a session is
 * open. A paused agent (SERVICE_IS_PAUSE) holds no session; a lost session arms the reconnect alarm.
 */
public class NTPAgentService extends Service {
    private static final String TAG = "s";
    private static final String AGENT = "com.zalrira.pushagent.okbank.";
    private static final String URI = "zalrira_okbank://zalrira_uri_okbank?";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private final SharedPreferences.OnSharedPreferenceChangeListener tokenChanged = (preferences, key) -> {
        if ("FCMToken".equals(key) && socket != null) {
            executor.execute(() -> handle(new Intent().putExtra("action", AGENT + "ACTION_AGENT_REGISTRATION")));
        }
    };

    public static void start(Context context, Intent intent, String action) {
        Logger.info(TAG, "start(" + action + ")");
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // a background app may not start it (API 26 and above)
            Logger.exception(e);
        }
    }

    public static void stop(Context context, Intent intent, String action) {
        Logger.info(TAG, "stop(" + action + ")");
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(tokenChanged);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            executor.execute(() -> handle(intent));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(tokenChanged);
        executor.shutdownNow();
        close();
        if (paused()) {
            ServiceAlarm.getInstance(this).unregister();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean paused() {
        return Preferences.getInstance(this).getBoolean("SERVICE_IS_PAUSE", false);
    }

    private void handle(Intent intent) {
        String action = intent.getStringExtra("action");
        Logger.info(TAG, "handle(" + action + ")");
        String serverIp = intent.getStringExtra("serverIp");
        if (intent.getBooleanExtra("serverChange", false) && !StringUtils.isEmpty(serverIp)) {
            ServerSettings.getInstance(this).setServerIp(serverIp);
            close();
        }
        if (paused()) {
            Logger.warn(TAG, "handle(" + action + ") skipped while paused");
            return;
        }
        if ((AGENT + "ACTION_AGENT_REGISTRATION").equals(action) || intent.getBooleanExtra("serverInit", false)) {
            close();
        }
        boolean connected = socket != null;
        if (!connected && !connect()) {
            return;
        }
        byte[] ack = intent.getByteArrayExtra("msgAck");
        if (ack != null) {
            write(ack);
        } else if (connected && (AGENT + "ACTION_AGENT_START").equals(action)) {
            sendToApp(new Intent(AGENT + "ACTION_SVC_READY"));
        }
    }

    /** Opens the session and registers on it; the server answers with the device id and the waiting messages. */
    private synchronized boolean connect() {
        ServerSettings settings = ServerSettings.getInstance(this);
        if (StringUtils.isEmpty(settings.getServerIp())) {
            Logger.error(TAG, "connect() no server");
            return false;
        }
        Preferences preferences = Preferences.getInstance(this);
        Socket session = new Socket();
        try {
            session.connect(new InetSocketAddress(settings.getServerIp(), settings.getServerPort()), 10000);
            session.setSoTimeout((int) AgentConfig.TimeoutSettings.getSessionReadTimeout(this));
            socket = session;
            write((new JSONObject()
                    .put("type", "REG")
                    .put("appId", preferences.getString("fet_2002", ""))
                    .put("token", settings.getToken())
                    .put("dvcid", preferences.getString("fet_2003", "")) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.exception(e);
            ended(session);
            return false;
        }
        new Thread(() -> read(session), "NTPAgentSession").start();
        return true;
    }

    private synchronized void write(byte[] frame) {
        if (socket == null) {
            return;
        }
        try {
            socket.getOutputStream().write(frame);
        } catch (IOException e) {
            Logger.exception(e);
            close();
        }
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.exception(e);
            }
            socket = null;
        }
    }

    private void read(Socket session) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                receive(new JSONObject(line));
            }
        } catch (IOException | JSONException e) {
            Logger.exception(e);
        }
        ended(session);
    }

    private void ended(Socket session) {
        synchronized (this) {
            if (socket == session) {
                close();
            }
        }
        if (!paused()) {
            ServiceAlarm.getInstance(this).register();
        }
    }

    private void receive(JSONObject frame) throws JSONException {
        String type = frame.getString("type");
        if ("DVCID".equals(type)) {
            String dvcid = frame.getString("dvcid");
            Preferences preferences = Preferences.getInstance(this);
            if (!dvcid.equals(preferences.getString("fet_2003", ""))) {
                preferences.putString("fet_2003", dvcid);
                preferences.putBoolean(AGENT + "ACTION_SVC_DVCID", false);
            }
            // until the app confirms it (NTPAgent.INTENT.onReceiveComplete)
            if (!preferences.getBoolean(AGENT + "ACTION_SVC_DVCID", false)) {
                sendToApp(new Intent(AGENT + "ACTION_SVC_DVCID", Uri.parse(URI + "dvcid=" + Uri.encode(dvcid))));
            }
        } else if ("MSG".equals(type)) {
            String pushId = frame.getString("pushid");
            sendToApp(new Intent(AGENT + "ACTION_SVC_MSG_INFO")
                    .putExtra("pushid", pushId)
                    .putExtra("msgid", frame.optLong("msgid"))
                    .putExtra("subtime", frame.optString("subtime"))
                    .putExtra("replytype", frame.optInt("replytype"))
                    .putExtra("legacyip", frame.optString("legacyip").getBytes(StandardCharsets.UTF_8))
                    .putExtra("legacyport", frame.optInt("legacyport"))
                    .putExtra("msg", frame.optString("msg").getBytes(StandardCharsets.UTF_8))
                    .putExtra("data", frame.optString("data").getBytes(StandardCharsets.UTF_8)));
            // the dispatcher builds the receipt, and hands it back to be written (msgAck)
            sendToApp(new Intent(AGENT + "ACTION_AGENT_RECEIVE_MSG", Uri.parse(URI + "pushid=" + Uri.encode(pushId))));
        } else if ("ERROR".equals(type)) {
            sendToApp(new Intent(AGENT + "ACTION_SVC_ERROR_PARAM",
                    Uri.parse(URI + "errorcode=" + Uri.encode(frame.optString("errorcode")))));
        }
    }

    private void sendToApp(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
