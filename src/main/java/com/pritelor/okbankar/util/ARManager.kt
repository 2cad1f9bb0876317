/*
 * Holds app-wide state in one singleton: the building list and filter data, the selected dong, ho
 * and area info, the current location, mode flags and four building-type filter flags. Screens
 * read and write these fields directly. Listeners for a chosen building and for a page number are
 * stored through the two setters and must be registered before anything invokes them. isFilter and
 * filterNeverSelect both derive their answer from the type flags.
 */
package com.pritelor.okbankar.util

import android.annotation.SuppressLint
import android.location.Location

import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.structure.BuildingDataList
import com.pritelor.okbankar.structure.BuildingQuoteData
import com.pritelor.okbankar.structure.DongData
import com.pritelor.okbankar.structure.HoData

import net.daum.mf.map.api.MapPoint

@SuppressLint("StaticFieldLeak")
object ARManager {
    //여기에 빌딩관련 정보 저장
    var filterdata = BuildingDataList()
    var buildinglist = ArrayList<BuildingData>()
    var quoteinfo = BuildingQuoteData()
    var areaInfo = ArrayList<Double>()
    var dongInfo: ArrayList<DongData> = ArrayList()
    var hoInfo: ArrayList<HoData> = ArrayList()
    var dinfo = ""
    var hinfo = ""
    var ainfo = ""
    var isARMode = true
    var isBackpress = false
    var isAppExit = false
    var TEST_MODE = false

    var info: BuildingData? = null
    var locationInfo: Location? = null
    var locationmapinfo: MapPoint? = null

    var apartment = false
    var gita = false
    var office = false
    var billa = false

    /**
     * When none of apartment, office and billa is on, every type passes. Otherwise "APT", "OFFICE"
     * and "BILLA" pass only if their own flag is on, and any other type passes. gita is not
     * consulted here. Example: with only apartment on, "APT" gives true and "OFFICE" gives false.
     */
    fun isFilter(type: String): Boolean {
        if (!apartment && !office && !billa) {
            return true
        }

        return when(type) {
            "APT" -> { apartment }
            "OFFICE" -> { office }
            "BILLA" -> { billa }
            else -> true
        }
    }

    /**
     * Unlike isFilter, this also counts gita: it is true only when all four flags are off.
     */
    fun filterNeverSelect(): Boolean = !apartment && !office && !billa && !gita

    /**
     * Reading this before setBuildingListener has run throws UninitializedPropertyAccessException;
     * pageCallback behaves the same way with setPageListener.
     */
    lateinit var buildingCallback: (BuildingData) -> Unit
    lateinit var pageCallback: (Int) -> Unit
    var area = 0.0


    /**
     * The setting security.arserver (a scheme, host and port) takes the place of the AR server's fixed host in url;
     * without it url stays as given.
     */
    fun onServer(url: String): String =
        System.getProperty("security.arserver")?.let { url.replaceFirst(Regex("^\\w+://[^/]+"), it.removeSuffix("/")) } ?: url

    fun setBuildingListener(listener: (BuildingData) -> Unit) {
        buildingCallback = listener
    }
    fun setPageListener(listener: (Int) -> Unit) {
        pageCallback = listener
    }
}
