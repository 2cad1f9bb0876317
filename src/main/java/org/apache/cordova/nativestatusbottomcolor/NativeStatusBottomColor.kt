package org.apache.cordova.nativestatusbottomcolor

import android.graphics.Color
import android.os.Build
import android.view.WindowManager

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

/**
 * 상단 바, 하단 바 색상 변경
 */
class NativeStatusBottomColor : CordovaPlugin() {

    /**
     * setStatusBarBackgroundColor : Unit
     *  : 상단 바 색상, 하단 바 색상 변경
     *
     * args : Array
     *  : args[0]: 색상 값 6자리
     *  : args[1]: 필수 값 (사용하지 않음)
     *
     * action : String
     *  : changeStatusBarColor : 상단 바 색상 변경
     *  : changeBottomColor : 하단 바 색상 변경
     *
     * callbackContext : CallbackContext
     */
    private fun setStatusBarBackgroundColor(args: JSONArray, action: String, callbackContext: CallbackContext) {
        // statusBarColor and navigationBarColor exist only from Lollipop on. Older devices get
        // success with a message instead of an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val changeNavColor = args.getString(0)
            val doNotChangeApiBelowMarshmallow = args.getString(1)

            val window = cordova.activity.window
            // The bar colors are drawn only while the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            try {
                if (action == "changeStatusBarColor") {
                    // The argument comes without '#', e.g. "FF0000" becomes "#FF0000". A string
                    // parseColor cannot read throws IllegalArgumentException.
                    window.statusBarColor = Color.parseColor("#$changeNavColor")
                } else if (action == "changeBottomColor") {
                    window.navigationBarColor = Color.parseColor("#$changeNavColor")
                }
            } catch (e: Exception) {
                callbackContext.error(e.message)
            }
            callbackContext.success()
        } else {
            callbackContext.success("지원하지않음")
        }
    }

    /**
     * args : Array
     *  : args[0] : 색상 값 6자리
     * callbackContext : CallbackContext
     * return : Boolean
     */
    override fun execute(
        action: String, args: JSONArray, callbackContext: CallbackContext
    ): Boolean {
        // Window changes must run on the UI thread. So every action returns true at once, and the
        // result is sent later from the UI thread.
        cordova.activity.runOnUiThread {
            setStatusBarBackgroundColor(args, action, callbackContext)
        }
        return true
    }
}
