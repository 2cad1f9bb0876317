// Stand-in for arcore-location's DeviceLocationChanged (not served): the listener of LocationScene's location fixes.
package uk.co.appoly.arcorelocation.sensor;

import android.location.Location;

public interface DeviceLocationChanged {
    void onChange(Location location);
}
