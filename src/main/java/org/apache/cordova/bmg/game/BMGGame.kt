/*
 * Launches GameActivity from JavaScript in one of two modes and reports the game's outcome to the
 * caller. execute maps "startGame" to eventDataIdx 0 and "startGameRoulette" to eventDataIdx 1.
 * Both actions pass custNo and isFromPlugin as intent extras and share the request code RC_GAME,
 * so onActivityResult cannot tell them apart and handles both the same way. The pending
 * CallbackContext lives in one field, which onRestoreStateForActivityResult refills after the
 * process is recreated.
 */
package org.apache.cordova.bmg.game

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject

class BMGGame : CordovaPlugin() {

    companion object {
        private const val RC_GAME = 1
        private val TAG by lazy { "plugin-bmg" }
    }

    /**
     * Holds only the latest caller. Starting again before a result answers the earlier caller with an error.
     */
    private lateinit var callbackContext: CallbackContext

    private fun startGame(callbackContext: CallbackContext, opts: JSONObject): Boolean {

        // optString yields an empty string when custNo is absent, so this action does not fail on
        // a missing key.
        val custNo = opts.optString("custNo")

        val intent = Intent(cordova.activity, GameActivity::class.java)
            .putExtra("custNo", custNo)
            .putExtra("isFromPlugin", true)
            .putExtra("eventDataIdx", 0)
        cordova.startActivityForResult(this, intent, RC_GAME)
        // Set after the start: Cordova answers an earlier pending game as cancelled to the earlier caller.
        this.callbackContext = callbackContext

        return true
    }

    override fun onRestoreStateForActivityResult(state: Bundle?, callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK yields success, with a fixed code and message plus gameScore and gameRank
        // read as string extras. An absent or non-string extra reads as null, and put then leaves
        // that key out.
        when (RC_GAME == requestCode && Activity.RESULT_OK == resultCode) {
            true -> {
                val result = JSONObject()
                    .put("resultCode", "0000")
                    .put("resultMsg", "정상입니다.")
                    .put("gameScore", intent?.getStringExtra("gameScore"))
                    .put("gameRank", intent?.getStringExtra("gameRank"))

                callbackContext.success(result)
            }
            // Results for other request codes are left unanswered. A cancelled or failed game for
            // RC_GAME reaches the caller's error callback.
            false -> { if (RC_GAME == requestCode) callbackContext.error("game ended without result") }
        }

    }

    /**
     * Identical to startGame except that eventDataIdx is 1, which selects the other mode inside
     * GameActivity.
     */
    private fun startGameRoulette(callbackContext: CallbackContext, opts: JSONObject): Boolean {

        val custNo = opts.optString("custNo")

        val intent = Intent(cordova.activity, GameActivity::class.java)
            .putExtra("custNo", custNo)
            .putExtra("isFromPlugin", true)
            .putExtra("eventDataIdx", 1)
        cordova.startActivityForResult(this, intent, RC_GAME)
        this.callbackContext = callbackContext

        return true
    }

    /**
     * args is nullable here. args!! throws NullPointerException when args is null, and
     * getJSONObject(0) throws JSONException when the first element is missing or not an object.
     */
    override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
        return when (action) {
            "startGame" -> {
                val opts = args!!.getJSONObject(0)
                startGame(callbackContext, opts)
            }
            "startGameRoulette" -> {
                val opts = args!!.getJSONObject(0)
                startGameRoulette(callbackContext, opts)
            }
            else -> {
                callbackContext.error("not implemented action : $action")
                return true
            }
        }
    }
}
