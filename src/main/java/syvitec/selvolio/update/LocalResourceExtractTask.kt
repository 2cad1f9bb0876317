/*
 * Runs on an AsyncTask worker thread to decide whether the resource archive bundled under the
 * assets folder iau/resource has changed, by comparing the checksum text in an .MD5 asset with the
 * one saved in shared preferences. A new or differing checksum is stored in preferences and the
 * database. The archive's entries are then read one after another, and each file's bytes are
 * handed to a worker pool that writes them under HybridData.storagePath. Results travel through
 * HybridData fields and the extractedFiles list, and the outcome is posted as message 20 carrying
 * a TaskResult to HybridData.inAppUpdateHandler.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import android.util.SparseArray
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.WorkerPool
import syvitec.selvolio.utility.isEncryptionTarget
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * The activity is held weakly, and every access uses get()!!, so any step throws if the activity
 * has already been collected.
 */
class LocalResourceExtractTask(private val weakActivity: WeakReference<InAppUpdate>) : AsyncTask<String, Void, String>() {

    private val className = this.javaClass.simpleName
    /**
     * Absolute paths of every non-directory entry, added as its write is queued; after a
     * successful unzip they are passed to localResourceZipinsert.
     */
    private val extractedFiles = arrayListOf<String>()
    override fun doInBackground(vararg p0: String): String {
        return this.checkLocalResourceChanged(*p0)
    }

    /**
     * A blank saved checksum (first run) and a differing one take the same path: store the new
     * value and mark the resources changed. Only an exact match leaves the flag false. Extraction
     * is called either way and checks the flag itself. The String result is always empty.
     */
    private fun checkLocalResourceChanged(vararg params: String): String {
        val localResourceCheckSum = weakActivity?.get()!!.getStringSharedPreference("hybridData", "localResourceHash", "")
        val newLocalResourceCheckSum = this.readLocalResourceChecksum()
        // Example: saved "abc" and asset "abd" differ, so "abd" is saved and the flag is true. If
        // both read "abd", the flag is false and nothing is stored.
        HybridData.localResourceisChanged = if (localResourceCheckSum.isBlank()) {
            weakActivity?.get()!!.setStringSharedPreference("hybridData", "localResourceHash", newLocalResourceCheckSum)
            HybridData.dbHelper?.localResourceHashInsert(newLocalResourceCheckSum)
            true
        } else if (localResourceCheckSum != newLocalResourceCheckSum) {
            weakActivity?.get()!!.setStringSharedPreference("hybridData", "localResourceHash", newLocalResourceCheckSum)
            HybridData.dbHelper?.localResourceHashInsert(newLocalResourceCheckSum)
            true
        } else {
            false
        }
        this.extractLocalResourceZip()
        return ""
    }

    private fun extractLocalResourceZip() {

        // When the checksum is unchanged, the else branch posts a TaskResult marked true that
        // still carries an F001 report naming localEngineVersion plus ".zip".
        if (HybridData.localResourceisChanged) {
            val assets = weakActivity?.get()!!.assets
            val engineZipNames = assets.list("iau/resource")
            var engineVersionName = ""
            engineZipNames?.let {
                val zips = arrayListOf<String>()
                for (item in it) {
                    if (item.endsWith(".zip", true)) {
                        zips.add(item)
                    }
                }
                // Each .zip name overwrites the previous one, so the last .zip in the listing's
                // order is the one extracted.
                zips.forEach {
                    engineVersionName = it
                }
            }
            // Under refreshUpdatePolicy the per-file hash table is replaced before unzipping, so
            // it holds only entries from this archive.
            if (HybridConfig.refreshUpdatePolicy) {
                HybridData.localResourceHash = SparseArray<String>()
            }
            if (engineVersionName.isNotBlank()) {
                val inputStream = assets.open("iau/resource/" + engineVersionName)
                val result = this.unzipToDirectory(BufferedInputStream(inputStream), HybridData.storagePath)
                if (result) {
                    HybridData.dbHelper?.localResourceZipinsert(this.extractedFiles)
                    HybridData.localReourceCopyExec = true
                    this@LocalResourceExtractTask.sendHandlerMessage(20, TaskResult(true, null))
                } else {
                    HybridData.localReourceCopyExec = false
                    val zipFile = engineVersionName
                    val resource = weakActivity.get()!!.resources
                    val errMsg = resource.getString(weakActivity.get()!!.getResourceID("error_F001","string"))
                    val errorReport = ErrorReport(zipFile, "F001", errMsg, "", "", "Extract Zip Fail", "Please Check Engine ZIP File in Asset/iau/")
                    this@LocalResourceExtractTask.sendHandlerMessage(20, TaskResult(false, errorReport))
                }

            } else {
                HybridData.localReourceCopyExec = false
                // Here engineVersionName is blank, so the reported file name is just ".zip".
                val zipFile = engineVersionName + ".zip"
                val resource = weakActivity.get()!!.resources
                val errMsg = resource.getString(weakActivity.get()!!.getResourceID("error_F001","string"))
                val errorReport = ErrorReport(zipFile, "F001", errMsg, "", "", "Extract Zip Fail", "Please Check Engine ZIP File in Asset/iau/")
                this@LocalResourceExtractTask.sendHandlerMessage(20, TaskResult(true, errorReport))
            }
        } else{
            HybridData.localReourceCopyExec = false
            val zipFile = HybridData.localEngineVersion + ".zip"
            val resource = weakActivity.get()!!.resources
            val errMsg = resource.getString(weakActivity.get()!!.getResourceID("error_F001","string"))
            val errorReport = ErrorReport(zipFile, "F001", errMsg, "", "", "Extract Zip Fail", "Please Check Engine ZIP File in Asset/iau/")
            this@LocalResourceExtractTask.sendHandlerMessage(20, TaskResult(true, errorReport))
        }

    }


    /**
     * Entries are read sequentially on the calling thread, because ZipInputStream yields one
     * entry's bytes at a time. Each entry is buffered fully in memory before its disk write is
     * queued. The pool has twice as many threads as available processors. Returns true only when
     * every queued write has ended within the first wait.
     */
    private fun unzipToDirectory(zipInput: BufferedInputStream, unzipFolder: String): Boolean {
        var result = false
        val DEFAULT_BUFFER_SIZE = 6144
        val pool = WorkerPool(Runtime.getRuntime().availableProcessors()*2)
        val st = System.currentTimeMillis()

        try {
            val unzipFile = File(unzipFolder)
            // mkdir creates only the final folder, not missing parents.
            if (!unzipFile.exists()) {
                unzipFile.mkdir()
            }

            val zis = ZipInputStream(zipInput)
            var zipEntry: ZipEntry?
            while (zis.nextEntry.also { zipEntry = it } != null) {
                val fileName = zipEntry!!.name

                if (!zipEntry!!.isDirectory) {
                    val newFile = File(unzipFolder + File.separator + fileName)

                    // Parent folders are created here because an archive may list a file without a
                    // separate entry for its directory.
                    if (!newFile.parentFile.exists()) {
                        newFile.parentFile.mkdirs()
                    }

                    val bos = ByteArrayOutputStream()
                    var buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var size: Int
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while (zis.read(buffer).also { size = it } >= 0) {
                        bos.write(buffer, 0, size)
                    }
                    val byteArray = bos.toByteArray()
                    bos.flush()
                    bos.close()
                    this.extractedFiles.add(newFile.absolutePath)
                    // Each task captures its own file and byte array, so the loop can move on to
                    // the next entry while earlier writes are still running.
                    pool.executor?.execute{
                        writeFileBytes(newFile, byteArray)
                    }
                    if (HybridConfig.refreshUpdatePolicy) {
                        // remember each file's hash keyed by the hash code of its entry name
                        val sha1 = Utility.Encoding.HexDigest.instance.toHex(byteArray)
                        HybridData.localResourceHash?.append(fileName.trim().hashCode(), sha1)
                    }
                } else {
                    val fmd = File(unzipFolder + File.separator + fileName)
                    if (!fmd.exists()) {
                        fmd.mkdir()
                    }
                }
            }

            zis.closeEntry()
            zis.close()
            // shutdown lets already queued writes finish but accepts no new ones.
            pool.executor?.shutdown()
            // Success is reported only if the pool finishes writing within the first 60-second
            // wait.
            val f = pool.executor!!.awaitTermination(60, TimeUnit.SECONDS)
            if(!f) {
                pool.executor?.shutdownNow()
                // The second wait after shutdownNow only decides whether to log; result stays
                // false.
                val t = pool.executor!!.awaitTermination(60, TimeUnit.SECONDS)
                if (!t) Log.d(className, "Thread Pool Finish fail.....")
            }
            Log.d(Utility.TAG, "unzip Done!!")
            result = f
        } catch (e: IOException) {
            e.printStackTrace()
            IOUtils.closeQuietly(zipInput)
            pool.executor?.shutdownNow()
        } catch (e1: InterruptedException) {
            e1.printStackTrace()
            pool.executor?.shutdownNow()

            // Restores the interrupt status that was cleared when InterruptedException was caught.
            Thread.currentThread().interrupt()
        }

        Log.d(className, "local resource unzip time = " + (System.currentTimeMillis() - st))
        return result
    }

    /**
     * Files that isEncryptionTarget selects are written through Encryption; all others are written
     * as plain bytes.
     */
    private fun writeFileBytes(file: File, bytes: ByteArray) {
        if(isEncryptionTarget(file)) Encryption.instance.writeEncrypted(ByteArrayInputStream(bytes), file)
        else FileUtils.writeByteArrayToFile(file, bytes)
    }

    /**
     * Like the zip lookup, this keeps the last .MD5 name in the listing and returns its trimmed
     * UTF-8 text. Any exception on the way leaves the result as an empty string.
     */
    private fun readLocalResourceChecksum(): String {
        var localResourceCheckSum = ""

        val assets = weakActivity.get()!!.assets
        try {
            val fileName = assets.list("iau/resource")!!
            if (fileName.isNotEmpty()) {
                val zipFiles = arrayListOf<String>()
                for (item in fileName) {
                    if (item.endsWith(".MD5", true)) {
                        zipFiles.add(item)
                    }
                }
                var md5File = ""
                zipFiles.forEach {
                    md5File = it
                }
                val inputStream = weakActivity.get()!!.assets.open("iau/resource/" + md5File)
                localResourceCheckSum = inputStream.use { IOUtils.toString(it, "UTF-8").trim() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(className, "localResourceCheckSum = $localResourceCheckSum")
        return localResourceCheckSum
    }

    /**
     * A fresh Message is filled with the code and payload; if inAppUpdateHandler is null, nothing
     * is sent.
     */
    private fun sendHandlerMessage(msg: Int, obj: Any?) {
        val message = Message()
        message.what = msg
        message.obj = obj
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }

}
