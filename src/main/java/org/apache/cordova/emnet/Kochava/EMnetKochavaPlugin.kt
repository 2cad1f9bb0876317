/*
 * Forwards a named page event from JavaScript to both the Kochava tracker and Firebase Analytics,
 * then answers with a JSON result code. execute passes the first argument object to sendEvent.
 * sendEvent checks for pageName and fills an empty Google client id from the lazily read stored
 * value. It then sends the same three values to both analytics libraries.
 */
package org.apache.cordova.emnet.Kochava

import android.os.Bundle
import com.garrara.oksavingbank.App
import com.garrara.oksavingbank.util.BaseLog
import com.google.firebase.analytics.FirebaseAnalytics
import com.kochava.base.Tracker
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EMnetKochavaPlugin : CordovaPlugin() {
    /**
     * Read at most once, on first use. Any exception, such as the application not being App, or a
     * missing "&cid" entry yields "", so ep_google_cid can still end up empty.
     */
    private val stored_google_cid: String by lazy {
        try {
            val at = cordova.activity.application as App
            at.googleTracker.get("&cid") ?: ""
        } catch (e: Exception) { "" }
    }
    // 정상처리: [0000] 정상처리되었습니다.
    // 필수값누락: [1000] 필수값 누락 (pageName)
    private fun sendEvent(callbackContext: CallbackContext, opts: JSONObject) {
        val pageName = opts.optString("pageName", "")
        BaseLog.e("kochava sendEvent : $pageName")
        // A missing or empty pageName is reported through the success callback with resultCode
        // 1000, so JavaScript must check resultCode rather than rely on the error path.
        if(pageName.isEmpty()) {
            callbackContext.success(jsonOf(
                "resultCode" to "1000",
                "resultMsg" to "필수값 누락 (pageName)"
            ))
        }
        else {
            val ep_user_id = opts.optString("ep_user_id", "")
            // 빈값인 경우 저장된 google_cid 사용
            val ep_google_cid = opts.optString("ep_google_cid", "").let { if(it.isEmpty()) stored_google_cid else it }

            // pageName is both the event type and its name, and the custom fields carry the same
            // values as the Firebase bundle below.
            Tracker.sendEvent(Tracker.Event(pageName)
                .setName(pageName)
                .addCustom("ep_user_id", ep_user_id)
                .addCustom("ep_google_cid", ep_google_cid)
            )
            val bundle = Bundle()
            bundle.putString("pageName", pageName)
            bundle.putString("ep_user_id", ep_user_id)
            bundle.putString("ep_google_cid", ep_google_cid)
            // The Firebase event name is always "select_content", whatever the page; the page
            // travels only as the pageName parameter.
            FirebaseAnalytics.getInstance(cordova.activity).logEvent("select_content", bundle)
            callbackContext.success(jsonOf(
                "resultCode" to "0000",
                "resultMsg" to "정상 처리되었습니다."
            ))
        }
    }

    /**
     * All pairs share one value type T, here String, and are put in argument order, so a repeated
     * key keeps the later value.
     */
    private fun <T> jsonOf(vararg args: Pair<String, T>): JSONObject =
        JSONObject().apply { args.forEach { (k, v) -> put(k, v) } }

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
        // Only "sendEvent" is handled; any other action still returns true without sending a
        // callback.
        if(action == "sendEvent") {
            // args[0] must be a JSON object; otherwise getJSONObject throws the JSONException that
            // execute declares.
            val jsonObject = args!!.getJSONObject(0)
            sendEvent(callbackContext, jsonObject)
        }
        return true
    }
}
