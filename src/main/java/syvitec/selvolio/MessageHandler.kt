/*
 * Runs on the thread whose looper was current when the handler was built, and switches on
 * msg.what: 15 asks the user to confirm wiping local data, and 201 shows an error dialog built
 * from a JSONObject. Codes 17, 18, 10, 11 and 12 cast msg.obj to a matching model object and start
 * a Utility task on AsyncTask's thread pool; all but the byte-writing task also get this handler.
 * Any other code is ignored. Dialog choices call back into the activity taken from the
 * WeakReference at construction.
 */
package syvitec.selvolio

import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import androidx.appcompat.app.AlertDialog
import syvitec.selvolio.activity.SelvoLio
import syvitec.selvolio.model.DoDownload
import syvitec.selvolio.model.DownloadAndUnzip
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.Unzip
import syvitec.selvolio.model.UnzipStream
import syvitec.selvolio.model.WriteFileFromByteArr
import syvitec.selvolio.utility.Utility.Companion.DownloadAndUnzipTask
import syvitec.selvolio.utility.Utility.Companion.DownloadTask
import syvitec.selvolio.utility.Utility.Companion.UnzipFileTask
import syvitec.selvolio.utility.Utility.Companion.UnzipStreamTask
import syvitec.selvolio.utility.Utility.Companion.WriteBytesTask
import org.apache.commons.io.FileUtils
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

class MessageHandler(activity: WeakReference<SelvoLio>) : Handler() {

    private val className = javaClass.simpleName

    private val activity: SelvoLio

    init {
        // The weak reference is read once, so the handler keeps the activity strongly for its
        // whole life; if the referent is already cleared, !! throws here.
        this.activity = activity.get()!!
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {

            // The dialog can't be dismissed by back or outside touch, so the user must press OK,
            // which wipes the data, or Cancel, which only closes the dialog.
            15 -> {
                // 로컬 데이터 초기화 확인
                AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(activity.getResourceID("app_init", "string"))
                        .setPositiveButton(
                                android.R.string.ok,
                                DialogInterface.OnClickListener { dialogInterface, i -> clearAllData(dialogInterface, i) })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .show().getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus()
            }

            // A null obj still shows a dialog, with each field rendered as "null" by the safe
            // calls in showErrorDialog.
            201 -> {
                // 오류 대화상자 표시
                showErrorDialog(msg.obj as JSONObject?)
            }

            // Each `as` cast throws ClassCastException if msg.obj is a different type, so senders
            // must pair every code with its model class.
            17 -> {
                // 다운로드
                val doDownloadData = msg.obj as DoDownload
                DownloadTask(
                        doDownloadData.url,
                        doDownloadData.destFile,
                        doDownloadData.successHandler,
                        doDownloadData.failHandler,
                        this
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            18 -> {
                // 바이트 배열을 파일로 저장
                val RfData = msg.obj as WriteFileFromByteArr
                // This task is given only bytes and a destination, with no handler to report back
                // through.
                WriteBytesTask(RfData.bytes, RfData.destFile)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            10 -> {
                // 압축파일을 특정 디렉토리로 압축해제 태스크 실행
                val unzipData = msg.obj as Unzip

                // The zip file, output directory, status and error fields pass through unchanged;
                // the task gets this handler to post its results.
                UnzipFileTask(
                    unzipData.finishStatus,
                    unzipData.zipFile,
                    unzipData.outputDir,
                    unzipData.error,
                    this
                )
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            11 -> {

                // 스트림을 특정 디렉토리로 압축해제 태스크 실행
                val unzipStreamData = msg.obj as UnzipStream
                // Same as code 10, but the source is an already open buffered stream rather than a
                // file.
                UnzipStreamTask(
                        unzipStreamData.finishStatus,
                        unzipStreamData.bufferedStream,
                        unzipStreamData.outputDir,
                        unzipStreamData.error,
                        this
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            12 -> {
                // 다운로드 후 압축해제 태스크 실행
                val n = msg.obj as DownloadAndUnzip
                // Combines download and unzip in one background task; the result handler, status
                // and error come from the DownloadAndUnzip object.
                DownloadAndUnzipTask(
                        n.url,
                        n.destPath,
                        n.zipFile,
                        n.resultHandler,
                        n.status,
                        n.error,
                        this
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Steps run in order: both tables are cleared only when dbHelper exists, then the preference
     * and the storage directory go, then the activity finishes. A null storagePath throws at !!,
     * and a failed delete throws IOException, so finish is not reached.
     */
    private fun clearAllData(dialogInterface: DialogInterface, i: Int) {
        if (HybridData.dbHelper != null) {
            HybridData.dbHelper?.directDownloaddeleteAll()
        }
        if (HybridData.dbHelper != null) {
            HybridData.dbHelper?.assetZipdeleteAll()
        }
        activity.delSharedPreference("hybridData")
        FileUtils.deleteDirectory(File(HybridData.storagePath!!))
        activity.finish()
    }

    private fun showErrorDialog(objectData: JSONObject?) {
        // JSONObject.getString throws JSONException if errorCode, errorMessage or errorSymptom is
        // missing from a non-null object.
        AlertDialog.Builder(activity)
                .setTitle("Error : " + objectData?.getString("errorCode"))
                .setMessage("Message : " + objectData?.getString("errorMessage") + "\n\n" + "Reason : " + objectData?.getString("errorSymptom"))
                .setPositiveButton(
                        activity.getResourceID("error_finish", "string"),
                        DialogInterface.OnClickListener { dialogInterface, i -> finishActivity(dialogInterface, i) })
                .setNegativeButton(
                        activity.getResourceID("error_retry", "string"),
                        DialogInterface.OnClickListener { dialogInterface, i -> retryIAUPlugin(dialogInterface, i) })
                .setCancelable(false)
                .show().getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus()
    }

    /**
     * The positive button's handler; it finishes the activity and the dialog closes with the
     * click.
     */
    private fun finishActivity(dialogInterface: DialogInterface, i: Int) {
        activity.finish()
    }

    /**
     * Hands the activity a javascript: URL that calls callIAUPlugin in the page, so the retry
     * happens there.
     */
    private fun retryIAUPlugin(dialogInterface: DialogInterface, i: Int) {
        activity.loadPostUrl("javascript:callIAUPlugin()")
    }
}
