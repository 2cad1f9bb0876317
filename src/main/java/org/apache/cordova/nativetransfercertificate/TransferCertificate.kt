/*
 * Opens the transfer-confirmation screen for a web call and reports its outcome back. execute
 * passes "saveTransferCertificate" to onTransferCertificate, which copies eleven string fields
 * from the options object into an Intent and starts TransferCertificateActivity for a result. The
 * CallbackContext is stored in a field so onActivityResult can answer later.
 * onRestoreStateForActivityResult refills that field when Cordova restores the plugin. RESULT_OK
 * returns resultCode and resultMsg as JSON; any other result for the request code is reported as
 * "canceled".
 */
package org.apache.cordova.nativetransfercertificate

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TransferCertificate : CordovaPlugin() {
    /** Cordova 콜백 컨텍스트 */
    private lateinit var callbackContext: CallbackContext

    /**
     * getString throws when a key is missing, so every one of the eleven keys is required. The
     * exception leaves through execute before any activity starts.
     */
    @Throws(JSONException::class)
    private fun onTransferCertificate(callbackContext: CallbackContext, opts: JSONObject): Boolean {

        val transactionType = opts.getString("transactionType")
        val transactionDateTime = opts.getString("transactionDateTime")
        val withdrawalAccount = opts.getString("withdrawalAccount")
        val sender = opts.getString("sender")
        val transferAmount = opts.getString("transferAmount")
        val fee = opts.getString("fee")
        val depositBank = opts.getString("depositBank")
        val depositAccount = opts.getString("depositAccount")
        val receiver = opts.getString("receiver")
        // The options use snake_case keys "receiver_display" and "sender_display", but the extras
        // are written as "receiverDisplay" and "senderDisplay", which are the names the activity
        // reads.
        val receiverDisplay = opts.getString("receiver_display")
        val senderDisplay = opts.getString("sender_display")

        Intent(cordova.activity, TransferCertificateActivity::class.java)
            .putExtra("transactionType", transactionType)
            .putExtra("transactionDateTime", transactionDateTime)
            .putExtra("withdrawalAccount", withdrawalAccount)
            .putExtra("sender", sender)
            .putExtra("transferAmount", transferAmount)
            .putExtra("fee", fee)
            .putExtra("depositBank", depositBank)
            .putExtra("depositAccount", depositAccount)
            .putExtra("receiver", receiver)
            .putExtra("receiverDisplay", receiverDisplay)
            .putExtra("senderDisplay", senderDisplay)
            .apply {
                // Passing this plugin as the result target makes Cordova route the activity's
                // result to this plugin's onActivityResult.
                cordova.startActivityForResult(this@TransferCertificate, this, RC_TRANSFER_CERTIFICATE)
            }
        // The callback is kept so onActivityResult can answer later. It is set after the start, so a
        // second call before a result has Cordova answer the earlier caller as cancelled.
        this.callbackContext = callbackContext

        // Returning true keeps the call pending; the actual answer comes from onActivityResult.
        return true
    }

    /**
     * Cordova calls this when the app is rebuilt after process death, so the restored context
     * replaces the field the lateinit would otherwise lack.
     */
    override fun onRestoreStateForActivityResult(state: Bundle?, callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // RESULT_OK is answered with success; any other result is answered with an error.
        if (RC_TRANSFER_CERTIFICATE == requestCode && Activity.RESULT_OK == resultCode) {
            JSONObject().run {
                // If the extra is absent, getStringExtra yields null, and put with null leaves the
                // key out of the JSON.
                put("resultCode", intent?.getStringExtra("resultCode"))
                put("resultMsg", intent?.getStringExtra("resultMsg"))
            }.apply {
                callbackContext.success(this)
            }
        } else if (RC_TRANSFER_CERTIFICATE == requestCode) {
            // Results for other request codes are ignored.
            callbackContext.error("canceled")
        }
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        return when (action) {
            "saveTransferCertificate" -> {
                onTransferCertificate(callbackContext, args.getJSONObject(0))
            }
            else -> {
                // Unknown actions are answered with an error but still return true, so Cordova
                // treats them as handled.
                callbackContext.error("not implemented action : $action")
                true
            }
        }
    }

    /**
     * Request code 1 lets onActivityResult pick out this screen's results.
     */
    companion object {
        /** 이체확인증 화면 요청 코드 */
        private val RC_TRANSFER_CERTIFICATE = 1
    }

}
