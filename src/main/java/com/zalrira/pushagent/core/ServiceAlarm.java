/*
 * Owns three AlarmManager broadcasts that wake the agent: a foreground alarm (1001), a periodic
 * alarm (1002) and one with a caller-given delay (1003). All three send the same action to this
 * package and are told apart by request code and by the _alarm_type extra that
 * AgentActionDispatcher.onAlarm branches on. The shared instance is set up by the first
 * getInstance call with a non-null Context, and until then every method logs and returns. register
 * and registerEx each cancel both 1002 and 1003 before arming one, so at most one of those is
 * pending, while the foreground alarm is managed on its own.
 */
package com.zalrira.pushagent.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrira.pushagent.util.Logger;

public class ServiceAlarm {

	private static final String TAG = "f";
	
	private Context context;
	
    private AlarmManager alarmManager = null;
    
    private PendingIntent foregroundIntent = null;
    private PendingIntent alarmIntent = null;
    private PendingIntent exactIntent = null;

    private void setContext(Context context) {
        if (null == context) {
            return;
        }

        // Setup runs once; any later Context is ignored as soon as alarmManager exists.
        if (null != this.alarmManager) {
            return;
        }

        Logger.info(TAG, "setContext()");

        this.context = context;

        this.alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

        // 1001: 前景排程, 1002: 一般排程, 1003: 指定時間排程
        Intent foregroundIntent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
        foregroundIntent.setPackage(context.getPackageName());
        foregroundIntent.putExtra("_alarm_type", 1001);

        // API 31 and above require an explicit mutability flag on a PendingIntent, so FLAG_MUTABLE
        // is used there and FLAG_UPDATE_CURRENT on older releases.
        if (Build.VERSION.SDK_INT >= 31)
            this.foregroundIntent = PendingIntent.getBroadcast(context, 1001, foregroundIntent, PendingIntent.FLAG_MUTABLE);
        else
            this.foregroundIntent = PendingIntent.getBroadcast(context, 1001, foregroundIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent alarmIntent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
        alarmIntent.setPackage(context.getPackageName());
        alarmIntent.putExtra("_alarm_type", 1002);

        if (Build.VERSION.SDK_INT >= 31)
            this.alarmIntent = PendingIntent.getBroadcast(context, 1002, alarmIntent, PendingIntent.FLAG_MUTABLE);
        else
            this.alarmIntent = PendingIntent.getBroadcast(context, 1002, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent exactIntent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
        exactIntent.setPackage(context.getPackageName());
        exactIntent.putExtra("_alarm_type", 1003);

        if (Build.VERSION.SDK_INT >= 31)
            this.exactIntent = PendingIntent.getBroadcast(context, 1003, exactIntent, PendingIntent.FLAG_MUTABLE);
        else
            this.exactIntent = PendingIntent.getBroadcast(context, 1003, exactIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void register(){
        if (null == alarmManager) {
            Logger.error(TAG, "register() null instance");
            return;
        }

        Logger.info(TAG, "register()");

        // Cancelling both first means a new register replaces whichever of 1002 or 1003 was
        // pending.
        alarmManager.cancel(alarmIntent);
        alarmManager.cancel(exactIntent);

        // The delay is the stored reconnect timeout, which that getter never lets fall below
        // 1,800,000 ms.
        long intervalTime = AgentConfig.TimeoutSettings.getSessionReconnectTimeout(context);
        // API 23 and above use setExactAndAllowWhileIdle so the alarm can fire in Doze. API 19 to
        // 22 use setExact because plain set is inexact from 19, and older releases use set.
        if (Build.VERSION.SDK_INT >= 23)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTime, alarmIntent);
        else if (Build.VERSION.SDK_INT >= 19)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTime, alarmIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTime, alarmIntent);
    }

    /**
     * Like register, but arms the 1003 alarm with a caller-chosen delay in milliseconds and no
     * minimum.
     */
    public void registerEx(long interval){
        if (null == alarmManager) {
            Logger.error(TAG, "registerEx(" + interval + ") null instance");
            return;
        }

        Logger.info(TAG, "registerEx(" + interval + ")");

        alarmManager.cancel(alarmIntent);
        alarmManager.cancel(exactIntent);

        if (Build.VERSION.SDK_INT >= 23)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, exactIntent);
        else if (Build.VERSION.SDK_INT >= 19)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, exactIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, exactIntent);
    }

    public void unregister(){
        if (null == alarmManager) {
            Logger.error(TAG, "unregister() null instance");
            return;
        }

        Logger.info(TAG, "unregister()");

        // Leaves the 1001 foreground alarm pending; only unregisterForeground cancels that one.
        alarmManager.cancel(alarmIntent);
        alarmManager.cancel(exactIntent);
    }

    public void registerForeground(long interval){
        if (null == alarmManager) {
            Logger.error(TAG, "registerForeground(" + interval + ") null instance");
            return;
        }

        // Only the 1001 alarm is replaced, so a pending 1002 or 1003 alarm is unaffected.
        alarmManager.cancel(foregroundIntent);

        if (Build.VERSION.SDK_INT >= 23)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, foregroundIntent);
        else if (Build.VERSION.SDK_INT >= 19)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, foregroundIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, foregroundIntent);

        Logger.info(TAG, "registerForeground(" + interval + ")");
    }

    public void unregisterForeground(){
        if (null == alarmManager) {
            Logger.error(TAG, "unregisterForeground() null instance");
            return;
        }

        alarmManager.cancel(foregroundIntent);

        Logger.info(TAG, "unregisterForeground()");
    }

    /**
     * Singleton Holder
     */
    private static class InstanceHolder {
        /**
         * Built lazily on first access of the holder class; the constructor leaves every field
         * null until setContext runs with a real Context.
         */
        private static final ServiceAlarm INSTANCE = new ServiceAlarm();
    }

    private ServiceAlarm() {

        Logger.info(TAG, "ServiceAlarm()");

        this.alarmManager = null;

        this.foregroundIntent = null;

        this.alarmIntent = null;

        this.exactIntent = null;
    }

    /**
     * Every call hands its Context to setContext, which acts only on the first non-null one.
     */
    public static ServiceAlarm getInstance(Context context) {
        InstanceHolder.INSTANCE.setContext(context);
        return InstanceHolder.INSTANCE;
    }
}
