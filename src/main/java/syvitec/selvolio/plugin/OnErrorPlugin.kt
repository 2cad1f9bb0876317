/*
 * Handles the "onErrorOccured" action from the web layer by parsing its string argument as a JSON
 * object and posting it to HybridData.inAppUpdateHandler as a message with what 201. execute
 * returns true at once and hands the work to the Cordova thread pool, so parsing, posting and the
 * reply happen off the calling thread. Unparseable arguments and unknown actions are answered
 * through callbackContext.error. On success an OK result with no payload is sent after the message
 * is posted, even when no handler is registered and the message is dropped.
 */
package syvitec.selvolio.plugin

import android.os.Message
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.utility.Log
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONException
import org.json.JSONObject

class OnErrorPlugin : CordovaPlugin() {
    private val tag: String = javaClass.simpleName

    @Throws(JSONException::class)
    override fun execute(action: String?, args: String?, callbackContext: CallbackContext?): Boolean {
        // Returning true tells Cordova the action is accepted; the real outcome reaches the page
        // only through the callback.
        cordova.threadPool.execute { dispatchAction(action, this, args, callbackContext) }

        return true
    }

    // --------------------------------------------------------------------------------------
    // PRIVATE METHODS
    // --------------------------------------------------------------------------------------
    private fun postToHandler(what: Int, obj: Any?) {
        val message = Message()
        message.what = what
        message.obj = obj
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }


    // --------------------------------------------------------------------------------------
    // COMPANION OBJECT
    // --------------------------------------------------------------------------------------
    companion object {
        private fun dispatchAction(
            action: String?,
            plugin: OnErrorPlugin,
            args: String?,
            context: CallbackContext?
        ) {
            when {
                action == "onErrorOccured" -> {
                    Log.d(plugin.tag, "onErrorOccured !! val = $args")
                    val parsed = try {
                        // Null args become an empty string, which JSONObject rejects with a
                        // JSONException, so missing arguments take the same error path as
                        // malformed ones.
                        JSONObject(args ?: "")
                    } catch (e: JSONException) {
                        Log.d(plugin.tag, "onErrorOccured args not a JSON object: ${e.message}")
                        context?.error("Invalid arguments")
                        // Returning here skips both the handler message and the OK result, so the
                        // caller receives only the error.
                        return
                    }
                    plugin.postToHandler(201, parsed)
                    if (context != null) {
                        val pr = PluginResult(PluginResult.Status.OK)
                        context.sendPluginResult(pr)
                    }
                }
                else -> context?.error("action $action is not defined")
            }
        }
    }
}
