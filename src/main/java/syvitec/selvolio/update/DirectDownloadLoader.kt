/*
 * Reloads the direct-download list from the database into HybridData.directDownloadData on a
 * background thread. It then posts what 14 with a TaskResult saying whether the load worked.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import java.lang.ref.WeakReference

class DirectDownloadLoader(weakActivity: WeakReference<InAppUpdate>) : AsyncTask<Any, Any, Any>() {
    private val activityRef: WeakReference<InAppUpdate> = weakActivity

    override fun doInBackground(vararg params: Any?): String {
        val args = params.filterIsInstance<String>().toTypedArray()
        return runInBackground(*args)
    }

    protected fun runInBackground(vararg params: String?): String {
        try{
            // The list is replaced before the query. If the query throws, or dbHelper is null and
            // the !! fails, directDownloadData stays empty and failure is posted.
            HybridData.directDownloadData = ArrayList()
            HybridData.directDownloadData!!.addAll(HybridData.dbHelper?.directDownloadgetAll()!!)

            postToHandler(14, TaskResult(true, null))
        }
        catch (e : Exception){
            e.printStackTrace()
            postToHandler(14, TaskResult(false, null))
        }
        return ""
    }

    //    메세지를 Handler로 전달
    private fun postToHandler(what : Int, obj : Any?) {
        val message = Message()
        message.what = what
        message.obj = obj
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }
}
