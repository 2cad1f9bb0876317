/*
 * Overlays a custom numeric amount keypad on a Cordova activity and reports each key press back to
 * JavaScript through one kept callback. On initialize, replaceMainViews moves the activity's
 * existing main layout inside an inflated keypad base layout, then initKeypadView binds click
 * listeners to the keypad buttons. execute routes "showAmountKeypad" and "hideAmountKeypad" to
 * methods that slide the panel in or out on the UI thread. isShowAmountKeypad suppresses a
 * repeated show or hide request. All views are found by resource name at runtime.
 */
package org.apache.cordova.amountkeypad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.garrara.oksavingbank.R

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AmountKeypad : CordovaPlugin() {

    /**
     * Set when a show is requested and cleared when a hide is requested, not when the animations
     * finish. execute uses it to ignore a second show while shown, or a hide while hidden.
     */
    private var isShowAmountKeypad = false
    /**
     * Outer overlay that switches between VISIBLE and GONE. It is lateinit, so touching it before
     * initKeypadView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var fl_amount_base_frame: FrameLayout
    /**
     * Inner panel that receives the slide-up and slide-down animations.
     */
    private lateinit var ll_amount_main_frame: LinearLayout
    /**
     * Destination of every key result; it always holds the context passed by the most recent
     * execute call.
     */
    private lateinit var callbackContext: CallbackContext

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Assigned before the action checks, so even an ignored show or hide, or an unknown
        // action, becomes the target for later key presses.
        this.callbackContext = callbackContext // 멤버 변수에 저장

        if ("showAmountKeypad" == action) {
            if (isShowAmountKeypad) return true
            // Throws JSONException when args has no object at index 0, as declared on execute. The
            // object must carry buttonSeparator, buttonTitle and buttonValue strings.
            val jsonObject = args.getJSONObject(0)
            showAmountKeypad(jsonObject)
        } else if ("hideAmountKeypad" == action) {
            if (!isShowAmountKeypad) return true
            hideAmountKeypad()
        } else {
            // Unknown actions report an error through the callback, yet still return true below.
            callbackContext.error("not implemented action : $action")
        }

        return true
    }

    /**
     * Digits send "0" to "9", the delete button sends "del" and the complete button sends
     * "completed". Each lookup is cast with as, so a view name that does not resolve makes the
     * cast of null throw.
     */
    private fun initKeypadView() {
        fl_amount_base_frame = findViewByName(cordova.activity, "fl_amount_base_frame") as FrameLayout
        ll_amount_main_frame = findViewByName(cordova.activity, "ll_amount_main_frame") as LinearLayout

        // Tapping this view hides the keypad without sending any result to JavaScript.
        val fl_dumy_view = findViewByName(cordova.activity, "fl_dumy_view") as FrameLayout
        fl_dumy_view.setOnClickListener { hideAmountKeypad() }

        val btn_keypad_1 = findViewByName(cordova.activity, "btn_keypad_1") as Button
        btn_keypad_1.setOnClickListener { onReturnCallback("1") }

        val btn_keypad_2 = findViewByName(cordova.activity, "btn_keypad_2") as Button
        btn_keypad_2.setOnClickListener { onReturnCallback("2") }

        val btn_keypad_3 = findViewByName(cordova.activity, "btn_keypad_3") as Button
        btn_keypad_3.setOnClickListener { onReturnCallback("3") }

        val btn_keypad_4 = findViewByName(cordova.activity, "btn_keypad_4") as Button
        btn_keypad_4.setOnClickListener { onReturnCallback("4") }

        val btn_keypad_5 = findViewByName(cordova.activity, "btn_keypad_5") as Button
        btn_keypad_5.setOnClickListener { onReturnCallback("5") }

        val btn_keypad_6 = findViewByName(cordova.activity, "btn_keypad_6") as Button
        btn_keypad_6.setOnClickListener { onReturnCallback("6") }

        val btn_keypad_7 = findViewByName(cordova.activity, "btn_keypad_7") as Button
        btn_keypad_7.setOnClickListener { onReturnCallback("7") }

        val btn_keypad_8 = findViewByName(cordova.activity, "btn_keypad_8") as Button
        btn_keypad_8.setOnClickListener { onReturnCallback("8") }

        val btn_keypad_9 = findViewByName(cordova.activity, "btn_keypad_9") as Button
        btn_keypad_9.setOnClickListener { onReturnCallback("9") }

        val btn_keypad_0 = findViewByName(cordova.activity, "btn_keypad_0") as Button
        btn_keypad_0.setOnClickListener { onReturnCallback("0") }

        val btn_keypad_delete = findViewByName(cordova.activity, "btn_keypad_delete") as ImageButton
        btn_keypad_delete.setOnClickListener { onReturnCallback("del") }

        val btn_keypad_complete = findViewByName(cordova.activity, "btn_keypad_complete") as Button
        // "completed" is sent before hiding, and it is the one result that releases the kept
        // callback in onReturnCallback.
        btn_keypad_complete.setOnClickListener {
            onReturnCallback("completed")
            hideAmountKeypad()
        }
    }

    /**
     * The view swap happens here, so the keypad views exist before the first show.
     */
    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        replaceMainViews(this.cordova.activity)
    }

    @SuppressLint("InflateParams")
    private fun replaceMainViews(activity: Activity) {
        // If the keypad base layout is already in the hierarchy, only the listeners are bound and
        // the view tree is left unchanged.
        if (findViewByName(activity, "fl_mtk_frame") != null) {
            this.initKeypadView()
            return
        }

        // View changes must run on the UI thread, so the swap and the listener binding are posted
        // there.
        activity.runOnUiThread {
            val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
            // Walks three levels down: content's first child, then its first child, and that
            // child's first child is the layout that gets moved.
            val originView = contentView.getChildAt(0) as ViewGroup
            val originTopLayout = originView.getChildAt(0) as ViewGroup
            // The layout is detached from its parent first because Android throws
            // IllegalStateException when adding a view that still has a parent.
            val originMainLayout = originTopLayout.getChildAt(0)
            (originMainLayout.parent as ViewGroup).removeView(originMainLayout)

            val context: Context = activity
            val mtkView = LayoutInflater.from(context)
                    .inflate(resourceId(context, "transkey_main_base", "layout"), null)

            val fl_mtk_main = mtkView.findViewById<FrameLayout>(resourceId(context, "fl_mtk_main", "id"))
            fl_mtk_main.addView(originMainLayout)
            // -1 is MATCH_PARENT for both width and height, so the moved layout fills fl_mtk_main.
            originMainLayout.layoutParams = FrameLayout.LayoutParams(-1, -1)
            // The inflated base becomes the whole content view, with the original screen nested
            // inside it.
            activity.setContentView(mtkView)

            initKeypadView()
        }
    }

    /**
     * Every result except "completed" keeps the callback alive, so one JavaScript call can receive
     * many key presses. For example, pressing 1, 2 and complete delivers "1", then "2", then
     * "completed", after which the callback is released.
     */
    fun onReturnCallback(result: String) {
        val pluginResult = PluginResult(PluginResult.Status.OK, result)
        if (result != "completed") {
            pluginResult.setKeepCallback(true)
        }
        callbackContext.sendPluginResult(pluginResult)
    }

    /**
     * Shows up to five option buttons and then slides the panel in.
     */
    fun showAmountKeypad(opts: JSONObject) {
        val buttonSeparator = opts.getString("buttonSeparator")
        val buttonTitle = opts.getString("buttonTitle")
        val buttonValue = opts.getString("buttonValue")
        // Kotlin's split with a String treats the separator literally, not as a regex. With
        // separator "|", titles "Max|Close" and values "max|close", btn_option_1 shows "Max" and
        // sends "max". btn_option_2 shows "Close", hides the keypad and sends "close".
        val buttonTitleArr = buttonTitle.split(buttonSeparator)
        val buttonValueArr = buttonValue.split(buttonSeparator)

        cordova.activity.runOnUiThread {
            // Titles and values are paired by index. Only indices 0 to 4 have a branch, so a sixth
            // title and any after it are ignored, and buttons beyond the list are not touched
            // here.
            for (i in buttonTitleArr.indices) {
                when (i) {
                    0 -> {
                        (findViewByName(cordova.activity, "btn_option_1") as Button)
                                .visibility = View.VISIBLE
                        (findViewByName(cordova.activity, "btn_option_1") as Button)
                                .text = buttonTitleArr[i]
                        (findViewByName(cordova.activity, "btn_option_1") as Button)
                                .setOnClickListener {
                                    // A "close" value starts the hide and then still sends "close"
                                    // as a kept result.
                                    if (buttonValueArr[i] == "close") {
                                        hideAmountKeypad()
                                    }
                                    onReturnCallback(buttonValueArr[i])
                                }
                    }
                    1 -> {
                        (findViewByName(cordova.activity, "btn_option_2") as Button)
                                .visibility = View.VISIBLE
                        (findViewByName(cordova.activity, "btn_option_2") as Button)
                                .text = buttonTitleArr[i]
                        (findViewByName(cordova.activity, "btn_option_2") as Button)
                                .setOnClickListener {
                                    if (buttonValueArr[i] == "close") {
                                        hideAmountKeypad()
                                    }
                                    onReturnCallback(buttonValueArr[i])
                                }
                    }
                    2 -> {
                        (findViewByName(cordova.activity, "btn_option_3") as Button)
                                .visibility = View.VISIBLE
                        (findViewByName(cordova.activity, "btn_option_3") as Button)
                                .text = buttonTitleArr[i]
                        (findViewByName(cordova.activity, "btn_option_3") as Button)
                                .setOnClickListener {
                                    if (buttonValueArr[i] == "close") {
                                        hideAmountKeypad()
                                    }
                                    onReturnCallback(buttonValueArr[i])
                                }
                    }
                    3 -> {
                        (findViewByName(cordova.activity, "btn_option_4") as Button)
                                .visibility = View.VISIBLE
                        (findViewByName(cordova.activity, "btn_option_4") as Button)
                                .text = buttonTitleArr[i]
                        (findViewByName(cordova.activity, "btn_option_4") as Button)
                                .setOnClickListener {
                                    if (buttonValueArr[i] == "close") {
                                        hideAmountKeypad()
                                    }
                                    onReturnCallback(buttonValueArr[i])
                                }
                    }
                    4 -> {
                        (findViewByName(cordova.activity, "btn_option_5") as Button)
                                .visibility = View.VISIBLE
                        (findViewByName(cordova.activity, "btn_option_5") as Button)
                                .text = buttonTitleArr[i]
                        (findViewByName(cordova.activity, "btn_option_5") as Button)
                                .setOnClickListener {
                                    if (buttonValueArr[i] == "close") {
                                        hideAmountKeypad()
                                    }
                                    onReturnCallback(buttonValueArr[i])
                                }
                    }
                }
            }

            // The overlay is made visible before the panel slides up, so the animation can be
            // seen.
            fl_amount_base_frame.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(cordova.activity, R.anim.slide_up)
            ll_amount_main_frame.startAnimation(animation)
        }
        // Set at once on the calling thread, while the UI work above is only posted and may not
        // have run yet.
        isShowAmountKeypad = true
    }

    /**
     * Starts the slide-down. The option buttons and overlay are hidden only when the animation
     * ends, so they stay visible while the panel moves out.
     */
    fun hideAmountKeypad() {
        cordova.activity.runOnUiThread {
            val animation = AnimationUtils.loadAnimation(cordova.activity, R.anim.slide_bottom)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                // Resetting all five option buttons to GONE here means the next show begins with
                // only the buttons it lists.
                override fun onAnimationEnd(animation: Animation?) {
                    (findViewByName(cordova.activity, "btn_option_1") as Button)
                            .visibility = View.GONE
                    (findViewByName(cordova.activity, "btn_option_2") as Button)
                            .visibility = View.GONE
                    (findViewByName(cordova.activity, "btn_option_3") as Button)
                            .visibility = View.GONE
                    (findViewByName(cordova.activity, "btn_option_4") as Button)
                            .visibility = View.GONE
                    (findViewByName(cordova.activity, "btn_option_5") as Button)
                            .visibility = View.GONE

                    fl_amount_base_frame.visibility = View.GONE
                }
            })
            ll_amount_main_frame.startAnimation(animation)
        }
        // Cleared at once, rather than when the slide-down animation ends.
        isShowAmountKeypad = false
    }

    /**
     * Resolves a resource by name and type in the app's own package through getIdentifier, which
     * returns 0 when nothing matches.
     */
    private fun resourceId(context: Context, name: String, type: String): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    /**
     * Returns a nullable view. Callers cast it with as, which throws if the name does not resolve
     * to a view.
     */
    fun findViewByName(activity: Activity, name: String): View? {
        return activity.findViewById(resourceId(activity, name, "id"))
    }
}
