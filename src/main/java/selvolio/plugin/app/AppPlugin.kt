/*
 * Dispatches named actions from the Cordova bridge to Android operations: opening another activity
 * with a URL, finishing the activity, wiping local app data, reporting phone or tablet, and
 * reporting the installed version. execute parses the raw JSON arguments with Gson into the small
 * data classes, fills missing dialog text from string resources, and hands off to private helpers.
 * Each helper answers through the CallbackContext. The reset path clears the WebView cache, three
 * database tables, a shared preference, the storage directory and the app's user data before
 * finishing the activity.
 */
package selvolio.plugin.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.activity.SelvoLio
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.plugin.SelvoLioPlugin
import java.io.File
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class AppPlugin : SelvoLioPlugin() {

    /**
     * Arguments for the startWebView action; url is read from the JSON key held in the URL
     * constant.
     */
    data class StartWebView(
        @SerializedName(URL)
        val url: String = "",
        @SerializedName("packageName")
        val packageName: String = ""
    )

    /**
     * Arguments for appFinish and appReset; message is nullable so execute can fall back to a
     * localized string resource.
     */
    data class AppManage(
        @SerializedName("popup")
        val popup: Boolean = false,
        @SerializedName("message")
        val message: String?
    )

    private val TAG = javaClass.simpleName

    companion object {

        /**
         * Action names that execute matches against the incoming action string.
         */
        private const val START_WEBVIEW = "startWebView"
        private const val URL = "url"
        private const val APP_FINISH = "appFinish"
        private const val APP_RESET = "appReset"
        private const val CHECK_DEVICE_TYPE = "checkDeviceType"
        private const val APP_VERSION = "appVersion"
    }

    override fun execute(action: String?, rawArgs: String?, callbackContext: CallbackContext?): Boolean {

        when (action) {
            START_WEBVIEW -> {

                val startWebView = Gson().fromJson(rawArgs, StartWebView::class.java)

                val className: String

                // packageName actually holds a fully qualified class name for Class.forName. When
                // it is empty, the name is built from the context class's package, so a context
                // class in a.b resolves to a.b.WebViewActivity.
                if (startWebView.packageName == "") {
                    className = cordova.context.javaClass.`package`.name + ".WebViewActivity"
                } else {
                    className = startWebView.packageName
                }

                try {
                    val activityClass = Class.forName(className)
                    val intent = Intent(cordova.activity, activityClass)
                    // The started activity receives the URL under the extra key "moveUrl".
                    intent.putExtra("moveUrl", startWebView.url)
                    cordova.activity.startActivity(intent)

                    callbackContext?.success("start webview success.")

                } catch (e: ClassNotFoundException) {
                    // Only a missing class is reported back to the caller, and the message
                    // includes the class name that failed to load.
                    callbackContext?.error("$className class is not exists.")
                }
            }
            APP_FINISH -> {
                val appManage = Gson().fromJson(rawArgs, AppManage::class.java)

                // If message is absent, the dialog text comes from the "exit_or_not" string
                // resource, looked up by name. popup defaults to false, so the activity finishes
                // without asking.
                val message: String = appManage?.message
                        ?: cordova.activity.resources.getString(getResourceID("exit_or_not", "string"))
                appFinish(message, appManage?.popup ?: false, callbackContext)
            }
            APP_RESET -> {
                val appManage = Gson().fromJson(rawArgs, AppManage::class.java)

                // Same fallback as appFinish, but it uses the "app_init" string resource.
                val message: String = appManage?.message
                        ?: cordova.activity.resources.getString(getResourceID("app_init", "string"))
                appReset(message, appManage?.popup ?: false, callbackContext)
            }
            CHECK_DEVICE_TYPE -> {
                val callbackData = JSONObject()
                val type = if (isTablet()) "tablet" else "phone"
                callbackData.put("type", type)
                callbackContext?.success(callbackData)
            }
            APP_VERSION -> {
                appVersion(callbackContext)
            }
            else -> callbackContext?.error("action $action is not defined")
        }
        // This returns true even for unknown actions; those are reported only through
        // callbackContext.error.
        return true
    }

    /**
     * With popupYN set, the wipe runs only after OK is pressed, while Cancel reports an error.
     * Without it, the same wipe sequence runs at once. Both branches post the work to the main
     * looper.
     */
    private fun appReset(message: String, popupYN: Boolean, callbackContext: CallbackContext?) {

        if (popupYN) {
            val builder = AlertDialog.Builder(cordova.activity)
            builder.setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        Handler(Looper.getMainLooper()).post {
                            // Success is sent before anything is cleared, because
                            // clearApplicationUserData and finish end the app and no later reply
                            // could arrive.
                            callbackContext?.success("app reset start.")

                            getWebview()?.apply {
                                clearCache(true)
                            }

                            HybridData.dbHelper?.directDownloaddeleteAll()
                            HybridData.dbHelper?.assetZipdeleteAll()
                            HybridData.dbHelper?.refreshHashTabledeleteAll()
                            // The host activity is cast to InAppUpdate or SelvoLio depending on
                            // getIsInAppUpdateActivity. Both casts are used to remove the
                            // "hybridData" preference.
                            if (getIsInAppUpdateActivity()) {
                                (cordova.activity as InAppUpdate).delSharedPreference("hybridData")
                            } else {
                                (cordova.activity as SelvoLio).delSharedPreference("hybridData")
                            }
                            // The Boolean result of deleteRecursively is ignored, so a partial
                            // delete still continues to the user-data wipe.
                            File(HybridData.storagePath).deleteRecursively()
                            (cordova.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                            cordova.activity.finish()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        callbackContext?.error("app reset canceled.")
                    }
                    .setCancelable(false)
                    .show().getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus()
        } else {
            Handler(Looper.getMainLooper()).post {
                callbackContext?.success("app reset start.")

                getWebview()?.apply {
                    clearCache(true)
                }
                HybridData.dbHelper?.directDownloaddeleteAll()
                HybridData.dbHelper?.assetZipdeleteAll()
                HybridData.dbHelper?.refreshHashTabledeleteAll()
                if (getIsInAppUpdateActivity()) {
                    (cordova.activity as InAppUpdate).delSharedPreference("hybridData")
                } else {
                    (cordova.activity as SelvoLio).delSharedPreference("hybridData")
                }
                File(HybridData.storagePath).deleteRecursively()
                (cordova.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                cordova.activity.finish()
            }
        }
    }

    /**
     * With popupYN set, OK reports success and finishes the activity, while Cancel reports an
     * error. Because setCancelable(false) is used, only these buttons can dismiss the dialog.
     */
    private fun appFinish(message: String, popupYN: Boolean, callbackContext: CallbackContext?) {

        if (popupYN) {
            AlertDialog.Builder(cordova.activity)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        callbackContext?.success()
                        cordova.activity.finish()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        callbackContext?.error("Application Finish Canceled.")
                    }
                    .setCancelable(false)
                    .show().getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus()
        } else {
            callbackContext?.success()
            cordova.activity.finish()
        }
    }

    /**
     * Reports this app's own package info as {"version", "versionCode"}. versionName may be null,
     * and versionCode is sent as a string, for example 12 becomes "12".
     */
    private fun appVersion(callbackContext: CallbackContext?) {
        try {
            val pInfo = cordova.activity.packageManager.getPackageInfo(cordova.activity.packageName, 0)
            val version: String? = pInfo.versionName
            val versionCode: Int = pInfo.versionCode

            val data = JSONObject()
            data.put("version", version)
            data.put("versionCode", versionCode.toString())

            callbackContext?.success(data)
        } catch (e: PackageManager.NameNotFoundException) {
            callbackContext?.error(e.message)
        }
    }

    /**
     * The mask keeps only the size bits of screenLayout. SIZE_LARGE and SIZE_XLARGE pass the
     * comparison and return true, while SIZE_NORMAL and SIZE_SMALL return false.
     */
    private fun isTablet(): Boolean {
        // large or bigger screens count as tablets
        return (cordova.activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
