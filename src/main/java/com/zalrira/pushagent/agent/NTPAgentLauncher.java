package com.zalrira.pushagent.agent;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalrira.pushagent.util.channel.ChannelHelper;

/**
 * Starts the agent from an alarm on API 26 and above, where a background app may not start a service: the launcher
 * is started in the foreground (on ChannelHelper's channel), hands the request to NTPAgentService and stops.
 */
public class NTPAgentLauncher extends Service {
    private static final int NOTIFICATION_ID = 1002;

    public static void start(Context context, Intent intent, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, ChannelHelper.CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build());
        }
        if (intent != null) {
            Intent request = new Intent(intent).setComponent(new ComponentName(this, NTPAgentService.class));
            NTPAgentService.start(this, request, intent.getStringExtra("action"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
