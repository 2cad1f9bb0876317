package org.apache.cordova.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import android.util.Base64;

import com.garrara.oksavingbank.StartedApp;

import java.security.KeyPairGenerator;
import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.apache.cordova.adbrix.AdbrixPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics and fraud plugins, called from the started app as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
    private StartedApp app;

    @Before
    public void start() {
        app = StartedApp.start();
    }

    @Test
    public void adbrixInitHandsOnTheWaitingNotificationAndKeepsItsCallbackWhileLoginAndEventsAnswerOk() throws Exception {
        AdbrixPlugin.Companion.setReceivedNotification("{\"url\":\"okbank://event\"}");
        PluginCall init = new PluginCall(app, "AdbrixPlugin", "init", "[]");
        PluginResult notification = init.first();
        assertEquals("{\"url\":\"okbank://event\"}", notification.getStrMessage());
        assertTrue(notification.getKeepCallback());
        assertEquals(null, AdbrixPlugin.Companion.getReceivedNotification());

        AdbrixPlugin.Companion.sendNotification("later");
        assertEquals("later", init.results.get(1).getStrMessage());

        PluginCall login = new PluginCall(app, "AdbrixPlugin", "Login", "[{\"user_id\":\"C100\"}]");
        PluginCall event = new PluginCall(app, "AdbrixPlugin", "CustomEvent", "[{\"event\":\"main_view\"}]");
        assertTrue(login.handled && event.handled);
        assertEquals(PluginResult.Status.OK.ordinal(), login.results.get(0).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), event.results.get(0).getStatus());
    }

    @Test
    public void kochavaSendsAPageEventAndAnswers1000WithoutItsPageName() throws Exception {
        JSONObject sent = new JSONObject(app.exec("EMnetKochavaPlugin", "sendEvent", "[{\"pageName\":\"main\",\"ep_user_id\":\"C100\"}]")
                .results.get(0).getMessage());
        assertEquals("0000", sent.getString("resultCode"));
        JSONObject missing = new JSONObject(app.exec("EMnetKochavaPlugin", "sendEvent", "[{}]").results.get(0).getMessage());
        assertEquals("1000", missing.getString("resultCode"));
    }

    @Test
    public void cooconRunsTheScrapingJobWithItsProgressOnlyWhenThePhotosMayBeReadElseAnswersAnError() throws Exception {
        String input = "{\\\"Job\\\":\\\"health\\\"}";
        PluginCall run = new PluginCall(app, "CooconScraping", "run", "[{\"inputString\":\"" + input + "\"}]");
        app.runUntil(() -> run.results.size() == 2, Duration.ofSeconds(10));
        assertEquals(100, new JSONObject(run.results.get(0).getMessage()).getInt("percent"));
        assertTrue(run.results.get(0).getKeepCallback());
        JSONObject output = new JSONObject(new JSONObject(run.results.get(1).getMessage()).getString("result"));
        assertEquals("health", output.getString("Job"));
        assertEquals("9999", output.getString("ErrorCode"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PluginCall denied = new PluginCall(app, "CooconScraping", "run", "[{\"inputString\":\"" + input + "\"}]");
        app.answerPermissions(PackageManager.PERMISSION_DENIED);
        app.runUntil(() -> !denied.results.isEmpty(), Duration.ofSeconds(2));
        assertTrue(denied.handled);
        assertEquals(PluginResult.Status.ERROR.ordinal(), denied.results.get(0).getStatus());
        assertEquals("permission is not granted", denied.results.get(0).getStrMessage());
    }

    @Test
    public void incaFdsEncryptsTheLogForTheServersKeyAndAnswers1111ForABadKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String serverKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        PluginResult ok = app.exec("IncaFDS", "getEncryptedLogData", "[\"" + serverKey + "\"]").results.get(0);
        JSONObject log = new JSONObject(ok.getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        assertEquals("0000", log.getString("resultCode"));
        assertFalse(log.getString("encryptedLogData").isEmpty());
        assertEquals(256, Base64.decode(log.getString("encryptedKey"), Base64.DEFAULT).length);

        PluginResult bad = app.exec("IncaFDS", "getEncryptedLogData", "[\"not a key\"]").results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
        assertEquals("1111", new JSONObject(bad.getMessage()).getString("resultCode"));
    }
}
