/*
 * Embeds a secure on-screen keypad in a Cordova activity and reports what the user enters back to
 * JavaScript through one CallbackContext. On construction the keypad controller is bound to newly
 * created views, and these are attached to layout containers that are looked up by resource name
 * in the host app. Each interim input sends a kept-open result with btnType "2". Completion sends
 * a final "1" and cancel sends a final "0"; both then clear the keypad, detach the views and call
 * onHideListener. The keypad is started only on the first show() or getHeight(), and later calls
 * just change visibility.
 */
package org.apache.cordova.raon.SecurityKeypad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.garrara.oksavingbank.util.Util
import com.quarira.transkey.ITransKeyActionListener
import com.quarira.transkey.TransKeyCipher
import com.quarira.transkey.TransKeyCtrl

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaActivity
import org.apache.cordova.PluginResult
import org.json.JSONObject

import kotlin.LazyThreadSafetyMode

class TransKeyWithViews(
    val activity: CordovaActivity,
    val callbackContext: CallbackContext,
    val encForServerYN: String,
    intent: Intent,
    val max: Int
) {
    /**
     * Created lazily, so the controller first exists when init calls transKeyCtrl.init.
     */
    private val transKeyCtrl by lazy { TransKeyCtrl(activity) }
    /**
     * If a name is missing from the host layout, findViewByName returns null and the cast to
     * FrameLayout throws.
     */
    private val fl_mtk_main by lazy { activity.findViewByName("fl_mtk_main") as FrameLayout }
    private val fl_mtk_frame by lazy { activity.findViewByName("fl_mtk_frame") as FrameLayout }
    private val fl_mtk_keypad_parent by lazy { activity.findViewByName("fl_mtk_keypad_parent") as FrameLayout }
    private val fl_mtk_input by lazy { activity.findViewByName("fl_mtk_input") as FrameLayout }

    /**
     * -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the keypad spans the full width and sizes its
     * own height, while the balloon layer fills its parent.
     */
    private val fl_keypad by lazy { FrameLayout(activity).apply { layoutParams = LinearLayout.LayoutParams(-1, -2) } }
    private val rl_balloon by lazy { RelativeLayout(activity).apply { layoutParams = FrameLayout.LayoutParams(-1, -1) } }

    /**
     * A fully transparent view that addViews stretches over all of fl_mtk_main.
     */
    private val dummyView by lazy {
        View(activity).apply { setBackgroundColor(Color.argb(0, 0, 0, 0)) }
    }
    /**
     * Defaults to keypad type 5 when the intent carries no mTK_keypadType.
     */
    private val keypadType = intent.getIntExtra("mTK_keypadType", 5)
    /**
     * Ensures showKeypad runs only once; after that, show() and getHeight() only change view
     * visibility.
     */
    private var isFirstShowing = true

    var onHideListener: ((TransKeyWithViews) -> Unit)? = null

    /**
     * Shows the keypad as INVISIBLE, which keeps its size but not its pixels, and measures it
     * after the next layout pass through post. The height is converted to dp, cached and reported
     * only the first time for type "0" or "1". Any other type, or a height that is already cached,
     * sends no result from here. hide() then runs in every case.
     */
    fun getHeight(type: String) {
        if (isFirstShowing) transKeyCtrl.showKeypad(keypadType).also { isFirstShowing = false }

        visible(View.INVISIBLE)
        // Measure the keypad once it has been laid out, then close it again
        fl_mtk_keypad_parent.post {
            if (type == "0" && RaonSecurityKeypad.heightKeypadQwerty == 0) {
                RaonSecurityKeypad.heightKeypadQwerty = Util.convertPixelToDp(activity, fl_mtk_keypad_parent.height)
                callbackContext.success(RaonSecurityKeypad.heightKeypadQwerty)
            } else if (type == "1" && RaonSecurityKeypad.heightKeypadNumber == 0) {
                RaonSecurityKeypad.heightKeypadNumber = Util.convertPixelToDp(activity, fl_mtk_keypad_parent.height)
                callbackContext.success(RaonSecurityKeypad.heightKeypadNumber)
            }
            hide()
        }
    }

    private val transKeyCtrlListener = object : ITransKeyActionListener {
        override fun done(intent: Intent) {
            val cipherDataEx by lazy(LazyThreadSafetyMode.NONE) {
                intent.getStringExtra("mTK_cipherDataEx")
            }
            val dummyData = intent.getStringExtra("mTK_dummyData")

            // With "N", the cipher data is re-encrypted locally using the secure key from the
            // intent. With any other value, cipherDataEx is returned unchanged.
            val cipherString = if (encForServerYN == "N") {
                val transKeyCipherD: TransKeyCipher = TransKeyCipher("SEED")
                val secureKey = intent.getByteArrayExtra("mTK_secureKey")
                transKeyCipherD.setSecureKey(secureKey)
                transKeyCipherD.getPBKDF2DataEncryptCipherDataEx(cipherDataEx)
            } else {
                cipherDataEx
            }

            val jsonObject = JSONObject().put("btnType", "1")
                .put("cipherString", cipherString)
                .put("dummyString", "*".repeat(dummyData!!.length))
            callbackContext.success(jsonObject)
            // The shared showing flag is reset only after the final result has been sent.
            RaonSecurityKeypad.keypadIsShowing = false
            transKeyCtrl.clearKeypad()
            removeViews()
            onHideListener?.invoke(this@TransKeyWithViews)
        }

        override fun cancel(intent: Intent) {
            callbackContext.success(JSONObject().put("btnType", "0"))
            RaonSecurityKeypad.keypadIsShowing = false
            transKeyCtrl.clearKeypad()
            removeViews()
            onHideListener?.invoke(this@TransKeyWithViews)
        }
    }

    init {
        transKeyCtrl.init(
            intent,
            fl_keypad, EditText(activity), HorizontalScrollView(activity),
            LinearLayout(activity), ImageButton(activity), rl_balloon
        )
        transKeyCtrl?.setTransKeyListener(transKeyCtrlListener)
        // This callback reads its cipher data and input length from the controller, not from an
        // intent.
        transKeyCtrl?.setTransKeyListenerEx { _ ->
            val transKeyCipher = TransKeyCipher("SEED")
            transKeyCipher.setSecureKey(transKeyCtrl?.secureKey)
            val cipherString = if (encForServerYN == "N") {
                transKeyCipher.getPBKDF2DataEncryptCipherDataEx(transKeyCtrl?.cipherDataEx)
            } else {
                transKeyCtrl?.cipherDataEx
            }

            val dummyString = "*".repeat(transKeyCtrl.inputLength)

            val result = JSONObject().put("btnType", "2")
                .put("cipherString", cipherString)
                .put("dummyString", dummyString)

            val realResult = PluginResult(PluginResult.Status.OK, result)
            // keepCallback leaves the JavaScript callback open, so later interim results and the
            // final result can still reach it.
            realResult.keepCallback = true
            callbackContext.sendPluginResult(realResult)

            // Finish automatically once the maximum length is reached
            if (max > 0){
                // For example, with max 6 the sixth character finishes input and sends btnType
                // "1". A max of 0 or less turns auto-finish off.
                if (max == dummyString.length){
                    // This is posted to the UI thread because it removes views.
                    activity.runOnUiThread {
                        val jsonObject = JSONObject().put("btnType", "1")
                            .put("cipherString", cipherString)
                            .put("dummyString", "*".repeat(dummyString.length))
                        callbackContext.success(jsonObject)
                        RaonSecurityKeypad.keypadIsShowing = false
                        transKeyCtrl.clearKeypad()
                        removeViews()
                        onHideListener?.invoke(this@TransKeyWithViews)
                    }
                }
            }
        }

        // Runs after the listeners are registered, so the views are attached as soon as the object
        // is built.
        addViews()
    }

    private fun addViews() {
        fl_mtk_main.addView(dummyView, FrameLayout.LayoutParams(-1, -1))
        fl_mtk_frame.addView(rl_balloon)
        fl_mtk_keypad_parent.addView(fl_keypad)
        showInput()
    }

    /**
     * Mirrors addViews, and also collapses the input container with GONE.
     */
    private fun removeViews() {
        fl_mtk_frame.removeView(rl_balloon)
        fl_mtk_keypad_parent.removeView(fl_keypad)
        fl_mtk_main.removeView(dummyView)
        hideInput()
    }

    private fun hideInput() {
        fl_mtk_input.visibility = View.GONE
    }

    private fun showInput() {
        fl_mtk_input.visibility = View.VISIBLE
    }

    /**
     * Applies one visibility value to all three views that addViews attaches to the host
     * containers.
     */
    private fun visible(vis: Int) {
        rl_balloon.visibility = vis
        fl_keypad.visibility = vis
        dummyView.visibility = vis
    }

    fun show() {
        if (isFirstShowing) transKeyCtrl.showKeypad(keypadType).also { isFirstShowing = false }
        else visible(View.VISIBLE)
    }

    /**
     * Delegates to the controller's cancel and does not change any view visibility itself.
     */
    fun hide() {
        transKeyCtrl?.cancel()
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type.
     */
    private fun Context.resourceId(name: String, type: String): Int =
        resources.getIdentifier(name, type, packageName)

    // Looks up a view by its resource name in the host app's package
    private fun Activity.findViewByName(name: String): View? =
        findViewById<View>(resourceId(name, "id"))
}
