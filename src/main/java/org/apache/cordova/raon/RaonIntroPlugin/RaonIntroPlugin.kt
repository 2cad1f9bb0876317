package org.apache.cordova.raon.RaonIntroPlugin

import android.app.Activity
import org.apache.cordova.CordovaPlugin
import unnamed.AppIronHolder
import unnamed.ScanState
import unnamed.ServerConfig
import unnamed.VaccineScanner

/**
 * The start checks that MainActivity runs: the mVaccine scan (VaccineScanner) and the AppIron app
 * check (AppIronAuthenticator against ServerConfig's authCheck URL).
 */
class RaonIntroPlugin : CordovaPlugin() {
    companion object {
        /** A failed scan shows the exit dialog unless the activity is already gone. */
        fun initVaccine(activity: Activity, isDestroyed: () -> Boolean) {
            ScanState.scanner.startScanFromResources(activity) { clean ->
                if (!clean && !isDestroyed()) {
                    VaccineScanner.showExitDialog(activity)
                }
            }
        }

        /** Reports "0000" or the AppIron error code, off the UI thread. */
        fun initAppProtect(activity: Activity, resultCallback: (String) -> Unit) {
            AppIronHolder.instance.authenticate(activity, ServerConfig.getAuthCheckUrl(), resultCallback)
        }

        fun destroy(activity: Activity) {
            ScanState.scanner.cancelNotifications(activity)
        }
    }
}
