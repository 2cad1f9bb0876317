/*
 * Checks each line of a refresh table of "path,hash" entries against stored and bundled hashes,
 * then downloads stale or missing files into local storage using a worker pool. refreshEntries
 * parses the table and queues one checkAndDownload per entry. That method either skips the entry
 * or calls downloadFile, and each finished entry goes through onEntryCompleted. The shared
 * completion counter reaches the line count only when no download has failed, and then the success
 * message is sent. The first download failure instead stops the pool and sends an error message
 * under the same message code.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import android.util.SparseArray
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.httpGet
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.WorkerPool
import syvitec.selvolio.utility.isEncryptionTarget
import syvitec.selvolio.utility.toFullUrl
import syvitec.selvolio.value.Constant
import org.apache.commons.io.FileUtils
import java.io.File
import java.lang.ref.WeakReference

class HybridResourceRefresher(private val weakActivity: WeakReference<InAppUpdate>) : AsyncTask<Any, Any, Any>() {

    private val logTag = javaClass.simpleName
    /**
     * Stored hashes from the database, keyed by the hashCode of the slash-normalized relative
     * path; cleared once every entry is done.
     */
    private var fileHashes : SparseArray<String>? = null

    private var totalEntries : Int = 0
    /**
     * Changed only inside the synchronized onEntryCompleted, because worker threads finish entries
     * concurrently.
     */
    private var completedEntries : Int = 0

    private lateinit var refreshThreadPool : WorkerPool
    /**
     * Guarded by this object's monitor so that only the first failing download sends an error
     * report.
     */
    private var errorReported : Boolean = false

    override fun doInBackground(vararg args: Any?): Any? {
        return refreshEntries(*args.filterIsInstance<String>().toTypedArray())
    }


    protected fun refreshEntries(vararg params: String): String {
        fileHashes = HybridData.dbHelper?.setRefreshHashTableData()
        Constant.Timestamps.lastSave = System.currentTimeMillis()
        val refreshList : List<String> = HybridData.refreshTableString!!.split("\n")

        totalEntries = refreshList.size
        refreshThreadPool = WorkerPool(Runtime.getRuntime().availableProcessors() * 2)

        refreshList.forEach { refreshData ->
            try {
                val splitString = refreshData.split(",")
                // A line without a comma fails here and is counted as finished, so the total can
                // still be reached.
                val serverHash = splitString[1].trim()
                refreshThreadPool.executor?.execute {
                    // Backslashes become slashes so that table paths like "img\a.png" give the
                    // same hash key and URL as "img/a.png".
                    this.checkAndDownload(splitString[0].replace("\\", "/").trim(), serverHash)
                }
            } catch (e: IndexOutOfBoundsException) {
                Log.d(logTag, "Refresh Hash Element is not valid!!!!")
                onEntryCompleted()
            }
        }
        return ""
    }



    private fun checkAndDownload(filePath: String, serverHash: String) {
        try {
            val file = File("${HybridData.storagePath}$filePath")

            // A path that resolves outside storage, for example through "..", is counted as done
            // without any download.
            if (!isInsideStorage(file)) {
                Log.d(logTag, "$filePath [Path is outside of storage!!!]")
                onEntryCompleted()
                return
            }

            val fileHash : String?

            var localHash : String? = null
            var connectionStatus = false

            fileHash = fileHashes?.get(filePath.hashCode())?.trim()
            if (HybridData.localReourceCopyExec) {
                // The bundled hash table is keyed without the leading slash, so "/js/app.js" is
                // looked up as "js/app.js".
                localHash = HybridData.localResourceHash?.get(filePath.removePrefix("/").hashCode())?.trim()
                Log.d(logTag, "serverHash = $serverHash ++++++ localHash = $localHash")
                connectionStatus = serverHash == HybridData.localResourceHash?.get(filePath.removePrefix("/").hashCode())?.trim()
            }

            // Download only when the bundled copy does not match and the stored file is stale or missing
            if (!connectionStatus && (fileHash != serverHash || !file.exists())) {
                Log.d(logTag, "$filePath [Hash is Different or File is not Exists!! +++++++]  :::  serverHash = $serverHash  ***  fileHash = $fileHash")
                downloadFile("${HybridConfig.serverUrl}$filePath", file)
            }
            else {
                Log.d(logTag, "$filePath [Hash is Same!!!]")
                onEntryCompleted()
            }
        } catch (e: IndexOutOfBoundsException) {
            throw e
        }
    }


    private fun isInsideStorage(file: File): Boolean {
        val basePath = File("${HybridData.storagePath}").canonicalPath.trimEnd(File.separatorChar)
        val targetPath = file.canonicalPath
        // Appending the separator keeps a sibling such as "/data/app2/x" from passing as inside
        // "/data/app"; trimming it from the base first avoids a doubled separator.
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }


    private fun downloadFile(filePath: String, file: File): Boolean {

        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        var httpConnection : Request

        val headers = HashMap<String, String>()
        headers["Connection"] = "Keep-Alive"

        httpConnection = filePath.toFullUrl().httpGet().header(headers).timeout(Constant.Common.NETWORK_TIMEOUT)

        // Blocking request on the worker thread; the result holds either the data or an error.
        val(_, response, result) = httpConnection.response()
        val (_, error) = result

        if (error == null) {

            if(file.isEncryptionTarget()) {
                Encryption.encryptToFile(response.data, file)
            }
            else {
                FileUtils.writeByteArrayToFile(file, response.data)
            }

            // Counted only after the file is written, so reaching the total means every downloaded
            // file is on disk.
            onEntryCompleted()

            return true
        }
        else {
            Log.d(logTag, "Refresh Check Error +++ $filePath")
            // Stops queued and running checks; the failed entry is never counted, so the success
            // message cannot follow.
            refreshThreadPool.executor?.shutdownNow()

            // Tests and sets the flag in one locked step, so if several downloads fail at once
            // only one error message is sent.
            if(synchronized(this) { val first = !errorReported; errorReported = true; first }) {

                val tempTitle = weakActivity.get()!!.resources.getString(weakActivity.get()!!.getResourceID("error_F006", "string"))
                val tempStatus = "${result.component2()}"
                val tempContent = "Please Check if there is file exists, File = $filePath"

                val error = ErrorReport(filePath, "F006", tempTitle, "", tempStatus, "Refresh File Download Error", tempContent)
                sendMessage(8, TaskResult(false, error))

                return false
            }
            return false
        }

    }

    @Synchronized
    private fun onEntryCompleted() {
        completedEntries++
        if (completedEntries == totalEntries) {
            fileHashes?.clear()
            // The bundled hash table is no longer needed once every entry has been compared
            // against it.
            if(HybridData.localReourceCopyExec) { HybridData.localResourceHash = null }
            Constant.Timestamps.lastLoad = System.currentTimeMillis()

            refreshThreadPool.executor?.shutdownNow()

            sendMessage(8, TaskResult(true, null))
        }
    }


    fun sendMessage(what: Int, obj: Any) {
        val msg = Message()
        msg.what = what
        msg.obj = obj

        // Nothing is sent if no handler is registered.
        HybridData.inAppUpdateHandler?.sendMessage(msg)
    }

}
