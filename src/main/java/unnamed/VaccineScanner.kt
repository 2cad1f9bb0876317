/*
 * Starts a background scan through the scan library and routes its outcome to an optional boolean
 * callback, or to an exit dialog when none is given. startScan sets the site id and license key
 * and initialises SmartMedic. It runs a pre-check through CommonUtil.c, and only when that returns
 * "0" does it install a ScanResultHandler in the shared ScanState slot and launch
 * BackgroundScanActivity with fixed options. cancelNotifications removes both scan notifications
 * and clears that slot, after which ScanResultHandler ignores messages.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import com.TouchEn.mVaccine.b2b2c.activity.BackgroundScanActivity
import com.TouchEn.mVaccine.b2b2c.util.CommonUtil
import com.garrara.oksavingbank.view.CustomDialog
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.core.Constants

class VaccineScanner {
    /**
     * Delegates to ScanState.handler, so every VaccineScanner instance reads and writes the same
     * slot.
     */
    var handler: Handler?
        get() = ScanState.handler
        set(value) { ScanState.handler = value }

    fun startScan(activity: Activity, 
                                 siteId: String, 
                                 licenseKey: String, 
                                 function: ((Boolean) -> Unit)? = null) {


        // These values are set on Constants before init, so the most recent call's site id and
        // license key apply.
        Constants.site_id = siteId
        Constants.license_key = licenseKey
        // Any exception from SmartMedic.init is swallowed, and the pre-check below still runs.
        try {
            SmartMedic.init(activity)
        } catch (e: Exception) {
        }

        val act: Activity = activity
        val context: Context = act

        val scanResult: String? = CommonUtil.c(context, true)

        // Only an exact "0" proceeds, and null or any other value fails. callback?.invoke(false)
        // yields Unit when a callback exists, so the dialog appears only when function is null.
        if ("0" != scanResult) {
            function?.invoke(false) ?: showExitDialog(activity)
            return
        } else {
            // The handler is installed before the activity starts, so ScanResultHandler's null
            // check passes when messages arrive.
            handler = ScanResultHandler(function, activity)

            val serviceIntent = Intent(context, BackgroundScanActivity::class.java)
                .putExtra("useBlackAppCheck", true)
                .putExtra("scan_rooting", false)
                .putExtra("scan_package", true)
                .putExtra("useDualEngine", true)
                .putExtra("backgroundScan", true)
                .putExtra("rootingexitapp", true)
                .putExtra("show_update", false)
                .putExtra("show_license", false)
                .putExtra("show_notify", false)
                .putExtra("show_toast", true)
                .putExtra("show_warning", false)
                .putExtra("show_scan_ui", false)
                .putExtra("showBlackAppName", false)
            activity.startActivity(serviceIntent)
        }
    }

    /**
     * Reads the site id and license key from string resources by name. A missing name makes
     * getString throw.
     */
    fun startScanFromResources(activity: Activity,
                               function: ((Boolean) -> Unit)? = null) {
        startScan(
            activity,
            getStringResource(activity, "native_module_raon_site_id"),
            getStringResource(activity, "native_module_raon_license_key"),
            function
        )
    }

    private fun getStringResource(context: Context, name: String): String {
        val resources: Resources = context.resources
        val resourceId = resources.getIdentifier(name, "string", context.packageName)
        return resources.getString(resourceId)
    }

    fun cancelNotifications(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(ScanState.scanNotificationId)
        notificationManager.cancel(ScanState.cancelNotificationId)
        // Resets the slot startScan filled, turning later scan messages into no-ops.
        ScanState.scanner.handler = null
    }

    companion object {
        /**
         * Lives in the companion so ScanResultHandler can call it without an instance. It reaches
         * the private getStringResource through ScanState.scanner.
         */
        fun showExitDialog(activity: Activity) {
            val act: Activity = activity
            val context: Context = act
            val cd = CustomDialog(context)
            cd.setCancelable(false)
            cd.setTitle(ScanState.scanner.getStringResource(context, "mv_warning"))
            cd.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
            cd.setMessage(ScanState.scanner.getStringResource(context, "mv_app_will_be_exit"))
            // With cancelling disabled, this OK button is the dialog's exit, and it ends the
            // task's activities via finishAffinity.
            cd.setRightButton(ScanState.scanner.getStringResource(context, "mv_ok")) { _ ->
                activity.finishAffinity()
            }
            cd.show()
        }
    }
}
