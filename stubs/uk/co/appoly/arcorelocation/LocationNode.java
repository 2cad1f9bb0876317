// Stand-in for arcore-location's LocationNode (not served): what a marker's render event receives, its distance
// in metres from the device.
package uk.co.appoly.arcorelocation;

public class LocationNode {
    private final int distance;

    public LocationNode(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
