/*
 * Bridges web-page calls to the AdBrixRm SDK. execute sends each action name to a private handler,
 * which reads the first argument object, calls the SDK and resolves the callback. init stores its
 * callback in the companion object, where the static sendNotification can reach it to push strings
 * to the page with the callback kept open. A string already held in receivedNotification is sent
 * once init registers.
 */
package org.apache.cordova.adbrix

import android.content.BroadcastReceiver

import com.garrara.oksavingbank.MainActivity
import com.igaworks.v2.core.AdBrixRm

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdbrixPlugin : CordovaPlugin() {

    private val receivers: MutableList<BroadcastReceiver> = ArrayList()

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {

        when(action) {
            "init" ->
                this.init(callbackContext)
            "Login" ->{
                // args!! throws if no array is passed, and getJSONObject(0) throws the
                // JSONException declared on execute when the first element is missing or is not an
                // object.
                val data : JSONObject = args!!.getJSONObject(0)
                this.Login(callbackContext, data)
            }
            "CustomEvent" ->{
                val data : JSONObject = args!!.getJSONObject(0)
                this.CustomEvent(callbackContext, data)
            }
        }

        return true
    }
    private fun init(callbackContext: CallbackContext){

        notifyCallback = callbackContext
        // Deliver a notification that arrived before the callback was registered
        receivedNotification?.let {
            sendNotification(it)
            // Cleared after delivery, so a later init does not send the same string again.
            receivedNotification = null
        }

    }

    private fun Login(callbackContext: CallbackContext, opts: JSONObject) {
        // A missing user_id becomes an empty string, which is still passed to login.
        val userId = opts.optString("user_id", "")
        AdBrixRm.login(userId)
        callbackContext.success()
    }

    private fun DeferredDeepLink(callbackContext: CallbackContext) {
        val data = JSONObject()
        // With no deferred link, put with a null value leaves url out of the object and resultCode
        // is "9999". With a link, both url and "0000" are sent.
        data.put("url", MainActivity.getInstance()?.deferredDeepLink)
        if (MainActivity.getInstance()?.deferredDeepLink == null) {
            data.put("resultCode", "9999")
        } else {
            data.put("resultCode", "0000")
        }
        callbackContext.success(data)
    }

    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        cordovaWebView = webView
        // Runs once when the plugin is created, so the upload interval is set before any action
        // runs.
        AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.MIN)

    }

    private fun CustomEvent(callbackContext: CallbackContext, opts: JSONObject) {
        val event = opts.optString("event", "")
        AdBrixRm.event(event)
        callbackContext.success()
    }

    companion object {

        private var cordovaWebView: CordovaWebView? = null

        var notifyCallback: CallbackContext? = null
        var receivedNotification: String? = null

        /**
         * With no callback registered, the string is dropped; this method does not save it to
         * receivedNotification.
         */
        fun sendNotification(notification: String) {
            notifyCallback?.let {
                val result = PluginResult(PluginResult.Status.OK, notification)
                // Keeping the callback lets the same init callback receive every later
                // notification.
                result.keepCallback = true
                it.sendPluginResult(result)
            }

        }
    }


}
