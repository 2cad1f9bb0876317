/*
 * Posts a status-bar notification built from a JSON data string, updates the launcher badge, and
 * creates or deletes the notification channel. generateNotification wraps the caller's intent in a
 * PendingIntent and reads the required JSON keys. It then sends the badge count through
 * updateBadge, which uses getLauncherClassName, and posts the notification under an id taken from
 * nid's hash code. On Android O and later the builder uses CHANNEL_ID, so createChannel has to
 * have run for notifications to appear. For image types the notification is posted from a
 * background task after the image download.
 */
package com.garrara.oksavingbank.push.support;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.garrara.oksavingbank.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XNotification {

    // channel setup values
    public static final String CHANNEL_ID = "oksavingsbank_service";
    /**
     * createChannel places the channel in this group, and the group name is shown as its label.
     */
    public static final String CHANNEL_GROUP_ID = "oksavingsbank_push_cg_id";
    public static final String CHANNEL_NAME = "기본 알림";
    public static final String CHANNEL_DESCRIPTION = "예시금융에서 보내온 알림을 받습니다. 수신을 해제할 경우 예시금융에서 보내온 알림을 받으실 수 없습니다.";
    public static final String CHANNEL_GROUP_NAME = "예시금융 알림";

    /**
     * Sends an implicit broadcast with the count, this package name and the launcher activity
     * class; it only takes effect where some receiver handles this action.
     */
    public static void updateBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name",context.getPackageName());
        // This is null when getLauncherClassName finds no launcher activity in this package.
        intent.putExtra("badge_count_class_name",getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    public static void generateNotification(Context context, String nid, String msg, String data, Intent noti) {

        PendingIntent contentIntent;
        // From Android 12 (S) a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the current time cast to int, so it changes from call to call;
            // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before making a new
            // one.
            contentIntent = PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis() /* RequestCode */,
                    noti,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }else {
            contentIntent = PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis() /* RequestCode */,
                    noti,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        try {

            // From Android O, a builder has to be tied to a channel id to post notifications.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);

            // data parsing
            JSONObject jsonObject = new JSONObject(data);

            // getString and getInt throw JSONException when a key is missing, so all seven keys
            // read here are required; a missing one jumps to the catch and nothing is posted.
            String notiType   = jsonObject.getString(XConstans.notiType);
            String title      = jsonObject.getString(XConstans.notiMsgTitle);
            String imgUrl     = jsonObject.getString(XConstans.notiImgUrl);
            // The link, option and content values are read only so that their keys must be
            // present.
            jsonObject.getString(XConstans.notiLnkUrl);
            jsonObject.getString(XConstans.notiOptVal);
            jsonObject.getString(XConstans.dataContent);
            // The badge broadcast goes out before the notification is built, so it is sent even if
            // posting fails later.
            updateBadge(context, jsonObject.getInt(XConstans.badgeCnt)); // 뱃지 업데이트

            builder.setSmallIcon(R.mipmap.ic_stat_notify);
            builder.setWhen(System.currentTimeMillis());

            // An empty title leaves the content title unset.
            if (!title.equals(""))
                builder.setContentTitle(title);
            builder.setContentText(msg);
            // Priority and defaults apply before Android O; from O on, the channel's importance
            // governs instead.
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId(XNotification.CHANNEL_ID);

            // Only types "13" or "14" with a non-empty image URL take the image path; for example
            // type "13" with an empty URL posts the plain notification.
            if ((notiType.equals("13") || notiType.equals("14")) && !imgUrl.equals("")) {
                // 이미지를 받아 큰 그림 스타일로 표시한 뒤 알림을 띄운다
                AsyncTask.execute(() -> {
                    HttpURLConnection connection = null;
                    // An IOException during the download is dropped, and the notification is still
                    // posted below without the big-picture style.
                    try {
                        URL url = new URL(imgUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null
                        // bitmap is passed on to the style.
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                        style.bigPicture(myBitmap);
                        if (!title.equals(""))
                            style.setBigContentTitle(title);
                        style.setSummaryText(msg);
                        builder.setStyle(style);
                    } catch (IOException e) {
                    } finally {
                        // The connection is disconnected whether or not the download succeeded.
                        if (connection != null)
                            connection.disconnect();
                    }

                    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is nid.hashCode(), so a later notification with the same nid replaces
                    // this one.
                    manager.notify(nid.hashCode(), builder.build());
                });

            } else {
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(nid.hashCode(), builder.build());
            }

        } catch (JSONException e) {
            // A parse failure is logged, and no notification is posted.
            Log.w("XNotification", "notification data parse failed", e);
        }
    }

    /**
     * TargetApi only silences lint; callers must check for Android O or later, because
     * NotificationChannel does not exist on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the group and the channel again with the same ids is allowed; the system keeps
        // an existing channel's user-chosen settings.
        manager.createNotificationChannelGroup(new NotificationChannelGroup(CHANNEL_GROUP_ID, CHANNEL_GROUP_NAME));

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(CHANNEL_DESCRIPTION);
        channel.setGroup(XNotification.CHANNEL_GROUP_ID);
        channel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
        // contents.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
    }

    public static void deleteChannel(Context context, String id) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.deleteNotificationChannel(id);
    }

    /**
     * Returns the first launcher activity belonging to this package, or null if there is none.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getApplicationContext().getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Queries launcher activities across all installed packages, then keeps the one whose
        // package name matches this app's, ignoring case.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }
}
