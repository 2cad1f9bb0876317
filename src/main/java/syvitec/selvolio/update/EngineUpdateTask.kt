/*
 * Installs the hybrid engine on an AsyncTask worker thread: doInBackground calls runUpdate, which
 * calls installEngineFiles. That method copies two WebSquare JavaScript files from the app's
 * assets into storagePath + "websquare", fetching each one from the server only when the asset is
 * missing. It reports every outcome as a Message to HybridData.inAppUpdateHandler: what 21 for the
 * main plugin script, 22 for the other script and 12 for the engine zip request. Fuel's
 * responseString callbacks run asynchronously, so the 21 and 22 replies from downloads can reach
 * the handler after the 12 request.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.DownloadAndUnzip
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.PatchResponse
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.isEncryptionTarget
import syvitec.selvolio.value.Constant
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.nio.charset.Charset

/**
 * Holds the activity through a WeakReference, but the !! dereferences outside the callbacks still
 * need the activity to be alive while the task runs.
 */
class EngineUpdateTask(
    private val activityRef: WeakReference<InAppUpdate>
) : AsyncTask<String, Void, String>() {

    /**
     * Simple class name, used as the log tag.
     */
    private val className = this.javaClass.simpleName


    override fun doInBackground(vararg params: String?): String {
        return runUpdate(*params)
    }


    /**
     * Always returns an empty string once installEngineFiles has started its copies and queued its
     * requests.
     */
    protected fun runUpdate(vararg urls: String?): String {
        installEngineFiles()
        return ""
    }


    //---------------------------
    // 엔진 다운 및 설치
    //---------------------------
    private fun installEngineFiles() {
        // Records the server version as the current engine and marks the update source before any
        // file is written, then clears the stored engineVersion preference.
        HybridData.engineVersion = HybridData.serverEngineVersion
        HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_FROM_SERVER
        activityRef.get()!!.setStringSharedPreference("hybridData", "engineVersion", "")
        //---------------------------------------------------
        // WebSquare JS Generation
        //---------------------------------------------------
        // The engine folder does not exist yet when the server's engine is the first one installed.
        File(HybridData.storagePath + "websquare").mkdirs()
        // The bundled asset wins; assets.open throws FileNotFoundException when the file isn't
        // packaged, and that case falls back to the server download. Other IOExceptions are not
        // caught here.
        try {
            // Assets 처리 (없으면 서버에서 생성)
            activityRef.get()!!.assets.open("iau/engine/websquare/HybridPluginAll.js").use { inStream ->
                File(HybridData.storagePath + "websquare", "HybridPluginAll.js").outputStream().use { outStream ->
                    IOUtils.copy(inStream, outStream)
                }
            }
            // A successful asset copy reports success for the main script under what 21.
            sendEngineReady()
        } catch (e: FileNotFoundException) {
            // Server endpoint that produces the main plugin script when no asset is bundled.
            val url = HybridConfig.serverUrl + "/hybridEngine/javascriptHybrid.wq"
            url.httpGet()
                .timeout(Constant.Common.NETWORK_TIMEOUT)
                .responseString { _, responseA, result ->
                    when (result) {
                        is Result.Failure -> {
                            val errorCode = "N003"
                            // If the activity has already been collected, the callback returns
                            // without sending anything, so the handler never gets a 21 for this
                            // failure.
                            val activity = activityRef.get() ?: return@responseString
                            val tr = activity.resources.getString(activity.getResourceID("error_N003", "string"))
                            val d = result.error.exception.message
                            val stackTrace = Utility.throwableToString(result.error.exception)
                            val errorInfo = ErrorReport(url, errorCode, tr, d, stackTrace, "Engine JS Generation Error", "Please Check Server Status or Connection")
                            // A network failure sends what 21 with success false and an N003
                            // ErrorReport that carries the URL, the exception message and the
                            // stack trace.
                            sendToHandler(21, TaskResult(false, errorInfo))
                        }
                        is Result.Success -> {
                            val file = File(HybridData.storagePath + "websquare", "HybridPluginAll.js")
                            // Recreates the websquare folder in case it is missing by the time the
                            // response arrives.
                            if (!file.parentFile?.exists()!!) {
                                file.parentFile?.mkdirs()
                            }
                            // For encryption targets, the response text is re-encoded with the
                            // platform default charset and encrypted into the file. Otherwise the
                            // raw response bytes are written unchanged.
                            if(file.isEncryptionTarget()) {
                                val resultStr = result.value
                                val UTF8 = Charset.defaultCharset()
                                val bytes_UTF8 = resultStr.toByteArray(UTF8)
                                Encryption.encryptBytesToFile(bytes_UTF8, file)
                                sendEngineReady()
                            } else {
                                FileOutputStream(file).use { it.write(responseA.data) }
                                sendEngineReady()
                            }
                        }
                    }
                }
        }


        //---------------------------------------------------
        // 비필수 공통,솔루션 JS Generation
        //---------------------------------------------------
        if (Constant.Flags.IAU_SKIP_OTHERS_JS) {
            // When the flag is set, what 22 reports success without writing
            // HybridPluginAll_ui_4.js at all.
            sendToHandler(22, TaskResult(true, null))
        } else {
            try {
                Log.d(className, "HybridPluginAll_ui_4.js star download!!")
                activityRef.get()!!.assets.open("iau/engine/websquare/HybridPluginAll_ui_4.js").use { inStream ->
                    File(HybridData.storagePath + "websquare", "HybridPluginAll_ui_4.js").outputStream().use { outStream ->
                        IOUtils.copy(inStream, outStream)
                    }
                }
                // Reports what 22 as success after the bundled copy.
                sendToHandler(22, TaskResult(true, null))
            } catch (e: FileNotFoundException) {
                Log.d(className, "HybridPluginAll_ui_4.js is not exist in local")
                // Fallback endpoint for the non-essential script, requested with the v=1 and
                // compression=always query parameters.
                val url = HybridConfig.serverUrl + "/hybridEngine/javascriptHybridOthers.wq?v=1&compression=always"
                url.httpGet()
                    .timeout(Constant.Common.NETWORK_TIMEOUT)
                    .responseString { _, responseA, result ->
                        when (result) {
                            is Result.Failure -> {
                                val errorCode = "N003"
                                val activity = activityRef.get() ?: return@responseString
                                val tr = activity.resources.getString(activity.getResourceID("error_N003", "string"))
                                val d = result.error.exception.message
                                val stackTrace = Utility.throwableToString(result.error.exception)
                                val errorInfo = ErrorReport(url, errorCode, tr, d, stackTrace, "Engine JS Generation Error", "Please Check Server Status or Connection")
                                // Failure of this download is reported under what 22, keeping it
                                // apart from the main script's 21.
                                sendToHandler(22, TaskResult(false, errorInfo))
                            }
                            is Result.Success -> {
                                val file = File(HybridData.storagePath + "websquare", "HybridPluginAll_ui_4.js")
                                if (!file.parentFile?.exists()!!) {
                                    file.parentFile?.mkdirs()
                                }
                                // Same encrypt-or-raw choice as for the main script, applied to
                                // HybridPluginAll_ui_4.js.
                                if(file.isEncryptionTarget()) {
                                    val resultStr = result.value
                                    val UTF8 = Charset.defaultCharset()
                                    val bytes_UTF8 = resultStr.toByteArray(UTF8)
                                    Encryption.encryptBytesToFile(bytes_UTF8, file)
                                    sendToHandler(22, TaskResult(true, null))
                                } else {
                                    FileOutputStream(file).use { it.write(responseA.data) }
                                    sendToHandler(22, TaskResult(true, null))
                                }
                            }
                        }
                    }
            }
        }

        //---------------------------------------------------
        // Engine Files Download (zip)
        //---------------------------------------------------
        val url = PatchResponse.instance.engineDownloadUrl
        // The F001 ErrorReport is built up front and sent with the zip request, so the receiver
        // has the extract-failure text ready. Its message and data fields are left empty.
        val errorCode = "F001"
        val tr = activityRef.get()!!.resources.getString(activityRef.get()!!.getResourceID("error_F001", "string"))
        val emsg = ""
        val data = ""
        val e = "Extract Zip Fail"
        val action = "Please Check Engine ZIP File in Server"
        val errorInfo = ErrorReport(url, errorCode, tr, emsg, data, e, action)

        var downloadUrl = PatchResponse.instance.engineDownloadUrl
        val targetDir = HybridData.storagePath + "websquare"
        // The zip's name comes from the server version appended directly to storagePath. For
        // example, version "3.2" gives storagePath + "3.2.zip".
        val saveFileName = HybridData.storagePath + HybridData.serverEngineVersion + ".zip"
        val zipFile = File(saveFileName)
        val donee = DownloadAndUnzip(downloadUrl, targetDir, zipFile, 4, 2, errorInfo)
        // Sent right away from the worker thread. It does not wait for the JS downloads above to
        // finish; the handler performs the actual download and unzip into the websquare folder.
        sendToHandler(12, donee)
    }

    //---------------------------
    // 준비완료
    //---------------------------
    private fun sendEngineReady() {
        // Shared success signal for the main script, used by both the asset path and the download
        // path.
        sendToHandler(21, TaskResult(true, null))
    }


    //---------------------------------------------------
    // [핸들러]
    //---------------------------------------------------

    private fun sendToHandler(action: Int, data: Any?) {
        // Wraps an action code and payload in a Message. If inAppUpdateHandler is null, the
        // message is dropped without notice.
        val m = Message()
        m.what = action
        m.obj = data

        // InAppUpdate 로 이동
        HybridData.inAppUpdateHandler?.sendMessage(m)
    }


}
