/*
 * Passes a server key from JavaScript to an IxLogMessage and returns its collected log data and
 * built key. If the key is accepted, a 0000 object goes to the success callback. A rejected key
 * gives a 1111 object with empty fields on the error callback. Any other exception becomes an
 * ERROR result carrying the exception text, and unknown actions return false.
 */
package org.apache.cordova.incafds

import android.util.Log
import com.nprotect.seculog.IxLogMessage
import com.nprotect.truemessage.CryptoOperationException
import com.nprotect.truemessage.InvaildServerKeyException
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

class IncaFDS : CordovaPlugin() {
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        if ("getEncryptedLogData" == action) {
            try {
                val argumentSeverKey = args.getString(0)
                // Starts false, so either key-related exception below leaves it false and leads to
                // the 1111 reply.
                var result = false
                val ixLogMessage = IxLogMessage(cordova.context)
                try {
                    // The boolean from setSeverKey alone chooses the branch; everyLog and builtKey
                    // are read only after it returns true.
                    result = ixLogMessage.setSeverKey(argumentSeverKey.toString())
                } catch (e: InvaildServerKeyException) {
                    // 실패 시 result 는 false 로 남아 서버키오류로 응답
                } catch (e: CryptoOperationException) {
                }
                if (result) {
                    val successResult = JSONObject()
                    successResult.put("resultCode", "0000") // 정상
                    successResult.put("resultMsg", "정상처리")
                    successResult.put("encryptedLogData", ixLogMessage.everyLog)
                    successResult.put("encryptedKey", ixLogMessage.builtKey)
                    callbackContext.success(successResult)
                    Log.d("OkTest3", "jjsonResultObject :" + successResult)
                } else {
                    val keyErrorResult = JSONObject()
                    keyErrorResult.put("resultCode", "1111") // 서버키오류
                    keyErrorResult.put("resultMsg", "서버키오류")
                    keyErrorResult.put("encryptedLogData", "")
                    keyErrorResult.put("encryptedKey", "")
                    // Uses the same four-field shape as the success reply, so JavaScript can read
                    // resultCode from either callback.
                    callbackContext.error(keyErrorResult)
                }
            } catch (e: Exception) {
                // Also covers a missing or non-string args[0], since getString throws before any
                // key is set.
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, e.toString()))
            }
            return true
        }
        // Returning false tells Cordova the action is not handled by this plugin.
        return false
    }
}
