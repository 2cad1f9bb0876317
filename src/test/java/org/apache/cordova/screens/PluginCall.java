package org.apache.cordova.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A page's call of a plugin of the started app whose answers come later, and the screen that it started. */
final class PluginCall {
    final List<PluginResult> results = new ArrayList<>();
    final boolean handled;
    private final StartedApp app;
    private ShadowActivity.IntentForResult started;

    PluginCall(StartedApp app, String service, String action, String args) throws Exception {
        this.app = app;
        CallbackContext callback = new CallbackContext("screens", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        handled = app.plugin(service).execute(action, new JSONArray(args), callback);
    }

    /** The screen that the plugin started for its result, created as Android would create it. */
    <T extends Activity> T screen(Class<T> type) {
        do {
            started = shadowOf(app.activity).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the closed screen's result to MainActivity and waits (10 s at most) for the plugin's first answer. */
    PluginResult answer(Activity screen) {
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return first();
    }

    /** The plugin's first answer, waiting for it 10 s at most (null without one). */
    PluginResult first() {
        app.runUntil(() -> !results.isEmpty(), Duration.ofSeconds(10));
        synchronized (results) {
            return results.isEmpty() ? null : results.get(0);
        }
    }
}
