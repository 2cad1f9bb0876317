/*
 * Exposes three Cordova actions that open a secure keypad, close it, or measure its height,
 * replying to JavaScript through the stored CallbackContext. Showing builds an Intent of keypad
 * options and either starts the keypad activity for a result (showType "0") or hands the Intent to
 * a TransKeyWithViews shown over the page; onActivityResult turns the returned extras into a JSON
 * reply. The shared companion flag keypadIsShowing makes show and height requests return early
 * while it is true. At initialize the web content is moved into an inflated frame layout.
 */
package org.apache.cordova.raon.SecurityKeypad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quarira.transkey.TransKeyActivity
import com.quarira.transkey.TransKeyCipher
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONObject

class RaonSecurityKeypad : CordovaPlugin() {
  /**
   * Replaced on every execute call, so onActivityResult replies on the context of the most recent
   * action.
   */
  private lateinit var callbackContext: CallbackContext
  /**
   * Set only by onDestroy; once true, onActivityResult drops every result.
   */
  private var isDestroyed = false
  var tkv: TransKeyWithViews? = null
  /**
   * Never changed here, so mTK_Prevent_Capture is always true for shown keypads.
   */
  private var isNoneCapture = true

  companion object {
    /**
     * Companion fields are shared by every plugin instance; heightSecurityKeypad treats a height
     * of 0 as not yet known.
     */
    var keypadIsShowing = false
    var heightKeypadQwerty = 0
    var heightKeypadNumber = 0

    private const val TAG = "plugin-raon-mtk"
    /**
     * Lets onActivityResult tell the keypad activity's result apart from other activities'
     * results.
     */
    private const val REQUEST_CODE = 778

    // PBKDF2 random key handed to the keypad when encForServerYN is "N"
    private val pbkdf2Key by lazy { byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00) }
  }

  /**
   * Set by showSecurityKeypad and read in onActivityResult to decide whether the cipher data is
   * converted before it is returned.
   */
  private lateinit var encForServerYN: String

  /**
   * Returning true tells Cordova the action was handled, so for an unknown action the error
   * callback is the only reply.
   */
  override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
    this.callbackContext = callbackContext

    return when (action) {
      "hideSecurityKeypad" -> hideSecurityKeypad()
      "showSecurityKeypad" -> showSecurityKeypad(callbackContext, args!!.getJSONObject(0))
      "heightSecurityKeypad" -> heightSecurityKeypad(callbackContext, args!!.getJSONObject(0))
      else -> {
        callbackContext.error("not implemented action : $action")
        true
      }
    }
  }

  /**
   * A result with any other request code is ignored and leaves keypadIsShowing unchanged.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    if (isDestroyed) {
      return
    }

    if (requestCode == REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        val cipherDataEx by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra("mTK_cipherDataEx") }
        // For "N" the secure key from the result is set on a SEED cipher, which converts
        // cipherDataEx through its PBKDF2 method; otherwise cipherDataEx is returned unchanged.
        var cipherString = if (encForServerYN == "N") {
          val transkey = TransKeyCipher("SEED")
          transkey.setSecureKey(intent?.getByteArrayExtra("mTK_secureKey"))
          transkey.getPBKDF2DataEncryptCipherDataEx(cipherDataEx)
        } else {
          cipherDataEx
        }
        val dummyString = intent?.getStringExtra("mTK_dummyData")

        callbackContext.success(
            JSONObject()
                .put("btnType", "1")
                .put("cipherString", cipherString)
                .put("dummyString", dummyString)
        )
      } else {
        // Any result other than RESULT_OK, such as a cancel, replies with btnType "0" only.
        callbackContext.success(JSONObject().put("btnType", "0"))
      }
      keypadIsShowing = false
    }
  }

  /**
   * A call made while a keypad is showing returns true with no callback, so that caller never gets
   * a reply.
   */
  private fun showSecurityKeypad(callbackContext: CallbackContext, opt: JSONObject): Boolean {
    if (keypadIsShowing) {
      return true
    }
    keypadIsShowing = true
    val type = opt.optString("type", "0")
    val showType = opt.optString("showType", "1")
    val textTitle = opt.optString("textTitle", "")
    // A non-numeric min or max makes toInt throw NumberFormatException.
    val min = opt.optString("min", "0").toInt()
    val max = opt.optString("max", "0").toInt()

    encForServerYN = opt.optString("encForServerYN", "Y")

    val secureKey = "MobileTransKey10".toByteArray()
    val preventCapture = isNoneCapture

    // Type "0" maps to keypad type 5; any other value maps to 4.
    val keypadType = if (type == "0") 5 else 4

    val transkeyIntent = Intent(this.cordova.activity, TransKeyActivity::class.java)
        .putExtra("mTK_keypadType", keypadType)
        .putExtra("mTK_inputType", 2)
        .putExtra("mTK_maxLength", if (max == 0) 200 else max)
        .putExtra("mTK_minLength", min)
        .putExtra("mTK_secureKey", secureKey)
        .putExtra("mTK_label", textTitle)
        .putExtra("mTK_NumpadUseCancelBtn", true)
        .putExtra("mTK_cryptType", 1)
        .putExtra("mTK_Prevent_Capture", preventCapture)
        .putExtra("mTK_UseTalkBack", true)

    if (encForServerYN == "N") {
      transkeyIntent.putExtra("mTK_Pbkdf_randkey", pbkdf2Key)
    }

    // Both branches create or start UI, so they run on the UI thread.
    this.cordova.activity.runOnUiThread {
      if (showType == "0") {
        this@RaonSecurityKeypad.cordova.startActivityForResult(this, transkeyIntent, REQUEST_CODE)
      } else {
        tkv = TransKeyWithViews(this.cordova.activity as CordovaActivity, callbackContext, encForServerYN, transkeyIntent, max).apply {
          // Clearing tkv on hide makes a later hideSecurityKeypad a no-op.
          onHideListener = {
            tkv = null
          }
        }
        tkv?.show()
      }
    }

    return true
  }

  /**
   * Moves the first child found three ViewGroup levels below android.R.id.content into fl_mtk_main
   * of the inflated layout, then makes that layout the content view; the hierarchy must already
   * have that depth.
   */
  private fun replaceMainViews(activity: Activity) {
    // This check runs before the UI-thread block is posted, so two calls made before it runs could
    // both wrap.
    if (findViewByName(activity, "fl_mtk_frame") != null) {
      return // already replaced
    }

    activity.runOnUiThread {
      val contentView = activity.findViewById<ViewGroup>(android.R.id.content)

      val original = ((contentView.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
      val originalParent = original.parent as ViewGroup
      originalParent.removeView(original)

      val frame = LayoutInflater.from(activity).inflate(resourceId(activity, "transkey_main_base", "layout"), null)
      frame
          .findViewById<FrameLayout>(resourceId(activity, "fl_mtk_main", "id"))
          .addView(original)
      // MATCH_PARENT makes the moved view fill its new container.
      original.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

      activity.setContentView(frame)
    }

  }

  private fun findViewByName(activity: Activity, name: String): View? {
    return activity.findViewById(resourceId(activity, name, "id"))
  }

  /**
   * Replies with no callback; hiding only happens when an embedded keypad exists.
   */
  private fun hideSecurityKeypad(): Boolean {
    this.tkv?.let { transKeyViews ->
      this.cordova.activity.runOnUiThread {
        transKeyViews.hide()
      }
    }

    return true
  }

  override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
    super.initialize(cordova, webView)
    val activity = this.cordova.activity
    replaceMainViews(activity)
  }

  override fun onDestroy() {
    isDestroyed = true
  }

  private fun resourceId(context: Context, name: String, type: String): Int {
    // getIdentifier returns 0 when no resource of that name and type exists.
    return context.resources.getIdentifier(name, type, context.packageName)
  }

  /**
   * Known heights for type "0" (qwerty) or "1" (number) are returned at once and the flag is
   * cleared; otherwise a one-character keypad with capture prevention off is built and
   * TransKeyWithViews measures it, with keypadIsShowing left true here.
   */
  private fun heightSecurityKeypad(callbackContext: CallbackContext, opt: JSONObject): Boolean {
    if (keypadIsShowing) {
      return true
    }
    keypadIsShowing = true
    val type = opt.optString("type", "0")
    if (type == "0" && heightKeypadQwerty != 0) {
      callbackContext.success(heightKeypadQwerty)
      keypadIsShowing = false
      return true
    }
    if (type == "1" && heightKeypadNumber != 0) {
      callbackContext.success(heightKeypadNumber)
      keypadIsShowing = false
      return true
    }
    val secureKey = "MobileTransKey10".toByteArray()

    val keypadType = if (type == "0") 5 else 4

    val transkeyIntent = Intent(this.cordova.activity, TransKeyActivity::class.java)
        .putExtra("mTK_keypadType", keypadType)
        .putExtra("mTK_inputType", 2)
        .putExtra("mTK_maxLength", 1)
        .putExtra("mTK_minLength", 0)
        .putExtra("mTK_secureKey", secureKey)
        .putExtra("mTK_NumpadUseCancelBtn", true)
        .putExtra("mTK_cryptType", 1)
        .putExtra("mTK_Prevent_Capture", false)

    this.cordova.activity.runOnUiThread {
      tkv = TransKeyWithViews(this.cordova.activity as CordovaActivity, callbackContext, "N", transkeyIntent, 1).apply {
        onHideListener = {
          tkv = null
        }
      }
      tkv?.getHeight(type)
    }

    return true
  }
}
