/*
 * A plugin around receiving SMS and runtime permissions. For "start", execute sends a success
 * result with code "8084" and "permission is not granted". For "stop", it unregisters any held
 * receiver and returns code "0000". checkOrRequestPermissions and onRequestPermissionResult work
 * as a pair through requestedPermissions, which maps each request code to the block waiting for
 * its grant result. Once registered for SMS broadcasts, SmsReceiver reads the first message's body
 * and sender and pushes them to its callback, keeping the callback open.
 */
package org.apache.cordova.smsreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.SmsMessage
import android.util.SparseArray

import syvitec.selvolio.utility.Log

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SmsReceivingPlugin : CordovaPlugin() {
    private var receiver: SmsReceiver? = null

    /**
     * Keyed by request code; each entry is removed once its result has been delivered.
     */
    private val requestedPermissions = SparseArray<(Boolean) -> Unit>()

    private fun checkOrRequestPermissions(permissions: Array<String>,
                                          permissionGrantedBlock: (Boolean) -> Unit) {
        // If any single permission is missing, the whole array is requested.
        val permissionNotGranted = permissions.any { !cordova.hasPermission(it) }

        if (permissionNotGranted) {
            // Example: a hash of 0x12345678 becomes 0x1234 = 4660, which keeps the code within 16
            // bits. The hash is the array's identity hash, so two calls with equal contents get
            // different codes.
            val requestCode = (Math.abs(permissions.hashCode()) shr 16)
            requestedPermissions.put(requestCode, permissionGrantedBlock)

            cordova.requestPermissions(this, requestCode, permissions)
        } else {
            // When everything is already granted, the block runs at once with true, before this
            // method returns.
            permissionGrantedBlock(true)
        }
    }

    private fun start(callbackContext: CallbackContext) {
        // Any existing receiver is unregistered before the result "0001" is sent, so at most one
        // receiver is held.
        if (receiver != null) {
            // Unregister先に実施
            cordova.activity.unregisterReceiver(receiver)
            receiver = null
        }
        run {
            val result = JSONObject().put("resultCode", "0001")
                .put("resultMsg", "permission granted")
            val pluginResult: PluginResult = PluginResult(PluginResult.Status.OK, result)
            // The kept callback lets later results reach the same JavaScript handler.
            pluginResult.setKeepCallback(true)
            callbackContext.sendPluginResult(pluginResult)
        }
    }

    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)
        Log.e("TEST", "=====================onRequestPermissionResult")
        // Request codes that are not in the map are ignored.
        requestedPermissions.get(requestCode)?.let {
            val permissionNotGranted = grantResults.any { it == PackageManager.PERMISSION_DENIED }

            // The block receives true only if no permission in the result was denied.
            it.invoke(!permissionNotGranted)

            // Removing the entry after the call means a later result with the same code finds
            // nothing.
            requestedPermissions.remove(requestCode)
        }
    }

    private fun stop(callbackContext: CallbackContext) {
        // When no receiver is held, stop only reports success.
        receiver?.let {
            cordova.activity.unregisterReceiver(it)
            receiver = null
        }

        callbackContext.success(
            jsonOf(
                "resultCode" to "0000",
                "resultMsg" to "OK"
            )
        )
    }

    /**
     * Pairs are put in order, so a repeated key keeps its last value; T : Any rules out null
     * values.
     */
    private fun <T : Any> jsonOf(vararg args: Pair<String, T>): JSONObject {
        val json = JSONObject()
        for ((key, value) in args) {
            json.put(key, value);
        }
        return json
    }

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {

        if (action == "start") {
            // This goes through success, not error, so JavaScript receives the "8084" code in its
            // success handler.
            callbackContext.success(
                jsonOf(
                    "resultCode" to "8084",
                    "resultMsg" to "permission is not granted"
                )
            )
        } else if (action == "stop") {
            stop(callbackContext)
        }
        // Returns true for every action, so Cordova never reports an invalid action from this
        // plugin.
        return true
    }

    class SmsReceiver(private val callbackContext: CallbackContext) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                // "pdus" holds the raw PDUs, one for each SMS segment.
                val pdus = bundle["pdus"] as Array<Any>
                val messages = Array(pdus.size) { i -> SmsMessage.createFromPdu(pdus[i] as ByteArray) }
                // Only messages[0] is read, so when several PDUs arrive, the later segments' text
                // is not in smsBody.
                val result = JSONObject().put("resultCode", "0000")
                    .put("resultMsg", "OK")
                    .put("smsBody", messages[0].messageBody)
                    .put("smsSender", messages[0].originatingAddress)
                val pluginResult: PluginResult = PluginResult(PluginResult.Status.OK, result)
                // The kept callback lets each further SMS reach the same JavaScript handler.
                pluginResult.setKeepCallback(true)
                callbackContext.sendPluginResult(pluginResult)
            }
        }
    }
}
