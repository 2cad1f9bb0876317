// Stand-in for arcore-location's DeviceLocation (not served): follows the platform's LocationManager (GPS and
// network) while resumed, keeps the latest fix and hands it to its LocationScene.
package uk.co.appoly.arcorelocation.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import uk.co.appoly.arcorelocation.LocationScene;

public class DeviceLocation implements LocationListener {
    public Location currentBestLocation;
    private final LocationManager locationManager;
    private final LocationScene locationScene;

    public DeviceLocation(Context context, LocationScene locationScene) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationScene = locationScene;
    }

    @SuppressLint("MissingPermission")
    public void resume() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void pause() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        currentBestLocation = location;
        locationScene.onLocationChanged(location);
    }
}
