// Stand-in for the third-party Cordova plugin de.appplant.cordova.plugin.localnotification.LocalNotification (not
// served): the outer class of its piece unnamed.WebViewScriptRunner, with the web view (VB) that the piece runs the
// page's script in. Its action "schedule" [{id, title, text}] shows the notification at once (it keeps no schedule),
// answers, and fires the page's document event "localnotification.trigger" with the notification through the piece.
package de.appplant.cordova.plugin.localnotification;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WebViewScriptRunner;

public class LocalNotification extends CordovaPlugin {
    private static CordovaWebView webView;

    @Override
    protected void pluginInitialize() {
        LocalNotification.webView = super.webView;
    }

    /** The page's web view. */
    public static CordovaWebView VB() {
        return webView;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"schedule".equals(action)) return false;
        JSONObject options = args.getJSONObject(0);
        Context context = cordova.getActivity();
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("local", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName("local").build());
        manager.notify(options.optInt("id"), new NotificationCompat.Builder(context, "local")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(options.optString("title"))
                .setContentText(options.optString("text"))
                .build());
        callbackContext.success();
        cordova.getActivity().runOnUiThread(new WebViewScriptRunner(
                "cordova.fireDocumentEvent('localnotification.trigger'," + options + ");"));
        return true;
    }
}
