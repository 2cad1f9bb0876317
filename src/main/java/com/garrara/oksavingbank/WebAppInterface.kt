/*
 * Receives analytics events as JSON strings from web page JavaScript and forwards them to Firebase
 * Analytics. The companion fields must be set before any call. If mFirebaseAnalytics is null, the
 * !! throws, and the exception is logged rather than rethrown.
 */
package com.garrara.oksavingbank

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

class WebAppInterface : Activity() {


    companion object {
        var mFirebaseAnalytics: FirebaseAnalytics? = null
        /**
         * A one-slot holder for the client id. A null slot puts null into the bundle and the user
         * property.
         */
        var ga4_cid = arrayOfNulls<String>(1)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun GAHybrid(jsonData: String) {
        try {
            val json = JSONObject(jsonData)
            val bundle = Bundle()
            // Missing keys give null instead of throwing.
            val event_name = if (json.has("event_name")) json.getString("event_name") else null
            val title  = if (json.has("title")) json.getString("title") else null
            val type  = if (json.has("type")) json.getString("type") else null

            val iter = json.keys()
            while (iter.hasNext()) {
                val key = iter.next().toString()
                // Matches "ep_" anywhere in the key, not only as a prefix. Values longer than 100
                // characters keep the first 100, e.g. 250 → 100.
                if (key.contains("ep_")){
                    if(json.getString(key).length > 100){
                        var en_uid = json.getString(key).chunked(100)[0] // json 데이터
                        bundle.putString(key, en_uid)
                    }else{
                        bundle.putString(key, json.getString(key)) // json 데이터
                    }
                }
                // User properties are passed without truncation.
                if (key.contains("up_")){
                    mFirebaseAnalytics!!.setUserProperty(key, json.getString(key))
                }
                if (key == "ep_uid") {
                    mFirebaseAnalytics!!.setUserId(json.getString(key))
                }
            }
            // Set after the loop, so it overrides any ep_google_cid or ep_cid_crm sent in the
            // JSON.
            bundle.putString("ep_google_cid", ga4_cid[0])
            bundle.putString("ep_cid_crm", ga4_cid[0])
            mFirebaseAnalytics!!.setUserProperty("up_cid", ga4_cid[0])

            // Type "P" logs screen_view with the title as screen_name. Any other type needs
            // event_name, and a missing one makes the !! throw, which is then logged.
            if (type == "P") {
                if (title != null) {
                    bundle.putString("screen_name", title)
                }
                mFirebaseAnalytics!!.logEvent("screen_view", bundle)
            } else {
                mFirebaseAnalytics!!.logEvent(event_name!!, bundle)
            }
        }catch (e: Exception){
            Log.i("GA4_WebInterface_Error", e.message ?: e.toString())
            e.printStackTrace()

        }
    }
}
