/*
 * Runs AppIron app authentication on a new background thread and reduces the outcome to a code
 * string. The code stays "0000" unless authenticateApp throws AppIronException, in which case its
 * errorCode replaces it. authenticate hands that code to the caller's callback. showExitWarning
 * turns any other code into a non-cancellable alert whose OK button closes the task, with texts
 * looked up by resource name.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import com.barun.appiron.android.AppIron
import com.barun.appiron.android.AppIronException

class AppIronAuthenticator {

    /**
     * resultCallback runs on the worker thread, not the caller's. For example, a clean run
     * delivers "0000", and an AppIronException with errorCode 1102 delivers "1102".
     */
    fun authenticate(context: Context, url: String, resultCallback: (String) -> Unit) {
        object  : Thread() {
            override fun run() {
                var code = "0000"
                try {
                    AppIron.getInstance(context).authenticateApp(url, 30000)
                } catch (e: AppIronException) {
                    code = e.errorCode.toString()
                }
                resultCallback(code)
            }
        }.start()
    }

    private fun getStringByName(activity: Activity, name: String): String {
        val res: Resources = activity.resources
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so every name passed here must exist as a string resource
        // in the app package.
        val resId: Int = res.getIdentifier(name, "string", activity.packageName)
        return res.getString(resId)
    }

    fun showExitWarning(activity: Activity, isDestroyed: () -> Boolean, url: String) {
        object : Thread() {
            override fun run() {
                var code = "0000"
                try {
                    AppIron.getInstance(activity).authenticateApp(url, 30000)
                } catch (e: AppIronException) {
                    code = e.errorCode.toString()
                }
                val warningCode = arrayOf("1100","1101","1102","1103")

                // isDestroyed is asked on the worker thread after authentication returns, so no
                // dialog is built for an activity the caller already reports as gone.
                if (code != "0000" && !isDestroyed()) {
                    activity.runOnUiThread {
                        // Codes 1100 to 1103 get the general warning title with the by_connection
                        // exit message. Any other failing code, such as 1200, gets the app warning
                        // title with the plain exit message.
                        val strTitle = if (warningCode.contains(code)) {
                            getStringByName(activity, "raon_appiron_warning")
                        } else {
                            getStringByName(activity, "raon_appiron_warning_app")
                        }

                        val strDescription = if (warningCode.contains(code)) {
                            getStringByName(activity, "raon_appiron_app_will_be_exit_by_connection")
                        } else {
                            getStringByName(activity, "raon_appiron_app_will_be_exit")
                        }

                        // 새로운 경고창 표시
                        AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(strTitle)
                            .setMessage(strDescription)
                            .setPositiveButton(getStringByName(activity, "raon_appiron_ok")) { dialog, _ ->
                                dialog.dismiss()
                                activity.finishAffinity()
                            }
                            .show()
                    }
                }
            }
        }.start()
    }
}
