/*
 * Runs each submitted Runnable later on the Android main thread by posting it to a main-looper
 * Handler.
 */
package syvitec.selvolio.utility

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val handler: Handler = Handler(Looper.getMainLooper())
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
