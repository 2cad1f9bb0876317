/*
 * Turns in-app-update actions from the web layer into messages on HybridData.inAppUpdateHandler,
 * passing the CallbackContext itself as the message object. "iauinit" posts what 0 and
 * "offlineCheck" posts what 19. "onpause" and "onresume" are accepted and do nothing, and any
 * other action is only logged. Dispatch runs on the Cordova thread pool and execute returns true
 * for every action, so the plugin itself never answers the callback.
 */
package syvitec.selvolio.plugin.inappupdate

import android.os.Message
import android.util.Log
import syvitec.selvolio.model.HybridData
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

class IAUPlugin : CordovaPlugin() {

    //--------------------------------------------------------------------------------------
    // PRIVATE VALs
    //--------------------------------------------------------------------------------------
    private val tag: String = javaClass.simpleName

    //--------------------------------------------------------------------------------------
    // Cordova Plugin Methods
    //--------------------------------------------------------------------------------------
    override fun execute(
        action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        Log.e(tag,"IAUPlugin exec, action = $action")
        // The JSON args are not passed on; only the action and the callback reach the dispatcher.
        cordova.threadPool.execute { dispatchAction(action, this, callbackContext) }
        return true
    }

    // --------------------------------------------------------------------------------------
    // PRIVATE METHODS
    // --------------------------------------------------------------------------------------
    private fun postToHandler(what: Int, obj: Any) {
        val message = Message()
        message.what = what
        message.obj = obj
        // With no handler registered the message is dropped, and the callback handed over in it is
        // never answered.
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }

    // --------------------------------------------------------------------------------------
    // COMPANION OBJECT
    // --------------------------------------------------------------------------------------
    companion object {
        private fun dispatchAction(
                action: String?,
                plugin: IAUPlugin,
                context: CallbackContext?
        ) {
            when (action) {
                "iauinit" -> plugin.postToHandler(0, context as Any)
                "offlineCheck" -> plugin.postToHandler(19, context as Any)
                    "onpause","onresume" -> {}
                else -> Log.d(plugin.tag,"Is not defined action in IAU Plugin - action = $action")
            }
        }

    }
}
