package selvolio.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.garrara.oksavingbank.StartedApp;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page's MiscPlugin actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class MiscPluginTest {

    @Test
    public void openBrowserViewsAWebAddressAndAnAppFileThroughTheFileProvider() throws Exception {
        StartedApp app = StartedApp.start();
        while (shadowOf(app.activity).getNextStartedActivity() != null) { }

        StartedApp.Call web = app.exec("MiscPlugin", "openBrowser", "{\"url\":\"https://m.finance-app.example/notice\"}");
        assertEquals(PluginResult.Status.OK.ordinal(), web.results.get(0).getStatus());
        Intent viewed = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("https://m.finance-app.example/notice", viewed.getDataString());
        assertEquals(app.activity.getPackageName(), viewed.getStringExtra("com.android.browser.application_id"));

        File terms = new File(app.activity.getFilesDir(), "terms.pdf");
        Files.write(terms.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        StartedApp.Call file = app.exec("MiscPlugin", "openBrowser", "{\"url\":\"file://" + terms.getAbsolutePath() + "\"}");
        assertEquals(file.results.get(0).getMessage(), PluginResult.Status.OK.ordinal(), file.results.get(0).getStatus());
        viewed = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("content://com.garrara.oksavingbank.provider/files/terms.pdf", viewed.getDataString());
        assertEquals("application/pdf", viewed.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewed.getFlags());
    }

    @Test
    public void settingStatusAnswersWhetherGpsIsOnAndOffersTheSettingsWhenAsked() throws Exception {
        StartedApp app = StartedApp.start();
        LocationManager location = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(PluginResult.Status.OK.ordinal(), app.exec("MiscPlugin", "settingStatus", "{\"type\":\"gps\"}").results.get(0).getStatus());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("GPS is disabled.", app.exec("MiscPlugin", "settingStatus", "{\"type\":\"gps\",\"open\":false}").results.get(0).getStrMessage());
        assertEquals("GPS is disabled.", app.exec("MiscPlugin", "settingStatus", "{\"type\":\"gps\"}").results.get(0).getStrMessage());
        assertEquals("type wifi is not defined", app.exec("MiscPlugin", "settingStatus", "{\"type\":\"wifi\"}").results.get(0).getStrMessage());
        assertEquals("action settingsStatus is not defined", app.exec("MiscPlugin", "settingsStatus", "{}").results.get(0).getStrMessage());

        StartedApp.Call asked = new StartedApp.Call(app.activity);
        app.plugin("MiscPlugin").execute("settingStatus", "{\"type\":\"gps\",\"open\":true,\"message\":\"Turn on GPS?\"}", asked.callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> !asked.results.isEmpty(), Duration.ofSeconds(5));
        assertEquals("Move settings to turn on GPS.", asked.results.get(0).getStrMessage());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
    }
}
