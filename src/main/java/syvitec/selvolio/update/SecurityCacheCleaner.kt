/*
 * Runs periodically to delete cached security resource files older than the configured limit. It
 * takes file paths and their save times from the shared map and removes each map entry only after
 * its file is deleted.
 */
package syvitec.selvolio.update

import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.utility.Log
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.TimerTask

class SecurityCacheCleaner : TimerTask() {

    private val logTag: String = javaClass.simpleName

    override fun run() {
        if (HybridData.securityResourceData != null) {
            val timeInCache = HashMap<String, Long>()

            (0 until HybridData.securityResourceData!!.toList().size).asSequence().map { HybridData.securityResourceData!!.toList()[it] }.forEach {
                // Age is counted in whole seconds and must exceed the limit: with a limit of 60,
                // an entry saved 60999 ms ago gives 60 and stays, while one saved 61000 ms ago is
                // selected.
                if ((((Calendar.getInstance().timeInMillis - it.second) / 1000) > HybridConfig.securityTimerLimit)) {
                    timeInCache[it.first] = it.second
                }
            }

            (0 until timeInCache.toList().size).asSequence().map { timeInCache.toList()[it] }.forEach {
                // A file that cannot be deleted keeps its entry and is tried again on the next
                // run.
                if (File(it.first).delete()) {
                    Log.d(logTag, "$@@@@  ${it.first} is  gone  @@@@@@@")
                    HybridData.securityResourceData!!.remove(it.first)
                }
            }
        }
    }
}
