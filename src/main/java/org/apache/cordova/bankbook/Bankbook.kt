/*
 * Bridges a JavaScript call to a native screen. execute routes "saveBankbook" to onBankbook, which
 * copies the option fields into intent extras and starts BankbookActivity for a result. The
 * caller's CallbackContext is kept in one field and answered later from onActivityResult, so only
 * one request can be pending at a time. onRestoreStateForActivityResult refills that field when
 * Cordova rebuilds the plugin after the app process was recreated.
 */
package org.apache.cordova.bankbook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject

class Bankbook : CordovaPlugin() {

    companion object {
        private const val RC_BANKBOOK = 1
    }

    private lateinit var callbackContext: CallbackContext

    /**
     * Returns true so Cordova treats the action as handled, while the JavaScript callback stays
     * open until onActivityResult answers it.
     */
    private fun onBankbook(callbackContext: CallbackContext, opts: JSONObject): Boolean {

        // getString throws JSONException if any of these five keys is missing, so all five are
        // required and only seizPrtionYn is optional.
        val accountName = opts.getString("accountName")
        val accountNumber = opts.getString("accountNumber")
        val userName = opts.getString("userName")
        val regDate= opts.getString("regDate")
        val issueDate = opts.getString("issueDate")

        // 통장제목 중 압류방지전용통장에 대한 코드 처리
        val seizPrtionYn = if(opts.has("seizPrtionYn")) opts.getString("seizPrtionYn") else ""

        val intent = Intent(cordova.activity, BankbookActivity::class.java)
            .putExtra("accountName", accountName)
            .putExtra("accountNumber", accountNumber)
            .putExtra("userName", userName)
            .putExtra("regDate", regDate)
            .putExtra("issueDate", issueDate)
            .putExtra("seizPrtionYn", seizPrtionYn)
        cordova.startActivityForResult(this, intent, RC_BANKBOOK)
        // Set after the start, so Cordova answers an earlier pending caller as cancelled.
        this.callbackContext = callbackContext
        return true
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Unknown actions get an explicit error but still return true, so Cordova does not also
        // report them as an invalid action.
        return when (action) {
            "saveBankbook" -> {
                val opts = args.getJSONObject(0)
                onBankbook(callbackContext, opts)
            }
            else -> {
                callbackContext.error("not implemented action : $action")
                return true
            }
        }
    }

    /**
     * Without this, a result that arrives after process recreation would read the lateinit field
     * before it is set and throw.
     */
    override fun onRestoreStateForActivityResult(state: Bundle?, callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // RC_BANKBOOK with RESULT_OK is answered with success; the back button's RESULT_CANCELED
        // with an error.
        when (RC_BANKBOOK == requestCode && Activity.RESULT_OK == resultCode) {
            true -> {
                // Both save outcomes arrive here as RESULT_OK, so the JavaScript side must check
                // resultCode ("0000" saved, "1111" failed). A missing extra is null, which
                // JSONObject.put treats as removing the key.
                val result = JSONObject()
                    .put("resultCode", intent?.getStringExtra("resultCode"))
                    .put("resultMsg", intent?.getStringExtra("resultMsg"))
                 callbackContext.success(result)
            }
            false -> { if (RC_BANKBOOK == requestCode) callbackContext.error("canceled") }
        }
    }

}
