package com.zalrira.pushagent.agent;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The push agent's entry points that the app uses (only those INIPushAgentSender needs so far):
 * its trace log, the device's subscriber number (MSIN) and the push server's address.
 */
public final class NTPAgent {
    private static final String TAG = "NTPAgent";

    private NTPAgent() {
    }

    public static final Trace TRACE = new Trace();
    public static final Device DEVICE = new Device();
    public static final Preferences PREFERENCES = new Preferences();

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
        /** The push server that the agent was started with ("" before it is set). */
        public String getPushServerAddress(Context context) {
            return context.getSharedPreferences("pushagent", Context.MODE_PRIVATE).getString("serverAddress", "");
        }
    }
}
