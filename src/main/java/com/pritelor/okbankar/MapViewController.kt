/*
 * Drives a map view: it draws building cluster markers rendered from an inflated layout, a
 * draggable pin and a radius circle, and it reacts to taps, pin drags and location updates. The
 * first location fix centres the map and, outside AR mode, starts a map-only building load through
 * BuildingMarker.parse11MapOnly. Dropping the dragged pin reloads buildings for its new coordinate
 * through BuildingMarker.parse11. Tapping a building marker puts its building list into
 * ARManager.buildinglist and opens MarkerActivity. The controller registers itself in init as the
 * map's POI and current-location listener.
 */
package com.pritelor.okbankar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.pritelor.okbankar.activity.ARSurfaceActivity
import com.pritelor.okbankar.activity.MarkerActivity
import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.util.ARManager

import kotlin.math.sqrt

import net.daum.mf.map.api.MapCircle
import net.daum.mf.map.api.MapPOIItem
import net.daum.mf.map.api.MapPoint
import net.daum.mf.map.api.MapView

class MapViewController(val mapView: MapView) : MapView.POIItemEventListener, MapView.CurrentLocationEventListener {
    private var lastMapCenter: MapPoint? = null
    private var isFIrst = true
    /**
     * Time of the last marker selection; starting at -1000 lets the first tap pass the one-second
     * check in onPOIItemSelected.
     */
    private var backpressedTime = -1000L

    init {
        isFIrst = true
        backpressedTime = -1000L
        mapView.setPOIItemEventListener(this)
        mapView.setCurrentLocationEventListener(this)
        mapView.setZoomLevelFloat(0.5f, false)
        // Location updates keep arriving without the map moving on its own; centring happens once,
        // through moveMapToCenter.
        mapView.currentLocationTrackingMode = MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeadingWithoutMapMoving
    }

    fun convertToBitmap(view: View): Bitmap {
        // UNSPECIFIED lets the view take its natural size; it has to be measured and laid out
        // before drawing, or its size is zero and createBitmap throws.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        // Cleared to transparent so the parts of the bitmap the layout leaves undrawn stay
        // see-through on the map.
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun addMarker(marker: BuildingMarker) {
        val clusterMarker = View.inflate(ARSurfaceActivity.instance as Context, R.layout.item_cluster_marker, null)
        val textview = clusterMarker.findViewById<TextView>(R.id.marker_cnt)
        // The badge shows how many buildings the cluster holds; info must not be empty, because
        // info[0] is read next.
        textview.text = marker.info.size.toString()
        // The icon follows the first building's bldnTpNm: "APT" gives the apartment icon, and any
        // value not listed gets the generic icon.
        when((marker.info[0] as BuildingData).bldnTpNm) {
            "OFFICE" -> {
                clusterMarker.findViewById<ImageView>(R.id.marker_icon).setImageDrawable(AppCompatResources.getDrawable(ARSurfaceActivity.instance?.applicationContext ?: throw NullPointerException(), R.drawable.icon_white_office))
            }
            "APT" -> {
                clusterMarker.findViewById<ImageView>(R.id.marker_icon).setImageDrawable(AppCompatResources.getDrawable(ARSurfaceActivity.instance?.applicationContext ?: throw NullPointerException(), R.drawable.icon_white_apart))
            }
            "BILLA" -> {
                clusterMarker.findViewById<ImageView>(R.id.marker_icon).setImageDrawable(AppCompatResources.getDrawable(ARSurfaceActivity.instance?.applicationContext ?: throw NullPointerException(), R.drawable.icon_white_villa))
            }
            else -> {
                clusterMarker.findViewById<ImageView>(R.id.marker_icon).setImageDrawable(AppCompatResources.getDrawable(ARSurfaceActivity.instance?.applicationContext ?: throw NullPointerException(), R.drawable.icon_white_gita))
            }
        }
        // A single-building marker hides the count background.
        if(marker.info.size == 1) {
            clusterMarker.findViewById<RelativeLayout>(R.id.marker_cnt_bg).visibility = View.GONE
        }

        val customMarker = MapPOIItem()
        customMarker.markerType = MapPOIItem.MarkerType.CustomImage
        // The POI item takes a bitmap, so the inflated layout is rasterised here.
        customMarker.customImageBitmap = convertToBitmap(clusterMarker)
        customMarker.itemName = "11"

        customMarker.isShowCalloutBalloonOnTouch = false
        customMarker.customCalloutBalloon = marker.view

        customMarker.mapPoint = MapPoint.mapPointWithGeoCoord(marker.ltd, marker.lng)
        // The whole info list is stored, and onPOIItemSelected casts it back to
        // ArrayList<BuildingData>.
        customMarker.userObject = marker.info
        customMarker.isCustomImageAutoscale = false
        // A centre anchor puts the middle of the icon on the coordinate.
        customMarker.setCustomImageAnchor(0.5f, 0.5f)
        mapView.addPOIItem(customMarker)
    }

    fun getRadius(num: Float): Int {
        // Returns the diagonal of a square with side num, truncated: num = 10 gives sqrt(200) ≈
        // 14.14, which becomes 14.
        return sqrt(2 * (num * num)).toInt()
    }

    fun addMainpin(latitude: Double, longitude: Double) {
        val customMarker = MapPOIItem()
        customMarker.isDraggable = true
        customMarker.itemName = "me"
        // Tag 69 marks this pin so onPOIItemSelected can tell it apart from building markers.
        customMarker.tag = 69
        customMarker.markerType = MapPOIItem.MarkerType.CustomImage
        customMarker.customImageResourceId = R.drawable.icon_pin
        customMarker.isShowCalloutBalloonOnTouch = false
        customMarker.mapPoint = MapPoint.mapPointWithGeoCoord(latitude, longitude)
        customMarker.isCustomImageAutoscale = false
        mapView.addPOIItem(customMarker)
    }

    fun addCircle(latitude: Double, longitude: Double) {
        // Only one circle is kept; its radius comes from BuildingFilter.radiusFilter, for example
        // the default 1000 becomes 1000.
        mapView.removeAllCircles()
        val circle = MapCircle(
                MapPoint.mapPointWithGeoCoord(latitude, longitude),
                BuildingFilter.radiusFilter.toInt(),
                Color.argb(255, 128, 128, 218),
                Color.argb(64, 128, 128, 218)
        )
        circle.tag = 1111
        mapView.addCircle(circle)
    }

    fun clearMarkers() {
        // The pin is a POI item too, so it is removed as well.
        mapView.removeAllPOIItems()
    }

    fun moveMapToCenter() {
        // Does nothing until the first location update has set lastMapCenter.
        if (lastMapCenter != null)
            mapView.setMapCenterPoint(lastMapCenter, true)
    }

    override fun onCalloutBalloonOfPOIItemTouched(p0: MapView?, touchedMarker: MapPOIItem?, p2: MapPOIItem.CalloutBalloonButtonType?) {
        if (touchedMarker != null)  {
            val selectedBuildingData = touchedMarker.userObject as BuildingData

        }
    }

    override fun onDraggablePOIItemMoved(p0: MapView?, p1: MapPOIItem?, p2: MapPoint?) {
        // Assumes a non-null point; buildings are reloaded around where the pin was dropped.
        BuildingMarker.parse11(p2!!.mapPointGeoCoord)
    }

    override fun onPOIItemSelected(p0: MapView?, touchedMarker: MapPOIItem?) {
        Log.e("llmax", "HI ")
        // A selection within one second of the previous one is ignored, and the time is updated
        // either way: taps at 5000, 5600 and 6700 ms run only the first and the last.
        if(System.currentTimeMillis() - backpressedTime > 1000) {
            // The pin, tagged 69, never opens the detail screen.
            if (touchedMarker == null || touchedMarker.tag != 69) {
                ARManager.buildinglist = touchedMarker?.userObject as ArrayList<BuildingData>
                ARSurfaceActivity.instance?.showMFade()
                // Blocks the calling thread for 50 ms between starting the fade and the page
                // callback.
                Thread.sleep(50)
                ARManager.pageCallback(0)
                // MarkerActivity reports back to ARSurfaceActivity under request code 1111.
                ARSurfaceActivity.instance?.startActivityForResult(Intent(ARSurfaceActivity.instance as Context, MarkerActivity::class.java), 1111)
            }
        }
        backpressedTime = System.currentTimeMillis()

    }

    override fun onCalloutBalloonOfPOIItemTouched(p0: MapView?, p1: MapPOIItem?) {
    }

    override fun onCurrentLocationDeviceHeadingUpdate(p0: MapView?, p1: Float) {

    }

    override fun onCurrentLocationUpdate(p0: MapView?, point: MapPoint?, p2: Float) {
        // Only the first fix centres the map; later fixes just record the point for
        // moveMapToCenter.
        if (lastMapCenter == null) {
            lastMapCenter = point
            moveMapToCenter()

            // If AR mode is on at the first fix, this load never runs, because lastMapCenter is
            // already set on later fixes.
            if (isFIrst && !ARManager.isARMode) {
                isFIrst = false
                // Falls back to the map's current centre when the update carries no point.
                BuildingMarker.parse11MapOnly((point ?: p0!!.mapCenterPoint).mapPointGeoCoord)
                ARManager.locationmapinfo = point
            }


        } else {
            lastMapCenter = point
        }
    }

    override fun onCurrentLocationUpdateCancelled(p0: MapView?) {

    }

    override fun onCurrentLocationUpdateFailed(p0: MapView?) {

    }
}
