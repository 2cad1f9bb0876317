/*
 * Unpacks the web content shipped as www_content.zip in the app's assets root into
 * HybridData.storagePath and reports the outcome to HybridData.inAppUpdateHandler. unzipAssetZip
 * checks the asset list and streams the archive through unzipStream. It then posts what 6 with a
 * successful TaskResult, or what 200 with an ErrorReport when the asset is missing or extraction
 * fails. The activity is held weakly; once it is cleared, no message is posted.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Message
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.value.Constant
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class AssetZipTask(weakActivity: WeakReference<InAppUpdate>) : AsyncTask<Any, Any, Any>() {
    private val tag = javaClass.simpleName
    private val activityRef: WeakReference<InAppUpdate> = weakActivity

    override fun doInBackground(vararg params: Any?): String {
        // Only String arguments pass the filter, and runInBackground ignores them; results travel
        // by handler message, not by this return value.
        val args = params.filterIsInstance<String>().toTypedArray()
        return runInBackground(*args)
    }

    protected fun runInBackground(vararg params: String?): String {
        unzipAssetZip()
        return ""
    }

    private fun unzipAssetZip(){
        // A cleared activity gives a null list, which lands in the else branch and returns there
        // without posting.
        val assetsFileList = activityRef.get()?.assets?.list("")
        if(assetsFileList?.contains("www_content.zip") == true) {
            Log.d(tag, "ZIP Exists!!!!")
            var unzipResult = false

            try {
                // This catch covers failures outside unzipStream's own IOException handling, such
                // as the asset failing to open, and leaves unzipResult false.
                val inputStream = activityRef.get()!!.assets.open("www_content.zip")
                unzipResult = unzipStream(BufferedInputStream(inputStream).buffered(), HybridData.storagePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (unzipResult) {
                postToHandler(6, TaskResult(true, null))
            } else {
                // The error_F002 text needs the activity's resources, so a cleared activity posts
                // nothing.
                val activity = activityRef.get() ?: return
                postToHandler(
                    200,
                    ErrorReport("Asset Zip File", "F002", activity.resources.getString(activity.getResourceID("error_F002", "string")), "", "", "Extract Zip Fail", "Please Check ZIP File in Asset Dir")
                )
            }
        }
        else{
            val activity = activityRef.get() ?: return
            postToHandler(200, ErrorReport(HybridData.storagePath + "www_content.zip", "F002", activity.resources.getString(activity.getResourceID("error_F002", "string")),"", "", "Extract Zip Fail", "Please Asset Zip File is not exists"))
        }
    }

    /**
     * Returns true only when every entry is read without an IOException; the finally block closes
     * the ZipInputStream either way.
     */
    @Throws(IOException::class)
    private fun unzipStream(zipFileStream: BufferedInputStream, targetDirectory: String): Boolean {
        val decompressingBuffer = ByteArray(Constant.Common.BUFFER)
        val zipInputStream = ZipInputStream(zipFileStream)
        try {
            val unzipTargetDir = File(targetDirectory)
            // mkdir creates only the last path element, so the parent of targetDirectory must
            // already exist.
            if (!unzipTargetDir.exists()) {
                unzipTargetDir.mkdir()
            }

            var zipEntry: ZipEntry? = zipInputStream.nextEntry
            while (zipEntry != null) {
                val containingZipFile = zipEntry.name

                if (!zipEntry.isDirectory) {    // 디렉토리가 아닐경우 파일 압축 해제
                    // Entry names are joined to the target as given: with target /t, entry
                    // css/app.css becomes /t/css/app.css, and /t/css is created first if missing.
                    val targetFile = File(targetDirectory + File.separator + containingZipFile)
                    val containingDir = File(targetFile.parentFile.absolutePath)
                    if (!containingDir.exists()) containingDir.mkdirs()

                    FileOutputStream(targetFile).use { decompressedFileOutputStream ->
                        while (true) {
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so this loop copies just one entry's bytes.
                            val length = zipInputStream.read(decompressingBuffer)
                            if (length < 0) break
                            decompressedFileOutputStream.write(decompressingBuffer, 0, length)
                        }
                        decompressedFileOutputStream.flush()
                    }
                } else {    // 디렉토리일 경우 압축 푼곳에 디렉토리 생성
                    val decompressedDirectory = File(targetDirectory + File.separator + containingZipFile)
                    if (!decompressedDirectory.exists()) {
                        decompressedDirectory.mkdir()
                    }
                }

                zipEntry = zipInputStream.nextEntry
            }

            zipInputStream.closeEntry()

            Log.d(Utility.TAG, "unzip Done!!")
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            zipInputStream.close()
        }

        return false
    }

    //    메세지를 Handler로 전달
    private fun postToHandler(what : Int, obj : Any?) {
        val message = Message()
        message.what = what
        message.obj = obj
        // If no handler is registered, the message is dropped without error.
        HybridData.inAppUpdateHandler?.sendMessage(message)
    }
}
