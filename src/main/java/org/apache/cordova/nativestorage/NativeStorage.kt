package org.apache.cordova.nativestorage

import com.garrara.oksavingbank.MainActivity
import com.garrara.oksavingbank.util.PrefManager

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 네이티브 스토리지
 */
class NativeStorage : CordovaPlugin() {

    /**
     * execute(action : String, args : JSONArray, callbackContext : CallbackContext) : Boolean
     *  : 네이티브 스토리지
     *
     * saveToLocal : 로컬 스토리지 저장
     *  - args[0] : Value as a key/value pair.
     *  - Key 는 존재 해야 한다.
     *
     * JSONObject Form: key, value
     *  - key       : 키
     *  - value     : 키에 해당하는 엘리먼트 정보
     *
     * callbackContext.success() 저장된 이후 로직을 추가할 경우에 사용한다.
     *
     * retrieveFromLocal : 로컬 스토리지 수신
     *  - args[0]   : 불러올 키
     *
     * return
     *  : 로컬 스토리지 값
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        if (action == saveToLocal) {
            try {
                // args[0] is itself a JSON string, e.g. {"key":"bigTxtVal","value":"Y"}. A missing
                // key or value throws JSONException and yields JSON_EXCEPTION.
                val json = JSONObject(args.getString(0))
                val key = json.getString("key")
                val value = json.getString("value")
                PrefManager.setDeviceStorage(cordova.context, key, value)
                // Saving "bigTxtVal" reapplies text zoom at once. The value is already stored when
                // !! throws on a missing instance; that is reported as ERROR.
                if (key == "bigTxtVal") {
                    MainActivity.getInstance()!!.setTextZoom()
                }
                callbackContext.success()
                return true
            } catch (e: JSONException) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
            } catch (e: Exception) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, e.toString()))
            }
        } else if (action == retrieveFromLocal) {
            try {
                val key = args.getString(0)
                // A key that was never saved returns an empty string.
                callbackContext.success(PrefManager.getDeviceStorage(cordova.context, key, ""))
                // Reading "pushCheckYn" also hides the splash view, after the result is sent. With
                // ?. this step is skipped when no instance exists.
                if (key == "pushCheckYn") {
                    MainActivity.getInstance()?.onHideSplashView()
                }
                return true
            } catch (e: JSONException) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
            } catch (e: Exception) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, e.toString()))
            }
        }
        return false
    }

    companion object {
        /** saveToLocal     - 로컬 저장 스토리지 액션 */
        private const val saveToLocal = "saveToLocal"

        /**
         * retrieveFromLocal   - 로컬 스토리지 수신
         */
        private const val retrieveFromLocal = "retrieveFromLocal"
    }

}
