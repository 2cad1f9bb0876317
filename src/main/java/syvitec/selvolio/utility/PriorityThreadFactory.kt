/*
 * Creates threads that first set their Android process-level priority, print and ignore any
 * failure to do so, then run the given task.
 */
package syvitec.selvolio.utility

import android.os.Process
import java.util.concurrent.ThreadFactory

class PriorityThreadFactory(private val priority: Int) : ThreadFactory {

    override fun newThread(runnable: Runnable): Thread {
        return Thread(Runnable {
            try {
                Process.setThreadPriority(priority)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
            runnable.run()
        })
    }
}
