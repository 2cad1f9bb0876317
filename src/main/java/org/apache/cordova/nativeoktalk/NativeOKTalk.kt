/*
 * Shows and hides a chat web view that belongs to MainActivity. On initialize it inflates an
 * "oktalk_webview" layout, gives its container to MainActivity, puts MainActivity's okTalkWebView
 * inside it and lays the frame over the activity content. "open" and "close" forward to
 * MainActivity and store the callback in the companion, so okTalkCallback can later push messages
 * to JavaScript. Resources are resolved by name at runtime through getIdentifier.
 */
package org.apache.cordova.nativeoktalk

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.garrara.oksavingbank.MainActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray

class NativeOKTalk : CordovaPlugin() {
    companion object {
        /**
         * Last callback passed to "open" or "close", and it is the target of okTalkCallback.
         */
        var nativeCallbackContext: CallbackContext? = null

        /**
         * With type true, keepCallback leaves the JS callback able to get more messages. With
         * false, this message ends it.
         */
        fun okTalkCallback(msg: String, type: Boolean) {
            nativeCallbackContext?.let {
                val pluginResult = PluginResult(PluginResult.Status.OK, msg)
                pluginResult.keepCallback = type // 호출할 JS 함수가 여러 개 일 경우 사용
                nativeCallbackContext?.sendPluginResult(pluginResult)
            }
        }
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Unknown actions report an error themselves and still return true, so Cordova adds no
        // invalid-action result of its own.
        return when {
            action == "open" -> {
                // Throws JSONException when no first argument is given.
                val url = args.getString(0)
                onOKTalkWebViewOpen(callbackContext, url)
            }
            action == "close" -> {
                onOKTalkWebViewClose(callbackContext)
            }
            else -> {
                callbackContext.error("not implemented action : $action")
                true
            }
        }
    }

    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        replaceMainViews(cordova.activity)
    }

    private fun findViewByName(activity: Activity, name: String) : View? {
        return activity.findViewById(activity.resourceId(name, "id"))
    }

    /**
     * Looks the name up in the app's own package and returns 0 when no resource has that name and
     * type.
     */
    private fun Context.resourceId(name: String, type: String): Int {
        return resources.getIdentifier(name, type, this.packageName)
    }

    private fun onOKTalkWebViewOpen(callbackContext: CallbackContext, url: String) : Boolean {
        nativeCallbackContext = callbackContext

        // When MainActivity.instance is null nothing is shown, yet "open" still returns true and
        // leaves the callback unanswered.
        MainActivity.instance?.run {
            onOKTalkWebViewShow(url)
        }

        return true
    }

    private fun onOKTalkWebViewClose(callbackContext: CallbackContext) : Boolean {
        nativeCallbackContext = callbackContext

        MainActivity.instance?.run {
            onOKTalkWebViewClose()
        }
        // "close" answers at once, unlike "open", which leaves its callback pending for
        // okTalkCallback.
        callbackContext.success()
        return true
    }

    private fun replaceMainViews(activity: Activity) {
        // A container already present means the overlay was built before, so a second frame is not
        // added.
        if (null != findViewByName(activity, "oktalk_webview_container")) {
            // 이미 구성한 상태
            return
        }

        // Inflation and view changes are posted to the UI thread, while the check above runs on
        // the calling thread.
        activity.runOnUiThread {
            // Inflated without a parent, so the root's own layout params are not applied and the
            // frame gets its size from addContentView below.
            val layoutFrame = LayoutInflater.from(activity).inflate(
                activity.resourceId("oktalk_webview", "layout"),
                null
            )

            MainActivity.instance?.run {
                okTalkWebViewContainer = layoutFrame.findViewById(activity.resourceId("oktalk_webview_container", "id"))
            }
            MainActivity.instance?.run {
                okTalkWebViewContainer?.addView(okTalkWebView)
            }
            // The -1, -1 values are MATCH_PARENT for width and height, so the frame covers the
            // whole content area above the existing views.
            activity.addContentView(layoutFrame, FrameLayout.LayoutParams(-1, -1))
        }
    }
}
