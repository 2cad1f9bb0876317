/*
 * Runs two actions only after camera and location permissions are held, then opens an AR activity
 * and reports its page changes to Google Analytics. execute passes a closure to
 * checkOrRequestPermissions. If all permissions are held, the closure runs at once; otherwise it
 * is stored in requestedPermissions under a request code, and onRequestPermissionResult later
 * invokes and removes it. showView starts the activity and registers ARManager listeners. A
 * building report resolves the callback with resultCode "0000", and each page index is mapped to a
 * path that is sent as a screen view plus a fixed event.
 */
package org.apache.cordova.pritelor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray

import com.pritelor.okbankar.activity.ARSplashActivity
import com.pritelor.okbankar.util.ARManager
import com.garrara.oksavingbank.App
import com.garrara.oksavingbank.util.BaseLog
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import kotlin.math.abs

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PritelorAR : CordovaPlugin() {

    private var mTracker: Tracker? = null

    /**
     * All three must be granted. A request asks for the whole array even when only one permission
     * is missing.
     */
    val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Holds pending permission callbacks keyed by request code; each entry lives from its request
     * until the result arrives.
     */
    private val requestedPermissions = SparseArray<(Boolean) -> Unit>()

    @Throws(JSONException::class)
    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)

        // Counts as granted only when the result array is non-empty and has no denial, so a
        // request with empty results counts as refused. The entry is removed after the call so its
        // code can be reused.
        requestedPermissions.get(requestCode)?.also { permissionGrantedBlock ->
            permissionGrantedBlock.invoke(grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED))
            requestedPermissions.remove(requestCode)
        }
    }

    override fun execute(
        action: String,
        args: JSONArray?,
        callbackContext: CallbackContext
    ): Boolean {
        // Returning false for other names tells Cordova the action is unknown.
        if (action != "init" && action != "showView") return false

        // execute returns true at once for known actions, and the action runs only after the permission check,
        // possibly after a dialog.
        checkOrRequestPermissions(requiredPermissions) { granted->
            if (granted) {
                if(action == "init"){
                    this.init(callbackContext)
                    return@checkOrRequestPermissions
                } else if(action == "showView") {
                    // showView needs an object at args[0]. A null args or a missing first object
                    // throws from whichever call runs this block.
                    val data : JSONObject = args!!.getJSONObject(0)
                    this.showView(callbackContext, data)
                    return@checkOrRequestPermissions
                }
            } else {
                BaseLog.e("permission is not granted")
                callbackContext.error("permission is not granted")
            }
        }

        return true
    }


    private fun checkOrRequestPermissions(permissions: Array<String>, permissionGrantedBlock: (Boolean) -> Unit) {
        for (permission in permissions) {
            if (!cordova.hasPermission(permission)) {
                // The array's hash shifted right 16 bits fits in 16 bits, e.g. 0x12345678 gives
                // 0x1234 (4660). A code still pending is skipped, so no pending callback is
                // replaced.
                var requestCode = abs(permissions.hashCode()).shr(16)
                while (requestedPermissions.get(requestCode) != null) requestCode++
                requestedPermissions.put(requestCode, permissionGrantedBlock)
                // The first missing permission triggers a request for the full array and ends the
                // loop; the result arrives later through onRequestPermissionResult.
                cordova.requestPermissions(this, requestCode, permissions)
                return
            }
        }
        // Every permission is already held, so the block runs synchronously with true.
        permissionGrantedBlock(true)
    }

    fun init(callbackContext: CallbackContext) {}

    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        cordovaWebView = webView
    }

    override fun onDestroy() {
        cordovaWebView = null
        super.onDestroy()
    }


    fun showView(callbackContext: CallbackContext, opts: JSONObject) {

        // Started with request code 1, with this plugin as the result receiver.
        var intent = Intent(this.cordova.getActivity(), ARSplashActivity::class.java)
        this.cordova.startActivityForResult(this, intent, 1)
        // Resolves the showView callback with resultCode "0000" when ARManager reports building
        // data; the data itself is not forwarded.
        ARManager.setBuildingListener { buildingData ->
            callbackContext.success(jsonOf("resultCode" to "0000"))
        }

        ARManager.setPageListener { pageIndex ->
            // Map the AR page index to the screen path reported to analytics
            val pageUrl = when(pageIndex.toString()) {
                "0" -> "/cmn_ar110"
                "1" -> "/cmn_ar100"
                "3" -> "/cmn_ar200"
                "4" -> "/cmn_ar300"
                else -> ""
            }


            // Page index 2 gets an empty path from the when above and is skipped here, so it sends
            // no hits. Other unlisted indexes still send hits with an empty path.
            if (pageIndex.toString().equals("2")){
            } else {

                // The tracker is fetched from the App application class on every page change; the
                // cast throws if the application is another class.
                mTracker = (cordova.getActivity().getApplication() as App).getDefaultTracker();
                mTracker!!.setLocation("https://app.mobile.example")
                mTracker!!.title = pageUrl
                mTracker!!.setPage(pageUrl)
                mTracker!!.screenName=pageUrl

                val builder = HitBuilders.ScreenViewBuilder()
                // &t is the hit-type parameter, set explicitly to pageview on the screen-view hit.
                builder.set("&t", "pageview")
                mTracker!!.send(builder.build())

                // Every reported page also sends this event with the same constant category,
                // action and label.
                val event = HitBuilders.EventBuilder()
                    .setCategory("Category")
                    .setAction("Action")
                    .setLabel("Label")
                    .build()
                mTracker!!.send(event)

            }
        }
    }


    /**
     * Every pair shares one value type T. A repeated key keeps its last value because put replaces
     * it; for example, jsonOf("a" to "1", "a" to "2") gives {"a":"2"}.
     */
    fun <T> jsonOf(vararg args: Pair<String, T>): JSONObject {
        val data = JSONObject()

        args.forEach {
            data.put(it.first, it.second)
        }

        return data
    }

    companion object {

        /**
         * Shared by every instance of this class; it is set in initialize and cleared in
         * onDestroy.
         */
        private var cordovaWebView: CordovaWebView? = null
    }


}
