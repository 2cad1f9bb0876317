/*
 * Maps scan messages to the caller's boolean callback. What 1300 and 1000 give is true, and
 * anything else gives false. With no callback, a failing message shows the exit dialog instead.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Message

class ScanResultHandler(
        val callback: ((Boolean) -> Unit)?,
        val activity: Activity
    ) : Handler() {
    override fun handleMessage(msg: Message) {

        // Messages arriving after cancelNotifications cleared the shared handler slot are dropped.
        if (ScanState.scanner.handler == null) return
        when (msg.what) {
            1300 -> {
                callback?.invoke(true)
                return
            }
            1000 -> {
                callback?.invoke(true)
            }
            else -> {
                callback?.invoke(false) ?: VaccineScanner.showExitDialog(activity)
            }
        }
    }
}
