package com.pritelor.okbankar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import arserver.ArServer;

/** The AR server stand-in for the tests, started once, with the setting security.arserver pointing at it. */
public final class ArTestServer {
    private static ArServer server;

    private ArTestServer() {
    }

    public static void start() throws IOException {
        if (server == null) server = new ArServer(0, "stubs/arserver/buildings.json");
        System.setProperty("security.arserver", server.url());
    }

    /** A GPS fix at the centre of the stand-in's data, to whoever listens to the platform's location. */
    public static void fixAtCentre() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.9780);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Runs the main looper until the condition holds, while the requests' threads answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
