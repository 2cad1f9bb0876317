/*
 * Opens NativePDFViewerActivity with titles, hint and URL taken from the JS arguments, and answers
 * JavaScript when that activity returns. The callback is kept in a field because the reply only
 * comes in onActivityResult. onRestoreStateForActivityResult puts it back when Cordova restores
 * the plugin for a pending result. Any return other than RESULT_OK for this request code still
 * resolves with success and no data.
 */
package org.apache.cordova.nativepdfviewer

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject

class NativePDFViewer : CordovaPlugin() {
    /**
     * Must be set by onPdfViewer or by the restore hook before onActivityResult runs. Otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var callbackContext: CallbackContext

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        return when (action) {
            "openPDF" -> {
                onPdfViewer(callbackContext, args)
            }
            else -> {
                callbackContext.error("not implemented action : $action")
                true
            }
        }
    }

    private fun onPdfViewer(
        callbackContext: CallbackContext,
        args: JSONArray
    ): Boolean {
        this.callbackContext = callbackContext
        // Argument order is mainTitle, itemTitle, pdfURL, pdfHint, and a missing index throws
        // JSONException.
        val mainTitle = args.getString(0)
        val itemTitle = args.getString(1)
        val pdfURL = args.getString(2)
        val pdfHint = args.getString(3)

        val intent = Intent(cordova.activity, NativePDFViewerActivity::class.java)
            .putExtra("mainTitle", mainTitle)
            .putExtra("itemTitle", itemTitle)
            .putExtra("pdfHint", pdfHint)
            .putExtra("pdfURL", pdfURL)

        // Passing this sends the result to this plugin's onActivityResult.
        cordova.startActivityForResult(this, intent, RC_PDFVIEWER)

        return true
    }

    override fun onRestoreStateForActivityResult(state: Bundle?, callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (RC_PDFVIEWER == requestCode && RESULT_OK == resultCode) {
            // An absent extra gives null, and org.json's put with null removes the key, so the
            // reply then lacks that field.
            val resultObject = JSONObject()
                .put("resultCode", intent?.getStringExtra("resultCode"))
                .put("resultMsg", intent?.getStringExtra("resultMsg"))

            callbackContext.success(resultObject)
        } else {
            // A cancel or another request code resolves success with no data, so JavaScript sees
            // no error in either case.
            callbackContext.success()
        }
    }

    companion object {
        private const val RC_PDFVIEWER = 1
    }
}
