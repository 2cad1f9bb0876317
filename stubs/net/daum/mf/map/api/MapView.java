// Stand-in for the Daum map's MapView (not served): a plain stand-in that draws no map. It keeps the markers,
// circles and centre point given to it, and while location tracking is on it reports the platform's location
// fixes (GPS and network) to its CurrentLocationEventListener.
package net.daum.mf.map.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout implements LocationListener {
    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem item);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem item);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem item, MapPOIItem.CalloutBalloonButtonType type);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem item, MapPoint point);
    }

    public interface CurrentLocationEventListener {
        void onCurrentLocationUpdate(MapView mapView, MapPoint point, float accuracy);

        void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float heading);

        void onCurrentLocationUpdateFailed(MapView mapView);

        void onCurrentLocationUpdateCancelled(MapView mapView);
    }

    public enum CurrentLocationTrackingMode { TrackingModeOnWithoutHeadingWithoutMapMoving }

    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private final List<MapCircle> circles = new ArrayList<>();
    private MapPoint mapCenterPoint = MapPoint.mapPointWithGeoCoord(0, 0);
    private float zoomLevel;
    private POIItemEventListener poiItemEventListener;
    private CurrentLocationEventListener currentLocationEventListener;
    private CurrentLocationTrackingMode currentLocationTrackingMode;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 236, 224));
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setCurrentLocationEventListener(CurrentLocationEventListener listener) {
        currentLocationEventListener = listener;
    }

    public void setZoomLevelFloat(float zoomLevel, boolean animated) {
        this.zoomLevel = zoomLevel;
    }

    public CurrentLocationTrackingMode getCurrentLocationTrackingMode() {
        return currentLocationTrackingMode;
    }

    @SuppressLint("MissingPermission")
    public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode) {
        currentLocationTrackingMode = mode;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (currentLocationEventListener != null) {
            currentLocationEventListener.onCurrentLocationUpdate(this,
                    MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), location.getAccuracy());
        }
    }

    public void addPOIItem(MapPOIItem item) {
        poiItems.add(item);
    }

    public void removeAllPOIItems() {
        poiItems.clear();
    }

    public void addCircle(MapCircle circle) {
        circles.add(circle);
    }

    public void removeAllCircles() {
        circles.clear();
    }

    public MapPoint getMapCenterPoint() {
        return mapCenterPoint;
    }

    public void setMapCenterPoint(MapPoint point, boolean animated) {
        mapCenterPoint = point;
    }
}
