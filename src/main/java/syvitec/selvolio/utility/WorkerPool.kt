/*
 * Wraps a fixed-size pool of background-priority worker threads, and also keeps a main-thread
 * executor and the device's processor count.
 */
package syvitec.selvolio.utility

import android.os.Process
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WorkerPool(numberOfThread: Int) {

    var executor: ThreadPoolExecutor

    private val mainExecutor: Executor

    private val coreCount: Int = Runtime.getRuntime().availableProcessors()

    init {
        val keepAliveSeconds = 60L // Determines how long the excess thread can be idle before it will be terminated
        val threadFactory: ThreadFactory = PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND)
        // Core and maximum size are both numberOfThread and the queue is unbounded, so extra tasks
        // wait in the queue instead of adding threads, and the 60-second keep-alive has no excess
        // threads to end.
        executor = ThreadPoolExecutor(numberOfThread, numberOfThread, keepAliveSeconds, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory)
        mainExecutor = MainThreadExecutor()
    }
}
