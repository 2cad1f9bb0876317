/*
 * Fetches buildings around a centre point from a remote service, sorts them into a grid of
 * distance bands by direction sectors, and turns each non-empty group into a cluster marker shown
 * in the AR scene and on the map. parse11 (both overloads) and parse11MapOnly each build a
 * coordinate box, post the request on a new thread, parse the JSON list into BuildingData, and
 * fill both the grid and ARManager.filterdata. Then, on the UI thread, they clear markers and call
 * an addMarker overload for every cell and type allowed by the ARManager flags. addMarker builds a
 * view renderable asynchronously, averages the kept buildings' coordinates and constructs a
 * BuildingMarker, whose initializer sets the count badge, type icon and touch handler. The
 * companion's markers list, activeID for AR searches and mapSearchID for map-only searches are
 * shared by all searches, and the two IDs let late renderables from an older search be dropped.
 */
package com.pritelor.okbankar

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources

import com.pritelor.okbankar.activity.ARSurfaceActivity
import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.structure.BuildingDataList
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.clamp
import com.pritelor.okbankar.util.getDegree
import com.pritelor.okbankar.util.haversine
import com.pritelor.okbankar.util.HttpRequestModule
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.gson.Gson
import com.google.gson.JsonParser

import kotlin.math.sqrt

import net.daum.mf.map.api.MapPoint

import uk.co.appoly.arcorelocation.LocationMarker
import uk.co.appoly.arcorelocation.LocationScene

/**
 * class module for node data
 *
 * @param info buildings shown by this marker
 * @param view Node Marker
 * @param lng longitude
 * @param ltd latitude
 */
class BuildingMarker private constructor(val info: ArrayList<BuildingData>, val view: View, val lng: Double, val ltd: Double)
{

    /**
     * Runs once per marker and reads info[0], so info must hold at least one entry.
     * ARSurfaceActivity.instance must be non-null for the icon lookup below. The view must come
     * from a layout with marker_cnt_bg, marker_cnt and marker_icon, as item_cluster_marker is used
     * by both addMarker overloads.
     */
    init
    {
        // A single building gets no count badge. Two or more make the badge visible with the count
        // as text, so a cluster of three buildings shows 3.
        if(info.size == 1)
        {
            view.findViewById<RelativeLayout>(R.id.marker_cnt_bg).visibility = View.INVISIBLE

        }
        else
        {
            view.findViewById<RelativeLayout>(R.id.marker_cnt_bg)
                    .visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.marker_cnt)
                    .text = info.size.toString()
        }

        // The icon follows only the first entry's type. Entries in a cell's apart, billa and
        // office lists share one type, because the grid filling sorts them by type. The gita list
        // collects every other type string, so its first entry decides the icon for the whole
        // cluster, and any unmatched type gets the gita icon.
        when(info[0].bldnTpNm)
        {
            "OFFICE" -> view.findViewById<ImageView>(R.id.marker_icon)
                    .setImageDrawable(
                            AppCompatResources.getDrawable(
                                    ARSurfaceActivity.instance!!.applicationContext,
                                    R.drawable.icon_white_office))

            "APT" -> view.findViewById<ImageView>(R.id.marker_icon)
                    .setImageDrawable(
                            AppCompatResources.getDrawable(
                                    ARSurfaceActivity.instance!!.applicationContext,
                                    R.drawable.icon_white_apart))

            "BILLA" -> view.findViewById<ImageView>(R.id.marker_icon)
                    .setImageDrawable(
                            AppCompatResources.getDrawable(
                                    ARSurfaceActivity.instance!!.applicationContext,
                                    R.drawable.icon_white_villa))

            else -> view.findViewById<ImageView>(R.id.marker_icon)
                    .setImageDrawable(
                            AppCompatResources.getDrawable(
                                    ARSurfaceActivity.instance!!.applicationContext,
                                    R.drawable.icon_white_gita))
        }

        // The listener fires for each touch event of a gesture, such as down, move and up, not
        // only for a finished tap. Each event opens the panel with this marker's full building
        // list. Returning true consumes the events, so the view itself handles none of them.
        view.setOnTouchListener { _, _ ->
            ARSurfaceActivity.instance?.openBuildingPanel(info)
            true
        }
    }

    /**
     * Static state shared by every search. filterdata is written from worker threads, while
     * markers and the renderable callbacks are used from the UI thread blocks below.
     */
    companion object
    {
        // Holds the BuildingMarkers of the current result. It is cleared on the UI thread just
        // before a new result's addMarker calls and appended to from the renderable completions,
        // so it fills in gradually rather than at once.
        internal val markers = mutableListOf<BuildingMarker>()
        // AR search generation. It starts at -1, so the first AR search makes it 0. Both AR
        // overloads increment it, and the AR addMarker compares the value captured at search start
        // against it.
        internal var activeID = -1
        private var sw = true
        // Map-only search generation. parse11MapOnly advances it, and the map-only addMarker
        // drops renderables whose generation is no longer current.
        private var mapSearchID = 0
        // Scale bounds and slope for AR markers. The render event computes (radius - distance) /
        // radius * RATIO_DIFF + MIN_VIEW_SIZE_RATIO, which gives 1.5 at distance 0 and 0.4 at a
        // distance equal to the radius, matching these two bounds.
        private const val MAX_VIEW_SIZE_RATIO = 1.5f
        private const val MIN_VIEW_SIZE_RATIO = 0.4f
        private const val RATIO_DIFF = 1.1f
        // Sector width for the grid's column index. getDegree's result divided by this and
        // truncated lands in columns 0..8 for values from 0 up to just under 405, and column 8 is
        // reached only by values from 360 upward.
        private const val DEGREE = 45
        // Band width for the grid's row index. haversine's result divided by this fits rows 0..30
        // for results under 6200.
        private const val DISTANCE = 200

        // Resolved once, on first access. TEST_MODE is read at that moment and the chosen URL is
        // passed through ARManager.onServer. Later changes to TEST_MODE do not change the cached
        // value.
        val SERVICE_URL by lazy {
            ARManager.onServer(if (ARManager.TEST_MODE)
                "https://test-m.bank.example:8082/serviceEndpoint/httpService/request.json"
            else
                "https://m.bank.example/serviceEndpoint/httpService/request.json")
        }

        // Builds the request envelope by string concatenation. A fixed header names the
        // application, service and operation, and the data object carries search flag 11, the four
        // box edges and fixed constant fields. Each coordinate is inserted with Kotlin's
        // Double-to-string and wrapped in quotes, so 37.5 becomes "37.5". No escaping is applied.
        fun makeRequestBody11(
                latmin: Double,
                latmax: Double,
                lonmin: Double,
                lonmax: Double) : String
        {
            // latmin arrives as the centre plus the offset and latmax as the centre minus it. They
            // are written into mxLtdCrdn and mnLtdCrdn respectively, so the larger latitude goes
            // to the max field. Longitude puts lonmax in mxLngdCrdn and lonmin in mnLngdCrdn.
            val jsonStr = "{" +
                    "\"srchFlg\": \"11\"," +
                    "\"hsngCd\": \"\"," +
                    "\"dngCd\": \"\"," +
                    "\"hoCd\": \"\"," +
                    "\"mxLngdCrdn\": \"" + lonmax + "\"," +
                    "\"mnLngdCrdn\": \"" + lonmin + "\"," +
                    "\"mxLtdCrdn\": \"" + latmin + "\"," +
                    "\"mnLtdCrdn\": \"" + latmax + "\"," +
                    "\"stnrCrdnDvcd\": \"00001\"," +
                    "\"whsnSndDttm\": \"20191231131140\"," +
                    "\"chnlDvcd\": \"APP\"" +
                    "}"

            // Only the data object varies between calls. The header object is identical for every
            // request.
            return "{" +
                    "\"header\":{" +
                    "\"application\": \"OkbBeBiz\"," +
                    "\"service\": \"SArRlesMrvlInqrService\"," +
                    "\"operation\": \"getArRlesMrvlInqr\"," +
                    "\"grcmDvcd\": \"OKB\"," +
                    "\"chnlDvcd\": \"MA0\" " +
                    "}, " +
                    "\"data\":" + jsonStr +
                    "}"
        }

        // Returns num divided by the square root of 2, the half-side of a square whose corners lie
        // num from its centre. For 100: 100 * 100 / 2 = 5000, and the square root of 5000 is about
        // 70.71. The value is narrowed to Float before widening back, so it carries only single
        // precision.
        fun getRadius(num : Float) : Double
        {
            return sqrt((num*num/2).toDouble()).toFloat().toDouble()
        }

        // Every cell gets its own BuildingDataList, so adding to one cell never touches another.
        // All three callers ask for 31 rows by 9 columns, matching their 0..30 and 0..8 loops.
        fun creatArr(row : Int, col : Int) : Array<Array<BuildingDataList>>
        {
            return Array(row) {Array(col) { BuildingDataList() }}
        }


        // Searches around the device's current best AR location and rebuilds both the AR markers
        // and the map markers. The network call runs on a new thread, and the results are applied
        // on the UI thread.
        // In map mode there is no location scene: the map's search runs around the map's location
        // fix (ARManager.locationmapinfo), and nothing runs before that fix.
        fun parse11()
        {
            if (!ARManager.isARMode) return parse11((ARManager.locationmapinfo ?: return).mapPointGeoCoord)

            // The dialog shown here is dismissed in each of the four outcomes below: no location
            // fix, a parse failure, a -1 response code, or after the markers are queued.
            ARSurfaceActivity.instance
                    ?.progressDialog
                    ?.show()

            // The !! makes an AR view controller with a location scene a precondition of this
            // overload in AR mode.
            val locationScene = ARSurfaceActivity.instance?.arViewController?.locationScene!!

            // The scene's distance limit comes from BuildingFilter.radius, while the request box
            // below is sized from BuildingFilter.radiusFilter.
            locationScene.setDistanceLimit(BuildingFilter.radius.toInt())

            // The old map and AR markers are removed before the search starts, so a search that
            // ends without a fix or with an error leaves both views empty.
            ARSurfaceActivity.instance?.mapViewController?.clearMarkers()
            locationScene.clearMarkers()

            // Bumping activeID before the request makes any renderable still pending from an
            // earlier AR search fail its currentID check in addMarker.
            activeID += 1
            val currentID = activeID

            // currentBestLocation can be null before the device has a fix. The search then stops
            // here, with markers already cleared, activeID already advanced and the dialog
            // dismissed.
            val location = locationScene.deviceLocation.currentBestLocation ?: run {
                ARSurfaceActivity.instance?.progressDialog?.dismiss()
                return
            }

            // The offsets scale radiusFilter / sqrt(2) by 0.00001 / 1.1 for latitude and by
            // 0.00001 / 0.9 for longitude. With radiusFilter 1000, getRadius gives about 707.1, so
            // the box reaches about 0.006428 in latitude and about 0.007857 in longitude on each
            // side of the centre.
            val latmin = location.latitude + getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val latmax = location.latitude - getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val lonmin = location.longitude - getRadius(BuildingFilter.radiusFilter)/0.9*0.00001
            val lonmax = location.longitude + getRadius(BuildingFilter.radiusFilter)/0.9*0.00001

            // The body is built twice, once for this log line and once for the post. Both builds
            // use the same four values, so the logged text matches what is sent.
            Log.d("devlog11", makeRequestBody11(latmin,latmax, lonmin, lonmax))
            // The request and the parsing run on a plain new thread. Nothing here stops it when a
            // newer search starts, and its results are filtered afterwards only by the currentID
            // check in addMarker.
            val job = Thread(Runnable {
                HttpRequestModule().post(
                        SERVICE_URL,
                        makeRequestBody11(latmin,latmax,lonmin,lonmax)) { responseCode: Int, responseBody: String ->

                    Log.d("devlog11", "responseCode : ${responseCode}")
                    Log.d("devlog11", "responseBody : ${responseBody}")
                    // Only -1 counts as failure here. Any other code goes on to parsing, and a
                    // body that cannot be parsed or lacks the
                    // SArRlesMrvlInqrOutDto/subEai/oCOYB00DVOList path shows the failure toast.
                    if (responseCode != -1) {

                        // filterdata is replaced before parsing, so after a parse failure it stays
                        // empty. On success it is filled below, entry by entry, alongside the
                        // grid.
                        ARManager.filterdata = BuildingDataList()
                        val gson = Gson()
                        val responseJSON = responseBody
                        val jsonArray = try {
                            val jsonTree = JsonParser().parse(responseJSON)
                            jsonTree.asJsonObject.get("SArRlesMrvlInqrOutDto")
                                    .asJsonObject.get("subEai")
                                    .asJsonObject.get("oCOYB00DVOList")
                                    .asJsonArray
                        } catch (e: Exception) {
                            ARSurfaceActivity.instance?.runOnUiThread {
                                Toast.makeText(
                                                ARSurfaceActivity.instance,
                                                "데이터를 받아오지 못했습니다.",
                                                Toast.LENGTH_LONG)
                                        .show()

                                ARSurfaceActivity.instance
                                        ?.progressDialog
                                        ?.dismiss()
                            }
                            // This returns only from the callback, so no markers, pin or circle
                            // are added, and both views stay cleared.
                            return@post
                        }

                        // Each array element becomes one BuildingData through Gson's reflective
                        // mapping. An empty array yields no markers, but the main pin and circle
                        // are still added below.
                        val responseList = ArrayList<BuildingData>()
                        jsonArray.forEach{
                            val buildingData = gson.fromJson(it, BuildingData::class.java)
                            responseList.add(buildingData)
                        }

                        // grid of distance bands (DISTANCE m each) by direction sectors (DEGREE each)
                        val lists = creatArr(31, 9)

                        // Each building goes into the cell [distance band][direction sector] and
                        // into the matching list of ARManager.filterdata. For example, a haversine
                        // of 950 gives row 950 / 200 = 4.75, truncated to 4, and a getDegree of
                        // 100 gives column 100 / 45, about 2.2, truncated to 2. toInt truncates
                        // toward zero, and a row above 30 or a column outside 0..8 throws
                        // ArrayIndexOutOfBoundsException on this worker thread.
                        responseList.forEach{ data ->
                            when (data.bldnTpNm)
                            {
                                "BILLA" ->
                                {
                                    // Distance and angle are measured from the search centre to
                                    // the building's own coordinates and recomputed in every
                                    // branch. Only the list chosen inside the cell differs between
                                    // branches.
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].billa.add(data)
                                    ARManager.filterdata.billa.add(data)
                                }
                                "APT" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].apart.add(data)
                                    ARManager.filterdata.apart.add(data)
                                }
                                "OFFICE" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].office.add(data)
                                    ARManager.filterdata.office.add(data)
                                }
                                else ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].gita.add(data)
                                    ARManager.filterdata.gita.add(data)
                                }
                            }
                        }
                        // The markers are created in a UI-thread block because addMarker inflates
                        // a view and the map controller changes the map. The loops walk rows from
                        // the nearest band outward and, within a row, sectors 0 to 8.
                        ARSurfaceActivity.instance?.runOnUiThread {
                            // markers is cleared here rather than at search start, so the previous
                            // result's BuildingMarkers stay listed until this response is applied.
                            markers.clear()
                            for(i in 0..30)
                            {
                                for(j in 0..8)
                                {
                                    // If no type filter was ever chosen, all four type lists are
                                    // clustered; otherwise only the types whose ARManager flag is
                                    // set. Each call turns one type list of one cell into at most
                                    // one marker, so a cell can yield up to four.
                                    if(ARManager.filterNeverSelect())
                                    {
                                        // The row index i is passed as h, which addMarker turns
                                        // into a marker height of i / 2.
                                        addMarker(lists[i][j].apart, currentID, locationScene, i)
                                        addMarker(lists[i][j].billa, currentID, locationScene, i)
                                        addMarker(lists[i][j].office, currentID, locationScene, i)
                                        addMarker(lists[i][j].gita, currentID, locationScene, i)
                                    }
                                    else
                                    {
                                        if(ARManager.apartment) addMarker(lists[i][j].apart, currentID, locationScene, i)
                                        if(ARManager.billa) addMarker(lists[i][j].billa, currentID, locationScene, i)
                                        if(ARManager.office) addMarker(lists[i][j].office, currentID, locationScene, i)
                                        if(ARManager.gita) addMarker(lists[i][j].gita, currentID, locationScene, i)
                                    }
                                }
                            }
                            // The main pin and circle mark the search centre, and they are added
                            // even when no building came back.
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addMainpin(
                                            location.latitude,
                                            location.longitude)
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addCircle(
                                            location.latitude,
                                            location.longitude)

                            ARSurfaceActivity.instance
                                    ?.progressDialog
                                    ?.dismiss()
                        }

                    } else {
                        // In the -1 branch nothing is parsed, so filterdata keeps its previous
                        // content and the cleared views stay empty.
                        ARSurfaceActivity.instance?.runOnUiThread {
                            Toast.makeText(
                                            ARSurfaceActivity.instance,
                                            "데이터를 받아오지 못했습니다.",
                                            Toast.LENGTH_LONG)
                                    .show()

                            ARSurfaceActivity.instance
                                    ?.progressDialog
                                    ?.dismiss()
                        }
                    }
                }
            })
            // start() returns at once, so parse11 finishes long before the response arrives.
            job.start()
        }

        // Same as parse11, but centred on a given map coordinate instead of the AR device
        // location. It needs no location fix and shows no progress dialog.
        // In map mode it clears the map and runs the map-only search.
        fun parse11(location: MapPoint.GeoCoordinate)
        {
            // Map mode never touches activeID or the location scene.
            if (!ARManager.isARMode)
            {
                ARSurfaceActivity.instance?.mapViewController?.clearMarkers()
                return parse11MapOnly(location)
            }


            // This has the same precondition as parse11(): in AR mode an AR controller with a
            // location scene must exist.
            val locationScene = ARSurfaceActivity.instance?.arViewController?.locationScene!!

            locationScene.setDistanceLimit(BuildingFilter.radius.toInt())

            ARSurfaceActivity.instance?.mapViewController?.clearMarkers()
            locationScene.clearMarkers()

            // Both AR overloads share this counter, so a coordinate search invalidates a pending
            // location search and the reverse.
            activeID = activeID + 1
            val currentID = activeID

            // The box is centred on the given coordinate, using the same offsets as parse11();
            // with radiusFilter 1000 the latitude edges sit about 0.006428 away.
            val latmin = location.latitude + getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val latmax = location.latitude - getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val lonmin = location.longitude - getRadius(BuildingFilter.radiusFilter)/0.9*0.00001
            val lonmax = location.longitude + getRadius(BuildingFilter.radiusFilter)/0.9*0.00001

            val job = Thread(Runnable{
                HttpRequestModule().post(
                        SERVICE_URL,
                        makeRequestBody11(latmin,latmax,lonmin,lonmax)) { responseCode: Int, responseBody: String ->
                    Log.d("devlog1", "responseCode : ${responseCode}")
                    Log.d("devlog1", "responseBody : ${responseBody}")
                    if (responseCode != -1)
                    {

                        ARManager.filterdata = BuildingDataList()
                        val gson = Gson()
                        val responseJSON = responseBody
                        val jsonArray = try {
                            JsonParser().parse(responseJSON).asJsonObject.get("SArRlesMrvlInqrOutDto")
                                    .asJsonObject.get("subEai")
                                    .asJsonObject.get("oCOYB00DVOList")
                                    .asJsonArray
                        } catch (e: Exception) {
                            ARSurfaceActivity.instance?.runOnUiThread {
                                Toast.makeText(ARSurfaceActivity.instance, "데이터를 받아오지 못했습니다.", Toast.LENGTH_LONG).show()
                            }
                            // This returns only from the callback. The map and AR markers were
                            // cleared before the request, so both views stay empty.
                            return@post
                        }

                        val list = ArrayList<BuildingData>()
                        jsonArray.forEach{
                            val buildingData = gson.fromJson(it, BuildingData::class.java)
                            list.add(buildingData)
                        }

                        // The grid filling below matches parse11(), except that distance and angle
                        // are measured from the given coordinate instead of the device.
                        val lists = creatArr(31, 9)

                        list.forEach{ data ->
                            when (data.bldnTpNm)
                            {
                                "BILLA" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].billa.add(data)
                                    ARManager.filterdata.billa.add(data)
                                }
                                "APT" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].apart.add(data)
                                    ARManager.filterdata.apart.add(data)
                                }
                                "OFFICE" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].office.add(data)
                                    ARManager.filterdata.office.add(data)
                                }
                                else ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].gita.add(data)
                                    ARManager.filterdata.gita.add(data)
                                }
                            }
                        }
                        // Unlike parse11(), this block has no dialog to dismiss, and it runs no
                        // generation check itself; that check happens per marker inside addMarker.
                        ARSurfaceActivity.instance?.runOnUiThread {
                            markers.clear()
                            for(i in 0..30)
                            {
                                for(j in 0..8)
                                {
                                    if(ARManager.filterNeverSelect())
                                    {
                                        addMarker(lists[i][j].apart, currentID, locationScene, i)
                                        addMarker(lists[i][j].billa, currentID, locationScene, i)
                                        addMarker(lists[i][j].office, currentID, locationScene, i)
                                        addMarker(lists[i][j].gita, currentID, locationScene, i)
                                    }
                                    else
                                    {
                                        if(ARManager.apartment) addMarker(lists[i][j].apart, currentID, locationScene, i)
                                        if(ARManager.billa) addMarker(lists[i][j].billa, currentID, locationScene, i)
                                        if(ARManager.office) addMarker(lists[i][j].office, currentID, locationScene, i)
                                        if(ARManager.gita) addMarker(lists[i][j].gita, currentID, locationScene, i)
                                    }
                                }
                            }
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addMainpin(
                                            location.latitude,
                                            location.longitude)
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addCircle(
                                            location.latitude,
                                            location.longitude)
                        }

                    } else {
                        // On a -1 code only the toast appears, and filterdata keeps whatever the
                        // previous search left in it.
                        ARSurfaceActivity.instance?.runOnUiThread {
                            Toast.makeText(
                                            ARSurfaceActivity.instance,
                                            "데이터를 받아오지 못했습니다.",
                                            Toast.LENGTH_LONG)
                                    .show()
                        }
                    }
                }
            })
            job.start()
        }

        // Turns one type list from one grid cell into at most one cluster marker. It keeps the
        // entries that pass ARManager.isFilter and averages their coordinates. It then builds a
        // view renderable from item_cluster_marker asynchronously, and on completion places a
        // LocationMarker in the AR scene and a BuildingMarker on the map. h is the grid row, and
        // currentID is the value activeID had when the search started.
        fun addMarker(
                datas : ArrayList<BuildingData>,
                currentID : Int,
                locationScene : LocationScene,
                h : Int)
        {
            // An empty cell returns before any renderable is built.
            if(datas.size == 0) return

            val list = arrayListOf<BuildingData>()
            var cnt = 0
            var lng = 0.0
            var ltd = 0.0

            // The mean position of the kept entries becomes the cluster position, so buildings at
            // longitudes 127.0 and 127.2 average to 127.1. cnt counts only kept entries, so an
            // entry that fails isFilter neither moves the position nor appears in the panel list.
            datas.forEach { node ->
                if (ARManager.isFilter(node.bldnTpNm)) {
                    list.add(node)
                    cnt++
                    lng += node.bldnCrdnLngd
                    ltd += node.bldnCrdnLtd
                }
            }
            // The completion captures this call's list, cnt and sums, so each renderable keeps its
            // own cluster even though one loop starts many builds at once.
            ViewRenderable.builder()
                    .setView(ARSurfaceActivity.instance, R.layout.item_cluster_marker)
                    .build()
                    .thenApply { renderable ->
                        // a newer search has started since this one; drop the stale marker
                        if(currentID != activeID) return@thenApply
                        // Each marker gets a fresh Node carrying this renderable. The same
                        // renderable's view also becomes the BuildingMarker's view, so the badge,
                        // icon and touch handler set in its initializer appear in the AR scene.
                        val node = Node().apply { setRenderable(renderable) }
                        // These shadow the captured sums with the means, and everything below uses
                        // the means.
                        val lng = lng / cnt
                        val ltd = ltd / cnt
                        // The render event recomputes the scale from the marker's current distance
                        // each time it runs, so a cluster shrinks as the device moves away from
                        // it.
                        val locationMarker = LocationMarker(lng, ltd, node).apply {
                            setRenderEvent { renderable.view
                                val maxDistance = BuildingFilter.radius
                                // At distance 0 the bracket is 1, giving 1.1 + 0.4 = 1.5. At a
                                // distance equal to BuildingFilter.radius it is 0, giving 0.4.
                                // Farther away the raw value falls below 0.4 before clamp is
                                // applied with the two bounds.
                                val viewSizeRatio = ((maxDistance - it.distance) / maxDistance) * RATIO_DIFF + MIN_VIEW_SIZE_RATIO
                                scaleModifier = viewSizeRatio.clamp(MIN_VIEW_SIZE_RATIO, MAX_VIEW_SIZE_RATIO)
                            }
                        }
                        // Adding the marker to mLocationMarkers registers it with the scene, whose
                        // distance limit was set from BuildingFilter.radius at search start.
                        locationScene.mLocationMarkers.add(locationMarker)
                        // The height grows with the distance band: row 0 sits at 0, row 4 at 2.0
                        // and row 30 at 15.0, so farther clusters are lifted higher.
                        locationMarker.setHeight(h/2f)
                        Log.e("as", locationMarker.getHeight().toString())
                        val view = renderable.view
                        // The BuildingMarker gets the kept list and the averaged coordinates.
                        // Adding it to markers and to the map controller makes the map show the
                        // same clusters as the AR scene.
                        val marker = BuildingMarker(list, view, lng, ltd)
                        markers.add(marker)
                        ARSurfaceActivity.instance
                                ?.mapViewController
                                ?.addMarker(marker)
                    }
        }


        // Runs a map-only search around a coordinate, with no AR scene, no dialog and no distance
        // limit. It shares the request, parsing and grid logic with the AR overloads but calls the
        // single-argument addMarker. Its result is applied only if no newer map-only search has
        // started in the meantime.
        fun parse11MapOnly(location: MapPoint.GeoCoordinate)
        {
            // The pre-increment gives this search a fresh generation and captures it, so the first
            // call turns 0 into 1.
            val currentID = ++mapSearchID
            val latmin = location.latitude + getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val latmax = location.latitude - getRadius(BuildingFilter.radiusFilter)/1.1*0.00001
            val lonmin = location.longitude - getRadius(BuildingFilter.radiusFilter)/0.9*0.00001
            val lonmax = location.longitude + getRadius(BuildingFilter.radiusFilter)/0.9*0.00001

            val job = Thread(Runnable{
                HttpRequestModule().post(
                        SERVICE_URL,
                        makeRequestBody11(latmin,latmax,lonmin,lonmax)) { responseCode: Int, responseBody: String ->
                    Log.d("devlog1", "responseCode : ${responseCode}")
                    Log.d("devlog1", "responseBody : ${responseBody}")
                    if (responseCode != -1)
                    {

                        // filterdata is the same shared list that the AR searches fill, so
                        // whichever response is parsed last replaces it.
                        ARManager.filterdata = BuildingDataList()
                        val gson = Gson()
                        val responseJSON = responseBody
                        val jsonArray = try {
                            JsonParser().parse(responseJSON).asJsonObject.get("SArRlesMrvlInqrOutDto")
                                    .asJsonObject.get("subEai")
                                    .asJsonObject.get("oCOYB00DVOList")
                                    .asJsonArray
                        } catch (e: Exception) {
                            ARSurfaceActivity.instance?.runOnUiThread {
                                Toast.makeText(ARSurfaceActivity.instance, "데이터를 받아오지 못했습니다.", Toast.LENGTH_LONG).show()
                            }
                            return@post
                        }

                        val list = ArrayList<BuildingData>()
                        jsonArray.forEach{
                            val buildingData = gson.fromJson(it, BuildingData::class.java)
                            list.add(buildingData)
                        }

                        // The same 31 by 9 grid and the same truncating band and sector indices
                        // are used here, so the same index limits apply.
                        val lists = creatArr(31, 9)

                        list.forEach{ data ->
                            when (data.bldnTpNm)
                            {
                                "BILLA" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].billa.add(data)
                                    ARManager.filterdata.billa.add(data)
                                }
                                "APT" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].apart.add(data)
                                    ARManager.filterdata.apart.add(data)
                                }
                                "OFFICE" ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].office.add(data)
                                    ARManager.filterdata.office.add(data)
                                }
                                else ->
                                {
                                    lists[(haversine(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DISTANCE).toInt()][(getDegree(
                                            location.latitude,
                                            location.longitude,
                                            data.bldnCrdnLtd,
                                            data.bldnCrdnLngd)/ DEGREE).toInt()].gita.add(data)
                                    ARManager.filterdata.gita.add(data)
                                }
                            }
                        }
                        ARSurfaceActivity.instance?.runOnUiThread {
                            // The stale check runs before markers.clear(), so a superseded
                            // response leaves the newer search's markers and map untouched.
                            if (currentID != mapSearchID) return@runOnUiThread
                            markers.clear()
                            for(i in 0..30)
                            {
                                for(j in 0..8)
                                {
                                    if(ARManager.filterNeverSelect())
                                    {
                                        // The single-argument overload reads mapSearchID itself,
                                        // so neither a generation nor a row is passed, and
                                        // map-only markers get no height.
                                        addMarker(lists[i][j].apart)
                                        addMarker(lists[i][j].billa)
                                        addMarker(lists[i][j].office)
                                        addMarker(lists[i][j].gita)
                                    }
                                    else
                                    {
                                        if(ARManager.apartment) addMarker(lists[i][j].apart)
                                        if(ARManager.billa) addMarker(lists[i][j].billa)
                                        if(ARManager.office) addMarker(lists[i][j].office)
                                        if(ARManager.gita) addMarker(lists[i][j].gita)
                                    }
                                }
                            }
                            // The pin and circle are drawn at the searched coordinate, even when
                            // the result is empty.
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addMainpin(
                                            location.latitude,
                                            location.longitude)
                            ARSurfaceActivity.instance
                                    ?.mapViewController
                                    ?.addCircle(
                                            location.latitude,
                                            location.longitude)
                        }

                    } else {
                        // On a -1 code only the toast appears. parse11(location) already cleared
                        // the map before this search, so the map stays empty.
                        ARSurfaceActivity.instance?.runOnUiThread {
                            Toast.makeText(
                                            ARSurfaceActivity.instance,
                                            "데이터를 받아오지 못했습니다.",
                                            Toast.LENGTH_LONG)
                                    .show()
                        }
                    }
                }
            })
            job.start()
        }

        // Map-only variant with the same isFilter averaging. It checks the map search generation
        // instead of activeID, so a renderable finishing after a later search has started is dropped.
        fun addMarker(
                datas : ArrayList<BuildingData>)
        {
            // An empty cell returns before the generation is read or any view is built.
            if(datas.size == 0) return
            // The generation is read when the marker is requested, inside parse11MapOnly's
            // UI-thread block, and it is compared again when the renderable completes.
            val searchID = mapSearchID

            val list = arrayListOf<BuildingData>()
            var cnt = 0
            var lng = 0.0
            var ltd = 0.0

            // The filtering and summing match the AR overload, but the means are taken inline when
            // the BuildingMarker is constructed.
            datas.forEach { node ->
                if (ARManager.isFilter(node.bldnTpNm)) {
                    list.add(node)
                    cnt++
                    lng += node.bldnCrdnLngd
                    ltd += node.bldnCrdnLtd
                }
            }
            ViewRenderable.builder()
                    .setView(ARSurfaceActivity.instance, R.layout.item_cluster_marker)
                    .build()
                    .thenApply { renderable ->
                        if (searchID != mapSearchID) return@thenApply
                        val view = renderable.view
                        // The coordinates are passed as sum divided by count, so latitudes 37.50
                        // and 37.52 give 37.51. No AR node or height is created, so the marker
                        // exists only on the map, though its touch handler still opens the panel.
                        val marker = BuildingMarker(list, view, lng / cnt, ltd / cnt)
                        markers.add(marker)
                        ARSurfaceActivity.instance
                                ?.mapViewController
                                ?.addMarker(marker)
                    }
        }

    }

}
