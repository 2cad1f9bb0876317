package com.garrara.oksavingbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import bankserver.BankServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.nativedeviceinfo.NativeDeviceInfo;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The started app, for tests that run under Robolectric (@RunWith(RobolectricTestRunner.class)).
 *
 * <pre>
 *   StartedApp app = StartedApp.start();              // MainActivity on its loaded start page
 *   CordovaPlugin p = app.plugin("AppPlugin");        // the plugin Cordova made from config.xml
 *   StartedApp.Call call = app.exec("AppPlugin", "appVersion", "{}");
 *   call.results.get(0).getMessage();                 // what the plugin answered (waits up to 10 s)
 * </pre>
 *
 * start() brings up the bank server stand-in (stubs/bankserver, once per Robolectric sandbox) and points the app at
 * it with the setting security.server, grants the permissions MainActivity asks for as a user would (answerPermissions),
 * builds MainActivity through Robolectric's activity controller and runs the main looper (and the
 * app's background threads) until the start page is loaded. exec(service, action, args) calls the
 * plugin's execute with a CallbackContext that records every PluginResult; args is the JSON text
 * the page would pass (an array or an object); a plugin whose execute takes a JSONArray gets it
 * parsed by Cordova, and a JSONException, an unknown action or a throw is answered as Cordova's
 * PluginManager answers it (JSON_EXCEPTION, INVALID_ACTION, error). runUntil(condition) runs the looper until a condition holds.
 */
public final class StartedApp {
    private static BankServer server;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private StartedApp(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The bank server stand-in that the app is pointed at (the same one for the whole Robolectric sandbox). */
    public static synchronized BankServer server() {
        if (server == null) {
            try {
                server = new BankServer(new File("stubs/bankserver/files"), 0, 100);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // set on each call: a test class in a Robolectric sandbox of its own has its own StartedApp and server
        System.setProperty("security.server", server.url());
        return server;
    }

    /**
     * The URL of a server that answers one request with these bytes, naming them as a bank's server does (the JDK's
     * own server, the stand-in's, would spell the header Content-disposition, which the JDK's client, unlike
     * Android's, looks up case by case).
     */
    public static String namingServer(String fileName, byte[] data) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            try (server; Socket client = server.accept()) {
                client.getInputStream().read(new byte[8192]);
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Disposition: attachment; filename=\"" + fileName
                        + "\"\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().write(data);
            } catch (IOException e) {
                // the test fails on its own
            }
        });
        answer.setDaemon(true);
        answer.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/download/" + fileName;
    }

    /** Starts MainActivity and runs it to its loaded start page. */
    public static StartedApp start() {
        StartedApp app = launch();
        app.runUntil(() -> app.loadedUrl() != null && app.loadedUrl().startsWith(server().url()), Duration.ofSeconds(30));
        return app;
    }

    /** Starts MainActivity and answers its permission request, without waiting for the start page. */
    public static StartedApp launch() {
        server();
        Application application = RuntimeEnvironment.getApplication();
        String[] asked = {"android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.POST_NOTIFICATIONS"};
        shadowOf(application).grantPermissions(asked);
        // FileProvider keeps each authority's roots in a static cache, and each test has its own files dirs
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // as in a new process of the app: no push left waiting for the page by another test's start
        NativeDeviceInfo.Companion.setJsonResultObject(null);
        StartedApp app = new StartedApp(Robolectric.buildActivity(MainActivity.class).setup());
        if (shadowOf(app.activity).getLastRequestedPermission() != null) app.answerPermissions(PackageManager.PERMISSION_GRANTED);
        return app;
    }

    /**
     * Answers the activity's last permission request with this result for each permission, the way the system
     * answers it (so that the request is no longer pending and a later request is asked again).
     */
    public void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** MainActivity's Cordova web view (CordovaActivity.appView). */
    public static CordovaWebView appView(MainActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL last loaded into the Cordova web view. */
    public String loadedUrl() {
        return shadowOf(activity.getMainWebview()).getLastLoadedUrl();
    }

    /** The plugin that Cordova made for this service name (config.xml). */
    public CordovaPlugin plugin(String service) {
        return appView(activity).getPluginManager().getPlugin(service);
    }

    /** Calls the plugin's execute(action, args, callback) and waits (10 s at most) for its first result. */
    public Call exec(String service, String action, String args) throws Exception {
        Call call = new Call(activity);
        // as Cordova's PluginManager.exec answers what the plugin itself doesn't
        try {
            call.handled = plugin(service).execute(action, args, call.callback);
            if (!call.handled) call.callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        } catch (JSONException e) {
            call.callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            call.callback.error(e.getMessage());
        }
        runUntil(() -> !call.results.isEmpty(), Duration.ofSeconds(10));
        return call;
    }

    /** Runs the main looper, letting background threads work, until the condition holds or the time is up. */
    public void runUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One execute call and the results it sent (new Call(activity).callback records the results of a call made directly). */
    public static final class Call {
        public boolean handled;
        public final List<PluginResult> results = new ArrayList<>();
        public final CallbackContext callback;

        public Call(MainActivity activity) {
            callback = new CallbackContext("StartedApp", appView(activity)) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    synchronized (results) {
                        results.add(result);
                    }
                }
            };
        }
    }
}
