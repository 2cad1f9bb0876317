/*
 * Answers three JavaScript actions: "retrieveDeviceInfo" gathers device and app state into one
 * JSON reply, "pushMoveInfo" registers a long-lived callback for push data, and "setAppBadgeCount"
 * sets the launcher badge. The companion holds the registered callback and one pending payload,
 * and both are shared by every instance. A payload left in jsonResultObject is sent and cleared
 * when "pushMoveInfo" registers. Later sendNotification calls reuse the same open callback.
 */
package org.apache.cordova.nativedeviceinfo

import com.garrara.oksavingbank.push.support.XNotification
import com.garrara.oksavingbank.push.support.XPreference
import com.garrara.oksavingbank.util.PrefManager
import com.garrara.oksavingbank.util.Util
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ServerConfig

class NativeDeviceInfo : CordovaPlugin() {

    companion object {
        /**
         * Set only by "pushMoveInfo". While it is null, sendNotification does nothing.
         */
        var nativeCallbackContext: CallbackContext? = null
        /**
         * Pending payload that execute sends once and then nulls when "pushMoveInfo" registers.
         */
        var jsonResultObject: JSONObject? = null

        /**
         * Drops the payload when no callback is registered, because this method does not buffer it
         * into jsonResultObject.
         */
        fun sendNotification(jsonResultObject: JSONObject) {
            nativeCallbackContext?.let {
                val pluginResult = PluginResult(PluginResult.Status.OK, jsonResultObject)
                pluginResult.keepCallback = true // 호출할 JS 함수가 여러 개 일 경우 사용
                nativeCallbackContext?.sendPluginResult(pluginResult)
            }
        }
    }

    /**
     * Returns true only on handled paths. "retrieveDeviceInfo" returns false after reporting an
     * error, and unknown actions return false without touching the callback.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        when (action) {
            "retrieveDeviceInfo" -> {
                try {
                    val dvcId = XPreference.getString(cordova.context, "DVCID")
                    val uuid = Util.getDeviceUUID(cordova.context)
                    val pushToken = XPreference.getString(cordova.context, "FCMToken")
                    val membershipEmail = PrefManager.getMembershipEmail(cordova.context, "")
                    // The Boolean check is turned into the text "true" or "false", so this JSON
                    // field is a string, while safeTokenCheckNull stays a boolean.
                    val accReaderRunningStatus = cordova.context.let { Util.checkScreenReaderEnabled(it) }.toString()
                    val safeTokenCheckNull = XPreference.getBoolean(cordova.context, "safeTokenCheckNull")
                    // A debug build config gives "oneStore" and anything else gives "playStore".
                    val store = if (ServerConfig.isDebug()) "oneStore" else "playStore"

                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and the three results decide passYn.
                    val ktAuth = cordova.activity.packageManager.getLaunchIntentForPackage("com.kt.ktauth")
                    val skAuth = cordova.activity.packageManager.getLaunchIntentForPackage("com.sktelecom.tauth")
                    val lgAuth = cordova.activity.packageManager.getLaunchIntentForPackage("com.lguplus.smartotp")

                    // 이통사 앱존재여부
                    val passYn = ktAuth != null || skAuth != null || lgAuth != null

                    val jResultObj = JSONObject().apply {
                        put("dvcId", dvcId)
                        put("uuid", uuid)
                        put("pushToken", pushToken)
                        put("membershipEmail", membershipEmail)
                        put("accessibilityRunningStatus", accReaderRunningStatus)
                        put("safeTokenCheckNull", safeTokenCheckNull)
                        put("store", store)
                        put("passYn", passYn)
                    }
                    callbackContext.success(jResultObj)
                    return true
                } catch (jo: JSONException) {
                    // The JSON_EXCEPTION result carries no message, while the next catch sends the
                    // exception text.
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
                } catch (ex: Exception) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, ex.toString()))
                }
                // Reached only after one of the catches above has answered the callback.
                return false
            }

            "pushMoveInfo" -> {
                // Replaces any earlier callback, so later sendNotification calls go here and the
                // old one gets nothing more.
                nativeCallbackContext = callbackContext

                // Delivers at most one buffered payload and clears it so it is not resent on the
                // next registration. No success() is sent, so the callback stays open.
                jsonResultObject?.let {
                    sendNotification(it)
                    jsonResultObject = null
                }
                return true
            }

            "setAppBadgeCount" -> {
                // The count arrives as text, and toInt throws NumberFormatException for
                // non-numeric input such as "3a".
                val badgeCount = args.getString(0)

                XNotification.updateBadge(cordova.context, badgeCount.toInt())
                callbackContext.success()
                return true
            }
        }
        return false
    }

}
