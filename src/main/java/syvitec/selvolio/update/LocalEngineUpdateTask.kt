/*
 * Unpacks the engine zip bundled in assets under iau/engine into the websquare directory under
 * HybridData.storagePath, then puts HybridPluginAll.js and HybridPluginAll_ui_4.js in place. Each
 * script is copied from assets or, when that asset is missing, downloaded from the hybrid server.
 * Outcomes reach the update screen's handler as Messages: 4 for extraction, 21 for
 * HybridPluginAll.js and 22 for HybridPluginAll_ui_4.js, each carrying a TaskResult with a success
 * flag and an optional ErrorReport. The script step runs even when extraction failed, and download
 * callbacks arrive asynchronously, so 21 or 22 can be sent after doInBackground has returned. The
 * task also writes shared HybridData fields (engineVersion, execEngineUpdateType) that other code
 * reads.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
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
import syvitec.selvolio.value.Constant
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * 로컬 엔진 zip 압축해제와 엔진 스크립트 준비를 백그라운드에서 진행하는 작업
 *
 * @property activityRef 업데이트 화면 Activity 참조
 */
//AsyncTask<Params, Progress, Result>
//Params, the type of the parameters sent to the task upon execution.
//Progress, the type of the progress units published during the background computation.
//Result, the type of the result of the background computation.
class LocalEngineUpdateTask(private val activityRef: WeakReference<InAppUpdate>) : AsyncTask<Any, Any, Any?>() {

    private val logTag = javaClass.simpleName
    /**
     *
     * 백그라운드에서 동작하는 업데이트 로직
     *
     */
    override fun doInBackground(vararg params: Any?): Any? {

        // Parameters that are not Strings are dropped; performUpdate ignores its arguments anyway
        // and returns an empty string, which becomes the task result.
        return performUpdate(*params.filterIsInstance<String>().toTypedArray())
    }

    /**
     * 업데이트 로직
     *
     */
    protected fun performUpdate(vararg args: String): String {

        // Extraction runs first because it creates the websquare directory, and the asset copies
        // in updateEngineScripts open a FileOutputStream there, which does not create missing
        // parent directories.
        applyLocalUpdate()
        updateEngineScripts()

        return ""
    }

    /**
     *
     * 로컬 업데이트
     *
     */
    private fun applyLocalUpdate() {

        // Marks the running engine as the bundled local version and records that the update came
        // from the local source.
        HybridData.engineVersion = HybridData.localEngineVersion
        HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_FROM_LOCAL

        // The stored engineVersion preference is cleared; get()!! throws if the activity has
        // already been collected.
        activityRef.get()!!.setStringSharedPreference("hybridData", "engineVersion", "")

        Log.d(logTag, "doLocalUpdate!!!!!")

        extractLocalEngineZip()
    }

    /**
     *
     * 로컬 엔진 zip파일 압축해제해주기
     *
     */
    private fun extractLocalEngineZip() {

        val assetManager = activityRef.get()!!.assets
        val zipFiles = assetManager.list("iau/engine")

        var engineZipFileName = ""
        // Keeps the last name ending in .zip, compared case-insensitively, so with a listing of
        // ["a.zip", "b.ZIP"] the name is "b.ZIP"; a null or zip-less listing leaves the name
        // blank.
        zipFiles?.let { x -> x.filterTo(ArrayList()) { y -> (y.endsWith(".zip", true)) } }?.forEach { fd -> engineZipFileName = fd
        }

        // A blank name takes the else branch, which sends the same F001 report as a failed
        // extraction.
        if (engineZipFileName.isNotBlank()) {
            val asset = assetManager.open("iau/engine/$engineZipFileName")
            // The target path is built by plain concatenation, so storagePath must already end
            // with a separator.
            val result = unzipToDirectory(BufferedInputStream(asset), HybridData.storagePath + "websquare")

            // 4: 로컬 엔진 압축해제 결과
            if (result) {
                sendToHandler(4, TaskResult(true, null))
            } else {

                // The report names the file after localEngineVersion, not after the asset that was
                // actually opened.
                val fileName = HybridData.localEngineVersion + ".zip"
                val errorCode = "F001"
                // The message text comes from the string resource named "error_F001".
                val errorMsg = activityRef.get()!!.resources.getString(activityRef.get()!!.getResourceID("error_" + errorCode, "string"))
                val cause = ""
                val stackTrace = ""
                val debugMsg = "Extract Zip Fail"
                val userMsg = "Please Check Engine ZIP File in Asset/iau/"

                val error = ErrorReport(fileName, errorCode, errorMsg, cause, stackTrace, debugMsg, userMsg)
                sendToHandler(4, TaskResult(false, error))
            }
        } else {

            val fileName = HybridData.localEngineVersion + ".zip"
            val errorCode = "F001"
            val errorMsg = activityRef.get()!!.resources.getString(activityRef.get()!!.getResourceID("error_" + errorCode, "string"))
            val cause = ""
            val stackTrace = ""
            val debugMsg = "Extract Zip Fail"
            val userMsg = "Please Check Engine ZIP File in Asset/iau/"

            val error = ErrorReport(fileName, errorCode, errorMsg, cause, stackTrace, debugMsg, userMsg)
            sendToHandler(4, TaskResult(false, error))
        }
    }

    /**
     *
     * 엔진 스크립트 업데이트 진행(HybridPluginAll.js, HybridPluginAll_ui_4.js)
     *
     */
    private fun updateEngineScripts() {

        try {
            //로컬 HybridPluginAll.js로 핸들러 던지기
            val asset = activityRef.get()!!.assets.open("iau/engine/websquare/HybridPluginAll.js")
            val destination = File(HybridData.storagePath + "websquare", "HybridPluginAll.js")
            // Both the asset stream and the output file are closed by use even if the copy throws.
            asset.use {
                FileOutputStream(destination).use { fos -> IOUtils.copy(asset, fos) }
            }
            // Sent only after the asset copy finished, so handler code sees 21 success once the
            // file is on disk.
            notifyEngineReady()
        } catch (e: FileNotFoundException) {
            //local에 HybridPluginAll.js 파일 없다면 update 서버에서 가져와서 localStorage에 카피해둔다.

            val url = HybridConfig.serverUrl + "/hybridEngine/javascriptHybrid.wq"

            // Fuel runs this request off the task's thread and calls back later, so the rest of
            // the method continues without waiting.
            url.httpGet().timeout(Constant.Common.NETWORK_TIMEOUT).responseString { _, response, result ->

                when (result) {
                    is Result.Failure -> {

                        val fileName = url
                        val errorCode = "N003" //Network Error
                        // If the activity has been collected, the callback returns and no 21
                        // message is sent at all.
                        val activity = activityRef.get() ?: return@responseString
                        val errorMsg = activity.resources.getString(activity.getResourceID("error_" + errorCode, "string"))
                        val cause = result.error.exception.message
                        val stackTrace = Utility.throwableToString(result.error.exception)
                        val debugMsg = "Engine JS Generation Error"
                        val userMsg = "Please Check Server Status or Connection"

                        val error = ErrorReport(fileName, errorCode, errorMsg, cause, stackTrace, debugMsg, userMsg)
                        sendToHandler(21, TaskResult(false, error))
                    }
                    is Result.Success -> {

                        // This is the script file itself; its parent, the websquare directory, is
                        // created when absent.
                        val destDir = File(HybridData.storagePath + "websquare", "HybridPluginAll.js")
                        val parentDir = destDir.parentFile
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs()
                        }
                        // Encrypted targets get the response text re-encoded with the default
                        // charset, while plain targets get the raw response bytes.
                        if (destDir.isEncryptionTarget()) {
                            Encryption.encryptBytesToFile(result.value.toByteArray(Charset.defaultCharset()), destDir)
                        } else {
                            FileOutputStream(destDir).use { fos -> fos.write(response.data) }
                        }

                        notifyEngineReady()
                    }
                }
            }

        } //end catch

        //JS 날리기
        // 22: HybridPluginAll_ui_4.js 준비 결과
        if (!Constant.Flags.IAU_SKIP_OTHERS_JS) {
            // When the skip flag is set, the second script is not fetched and 22 is reported as
            // success at once.
            try {
                //local에 HybridPluginAll_ui_4.js 파일이 있다면 이 스크립트로 넣어준다.
                val asset = activityRef.get()!!.assets.open("iau/engine/websquare/HybridPluginAll_ui_4.js")
                val destination = File(HybridData.storagePath + "websquare", "HybridPluginAll_ui_4.js")
                asset.use {
                    FileOutputStream(destination).use { fos -> IOUtils.copy(asset, fos) }
                }
                sendToHandler(22, TaskResult(true, null))

            } catch (e: FileNotFoundException) {
                Log.d(logTag, "HybridPluginAll_ui_4.js is not exist in local")

                // The query string asks the server for the other scripts with compression.
                val url = HybridConfig.serverUrl + "/hybridEngine/javascriptHybridOthers.wq?v=1&compression=always"

                url.httpGet().timeout(Constant.Common.NETWORK_TIMEOUT).responseString { _, response, result ->

                    when (result) {
                        is Result.Failure -> {

                            val fileName = url
                            val errorCode = "N003" //Network Error
                            // As above, a collected activity means no 22 message is sent.
                            val activity = activityRef.get() ?: return@responseString
                            val errorMsg = activity.resources.getString(activity.getResourceID("error_" + errorCode, "string"))
                            val cause = result.error.exception.message
                            val stackTrace = Utility.throwableToString(result.error.exception)
                            val debugMsg = "Engine JS Generation Error"
                            val userMsg = "Please Check Server Status or Connection"

                            val error = ErrorReport(fileName, errorCode, errorMsg, cause, stackTrace, debugMsg, userMsg)
                            sendToHandler(22, TaskResult(false, error))
                        }
                        is Result.Success -> {

                            val destDir = File(HybridData.storagePath + "websquare", "HybridPluginAll_ui_4.js")
                            val parentDir = destDir.parentFile
                            if (parentDir != null && !parentDir.exists()) {
                                parentDir.mkdirs()
                            }
                            if (destDir.isEncryptionTarget()) {
                                Encryption.encryptBytesToFile(result.value.toByteArray(Charset.defaultCharset()), destDir)
                            } else {
                                FileOutputStream(destDir).use { fos -> fos.write(response.data) }
                            }

                            sendToHandler(22, TaskResult(true, null))
                        }
                    }
                }
            } //end catch
        } else {
            sendToHandler(22, TaskResult(true, null))
        }
    }

    // 21: HybridPluginAll.js 준비 결과
    private fun notifyEngineReady() {
        sendToHandler(21, TaskResult(true, null))
    }

    /**
     *
     * 압축해제 진행하기
     *
     */
    private fun unzipToDirectory(fileInputStream: BufferedInputStream, destinationPath: String): Boolean {

        // Pool size is twice the processor count; for example four cores give eight writer
        // threads.
        val threadPool = WorkerPool(Runtime.getRuntime().availableProcessors() * 2)
        val startTime = System.currentTimeMillis()
        var result = false

        try {
            val destination = File(destinationPath)
            if (!destination.exists()) {
                destination.mkdir()
            }
            val zipInput = ZipInputStream(fileInputStream)
            var entry = zipInput.nextEntry
            while (null != entry) {

                val name = entry.name

                // Each file entry is read fully into memory on this thread, since ZipInputStream
                // can only be read in entry order, and only the disk write goes to the pool.
                if (!entry.isDirectory) {

                    // The entry name is appended to the destination as it appears in the zip,
                    // including any subdirectories.
                    val destFileName = destinationPath + File.separator + name
                    val destFile = File(destFileName)

                    val parentFile = destFile.parentFile
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs()
                    }

                    val baos = ByteArrayOutputStream()
                    var bytesRead = 0
                    val buffer = ByteArray(Constant.Common.BUFFER)

                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while (zipInput.read(buffer).also { bytesRead = it } >= 0) {
                        baos.write(buffer, 0, bytesRead)
                    }

                    val bytes = baos.toByteArray()

                    baos.flush()
                    baos.close()

                    // Writes can finish in any order; different entries never share a destFile
                    // unless the zip repeats a name.
                    threadPool.executor?.execute {
                        FileUtils.writeByteArrayToFile(destFile, bytes)
                    }
                } else {

                    val file = File(destinationPath + File.separator + name)
                    if (!file.exists()) {
                        file.mkdir()
                    }
                }
                entry = zipInput.nextEntry
            }
            zipInput.closeEntry()
            zipInput.close()

            // shutdown lets queued writes finish, and awaitTermination waits up to 60 seconds for
            // them.
            threadPool.executor?.shutdown()
            var isTerminated = threadPool.executor?.awaitTermination(60, TimeUnit.SECONDS)
            // Success means every write ended within the first 60 seconds; a forced shutdown gives
            // false even if the second wait completes.
            val allWritten = isTerminated!!

            if (!isTerminated!!) {

                // shutdownNow interrupts writes still running, then waits up to another 60 seconds
                // only so the failure can be logged.
                threadPool.executor?.shutdownNow()
                isTerminated = threadPool.executor?.awaitTermination(60, TimeUnit.SECONDS)

                if (!isTerminated!!) {

                    Log.d(logTag, "Thread Pool Finish fail.....")
                }
            }
            Log.d(Utility.TAG, "unzip Done!!")
            result = allWritten
        } catch (e: IOException) {
            e.printStackTrace()
            IOUtils.closeQuietly(fileInputStream)
            threadPool.executor?.shutdownNow()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            threadPool.executor?.shutdownNow()
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt()
        }

        val endTime = System.currentTimeMillis()

        // Elapsed time in milliseconds covers reading, writing and the wait for the pool.
        Log.d(logTag, "local resource unzip time = " + (endTime - startTime).toString())

        return result
    }

    /**
     * Thread에서 Main UI Thread로 메시지 날리기
     *
     * @param what handler에서 분기할 메세지 타입
     * @param obj handler에서 사용할 객체(반드시 JSONObject는 아니다.)
     */
    private fun sendToHandler(what: Int, obj: Any?) {
        val msg = Message()
        msg.what = what
        msg.obj = obj
        // If no handler is registered, the message is dropped silently.
        HybridData.inAppUpdateHandler?.sendMessage(msg)
    }
}
