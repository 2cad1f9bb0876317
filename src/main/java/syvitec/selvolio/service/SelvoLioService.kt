/*
 * Runs as a sticky background service whose work is cleanup when the app's task is removed. At
 * that point it deletes from storage every file whose path is a key of
 * HybridData.securityResourceData. Returning START_STICKY from onStartCommand lets the system
 * recreate the service after killing it.
 */
package syvitec.selvolio.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.utility.Log
import java.io.File
import kotlin.collections.asSequence

class SelvoLioService : Service() {
    private val tag: String = javaClass.simpleName
    // --------------------------------------------------------------------------------------
    // Service Override Methods
    // --------------------------------------------------------------------------------------
    override fun onBind(intent: Intent?): IBinder =
            TODO("not implemented")

    // 앱 종료시
    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d(tag,"onTaskRemoved!!!")
        // delete every file whose path is a key of securityResourceData
        HybridData.securityResourceData?.let {
            (0 until it.toList().size).asSequence().map { index -> HybridData.securityResourceData!!.toList()[index] }.forEach {
                // delete returns false for a missing or undeletable file, which is skipped without
                // logging, and the loop carries on with the remaining paths.
                if(File(it.first).delete()) Log.d(tag,"$@@@@  ${it.first} is  gone  @@@@@@@")
            }
        }
    }

    override fun onDestroy() {
        Log.d(tag,"onDestroy!!!")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_STICKY
    }
}
