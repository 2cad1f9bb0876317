package com.zalrira.pushagent.agent;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalrira.pushagent.core.ServerSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push agent's entry points that the app uses: its trace log, the device's subscriber number (MSIN), the push
 * server's address, the app's confirmations of the agent's broadcasts, and the JSON form of the push data.
 */
public final class NTPAgent {
    private static final String TAG = "NTPAgent";

    private NTPAgent() {
    }

    public static final Trace TRACE = new Trace();
    public static final Device DEVICE = new Device();
    public static final Preferences PREFERENCES = new Preferences();
    public static final Intents INTENT = new Intents();

    /** A JSON object's members as text (a nested value as its JSON text). */
    public static Map<String, String> convertJson2Map(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    public static String convertMap2Json(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static final class Trace {
        public void write(Context context, String message) {
            Log.i(TAG, message);
        }
    }

    public static final class Device {
        /** The MSIN: the subscriber id less its 5-digit MCC+MNC; "" where the id can't be read. */
        public String getMSIN(Context context) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = tm == null ? null : tm.getSubscriberId();
                return imsi == null || imsi.length() <= 5 ? "" : imsi.substring(5);
            } catch (SecurityException e) {
                return "";
            }
        }
    }

    public static final class Preferences {
        /** The push server's HTTP address (its port fet_1001), "" while the agent knows no server. */
        public String getPushServerAddress(Context context) {
            String serverIp = ServerSettings.getInstance(context).getServerIp();
            return serverIp.isEmpty() ? "" : "http://" + serverIp + ":"
                    + com.zalrira.pushagent.core.Preferences.getInstance(context).getInt("fet_1001", 7000);
        }
    }

    public static final class Intents {
        /**
         * The app confirms that it has the agent's broadcast with this action (ACTION_SVC_DVCID): the agent sends it
         * no more until what it carries changes.
         */
        public void onReceiveComplete(Context context, String action) {
            com.zalrira.pushagent.core.Preferences.getInstance(context).putBoolean(action, true);
        }
    }
}
