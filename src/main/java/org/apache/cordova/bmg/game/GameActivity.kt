/*
 * Shows a full-screen WebView game for one event that is running now. onCreate builds a layout of
 * a WebView with a centered progress bar, then a background thread downloads the event list,
 * decrypts it with AES, parses it as a JSON array and keeps only events whose date range contains
 * the current time. Back on the UI thread, the event at the eventDataIdx extra becomes a URL with
 * the customer number and the game_scheme route, and is loaded. The page ends the game by opening
 * an "intent:#Intent;" URL, whose score and rank are handed to a caller that set isFromPlugin.
 */
package org.apache.cordova.bmg.game

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import unnamed.ServerConfig

class GameActivity : AppCompatActivity() {
    companion object {
        private val TAG = javaClass.simpleName
    }

    /**
     * Set only in onDestroy and read only inside runOnUiThread blocks, so both happen on the main
     * thread; the download thread can finish after the activity is gone, and this flag then stops
     * the dialog or page load.
     */
    private var destroyed = false

    /**
     * Looked up by resource name on first use in generateUrl, which runs after the event list
     * arrives; its value becomes the route parameter of the game URL.
     */
    private val event_scheme: String by lazy {
        val id = resources.getIdentifier("game_scheme", "string", packageName)
        resources.getString(id)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(progressBar: ProgressBar): WebView {
        val webView = WebView(this).apply {
            settings.apply {
                javaScriptEnabled = true
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = false
                domStorageEnabled = true
                databaseEnabled = true
                setLightTouchEnabled(true)
                loadWithOverviewMode = false
                useWideViewPort = true
                pluginState = WebSettings.PluginState.ON
                builtInZoomControls = false
                setSupportZoom(false)
                allowFileAccess = true
                cacheMode = WebSettings.LOAD_DEFAULT
            }

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // The page signals the end of a game by opening such a URL; it is never
                    // loaded, and its ;-separated key=value parts become paramMap.
                    if (url.startsWith("intent:#Intent;")) {
                        // Example: "intent:#Intent;i.score=120;i.rank=3;end" gives {i.score=120,
                        // i.rank=3}; "end" splits to one element and is dropped, as are "k=" once
                        // its trailing empty part is removed and any value holding a second "=".
                        // "%2C" in a value becomes a comma.
                        val paramMap = url.replace("intent:#Intent;", "")
                            .split(";")
                            .map { it.split("=").dropLastWhile { it.isEmpty() } }
                            .filter { it.size == 2 }
                            .map { Pair(it[0], it[1].replace("%2C", ",")) }
                            .toMap()
                        // Only a caller that set isFromPlugin gets score and rank back, as strings
                        // that are null when the key was absent; otherwise the activity just
                        // closes.
                        if (intent.getBooleanExtra("isFromPlugin", false)) {
                            setResult(
                                Activity.RESULT_OK,
                                Intent()
                                    .putExtra("gameScore", paramMap["i.score"])
                                    .putExtra("gameRank", paramMap["i.rank"])
                            )
                            finish()
                        } else {
                            finish()
                        }
                        // Returning true stops the WebView from trying to load the intent URL
                        // itself.
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }

                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    // Hiding the bar on each history update too, not only when a page finishes,
                    // covers navigations that change the URL without a full page load.
                    progressBar.visibility = View.GONE
                }
            }
        }

        return webView
    }

    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // requestWindowFeature must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Converts dp to pixels for this screen: 30 dp on a display with density 2.0 gives 60 px.
        val dpToPx: (Float) -> Float = {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, it, resources.displayMetrics)
        }

        val progressDimension = dpToPx(30.0f).toInt()
        val progressBar = ProgressBar(this).apply {
            val layoutParams = RelativeLayout.LayoutParams(progressDimension, progressDimension)
            // -1 is RelativeLayout.TRUE, so the bar is centered over the WebView.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            this.layoutParams = layoutParams
        }

        val webView = createWebView(progressBar)

        RelativeLayout(this).apply {
            gravity = Gravity.CENTER
            // -1 by -1 is MATCH_PARENT in both directions; the progress bar is added afterwards,
            // so it is drawn on top.
            addView(webView, RelativeLayout.LayoutParams(-1, -1))
            addView(progressBar)
            setContentView(this)
        }
        supportActionBar?.let { it.hide() }

        // An index into the filtered list of running events built below, not into the raw server
        // array; it defaults to 0.
        val eventDataIdx = intent.getIntExtra("eventDataIdx", 0)
        val url = ServerConfig.instance.getEventInfoUrl()

        // Network I/O runs off the main thread, where Android throws NetworkOnMainThreadException;
        // every UI change goes back through runOnUiThread.
        Thread {
            try {
                // The whole response is read, then decrypted in one doFinal with AES using the
                // bytes of the fixed key string.
                val dec = URL(url).openStream().use { it.readBytes() }.let {
                    val key = "KEY_PLACEHOLDER!".toByteArray()
                    val cipher = Cipher.getInstance("AES")
                    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
                    cipher.doFinal(it)
                }
                String(dec, Charsets.UTF_8)
            } catch (e: Exception) {
                // instance finish check
                runOnUiThread {
                    // Any failure in download or decryption ends here; the dialog can't be
                    // cancelled, so its only button closes the activity.
                    if (destroyed) return@runOnUiThread
                    AlertDialog.Builder(this)
                        .setMessage("이벤트 정보 요청에 실패하였습니다")
                        .setCancelable(false)
                        .setPositiveButton("확인") { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                        .show()
                }
                // Leaves the thread, so the parsing steps below never run after a failed download.
                return@Thread
            }.let { decoded ->
                val array = JSONArray(decoded)
                (0 until array.length()).map { i -> array.getJSONObject(i) }
            }.let {
            // Start and end are read as month/day/year in the device locale; a parsed date is at
            // midnight of that day.
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            // keep only events that are running now (end date counts until 23:59:59)
            it.filter { o ->
                val start = o.optString("start").toDate(sdf) ?: return@filter false
                val end = o.optString("end").toDate(sdf)?.let { d ->
                    val c = Calendar.getInstance()
                    c.time = d
                    c.set(Calendar.HOUR_OF_DAY, 23)
                    c.set(Calendar.MINUTE, 59)
                    c.set(Calendar.SECOND, 59)
                    c.time
                } ?: return@filter false
                if (start > end) return@filter false
                val now = Date()
                // Both comparisons are strict, so a moment exactly at start or at 23:59:59 of the
                // end day does not count as running.
                start < now && now < end
            }
                    .map { o ->
                        EventInfo(
                            o.optString("campaignId"),
                            o.optString("start"),
                            o.optString("end"),
                            o.optInt("status", -1),
                            o.optString("url"),
                            o.optString("title"),
                            o.optString("desc"),
                            o.optInt("maxScore", 0)
                    )
                }
            }.let { eventInfoList -> 
                // instance finish check
                runOnUiThread {
                    if (destroyed) return@runOnUiThread
                    // An index outside the list, including any index when no event is running,
                    // shows a dialog whose only button closes the activity.
                    if (eventDataIdx !in eventInfoList.indices) {
                        AlertDialog.Builder(this)
                            .setMessage("진행중인 이벤트가 없습니다")
                            .setCancelable(false)
                            .setPositiveButton("확인") { dialog, which ->
                                dialog.dismiss()
                                finish()
                            }
                            .show()
                    } else {
                        val custNo = intent.getStringExtra("custNo")!!.let {
                            // An empty or "Guest" number becomes "Guest" plus the first 8
                            // characters of a random UUID, such as "Guest3f9a1c2e", so each guest
                            // session gets a new id.
                            if (it.isEmpty() || it == "Guest") "Guest" + UUID.randomUUID().toString().substring(0, 8) else it
                        }
                        val targetUrl = generateUrl(eventInfoList.get(eventDataIdx), custNo)
                        webView.loadUrl(targetUrl)
                    }
                }
            }
        }.start()
    }

    /**
     * Returns null instead of throwing when the text doesn't match the pattern, so the filter can
     * drop that event.
     */
    private fun String.toDate(sdf: SimpleDateFormat): Date? {
        return try {
            sdf.parse(this)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Asks before leaving: only the positive button runs the default back handling, which finishes
     * the activity, and the negative one just closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("게임 종료")
            .setMessage("게임을 종료 할까요?")
            .setPositiveButton("예"){ dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
            }
            .setNegativeButton("아니오"){ dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }

    private fun generateUrl(event: EventInfo, custNo: String): String {
        // Uses "&" when the event url already has a query, otherwise "?": "game?x=1" becomes
        // "game?x=1&app_user=Guest3f9a1c2e&route=<scheme>&ostype=android", with custNo and the
        // scheme inserted without encoding.
        val sep = when(event.url.contains("?")) {
            true -> "&"
            else -> "?"
        }
        return Uri.parse("${event.url}${sep}app_user=${custNo}&route=$event_scheme&ostype=android")
            .toString()
    }

    /**
     * Built from each running event's JSON object: missing string fields come from optString as
     * "", a missing status as -1 and a missing maxScore as 0; in this file only url is read.
     */
    data class EventInfo(val campaignId: String, val start: String, val end: String, val status: Int, val url: String, val title: String, val desc: String, val maxScore: Int)
}
