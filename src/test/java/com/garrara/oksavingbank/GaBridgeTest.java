package com.garrara.oksavingbank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The page's GA bridge (OKgascriptAndroid). Firebase Analytics keeps one measurement instance a process, bound to the
 * first app that starts it; instrumenting its package gives this class a Robolectric sandbox of its own, so that the
 * instance is this test's app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.measurement")
public class GaBridgeTest {

    @Test
    public void thePagesGaEventIsStoredByFirebaseAnalytics() throws Exception {
        // normal permissions, which the system grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StartedApp app = StartedApp.start();
        WebAppInterface ga = (WebAppInterface) shadowOf(app.activity.getMainWebview()).getJavascriptInterface("OKgascriptAndroid");
        ga.GAHybrid("{\"event_name\":\"menu_tap\",\"ep_menu\":\"transfer_fast\"}");

        app.runUntil(() -> stored(app.activity, "menu_tap") && stored(app.activity, "transfer_fast"), Duration.ofSeconds(10));
        assertTrue(stored(app.activity, "menu_tap") && stored(app.activity, "transfer_fast"));
    }

    /** Whether Firebase Analytics' local store holds an entry naming this text. */
    private static boolean stored(Context context, String text) {
        File store = context.getDatabasePath("google_app_measurement_local.db");
        if (!store.isFile()) return false;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor entries = db.rawQuery("SELECT entry FROM messages", null)) {
            while (entries.moveToNext()) {
                if (new String(entries.getBlob(0), StandardCharsets.ISO_8859_1).contains(text)) return true;
            }
        }
        return false;
    }
}
