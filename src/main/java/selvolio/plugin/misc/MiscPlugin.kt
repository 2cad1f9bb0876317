/*
 * Serves two actions from the web side of a Cordova plugin: opening a URL in an outside app, and
 * checking whether GPS is on. execute parses the raw JSON arguments with Gson into OpenBrowser or
 * SettingStatus and hands them to the matching handler. Each handler answers through the
 * CallbackContext with success or error.
 */
package selvolio.plugin.misc

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import syvitec.selvolio.plugin.SelvoLioPlugin
import java.io.File
import org.apache.cordova.CallbackContext

class MiscPlugin: SelvoLioPlugin() {

    private val TAG = javaClass.simpleName

    companion object {
        private const val OPEN_BROWSER = "openBrowser"
        private const val SETTING_STATUS = "settingStatus"

        private const val SETTING_WIFI = "wifi"
        private const val SETTING_GPS = "gps"
        private const val SETTING_DATA = "data"
    }

    override fun execute(action: String?, rawArgs: String?, callbackContext: CallbackContext?): Boolean {
        when(action) {
            OPEN_BROWSER -> {
                val openBrowser = Gson().fromJson(rawArgs, OpenBrowser::class.java)
                val url = openBrowser.url
                openExternal(url, callbackContext)
            }
            SETTING_STATUS -> {
                val settingStatus = Gson().fromJson(rawArgs, SettingStatus::class.java)
                checkSettingStatus(settingStatus, callbackContext)
            }
            else -> callbackContext?.error("action $action is not defined")
        }
        // True is returned for every action, including unknown ones. Those are answered through
        // the error callback instead of being rejected by Cordova itself.
        return true
    }

    private fun openExternal(url: String?, callbackContext: CallbackContext?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse(url)

            if("file" == uri.scheme) {
                if (Build.VERSION.SDK_INT >= 24) {
                    val file = File(uri.path!!)
                    val fileProviderAuthority = "${cordova.activity.applicationContext.packageName}.provider"
                    val contentUri = FileProvider.getUriForFile(cordova.activity, fileProviderAuthority, file)
                    intent.setDataAndType(contentUri, webView.resourceApi.getMimeType(contentUri))
                    // Lets the receiving app read the content URI without holding storage
                    // permission.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    intent.setDataAndType(uri, webView.resourceApi.getMimeType(uri))
                }
            } else {
                intent.data = uri
            }

            // Browsers use this application id extra to reuse one window for all links from this
            // app.
            intent.putExtra("com.android.browser.application_id", cordova.activity.packageName)
            cordova.activity.startActivity(intent)
            callbackContext?.success()
        } catch (e: RuntimeException) {
            callbackContext?.error(e.message)
        }
    }

    private fun checkSettingStatus(settingStatus: SettingStatus, callbackContext: CallbackContext?) {
        // Only "gps" is handled here. "wifi", "data" and a null type fall through to the error
        // branch.
        when(settingStatus.type) {
            SETTING_GPS -> {
                val locationManager = cordova.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    callbackContext?.success()
                else {
                    // A null "open" counts as false, so the caller just gets an error.
                    if(settingStatus.open == true) {
                        // Without a caller message, the "action_setting" string resource is filled
                        // in with "GPS".
                        val message: String = settingStatus.message ?: String.format(cordova.activity.resources.getString(getResourceID("action_setting", "string")), "GPS")

                        // The dialog cannot be dismissed, so one of the two buttons always
                        // resolves the callback. Success means only that the user was sent to the
                        // settings screen, not that GPS is now on.
                        AlertDialog.Builder(cordova.activity)
                            .setTitle("")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok) { dialog, which ->
                                callbackContext?.success("Move settings to turn on GPS.")
                                cordova.activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                            .setNegativeButton(android.R.string.cancel) { dialog, which ->
                                callbackContext?.error("Turning on GPS is canceled.")
                            }
                            .setCancelable(false)
                            .show().getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    } else {
                        callbackContext?.error("GPS is disabled.")
                    }
                }
            }
            else -> callbackContext?.error("type ${settingStatus.type} is not defined")
        }
    }

    /**
     * Gson leaves a missing key as null, so every field is nullable.
     */
    data class OpenBrowser(
        @SerializedName("url") val url : String?
    )

    data class SettingStatus (
        @SerializedName("type") val type: String?,
        @SerializedName("open") val open: Boolean?,
        @SerializedName("message") val message: String?
    )
}
