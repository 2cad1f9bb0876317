package com.pritelor.okbankar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.pritelor.okbankar.activity.ARSurfaceActivity;
import com.pritelor.okbankar.util.ARManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.appoly.arcorelocation.LocationMarker;
import uk.co.appoly.arcorelocation.LocationScene;

@RunWith(RobolectricTestRunner.class)
public class ARSurfaceActivityTest {
    // In AR mode the first location fix searches around it: one marker per type and grid cell, floating higher
    // with each 200 m band (the stand-in's data: two flats in band 0, a villa in band 0, an office in band 1 and
    // another building in band 2). The camera is not granted, so no ARCore session is made on this host.
    @Test
    public void firstLocationFixSearchesAndPlacesMarkersByBand() throws Exception {
        ArTestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ARManager.INSTANCE.setARMode(true);
        ARSurfaceActivity activity = Robolectric.buildActivity(ARSurfaceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ArTestServer.fixAtCentre();
        LocationScene scene = activity.getArViewController().getLocationScene();
        ArTestServer.waitFor(() -> scene.mLocationMarkers.size() == 4);

        List<Float> heights = new ArrayList<>();
        for (LocationMarker marker : scene.mLocationMarkers) heights.add(marker.getHeight());
        Collections.sort(heights);
        assertEquals(List.of(0f, 0f, 0.5f, 1f), heights);
        assertEquals(2, ARManager.INSTANCE.getFilterdata().getApart().size());
    }

    // A search before the first location fix has nowhere to look: its progress closes.
    @Test
    public void aSearchBeforeTheFirstFixClosesItsProgress() {
        ARManager.INSTANCE.setARMode(true);
        ARSurfaceActivity activity = Robolectric.buildActivity(ARSurfaceActivity.class).setup().get();
        BuildingMarker.Companion.parse11();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.getProgressDialog().isShowing());
    }
}
