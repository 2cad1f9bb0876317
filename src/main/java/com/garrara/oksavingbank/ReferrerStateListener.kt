package com.garrara.oksavingbank

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import org.apache.cordova.CordovaWebView
import kotlin.jvm.internal.Ref

/**
 * The first run's install referrer connection (MainActivity.makeWebView): once it is set up, the page
 * gets the cookie firstOpen=1 (later runs get firstOpen=0) and the connection is closed.
 */
class ReferrerStateListener(
    private val client: Ref.ObjectRef<Any?>,
    private val cordovaWebView: CordovaWebView,
    private val activity: MainActivity,
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        activity.runOnUiThread {
            cordovaWebView.cookieManager.setCookie("file://", "firstOpen=1")
        }
        (client.element as InstallReferrerClient).endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {}
}
