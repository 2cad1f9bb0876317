/*
 * WebView configured once at construction: JavaScript and DOM storage on, no caching, autoplaying
 * media, wide-viewport scaling, and a user agent tagged with the device OS.
 */
package com.garrara.oksavingbank.view

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

class OKWebView(context: Context) : WebView(context) {


    init {
        val webSettings = this.settings
        // The tag is appended with no separator, so servers must match it as a substring rather
        // than as a separate token.
        var userAgent = webSettings.userAgentString + "device_os=android;"
        webSettings.userAgentString = userAgent
        webSettings.allowContentAccess = false
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.blockNetworkImage = false
        webSettings.blockNetworkLoads = false
        webSettings.builtInZoomControls = true
        // Every load goes to the network and ignores cached responses.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.databaseEnabled = true
        // Pinch zoom stays enabled through the built-in controls, while the on-screen zoom buttons
        // are hidden.
        webSettings.displayZoomControls = false
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.mediaPlaybackRequiresUserGesture = false // 자동재생 가능
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // mixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.setNeedInitialFocus(false)
        webSettings.setSupportMultipleWindows(false)
        // Fixing text zoom at 100 percent stops page text from following the system font size.
        webSettings.textZoom = 100
        // Together with loadWithOverviewMode, this honours a page's viewport width and zooms the
        // page out to fit the screen.
        webSettings.useWideViewPort = true
    }


}
