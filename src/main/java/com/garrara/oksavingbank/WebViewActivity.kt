/*
 * Shows a web page in a full-screen web view and lets that page reach a few native actions.
 * onCreate reads the start address from the "moveUrl" extra, clears the web view's leftover state,
 * and attaches a client that sends tel: and intent: links to other apps. It then adds the view to
 * the layout and loads the address. Page scripts call webViewInterface through the "nativeCall"
 * bridge. Layout and view ids are looked up by name at runtime instead of through generated
 * constants.
 */
package com.garrara.oksavingbank

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.garrara.oksavingbank.util.BaseLog
import com.garrara.oksavingbank.view.OKWebView

import org.json.JSONObject

import java.util.Locale

class WebViewActivity : BaseActivity() {

    /**
     * onCreate stores each newly created activity here, so a later instance replaces an earlier
     * one.
     */
    companion object {
        var instance: WebViewActivity? = null // singleton 역활
    }

    var moveUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutIdOf("activity_webview"))
        instance = this

        // The extra is required: if it is missing, !! throws and onCreate fails before any view is
        // built.
        moveUrl = intent.getStringExtra("moveUrl")!!
        val mainLayout: FrameLayout = findViewById(idOf("main_layout"))

        val okWebView = OKWebView(this).apply {
            // 남아있는 SSL 설정, 방문 기록, 캐시를 삭제한다.
            clearSslPreferences()
            clearHistory()
            clearCache(true)

            // Page JavaScript reaches the bridge as window.nativeCall, for example
            // nativeCall.callApi('{"api":"doAppExit"}').
            addJavascriptInterface(webViewInterface(this@WebViewActivity), "nativeCall")

            webViewClient = object : WebViewClient() {
                // Returning true stops the web view from loading the address itself. The scheme
                // checks are case-sensitive, so "TEL:" falls through to the false at the end and
                // loads normally.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    if (url!!.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url.lowercase(Locale.getDefault())))
                        startActivity(intent)
                        return true
                    }

                    if (url.startsWith("intent:")) {
                        try {
                            // A missing package in the intent: URL makes the !! below throw. The
                            // catch then absorbs it, and true is still returned.
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            val existPackage = packageManager.getLaunchIntentForPackage(intent.`package`!!)
                            // An installed app is started through its launcher intent. Otherwise
                            // the store's details page for that package is opened.
                            if (existPackage != null) {
                                existPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(existPackage)
                            } else {
                                val marketIntent = Intent(Intent.ACTION_VIEW)
                                marketIntent.data = Uri.parse("market://details?id=" + intent.`package`)
                                startActivity(marketIntent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // True is returned even after a failure, so the web view never tries to
                        // load an intent: address as a page.
                        return true
                    }

                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showProgressDlg()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideProgressDlg()
                }
            }
            webChromeClient = object : WebChromeClient() {}
        }
        mainLayout.addView(okWebView)
        okWebView.loadUrl(moveUrl)

        // This shows the dialog at once, before onPageStarted fires. onPageFinished hides it.
        showProgressDlg()
    }

    /**
     * getIdentifier returns 0 when no resource has that name, so a misspelled name only fails when
     * the id is used.
     */
    fun Context.idOf(name: String): Int = resources.getIdentifier(name, "id", packageName)
    fun Context.layoutIdOf(name: String): Int = resources.getIdentifier(name, "layout", packageName)

    class webViewInterface {
        private val TAG = this::class.java.simpleName
        private var webViewActivity: WebViewActivity? = null

        constructor(webViewActivity: WebViewActivity) {
            this.webViewActivity = webViewActivity
        }

        @JavascriptInterface
        fun callApi(json: String) {
            try {
                // This first parse only feeds the log. If it fails, the second parse below fails
                // too and the method returns.
                val dicJson = JSONObject(json)
                BaseLog.i(TAG, "WebInterface callApi JSON : " + dicJson)
            } catch (e: Exception) {
                BaseLog.i(TAG, "WebInterface callApi JSON : " + json)
                BaseLog.i(TAG, "WebInterface callApi JSON Exception : " + e.message)
            }

            val dicJson: JSONObject = try {
                JSONObject(json)
            } catch (e: Exception) {
                BaseLog.e(TAG, e.localizedMessage)
                return
            }

            // "api" is required. If "param" is missing it becomes "", and if "callback" is missing
            // it becomes null.
            var api: String = try {
                dicJson.getString("api")
            } catch (e: Exception) {
                BaseLog.d(TAG, e.localizedMessage)
                return
            }

            var param: String = try {
                dicJson.getString("param")
            } catch (e: Exception) {
                BaseLog.d(TAG, e.localizedMessage)
                ""
            }

            var callback: String? = try {
                dicJson.getString("callback")
            } catch (e: Exception) {
                BaseLog.d(TAG, e.localizedMessage)
                null
            }

            // Only "doAppExit" triggers an action. It closes this activity and those below it in
            // the task that share its affinity.
            if (api.equals("doAppExit")) {
                webViewActivity?.finishAffinity()
            }
        }
    }
}
