package org.apache.cordova.nativedeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.garrara.oksavingbank.StartedApp;
import com.garrara.oksavingbank.push.support.XPreference;

import java.time.Duration;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's NativeDeviceInfo actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class NativeDeviceInfoTest {

    @Test
    public void retrieveDeviceInfoDescribesTheDeviceAndSeesACarriersAuthenticationApp() throws Exception {
        StartedApp app = StartedApp.start();
        // a device has one (the uuid comes from it)
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5c0f6e1d2a3b4c5d");

        JSONObject info = new JSONObject(app.exec("NativeDeviceInfo", "retrieveDeviceInfo", "[]").results.get(0).getMessage());
        assertEquals(XPreference.getString(app.activity, "DVCID"), info.getString("dvcId"));
        assertEquals("playStore", info.getString("store"));
        assertEquals("false", info.getString("accessibilityRunningStatus"));
        assertFalse(info.getBoolean("passYn"));

        ComponentName pass = new ComponentName("com.kt.ktauth", "com.kt.ktauth.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(pass);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(pass, launcher);
        info = new JSONObject(app.exec("NativeDeviceInfo", "retrieveDeviceInfo", "[]").results.get(0).getMessage());
        assertTrue(info.getBoolean("passYn"));
    }

    @Test
    public void pushMoveInfoHandsThePageEachPushThatOpensTheRunningApp() throws Exception {
        StartedApp app = StartedApp.start();
        StartedApp.Call call = new StartedApp.Call(app.activity);
        assertTrue(app.plugin("NativeDeviceInfo").execute("pushMoveInfo", "[]", call.callback));
        assertTrue(call.results.isEmpty());

        app.controller.newIntent(new Intent().putExtra("pushId", "P1").putExtra("pushData", "{\"link\":\"/event\"}"));
        app.runUntil(() -> !call.results.isEmpty(), Duration.ofSeconds(5));

        JSONObject push = new JSONObject(call.results.get(0).getMessage());
        assertEquals("P1", push.getString("pushId"));
        assertEquals("{\"link\":\"/event\"}", push.getString("pushData"));
        assertEquals("move", push.getString("type"));
        assertTrue(call.results.get(0).getKeepCallback());
    }

    @Test
    public void setAppBadgeCountBroadcastsTheCountToTheLauncher() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("NativeDeviceInfo", "setAppBadgeCount", "[\"3\"]");

        assertEquals(1, call.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.stream().filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(app.activity.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }
}
