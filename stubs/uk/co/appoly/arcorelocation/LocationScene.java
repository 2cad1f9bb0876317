// Stand-in for arcore-location's LocationScene (not served): a plain stand-in that places nothing in 3D. It keeps
// the markers, follows the device's location (sensor.DeviceLocation) and reports each fix to the listener set on
// it; processFrame hands each marker within the distance limit its distance from the device.
package uk.co.appoly.arcorelocation;

import android.app.Activity;
import android.location.Location;

import com.google.ar.core.Frame;
import com.google.ar.sceneform.ArSceneView;

import java.util.ArrayList;

import uk.co.appoly.arcorelocation.sensor.DeviceLocation;
import uk.co.appoly.arcorelocation.sensor.DeviceLocationChanged;

public class LocationScene {
    public ArrayList<LocationMarker> mLocationMarkers = new ArrayList<>();
    public DeviceLocation deviceLocation;
    private DeviceLocationChanged locationChangedEvent;
    private int distanceLimit = Integer.MAX_VALUE;

    public LocationScene(Activity activity, ArSceneView arSceneView) {
        deviceLocation = new DeviceLocation(activity, this);
        deviceLocation.resume();
    }

    public void setLocationChangedEvent(DeviceLocationChanged event) {
        locationChangedEvent = event;
    }

    public void setDistanceLimit(int distanceLimit) {
        this.distanceLimit = distanceLimit;
    }

    public void clearMarkers() {
        mLocationMarkers.clear();
    }

    // Called by DeviceLocation with each new fix.
    public void onLocationChanged(Location location) {
        if (locationChangedEvent != null) locationChangedEvent.onChange(location);
    }

    public void processFrame(Frame frame) {
        Location here = deviceLocation.currentBestLocation;
        if (here == null) return;
        float[] result = new float[1];
        for (LocationMarker marker : new ArrayList<>(mLocationMarkers)) {
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), marker.latitude, marker.longitude, result);
            if (result[0] <= distanceLimit && marker.getRenderEvent() != null) {
                marker.getRenderEvent().render(new LocationNode((int) result[0]));
            }
        }
    }

    public void pause() {
        deviceLocation.pause();
    }

    public void resume() {
        deviceLocation.resume();
    }
}
