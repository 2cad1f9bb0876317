/*
 * Holds the process-wide scan handler slot, scanner and notification ids.
 */
package unnamed

import android.os.Handler

object ScanState {
    var handler: Handler? = null
    val scanner = VaccineScanner()
    val scanNotificationId = 12345
    val cancelNotificationId = 123456
}
