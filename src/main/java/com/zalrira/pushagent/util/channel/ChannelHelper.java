package com.zalrira.pushagent.util.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channel of the agent's foreground start (NTPAgentLauncher), named after the app.
 */
public final class ChannelHelper {
    public static final String CHANNEL_ID = "ntp_agent";

    private ChannelHelper() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void init(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_MIN));
    }
}
