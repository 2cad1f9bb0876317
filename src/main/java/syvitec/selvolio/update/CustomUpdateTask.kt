/*
 * Downloads the custom update bundle from HybridConfig.customUpdateURL and unpacks it into the
 * websquare folder under HybridData.storagePath. It skips the unpack when the server reports the
 * content unchanged. The ETag saved in shared preferences drives a conditional request, and the
 * same value is compared with the response's ETag. Every outcome is posted to
 * HybridData.inAppUpdateHandler as what 9 with a TaskResult. On failure that TaskResult carries an
 * ErrorReport.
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
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.toFullUrl
import syvitec.selvolio.value.Constant
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomUpdateTask(weakActivity: WeakReference<InAppUpdate>) : AsyncTask<Any, Any, Any>() {
    private val tag = javaClass.simpleName
    private val activityRef: WeakReference<InAppUpdate> = weakActivity

    override fun doInBackground(vararg params: Any?): String {
        val args = params.filterIsInstance<String>().toTypedArray()
        return runInBackground(*args)
    }

    protected fun runInBackground(vararg params: String?): String {
        fetchCustomUpdate()
        return ""
    }

    private fun fetchCustomUpdate(){
        val appCustomUpdateZipFilePath = HybridData.storagePath + "custom.zip"

        val appCustomUpdateZipFile = File(appCustomUpdateZipFilePath)

        // The saved ETag, kept under hybridData/customUpdateEtag, is sent as If-None-Match so the
        // server can answer 304 when the bundle is unchanged.
        val savedETag = activityRef.get()!!.getStringSharedPreference("hybridData", "customUpdateEtag", "")
        // response() blocks this background thread until the request completes or reaches
        // Constant.Common.NETWORK_TIMEOUT, and returns request, response and result together.
        val (_, response, result) = HybridConfig.customUpdateURL.toFullUrl()
            .httpGet()
            .header(
                "Connection" to "Keep-Alive",
                "If-None-Match" to savedETag,
            )
            .timeout(Constant.Common.NETWORK_TIMEOUT)
            .response()

        // The status code is checked before the result, so a 304 posts success without touching
        // any files.
        if(response.statusCode == 304){
            Log.d(tag, "Custom update file is not modified!!")
            postToHandler(9, TaskResult(true, null))
        }
        else{
            when (result) {
                is Result.Failure -> {
                    // The fifth ErrorReport field carries the request error from
                    // result.component2(). The custom.zip path only names the report, since the
                    // download is never written to that file.
                    postToHandler(9, TaskResult(false,
                        ErrorReport(appCustomUpdateZipFile.absolutePath, "F003", activityRef.get()!!.resources.getString(activityRef.get()!!.getResourceID("error_F003", "string")), "", "${result.component2()}", "1.Extract Zip Fail", "Please Check Custom UpdateZIP File in Server\n" + "2.Check ZIP File Path in Hybrid Config")))
                }
                is Result.Success -> {
                    // Example: a saved ETag A and a response ETag B differ, so the body is
                    // unpacked and B is saved. A response again tagged A skips the unpack and
                    // posts success.
                    val newETag = response.headers["ETag"].firstOrNull()
                    //            ETag 정보가 없거나 ETag 과 savedETag 정보가 다를 경우에만 다운로드 진행, 아닐경우 다운로드 처리하지 않음
                    if (newETag == null || savedETag != newETag) {
                        // launch returns at once, so doInBackground finishes before the unzip
                        // does; this branch's what 9 message is sent later from a Default
                        // dispatcher thread.
                        CoroutineScope(Dispatchers.Default).launch {
                            val unzipResult = withContext(CoroutineScope(Dispatchers.Default).coroutineContext){
                                //    다운로드한 압축 파일을 storagePath의 websquare 경로에 압축 해제
                                Utility.unzipStream(BufferedInputStream(ByteArrayInputStream(response.data), Constant.Common.BUFFER), HybridData.storagePath + "websquare")
                            }
                            // The ETag is stored only after a successful unzip, so a failed
                            // extraction keeps the old value and the next run downloads again.
                            if (unzipResult) {
                                //    ETag가 있을 경우 다음 요청의 If-None-Match 값으로 저장
                                if (newETag != null) {
                                    activityRef.get()!!.setStringSharedPreference(
                                        "hybridData",
                                        "customUpdateEtag",
                                        newETag
                                    )
                                }
                                postToHandler(
                                    9,
                                    TaskResult(true, null)
                                )
                            } else {
                                postToHandler(9, TaskResult(false,
                                    ErrorReport(appCustomUpdateZipFile.absolutePath, "F003", activityRef.get()!!.resources.getString(activityRef.get()!!.getResourceID("error_F003", "string")), "", "", "1.Extract Zip Fail", "Please Check Custom UpdateZIP File in Server\n" + "2.Check ZIP File Path in Hybrid Config")))
                            }
                        }
                    } else {
                        postToHandler(9, TaskResult(true, null))
                    }
                }
            }
        }
    }

    //    메세지를 Handler로 전달
    private fun postToHandler(what : Int, obj : Any?) {
        val message = Message()
        message.what = what
        message.obj = obj
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }
}
