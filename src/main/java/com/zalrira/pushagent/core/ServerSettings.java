package com.zalrira.pushagent.core;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push server that the agent talks to, and the token it registers with.
 * The setting security.pushserver (a system property host:port, such as 127.0.0.1:6700) takes the place of the
 * server's address and session port; unset, the agent uses the address it was last given (serverIp) and the port
 * fet_1000, and with no address it connects nowhere.
 */
public final class ServerSettings {
    private final Context context;

    private ServerSettings(Context context) {
        this.context = context;
    }

    public static ServerSettings getInstance(Context context) {
        return new ServerSettings(context);
    }

    /** The app's Firebase registration token (FCMToken, where the app keeps it); "" until Firebase has given one. */
    public String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FCMToken", "");
    }

    public String getServerIp() {
        String server = System.getProperty("security.pushserver");
        return server != null ? server.substring(0, server.lastIndexOf(':'))
                : Preferences.getInstance(context).getString("fet_2001", "");
    }

    public void setServerIp(String serverIp) {
        Preferences.getInstance(context).putString("fet_2001", serverIp);
    }

    public int getServerPort() {
        String server = System.getProperty("security.pushserver");
        return server != null ? Integer.parseInt(server.substring(server.lastIndexOf(':') + 1))
                : Preferences.getInstance(context).getInt("fet_1000", 6700);
    }
}
