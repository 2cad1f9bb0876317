/*
 * Refreshes the in-app update screen's images from the server, then notifies a shared handler.
 * doInBackground branches on HybridConfig: outside native mode it sends message 5 or 108, and with
 * a target other than server it sends 105. With the server target it starts conditional downloads
 * of the portrait and landscape backgrounds and the progress image, skipping any image whose view
 * is missing from the activity. Each download compares the server's ETag with one kept in the
 * hybridData shared preferences, rewrites the local file when needed and sets its done flag.
 * finishDownloads waits for all three flags, clears Glide's disk cache on a background dispatcher
 * and then sends 105.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.utility.Log
import syvitec.selvolio.value.Constant

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.io.FileUtils

/**
 * Holds the activity only weakly, but the server path uses it for views, preferences and the Glide
 * context, partly through !!, so the activity must stay alive until the final message is sent.
 */
class InAppUpdateImageTask(private val activityRef: WeakReference<InAppUpdate>) : AsyncTask<String?, Void?, String>() {
    private val logTag = this.javaClass.simpleName
    /**
     * Each flag becomes true when its image is current (304), saved or failed, or when its view is absent.
     * Completion waits for all three.
     */
    private var portraitDone = false
    private var landscapeDone = false
    private var progressDone = false

    override fun doInBackground(vararg params: String?): String {
        return dispatchUpdate(*params)
    }

    protected fun dispatchUpdate(vararg params: String?): String {
        if(HybridConfig.inAppUpdateType == "native"){
            if(HybridConfig.inAppUpdateTarget == "server"){
                // 지정된 이미지를 각각 다운로드하여 모두 완료되면 완료메시지 전송
                val backgroundView = activityRef.get()!!.findViewById<ImageView>(activityRef.get()!!.getResourceID("inappupdate_background", "id"))
                val progressBarView = activityRef.get()!!.findViewById<ImageView>(activityRef.get()!!.getResourceID("inappupdate_progress", "id"))
                // Both background orientations hang on the single background view; when that view
                // is absent both flags are set together, so the completion check does not wait for
                // downloads that never start.
                if(backgroundView != null){
                    // 포트레이트 이미지 다운로드 및 저장
                    downloadPortraitImage()

                    // 랜드스케이프 이미지 다운로드 및 저장
                    downloadLandscapeImage()
                }
                else {
                    // 포트레이트 이미지 다운로드 안함
                    portraitDone = true

                    // 랜드스케이프 이미지 다운로드 안함
                    landscapeDone = true
                    finishDownloads()
                }

                // Download callbacks run asynchronously, so the finishDownloads call that sends
                // the completion message is the one that finds the last flag set, whether it comes
                // from this branch or from a later callback.
                if(progressBarView != null){
                    // 프로그레스바 이미지 다운로드
                    downloadProgressImage()
                }
                else {
                    progressDone = true
                    finishDownloads()
                }
            }
            else {
                // 대상이 서버가 아니면 105 메시지만 보냄
                val msg = Message()
                // Sent at once, with no downloads and no Glide cache clearing; it is the same code
                // that finishDownloads sends after a server refresh.
                msg.what = 105
                if(HybridData.inAppUpdateHandler != null) {
                    HybridData.inAppUpdateHandler?.sendMessage(msg)
                }
            }
        }
        else {
            // - native가 아닌 경우 : 리소스 위치에 따라 5, 또는 108
            val msg = Message()
            // Example: with resourceLocationRemoteOnly true the handler receives 108, otherwise 5;
            // this path does no view lookup and no download.
            msg.what = if(HybridData.resourceLocationRemoteOnly) 108 else 5
            if(HybridData.inAppUpdateHandler != null) {
                HybridData.inAppUpdateHandler?.sendMessage(msg)
            }
        }
        // The result is always empty; outcomes reach the activity only through handler messages.
        return ""
    }

    private fun downloadPortraitImage() {
        // The local path and the request URL both join the configured image path after removing
        // one leading slash, e.g. storagePath /data/x and path /img/p.png give /data/x/img/p.png,
        // and serverUrl is joined the same way.
        val portraitImagePath = HybridData.storagePath + "/" + HybridConfig.inAppUpdateBackgroundPortraitImage.removePrefix("/")
        val portraitImageFile = File(portraitImagePath)
        // The stored ETag is read only when the file exists, so a tag kept for a deleted file is
        // not sent; tags are keyed by the configured image path in the hybridData preferences.
        val portraitImageTag = if (portraitImageFile.exists()) activityRef.get()?.getStringSharedPreference("hybridData", HybridConfig.inAppUpdateBackgroundPortraitImage,"") else ""
        portraitImageFile.parentFile?.mkdirs()
        val portraitRequestURL = HybridConfig.serverUrl + "/" + HybridConfig.inAppUpdateBackgroundPortraitImage.removePrefix("/")
        Log.d(logTag, "InAppUpdate Background Portrait Img URL = $portraitRequestURL")
        // If-None-Match lets the server answer 304 when the local copy is current; if the file
        // exists but the activity is gone, the tag lookup yields null and the !! throws.
        portraitRequestURL.httpGet().header("Connection" to "Keep-Alive", "If-None-Match" to portraitImageTag!!)
            .timeout(Constant.Common.NETWORK_TIMEOUT).response { _, response, result ->
                val statusCode = response.statusCode
                // Checked before the result, so a 304 counts as up to date however the HTTP
                // library classifies it; the existing file and the stored tag are left untouched.
                if (statusCode == 304) {
                    Log.d(logTag, "Native InAppUpdate background Portrait image is not modified!!")
                    portraitDone = true
                    finishDownloads()
                }
                else when (result) {
                    is Result.Failure -> {
                        // The flag is set here as well, so the completion message is still sent.
                        Log.d(logTag, "Download InAppUpdate Background Portrait is Fail......")
                        portraitDone = true
                        finishDownloads()
                    }
                    is Result.Success -> {
                        Log.d(logTag, "Download InAppUpdate Background Portrait is Success.")
                        // Only the first ETag value is used. Example: stored tag A with returned
                        // tag A skips the write; returned tag B rewrites the file and stores B; no
                        // ETag rewrites the file without storing any tag.
                        val changeTag = response.headers["ETag"].firstOrNull()
                        if(changeTag != null) {
                            if (portraitImageTag != changeTag) {
                                saveImage(changeTag, portraitImageFile, response, HybridConfig.inAppUpdateBackgroundPortraitImage)
                            }
                        }
                        else {
                            saveImage(changeTag, portraitImageFile, response, HybridConfig.inAppUpdateBackgroundPortraitImage)
                        }
                        // Set only after any write has finished, so the flag means this image's
                        // file is final for this run.
                        portraitDone = true
                        finishDownloads()
                    }
                }
            }
    }

    /**
     * Follows the same flow as the portrait download, with the landscape image path, its own
     * stored tag and landscapeDone.
     */
    private fun downloadLandscapeImage() {
        val landscapeImagePath = HybridData.storagePath + "/" + HybridConfig.inAppUpdateBackgroundLandscapeImage.removePrefix("/")
        val landscapeImageFile = File(landscapeImagePath)
        val landscapeImageTag = if (landscapeImageFile.exists()) activityRef.get()?.getStringSharedPreference("hybridData", HybridConfig.inAppUpdateBackgroundLandscapeImage, "") else ""
        landscapeImageFile.parentFile?.mkdirs()
        val landscapeRequestURL = HybridConfig.serverUrl + "/" + HybridConfig.inAppUpdateBackgroundLandscapeImage.removePrefix("/")
        Log.d(logTag, "InAppUpdate Background Landscape Img URL = $landscapeRequestURL")
        landscapeRequestURL.httpGet().header("Connection" to "Keep-Alive", "If-None-Match" to landscapeImageTag!!)
            .timeout(Constant.Common.NETWORK_TIMEOUT).response { _, response, result ->
                val statusCode = response.statusCode
                if (statusCode == 304) {
                    Log.d(logTag, "Native InAppUpdate background Landscape image is not modified!!")
                    landscapeDone = true
                    finishDownloads()
                }
                else when (result) {
                    is Result.Failure -> {
                        Log.d(logTag, "Download InAppUpdate Background Landscape is Fail......")
                        landscapeDone = true
                        finishDownloads()
                    }
                    is Result.Success -> {
                        Log.d(logTag, "Download InAppUpdate Background Landscape is Success.")
                        val changeTag = response.headers["ETag"].firstOrNull()
                        if(changeTag != null) {
                            if (landscapeImageTag != changeTag) {
                                saveImage(changeTag, landscapeImageFile, response, HybridConfig.inAppUpdateBackgroundLandscapeImage)
                            }
                        }
                        else {
                            saveImage(changeTag, landscapeImageFile, response, HybridConfig.inAppUpdateBackgroundLandscapeImage)
                        }
                        landscapeDone = true
                        finishDownloads()
                    }
                }
            }
    }

    /**
     * Follows the same flow again for the progress image, which depends on the progress view
     * rather than the background view and completes through progressDone.
     */
    private fun downloadProgressImage() {
        val progressImagePath = HybridData.storagePath + "/" + HybridConfig.inAppUpdateProgressImage.removePrefix("/")
        val progressImageFile = File(progressImagePath)
        val progressImageTag = if (progressImageFile.exists()) activityRef.get()?.getStringSharedPreference("hybridData", HybridConfig.inAppUpdateProgressImage,"") else ""
        progressImageFile.parentFile?.mkdirs()
        val progressRequestURL = HybridConfig.serverUrl + "/" + HybridConfig.inAppUpdateProgressImage.removePrefix("/")
        Log.d(logTag, "InAppUpdate Progress Img URL = $progressRequestURL")
        progressRequestURL.httpGet().header("Connection" to "Keep-Alive", "If-None-Match" to progressImageTag!!).timeout(Constant.Common.NETWORK_TIMEOUT)
            .response { _,response,result ->
                val statusCode = response.statusCode
                if (statusCode == 304) {
                    Log.d(logTag, "Native InAppUpdate progress image is not modified!!")
                    progressDone = true
                    finishDownloads()
                }
                else when (result) {
                    is Result.Failure -> {
                        Log.d(logTag, "Download InAppUpdate Progress is Fail......")
                        progressDone = true
                        finishDownloads()
                    }
                    is Result.Success -> {
                        Log.d(logTag, "Download InAppUpdate Progress is Success.")
                        val changeTag = response.headers["ETag"].firstOrNull()
                        if(changeTag != null) {
                            if (progressImageTag != changeTag) {
                                saveImage(changeTag, progressImageFile, response, HybridConfig.inAppUpdateProgressImage)
                            }
                        }
                        else {
                            saveImage(changeTag, progressImageFile, response, HybridConfig.inAppUpdateProgressImage)
                        }
                        progressDone = true
                        finishDownloads()
                    }
                }
            }
    }

    /**
     * The tag is stored under the configured path, which is the key the download methods read
     * back; a null tag leaves any earlier stored tag in place while the file is still overwritten
     * with the response body.
     */
    private fun saveImage(changeTag: String?, target: File, response: Response, key: String) {
        if(changeTag != null) {
            activityRef.get()?.setStringSharedPreference("hybridData", key, changeTag)
        }
        FileUtils.writeByteArrayToFile(target, response.data)
    }

    /**
     * Called after every flag change; each call that does not find all three flags set does
     * nothing.
     */
    private fun finishDownloads() {
        if(portraitDone && landscapeDone && progressDone) {
            // Glide's clearDiskCache has to run off the main thread, so the work moves to the
            // Default dispatcher; the activity must still be alive here for the !! to pass.
            CoroutineScope(Dispatchers.Default).launch {
                withContext(CoroutineScope(Dispatchers.Default).coroutineContext) {
                    Glide.get(activityRef.get()!!).clearDiskCache()
                }
                // Sent only after the disk cache has been cleared, so whatever the handler starts
                // on 105 sees the cleared cache.
                val msg = Message()
                msg.what = 105
                if (HybridData.inAppUpdateHandler != null) {
                    HybridData.inAppUpdateHandler?.sendMessage(msg)
                }
            }
        }
    }
}
