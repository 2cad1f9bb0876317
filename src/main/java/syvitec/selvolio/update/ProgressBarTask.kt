/*
 * A timer task that raises a progress value by one on each run, from startProgress toward
 * endProgress, and posts every value to the in-app update handler as message 100 tagged
 * 'IAU_progress_bar'.
 */
package syvitec.selvolio.update

import android.os.Handler
import android.os.Message
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.Progress
import java.util.TimerTask

class ProgressBarTask(private val startProgress : Int, private val endProgress : Int) : TimerTask(){

    private val tag = javaClass.getSimpleName()

    private var progress = startProgress

    override fun run() {

        // endProgress itself is never sent: 0 to 3 posts 0, 1 and 2, then cancels on the fourth
        // run, and a start at or above the end cancels at once.
        if(progress < endProgress){
            sendMessage(100, Progress("IAU_progress_bar", progress.toFloat()))
            progress += 1
        }else{
            cancel()
        }
    }

    private fun sendMessage(flag : Int, data : Any?){
        val msgHandler      : Handler?      =   HybridData.inAppUpdateHandler
        val nextMsg         : Message       =   Message()
        nextMsg.what        = flag
        nextMsg.obj         = data
        msgHandler?.sendMessage(nextMsg)
    }
}
