/*
 * Hosts a Cordova web view as the app's main activity and shares state with other code through
 * static HybridData fields. onCreate sets up a message handler and a database helper, then builds
 * and configures the WebView. When the security policy is on, it also starts a repeating
 * cache-cleaning task; onDestroy cancels that task and deletes every file whose path is a key in
 * securityResourceData. Start pages are turned into file URLs under storagePath and loaded by
 * posting to the WebView. The back key is routed to a JavaScript callback when a plugin class is
 * present.
 */
package syvitec.selvolio.activity

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import syvitec.selvolio.MessageHandler
import syvitec.selvolio.db.HybridDBHelper
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.update.SecurityCacheCleaner
import syvitec.selvolio.utility.Log
import syvitec.selvolio.value.Constant
import syvitec.selvolio.webview.HybridChromeClient
import syvitec.selvolio.webview.HybridWebviewClient
import org.apache.cordova.CordovaActivity
import org.apache.cordova.engine.SystemWebViewEngine
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer

/**
 * SelvoLio Controller.
 */
open class SelvoLio : CordovaActivity() {
    /**
     * Used as the log tag for the deleted-file messages in onDestroy.
     */
    private val className = javaClass.simpleName
    /**
     * Set in initWebView, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainWebview: WebView

    /**
     * super.onCreate must run first because initWebView reads preferences and pluginEntries, which
     * CordovaActivity prepares there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initServices()
        initWebView()

        if(syvitec.selvolio.hybridconfig.HybridConfig.securityPolicy) {
            // Starts at once (delay 0) and repeats every SECURITY_RESOURCE_TIMER_PERIOD ms; it is
            // kept in HybridData so onDestroy can stop it.
            HybridData.resourceTimer = Timer()
            HybridData.resourceTimer?.schedule(SecurityCacheCleaner(), 0, Constant.Common.SECURITY_RESOURCE_TIMER_PERIOD)
        }
    }

    override fun onDestroy() {
        if(syvitec.selvolio.hybridconfig.HybridConfig.securityPolicy) {
            if(HybridData.resourceTimer != null) {
                // A cancelled Timer cannot be rescheduled, so each onCreate makes a new one; purge
                // drops the cancelled task from its queue.
                HybridData.resourceTimer?.cancel()
                HybridData.resourceTimer?.purge()
            }

            // Only the keys are used, as file paths; delete returns false for missing files, so
            // only files that were actually removed are logged, and the map itself is left
            // unchanged.
            if (HybridData.securityResourceData != null) {
                // Each index reads a fresh snapshot of the map's entries
                val entries = (0 until HybridData.securityResourceData!!.toList().size).asSequence()
                    .map { HybridData.securityResourceData!!.toList()[it] }
                for ((path, _) in entries) {
                    val file = File(path)
                    if (file.delete()) {
                        Log.d(className, "$@@@@  " + path + " is" + "  gone  " + "@@@@@@@")
                    }
                }
            }
        }
        // Cleanup runs before the Cordova teardown in super.onDestroy.
        super.onDestroy()
    }

    /**
     * Back key events never reach super, for both down and up. Only ACTION_UP with IAUFinish set
     * acts, so in every other case the back press is consumed with no effect.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var isDispatchKeyEvent = true
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP) {
                if (HybridData.IAUFinish) {
                    try {
                        // Probes whether the plugin class is packaged. If it is, the page's
                        // JavaScript handler decides what back does; if not, the activity
                        // finishes.
                        Class.forName("selvolio.plugin.app.AppPlugin")
                        mainWebview!!.loadUrl("javascript:\$h.app.onBackKeyPressed({'popup':false});")
                    } catch (e: ClassNotFoundException) {
                        finish()
                    }
                }
            }
            else -> isDispatchKeyEvent = super.dispatchKeyEvent(event)
        }
        return isDispatchKeyEvent
    }

    /**
     * table names a private preferences file; defaultvalue is returned when the key is absent.
     */
    fun getStringSharedPreference(table: String, key: String, defaultvalue: String): String? {
        return getSharedPreferences(table, Activity.MODE_PRIVATE).getString(key, defaultvalue)
    }

    fun setStringSharedPreference(table: String, key: String, value: String) {
        // apply writes to disk asynchronously, without reporting failure.
        getSharedPreferences(table, Activity.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getBooleanSharedPreference(table: String, key: String, defaultvalue: Boolean): Boolean {
        return getSharedPreferences(table, Activity.MODE_PRIVATE).getBoolean(key, defaultvalue)
    }

    fun setBooleanSharedPreference(table: String, key: String, value: Boolean) {
        getSharedPreferences(table, Activity.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    /**
     * Removes every key in that preferences file, not a single entry.
     */
    fun delSharedPreference(table: String) {
        getSharedPreferences(table, Activity.MODE_PRIVATE).edit().clear().apply()
    }

    private fun initServices() {
        // The handler lives in the companion object and is replaced by each new activity. The weak
        // reference keeps it from holding a destroyed activity alive.
        selvoLioHandler = MessageHandler(WeakReference(this))
        if (HybridData.dbHelper == null) {
            // Created once per process with the application context, so it outlives this activity.
            HybridData.dbHelper = HybridDBHelper(applicationContext, "HybridDB.db", null, 1)
        }
    }

    private fun initWebView() {
        this.appView = this.makeWebView()
        if (!appView.isInitialized) {
            appView.init(this.cordovaInterface, pluginEntries, preferences)
        }
        // Runs after init so the plugin manager exists when Cordova is told it is initialised.
        this.cordovaInterface.onCordovaInit(appView.pluginManager)

        // Wire the hardware volume controls to control the media stream.
        val volumePref = preferences.getString("DefaultVolumeStream", "")
        // Case-insensitive: "Media" or "MEDIA" also routes the volume keys to the music stream.
        if ("media" == volumePref.lowercase(Locale.getDefault())) {
            volumeControlStream = AudioManager.STREAM_MUSIC
        }

        mainWebview = appView.view as WebView
        // Both casts assume Cordova's system WebView engine; any other engine throws
        // ClassCastException.
        mainWebview.webViewClient = HybridWebviewClient(appView.engine as SystemWebViewEngine)
        mainWebview.webChromeClient = HybridChromeClient(appView.engine as SystemWebViewEngine)
        mainWebview.settings.javaScriptEnabled = true
        mainWebview.settings.loadWithOverviewMode = true
        mainWebview.settings.allowFileAccess = true
        mainWebview.settings.allowFileAccessFromFileURLs = true
        mainWebview.settings.useWideViewPort = true
        mainWebview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Clears memory and disk cache every time the activity's WebView is built.
        mainWebview.clearCache(true)
    }

    protected fun setWebviewProgressBar(progressbar: ProgressBar) {
        // Replaces the chrome client set in initWebView with one that also drives the given
        // progress bar.
        mainWebview.webChromeClient = HybridChromeClient(appView.engine as SystemWebViewEngine, progressbar)
    }

    protected fun attachWebviewToContainer() {
        mainWebview.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Looks the id up by name at runtime; a missing id or a view of another type makes the
        // cast throw.
        val coordinatorLayout = this.getViewByIdName("selvolio_webview_layout") as CoordinatorLayout
        coordinatorLayout.addView(mainWebview)
    }

    protected fun getWebView(): WebView {
        return mainWebview
    }

    fun loadStartPage(url: String) {
        var url = url
        if (!url.startsWith("http") && !url.startsWith("https")) {
            if (HybridData.isWebsquare) {
                url = "file://" + HybridData.storagePath + "websquare" + File.separator + "websquare.html" + (if (syvitec.selvolio.hybridconfig.HybridConfig.SPAPolicy) "#" else "?") + "w2xPath=" + url
            } else {
                url = "file://" + HybridData.storagePath + url.removePrefix("/")
            }
        }

        val startPage = url
        // Waits 10 ms on the calling thread's looper, then loadPostUrl posts again onto the
        // WebView's queue.
        Handler().postDelayed(Runnable { loadStartPageOnMain(this@SelvoLio, startPage) }, 10)
    }

    private fun loadStartPageOnMain(activity: SelvoLio, startPage: String) {
        activity.loadPostUrl(startPage)
    }

    private fun loadUrlOnMain(activity: SelvoLio, url: String) {
        activity.getWebView().loadUrl(url)
    }

    fun loadPostUrl(url: String) {
        val webView: WebView = getWebView()
        webView.post(Runnable { loadUrlOnMain(this@SelvoLio, url) })
    }

    fun getResourceID(id: String, type: String): Int {
        // getIdentifier returns 0 when no resource matches the name and type.
        return packageManager.getResourcesForApplication(packageName).getIdentifier(id, type, packageName)
    }

    fun getViewByIdName(id: String): View? {
        return findViewById(getResourceID(id, "id"))
    }

    companion object {
        lateinit var selvoLioHandler: MessageHandler
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        // On success, the URI saved in webViewCameraUri is wrapped in an Intent and parsed into
        // the chooser result. A failed or cancelled result sends null to end the web page's file
        // request. Both fields are cleared so the next request starts fresh.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                val intent = Intent()
                intent.data = HybridData.webViewCameraUri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    HybridData.webViewFilePathsCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
                }
            } else {
                HybridData.webViewFilePathsCallback?.onReceiveValue(null)
            }
            HybridData.webViewCameraUri = null
            HybridData.webViewFilePathsCallback = null
        }
        super.onActivityResult(requestCode, resultCode, resultIntent)
    }
}
