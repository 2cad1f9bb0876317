/*
 * A Cordova plugin that answers three JavaScript actions. "screenCapture" renders the WebView's
 * view to a PNG and returns it as a data URI together with the OS version and device model.
 * "captureEnabled" and "captureDisabled" clear or set FLAG_SECURE on the window of
 * MainActivity.getInstance(). Both kinds of work are posted to the UI thread, so execute returns
 * before they finish. Unknown actions return false, which Cordova reports to JavaScript as an
 * invalid action.
 */
package org.apache.cordova.screencapture

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import android.view.View
import android.view.WindowManager

import com.garrara.oksavingbank.MainActivity
import com.garrara.oksavingbank.util.BaseLog

import java.io.ByteArrayOutputStream

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NativeScreenCapture : CordovaPlugin() {
    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        if (action == "screenCapture") {
            // View access and the drawing cache have to run on the UI thread. The result therefore
            // reaches JavaScript later, from inside this runnable.
            cordova.activity.runOnUiThread {
                try {
                    // SCREEN CAPTURE
                    var GZpicture: String
                    GZpicture = "data:image/png;base64, "
                    val view: View = webView.view
                    GZpicture += captureBase64OfImage(view)

                    // DEVICE INFORMATION
                    val info = JSONObject()
                    info.put("osVersion", Build.VERSION.RELEASE)
                    info.put("model", Build.MODEL)
                    info.put("imageURI", GZpicture)

                    // CALL JS
                    callbackContext.success(info)
                } catch (e: Exception) {
                    // Any failure in capturing or in building the JSON reaches JavaScript only as
                    // the exception message, which can be null.
                    callbackContext.error(e.message)
                }
            }
            // Returning true only means the action was accepted; success or error is sent later
            // from the UI-thread runnable.
            return true
        } else if (action == "captureEnabled") {
            captureEnabled()
            // The flag change is only queued on the UI thread, so JavaScript hears success before
            // the window flag has actually changed.
            callbackContext.success()
            return true
        } else if (action == "captureDisabled") {
            captureDisabled()
            callbackContext.success()
            return true
        } else if (action == "captureEnabled") {
            captureEnabled()
            return true
        } else if (action == "captureDisabled") {
            captureDisabled()
            return true
        } else {
            return false
        }
    }

    // return: Base64 encoded image
    private fun captureBase64OfImage(view: View): String? {
        // While the drawing cache is enabled, drawingCache renders the view's current content.
        // createBitmap takes the bitmap from it before the cache is turned off again.
        view.isDrawingCacheEnabled = true
        val bm: Bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so compress ignores the quality value of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // recycle frees the bitmap's pixels once the bytes are written, so bm must not be used
        // after this.
        bm.recycle()
        // Base64.DEFAULT inserts line breaks into long output, so the data URI built in execute
        // contains newlines.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /**
     * Setting FLAG_SECURE keeps the window's content out of screenshots and off non-secure
     * displays.
     */
    private fun captureDisabled() {
        MainActivity.getInstance()!!.runOnUiThread(Runnable {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    MainActivity.getInstance()!!.window.setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                    )
                }
            } catch (e: Exception) {
                // Failures are only logged, because the caller has already been sent success.
                BaseLog.e(e.message)
            }
        })
    }

    private fun captureEnabled() {
        MainActivity.getInstance()!!.runOnUiThread(Runnable {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Clearing the flag allows the window to be captured again.
                    MainActivity.getInstance()!!.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            } catch (e: Exception) {
                BaseLog.e(e.message)
            }
        })
    }
}
