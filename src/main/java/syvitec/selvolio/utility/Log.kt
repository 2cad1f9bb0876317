package syvitec.selvolio.utility

import syvitec.selvolio.hybridconfig.HybridConfig

/**
 * SelvoLio's log: writes to android.util.Log only while HybridConfig.loggable is on (the server's
 * "Loggable", which a release build turns off).
 */
object Log {
    fun d(tag: String?, msg: String) {
        if (HybridConfig.loggable) android.util.Log.d(tag, msg)
    }

    fun e(tag: String?, msg: String) {
        if (HybridConfig.loggable) android.util.Log.e(tag, msg)
    }
}
