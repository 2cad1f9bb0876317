/*
 * Exposes a JavaScript-callable method that posts a message with what = 103 to the shared in-app
 * update handler. Nothing is sent while that handler is null.
 */
package syvitec.selvolio.webview

import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface

import syvitec.selvolio.model.HybridData

/**
 * JavascriptInterface 인자로 넘기기 위해 클래스로 만들어 둔 것.
 * */

open class HybridBridge {
    @JavascriptInterface
    fun dismissIAUScreen() {
        sendIAUMessage(103)
    }

    private fun sendIAUMessage(what: Int) {
        Message().also { msg ->
            msg.what = what
            HybridData.inAppUpdateHandler?.sendMessage(msg)
        }
    }

}
