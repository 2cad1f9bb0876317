/*
 * Bridge object exposed to page JavaScript. callApi takes a JSON string holding an api, an
 * optional param and an optional callback, and forwards them to MainActivity as a Bundle.
 * Malformed JSON or a missing api ends the call after logging, while a missing param or callback
 * is passed on as an empty string.
 */
package com.garrara.oksavingbank.view

import android.os.Bundle
import android.webkit.JavascriptInterface
import com.garrara.oksavingbank.MainActivity
import com.garrara.oksavingbank.util.BaseLog
import org.json.JSONObject

class OKWebViewInterface(private val mainActivity: MainActivity)
{
    private val TAG = this.javaClass.simpleName

    @JavascriptInterface
    fun callApi(json: String)
    {
        // This first parse only logs; the JSON is parsed again below for actual use.
        try {
            val jsonObject = JSONObject(json)
            BaseLog.i(TAG, "WebInterface callApi JSON : $jsonObject")
        }
        catch (e: Exception)
        {
            BaseLog.i(TAG, "WebInterface callApi JSON : $json")
            BaseLog.i(TAG, "WebInterface callApi JSON Exception : ${e.message}")
        }

        val jsonObject = try {
            JSONObject(json)
        }
        catch (e: Exception) {
            BaseLog.e(TAG, e.localizedMessage)
            return
        }

        var api = ""
        var param = ""
        var callback = ""

        try {
            try {
                try {
                    // getString throws when the key is absent, so a message without api is dropped
                    // and nothing is posted.
                    api = jsonObject.getString("api")
                } catch (e: Exception) {
                    BaseLog.d(TAG, e.localizedMessage)
                    return
                }

                try {
                    try {
                        // A missing param is logged and stays an empty string.
                        param = jsonObject.getString("param")
                    } catch (e: Exception) {
                        BaseLog.d(TAG, e.localizedMessage)
                    }
                } catch (e: Exception) {
                    BaseLog.d(TAG, e.localizedMessage)
                    return
                }

                try {
                    callback = jsonObject.getString("callback")
                } catch (e: Exception) {
                    BaseLog.d(TAG, e.localizedMessage)
                }
            } catch (e: Exception) {
                BaseLog.e(TAG, e.localizedMessage)
                return
            }
        } catch (e: Exception) {
            BaseLog.e(TAG, e.localizedMessage)
            return
        }

        // For example, {"api":"a","callback":"cb"} posts api=a, callback=cb and an empty param.
        val bundle = Bundle()
        bundle.putString("api", api)
        bundle.putString("callback", callback)
        bundle.putString("param", param)
        mainActivity.postMessage(bundle)
    }
}
