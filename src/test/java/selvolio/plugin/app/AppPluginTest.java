package selvolio.plugin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrara.oksavingbank.R;
import com.garrara.oksavingbank.StartedApp;
import com.garrara.oksavingbank.WebViewActivity;

import java.io.File;
import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syvitec.selvolio.model.HybridData;

/** The page's AppPlugin actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class AppPluginTest {

    @Test
    public void startWebViewOpensTheWebViewScreenOnTheUrlOrSaysTheClassIsMissing() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("AppPlugin", "startWebView", "{\"url\":\"https://m.finance-app.example/event\"}");
        assertEquals("start webview success.", call.results.get(0).getStrMessage());
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.finance-app.example/event", started.getStringExtra("moveUrl"));

        call = app.exec("AppPlugin", "startWebView", "{\"url\":\"https://x.example\",\"packageName\":\"com.example.Nowhere\"}");
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        assertEquals("com.example.Nowhere class is not exists.", call.results.get(0).getStrMessage());
    }

    @Test
    public void appFinishAsksFirstAndFinishesOnlyOnOk() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call cancelled = new StartedApp.Call(app.activity);
        app.plugin("AppPlugin").execute("appFinish", "{\"popup\":true}", cancelled.callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.exit_or_not), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.runUntil(() -> !cancelled.results.isEmpty(), Duration.ofSeconds(5));
        assertEquals("Application Finish Canceled.", cancelled.results.get(0).getStrMessage());
        assertFalse(app.activity.isFinishing());

        StartedApp.Call finished = new StartedApp.Call(app.activity);
        app.plugin("AppPlugin").execute("appFinish", "{\"popup\":true,\"message\":\"Bye?\"}", finished.callback);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bye?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> !finished.results.isEmpty(), Duration.ofSeconds(5));
        assertEquals(PluginResult.Status.OK.ordinal(), finished.results.get(0).getStatus());
        assertTrue(app.activity.isFinishing());
        // no arguments: no popup, as with {}
        assertEquals(PluginResult.Status.OK.ordinal(), app.exec("AppPlugin", "appFinish", "").results.get(0).getStatus());
    }

    @Test
    public void appResetWithoutAPopupClearsTheAppsFilesAndFinishes() throws Exception {
        StartedApp app = StartedApp.start();
        File storage = new File(HybridData.INSTANCE.getStoragePath());
        assertTrue(storage.isDirectory());

        StartedApp.Call call = app.exec("AppPlugin", "appReset", "{\"popup\":false}");

        assertEquals("app reset start.", call.results.get(0).getStrMessage());
        assertFalse(storage.exists());
        assertTrue(app.activity.getSharedPreferences("hybridData", 0).getAll().isEmpty());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void checkDeviceTypeAndAppVersionDescribeTheDeviceAndTheApp() throws Exception {
        StartedApp app = StartedApp.start();

        JSONObject type = new JSONObject(app.exec("AppPlugin", "checkDeviceType", "{}").results.get(0).getMessage());
        assertEquals("phone", type.getString("type"));

        JSONObject version = new JSONObject(app.exec("AppPlugin", "appVersion", "{}").results.get(0).getMessage());
        assertEquals("1.0", version.getString("version"));
        assertEquals("1", version.getString("versionCode"));
        assertEquals("action appVersions is not defined", app.exec("AppPlugin", "appVersions", "{}").results.get(0).getStrMessage());
    }
}
