/*
 * Drives the in-app resource update of an InAppUpdate activity as a message-driven state machine.
 * In handleMessage, each integer code either starts a background AsyncTask on the thread pool,
 * shows or removes an overlay view, or takes in a task's TaskResult. Message 0 resets three
 * completion flags (refresh, copy, security) and starts whichever tasks the HybridConfig policies
 * enable; a disabled step gets its flag set at once. Tasks report back through messages such as 6,
 * 8, 14, 20 and 23, and checkAllDone finishes the update only once all three flags are true.
 * Failed results go to message 200, and state is shared with the app through HybridData,
 * HybridConfig and Constant.Timestamps.
 */
package syvitec.selvolio.plugin.inappupdate

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat

import dmax.dialog.SpotsDialog

import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.DoDownload
import syvitec.selvolio.model.DownloadAndUnzip
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.Progress
import syvitec.selvolio.model.RefreshUpdateItem
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.model.Unzip
import syvitec.selvolio.model.UnzipStream
import syvitec.selvolio.model.WriteFileFromByteArr
import syvitec.selvolio.update.AssetZipTask
import syvitec.selvolio.update.DirectDownloadLoader
import syvitec.selvolio.update.HybridResourceRefresher
import syvitec.selvolio.update.InAppUpdateImageTask
import syvitec.selvolio.update.InAppUpdateTask
import syvitec.selvolio.update.LocalResourceExtractTask
import syvitec.selvolio.update.ProgressBarTask
import syvitec.selvolio.update.SecurityCacheCleaner
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.Utility.Companion.DownloadAndUnzipTask
import syvitec.selvolio.utility.Utility.Companion.DownloadTask
import syvitec.selvolio.utility.Utility.Companion.UnzipFileTask
import syvitec.selvolio.utility.Utility.Companion.UnzipStreamTask
import syvitec.selvolio.utility.Utility.Companion.WriteBytesTask
import syvitec.selvolio.value.Constant
import syvitec.selvolio.view.ViewCache

import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.io.FileUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

/**
 * Reads the weak reference once and then holds the activity strongly for the handler's lifetime;
 * the init throws a NullPointerException if the referent has already been cleared.
 */
class InAppUpdateHandler(weakActivity: WeakReference<InAppUpdate>) : Handler() {

    private val activity: InAppUpdate
    private var progressDialog: AlertDialog? = null
    private var progressTimer: Timer? = null
    private var progressTask: ProgressBarTask? = null
    private var overlayLayout: LinearLayout? = null
    private var permissionView: View? = null
    /**
     * Set when the refresh step succeeds (message 8) or is not enabled; message 0 and checkAllDone
     * reset it to false.
     */
    private var refreshFinished = false
    /**
     * Set when the direct-download step reports success (message 14) or when direct download is
     * disabled in message 0.
     */
    private var copyFinished = false
    private var infoFetched = false
    /**
     * Set by message 23, or at once when the security policy is off.
     */
    private var securityFinished = false
    /**
     * Cordova callback for the plugin call. Message 0 stores it only for a non-null obj, so a
     * message 0 sent with no payload keeps the previous callback.
     */
    private var callbackContext: CallbackContext? = null
    private val tag = this.javaClass.simpleName

    init {
        this.activity = weakActivity.get()!!
    }
    override fun handleMessage(msg: Message) {
        val obj : Any? = msg.obj

        when (msg.what) {
            0 -> {
                if (obj != null) {callbackContext = obj as CallbackContext}
                refreshFinished = false
                copyFinished = false
                securityFinished = false

                // Direct download runs on its own and completes through message 14. When the
                // policy is off, the copy step counts as done at once.
                if (HybridConfig.directDownloadPolicy) {
                    DirectDownloadLoader(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {copyFinished = true}

                // Message 20 repeats the branch below, so with local update on, the start of
                // InAppUpdateTask is left to that message.
                if (HybridConfig.localUpdatePolicy) {
                    LocalResourceExtractTask(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    infoFetched = true
                    if (HybridConfig.refreshUpdatePolicy || HybridConfig.securityPolicy) {
                        // Only the enabled steps wait. For example, refresh on and security off
                        // sets securityFinished here, so checkAllDone then waits for refresh and
                        // copy only.
                        if (!HybridConfig.refreshUpdatePolicy) {refreshFinished = true}
                        if (!HybridConfig.securityPolicy) {securityFinished = true}
                        // Start mark for the info interval, which logTimeIntervals computes as
                        // lastPoll minus lastSync.
                        Constant.Timestamps.lastSync = System.currentTimeMillis()

                        InAppUpdateTask(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        refreshFinished = true
                        securityFinished = true
                    }
                }

                // checkAllDone runs right away so that, when every policy is off and all three
                // flags were set above, the update finishes without waiting for any task.
                startProgressTimer()
                checkAllDone()
            }
            5 -> {   // Copy Local Resource
                // Only non-native types get the SpotsDialog; it is dismissed in message 6.
                if (HybridConfig.inAppUpdateType != "native") {
                    progressDialog = SpotsDialog.Builder().setContext(activity)
                        .setMessage(activity!!.getString(activity.getResourceID("copying_resource","string")))
                        .setCancelable(false)
                        .build()
                    activity.runOnUiThread { progressDialog?.show() }
                }
                // Start mark for both the copy interval and the whole-update interval.
                Constant.Timestamps.lastUpdate = System.currentTimeMillis()
                // Assets are re-extracted only when JS resources are local and have changed.
                // Otherwise message 6 is posted directly with a success result, skipping the copy.
                if (HybridData.resourceLocationHybridJSIsLocal && HybridData.resourceIsChanged) {
                    // Remove old resources from asset
                    HybridData.dbHelper?.assetZipdeleteAll()
                    AssetZipTask(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else { sendWhatWithObject(6, TaskResult(true, null)) }
            }
            6 -> {
                // Takes the copy result. Failures are passed to message 200, with their
                // ErrorReport when one is attached.
                val data = obj as TaskResult
                if (data.result) {
                    Log.d(tag, "CopyAsset Finish!!")
                    // Rebuilds the in-memory asset list from the asset-zip rows in the database.
                    HybridData.assetFileList = ArrayList()
                    HybridData.assetFileList!!.addAll(HybridData.dbHelper?.assetZipgetAll()!!)
                    if (HybridConfig.inAppUpdateType != "native" && progressDialog != null) { activity!!.runOnUiThread { progressDialog?.dismiss() } }
                    // Records the installed versionName under hybridData/appVersion.
                    activity!!.setStringSharedPreference("hybridData", "appVersion", activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)
                    // End mark for the copy interval.
                    Constant.Timestamps.lastCheck = System.currentTimeMillis()
                    // Non-native loads the local hybrid_index.html. Native posts message 0
                    // instead, which starts the update flow with the stored callback.
                    if (HybridConfig.inAppUpdateType != "native") { activity.loadPostUrl("file://" + HybridData.storagePath + "hybrid_index.html")
                    } else { sendWhat(0) }
                } else if (data.hybridError != null) { sendWhatWithObject(200, data.hybridError)
                } else { sendWhat(200) }
            }
            8 -> {
                // The refresh file size is reset to -1 before the result is looked at, so it is
                // cleared on failure too.
                HybridData.refreshFileSize = -1
                val data = obj as TaskResult
                if (data.result) {
                    Log.d(tag, "Refresh Update Finish!!")
                    // The unzip timing is logged only on the first successful refresh, because the
                    // flag is stored as false right after.
                    if (activity!!.getBooleanSharedPreference("hybridData", "firstrefresh", true)) {
                        activity.setBooleanSharedPreference("hybridData", "firstrefresh", false)
                        Log.d(tag, "IAUInfo Unzip Time = " + (System.currentTimeMillis() - Constant.Timestamps.lastResume))
                    }
                    HybridData.refreshUpdateModel = ArrayList()
                    // When the stored hash differs from the new one, the hash is saved and the
                    // table is reinserted in bulk. When it matches, the rows are parsed from
                    // refreshTableString instead.
                    if (activity.getStringSharedPreference("hybridData", "refreshTableHash", "") != HybridData.refreshTableHash) {
                        activity.setStringSharedPreference("hybridData", "refreshTableHash", HybridData.refreshTableHash)
                        HybridData.dbHelper?.refreshHashTableInsertAll()
                    } else if (HybridData.refreshTableString != null && HybridData.refreshTableString!!.isNotEmpty()) {
                        // Each line is split on commas. The first field becomes the path, with
                        // backslashes turned to slashes and trimmed, and the second is kept as is:
                        // "js\app.js ,abc" gives "js/app.js" and "abc". A line without a comma,
                        // such as a trailing empty line, throws IndexOutOfBoundsException and is
                        // skipped.
                        for(item in HybridData.refreshTableString!!.split("\n")) {
                            try {
                                val rowItem = item.split(",")
                                HybridData.refreshUpdateModel?.add(RefreshUpdateItem(rowItem[0].replace("\\", "/").trim(), rowItem[1]))
                            } catch (e: IndexOutOfBoundsException) { e.printStackTrace() }
                        }
                    }
                    // The raw text is cleared once parsed, so it is not parsed again.
                    HybridData.refreshTableString = null
                    refreshFinished = true
                    // End mark for both the info interval and the whole-update interval.
                    Constant.Timestamps.lastPoll = System.currentTimeMillis()
                    checkAllDone()
                } else if (data.hybridError != null) { sendWhatWithObject(200, data.hybridError)
                } else { sendWhat(200) }
            }
            // Messages 10, 11, 12, 17 and 18 only unpack their model and start the matching task.
            // All of these except 18 also pass this handler, so the task can post results back
            // here.
            10 -> {
                val unzipModel = obj as Unzip
                UnzipFileTask(unzipModel.finishStatus, unzipModel.zipFile, unzipModel.outputDir, unzipModel.error, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            11 -> {
                val unzipModel = obj as UnzipStream
                UnzipStreamTask(unzipModel.finishStatus, unzipModel.bufferedStream, unzipModel.outputDir, unzipModel.error, this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            12 -> {
                val downAndUnzipModel = obj as DownloadAndUnzip
                DownloadAndUnzipTask(downAndUnzipModel.url,downAndUnzipModel.destPath,downAndUnzipModel.zipFile,downAndUnzipModel.resultHandler,downAndUnzipModel.status,downAndUnzipModel.error,this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // Starts the resource refresher, with no payload.
            13 -> {
                HybridResourceRefresher(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // The direct-download result. When direct download is enabled, this is the only place
            // that sets copyFinished.
            14 -> {
                val data = obj as TaskResult
                if (data.result) {
                    copyFinished = true
                    checkAllDone()
                } else if (data.hybridError != null) { sendWhatWithObject(200, data.hybridError)
                } else { sendWhat(200) }
            }
            15 -> {    // Ask to reset the app's stored data
                if (!activity!!.isFinishing) {
                    androidx.appcompat.app.AlertDialog.Builder(activity,).apply {
                        setTitle("")
                        setMessage(activity.getResourceID("app_init", "string"))
                        // OK deletes the direct-download and asset rows, the hybridData
                        // preferences and the whole storage directory, then finishes the activity.
                        // Cancel only closes the dialog.
                        setPositiveButton(android.R.string.ok) { dialog, which ->
                            HybridData.dbHelper?.directDownloaddeleteAll()
                            HybridData.dbHelper?.assetZipdeleteAll()
                            activity.delSharedPreference("hybridData")
                            FileUtils.deleteDirectory(File(HybridData.storagePath))
                            activity.finish()
                        }
                        setNegativeButton(android.R.string.cancel, null)
                        setCancelable(false)
                    }.create().apply {
                        show()
                        // getButton returns the button only after show has run, so clearFocus must
                        // come after it.
                        getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    }
                }
            }
            17 -> { // DownloadTask AsyncTaks
                val model = obj as DoDownload
                DownloadTask(model.url, model.destFile, model.successHandler, model.failHandler, this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            18 -> { // WriteBytesTask AsyncTaks
                val model = obj as WriteFileFromByteArr
                WriteBytesTask(model.bytes, model.destFile
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            19 -> {
                // Offline path. OK is reported to Cordova before the user is asked anything.
                callbackContext = obj as CallbackContext
                callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.OK))
                if (!activity!!.isFinishing) {
                    androidx.appcompat.app.AlertDialog.Builder(activity).apply {
                        // If the start page has loaded before, the user may continue with cached
                        // resources or quit. Continuing restores the refresh model from the
                        // database when refresh is on, then finishes the update as successful. On
                        // a first run, quitting is the only choice.
                        if (activity.getBooleanSharedPreference("hybridData", "startPageFirstLoaded", false)) {
                            setTitle("")
                            setMessage(activity.getResourceID("offline_alert", "string"))
                            setPositiveButton(android.R.string.ok) { dialog, which ->
                                if (HybridConfig.refreshUpdatePolicy) {HybridData.dbHelper?.updateRefreshModelWithDB()}
                                activity.onInAppUpdateFinished(true)
                            }
                            setNegativeButton(activity.getResourceID("error_finish", "string")) { dialog, which -> activity.finish() }
                            setCancelable(false)
                        } else {
                            setTitle("")
                            setMessage(activity.getResourceID("offline_firstexec", "string"))
                            setPositiveButton(activity.getResourceID("error_finish", "string")) { dialog, which -> activity.finish() }
                            setCancelable(false)
                        }
                    }.create().apply {
                        show()
                        getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    }
                }
            }
            20 -> {
                // Info result. The same policy branch as message 0 then decides whether
                // InAppUpdateTask must run.
                val data = obj as TaskResult
                if (data.result) {
                    infoFetched = true
                    if (HybridConfig.refreshUpdatePolicy || HybridConfig.securityPolicy) {
                        if (!HybridConfig.refreshUpdatePolicy) {refreshFinished = true}
                        if (!HybridConfig.securityPolicy) {securityFinished = true}
                        InAppUpdateTask(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        refreshFinished = true
                        securityFinished = true
                    }
                    // Called even when InAppUpdateTask was just started; the flags still pending
                    // keep it from finishing early.
                    checkAllDone()
                } else if (data.hybridError != null) { sendWhatWithObject(200, data.hybridError)
                } else { sendWhat(200) }
            }
            // Security step done. It carries no payload and cannot fail here.
            23 -> {
                securityFinished = true
                checkAllDone()
            }
            100 -> {
                // Forwards a task's progress for one progress bar id to the web view.
                val progress = obj as Progress
                activity!!.setWebviewProgress(progress.id, progress.percent)
            }
            103 -> { // Close InAppUpdate
                activity!!.runOnUiThread {
                    val webView = activity.findViewById<FrameLayout>(activity.getResourceID("selvolio_main_Webview", "id"))
                    // The fade-out and removal happen only while the overlay is visible; a hidden
                    // overlay stays attached.
                    if (overlayLayout != null) {
                        if (overlayLayout!!.visibility == View.VISIBLE) {
                            AlphaAnimation(1f, 0f).apply {
                                duration = 300
                                fillAfter = true
                            }.let { overlayLayout!!.startAnimation(it) }
                            overlayLayout!!.visibility = View.GONE
                            webView.removeView(overlayLayout)
                            overlayLayout = null
                        }
                    }
                    // Clears queued messages and drops the shared reference, so later sends
                    // through HybridData.inAppUpdateHandler do nothing.
                    if (HybridData.inAppUpdateHandler != null) {
                        HybridData.inAppUpdateHandler?.removeCallbacksAndMessages(null)
                        HybridData.inAppUpdateHandler = null
                    }
                }
            }
            104 -> {    // Create InAppUpdate Custom layout
                activity!!.runOnUiThread {
                    if (HybridConfig.inAppUpdateType == "native") {
                        HybridData.inAppUpdateResID = activity.getResourceID("selvolio_native_inappupdate", "layout")
                        val webView = activity.findViewById<FrameLayout>(activity.getResourceID("selvolio_main_Webview", "id"))
                        // The overlay is built from the native layout through ViewCache and stays
                        // in overlayLayout until message 103 removes it.
                        overlayLayout = ViewCache(activity, HybridData.inAppUpdateResID!!) as LinearLayout

                        AlphaAnimation(0f, 1f).apply {
                            duration = 300
                            fillAfter = true
                        }.let { webView.startAnimation(it) }

                        webView.addView(overlayLayout)
                        activity.dismissServerListView()
                    }
                    // The image task runs for both native and non-native types.
                    InAppUpdateImageTask(WeakReference(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            105 -> {    // Set InAppUpdate Custom layout
                activity!!.runOnUiThread {
                    activity.setInAppUpdateBackgroundImg()
                    activity.setInAppUpdateProgressImg()
                    activity.setInAppUpdateCopyrightText()
                    // Remote-only resources skip the copy, and 108 finishes the update; otherwise
                    // 5 starts the local copy. The message goes through
                    // HybridData.inAppUpdateHandler, so nothing is sent once that reference has
                    // been cleared.
                    Message().apply { what = if (HybridData.resourceLocationRemoteOnly) 108 else 5
                    }.let { HybridData.inAppUpdateHandler?.sendMessage(it) }
                }
            }
            106 -> {
                activity!!.runOnUiThread {
                    activity.dismissServerListView()

                    // The payload is the array of permission names to request.
                    val permissions = msg.obj as Array<String>
                    // The permission view is built only once. A repeated 106 message only rebinds
                    // the two buttons.
                    if (permissionView == null) {
                        val webView = activity.findViewById<FrameLayout>(activity.getResourceID("selvolio_main_Webview", "id"))
                        AlphaAnimation(0f, 1f).apply {
                            duration = 300
                            fillAfter = true
                        }.let { webView.startAnimation(it) }

                        permissionView = View.inflate(activity, activity.getResourceID("selvolio_permission", "layout"), null)
                        webView.addView(permissionView)

                        // The image is looked up through the activity after the view has been
                        // added, so it is found inside the new permission view.
                        val permissionImage = activity.findViewById<ImageView>(activity.getResourceID("selvolio_permission_image", "id"))
                        if (permissionView != null && permissionImage != null) {
                            val res = activity.resources
                            // Orientation picks the portrait or landscape drawable, and the bitmap
                            // is resized before display.
                            if (res.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                val bitmap = BitmapFactory.decodeResource(res, activity.getResourceID("permission_portrait", "drawable"))
                                permissionImage.setImageBitmap(Utility.resizeBitmapForMaxSize(bitmap))
                            } else {
                                val bitmap = BitmapFactory.decodeResource(res, activity.getResourceID("permission_landscape", "drawable"))
                                permissionImage.setImageBitmap(Utility.resizeBitmapForMaxSize(bitmap))
                            }
                        }
                        permissionView!!.bringToFront()
                    }
                    // proceed grant permissions
                    val proceed = activity.findViewById<Button>(activity.getResourceID("permission_proceed", "id"))
                    // The outcome of the request is delivered to the activity's permission-result
                    // callback, not to this handler.
                    proceed?.setOnClickListener {
                        ActivityCompat.requestPermissions(activity, permissions, 55654)
                    }
                    // abort permissions, finish application
                    val abort = activity.findViewById<Button>(activity.getResourceID("permission_abort", "id"))
                    abort?.setOnClickListener {
                        activity.finish()
                    }
                }
            }
            107 -> {
                activity!!.runOnUiThread {
                    val webView = activity.findViewById<FrameLayout>(activity.getResourceID("selvolio_main_Webview", "id"))
                    // Works the same way as the overlay removal in message 103, but for the
                    // permission view.
                    if (permissionView != null) {
                        if (permissionView!!.visibility == View.VISIBLE) {
                            AlphaAnimation(1f, 0f).apply {
                                duration = 300
                                fillAfter = true
                            }.let { permissionView!!.startAnimation(it) }
                            permissionView!!.visibility = View.GONE
                            webView.removeView(permissionView)
                            permissionView = null
                        }
                    }
                }
            }
            108 -> {
                // Finishes as successful without copying or refreshing.
                activity!!.onInAppUpdateFinished(true)
            }
            200 -> {   // Error reported by an update task
                // Errors posted without an ErrorReport, from the plain sendWhat(200) paths, are
                // ignored here.
                if(obj != null) {
                    val errorData = obj as ErrorReport
                    // ERROR is reported, and the update finished as failed, only when a Cordova
                    // callback exists. The page's onError handler is called in both cases.
                    if (callbackContext != null) {
                        callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.ERROR))
                        activity!!.onInAppUpdateFinished(false)
                    }
                    // The report's JSON is inlined into a javascript: URL, so the page receives it
                    // as the call argument.
                    activity!!.loadPostUrl("javascript:onError(" + errorData.toJson() + ")")
                }
            }
            201 -> { showErrorDialog(obj as JSONObject?) }
            else -> {}
        }
    }

    private fun checkAllDone() {
        // Runs after each step completes. It acts only when the refresh, copy and security flags
        // are all set.
        if (refreshFinished && copyFinished && securityFinished) {
            activity!!.setWebviewProgress("IAU_progress_bar", 100.0f)
            // The flags are reset so that a later call cannot finish the same update twice.
            refreshFinished = false
            copyFinished = false
            securityFinished = false
            progressTask?.cancel()
            progressTimer?.cancel()

            logTimeIntervals()

            // With the security policy on, a fresh resource map is created, and a timer clears it
            // every SECURITY_RESOURCE_TIMER_PERIOD ms, starting immediately.
            if (HybridConfig.securityPolicy) {
                HybridData.securityResourceData = ConcurrentHashMap()
                HybridData.resourceTimer = Timer()
                HybridData.resourceTimer?.schedule(SecurityCacheCleaner(), 0, Constant.Common.SECURITY_RESOURCE_TIMER_PERIOD)
            }
            callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.OK))
            // Only non-native types drop the shared handler here; native keeps it registered.
            if (HybridConfig.inAppUpdateType != "native") {
                HybridData.inAppUpdateHandler?.removeCallbacksAndMessages(null)
                HybridData.inAppUpdateHandler = null
            }
            activity!!.onInAppUpdateFinished(true)
        }
    }

    private fun logTimeIntervals() {
        // Each interval is the difference of two millisecond marks. For example, lastUpdate 1000
        // and lastCheck 1800 give a copy interval of 800.
        val copyInterval = Constant.Timestamps.lastCheck - Constant.Timestamps.lastUpdate
        val infoInterval = Constant.Timestamps.lastPoll - Constant.Timestamps.lastSync
        val refreshCheckInterval = Constant.Timestamps.lastLoad - Constant.Timestamps.lastSave
        // The whole interval spans from the start of the copy (message 5) to the end of the
        // refresh (message 8).
        val wholeInterval = Constant.Timestamps.lastPoll - Constant.Timestamps.lastUpdate
        Log.d("IAUTimeInterval", "CopyResource Interval = $copyInterval")
        Log.d("IAUTimeInterval", "IAUInfo Interval = $infoInterval")
        Log.d("IAUTimeInterval", "RefreshCheck Interval = $refreshCheckInterval")
        Log.d("IAUTimeInterval", "Whole InAppUpdate Interval = $wholeInterval")
        Log.d("IAUTimeInterval", "##############################################################")
    }

    private fun showErrorDialog(error: JSONObject?) {
        // Finish quits the activity, and retry reruns the plugin through
        // javascript:callIAUPlugin(). With a null error, the ?. calls yield null, which shows as
        // "null" in the text. A missing key makes getString throw a JSONException.
        if (!activity!!.isFinishing) {
            androidx.appcompat.app.AlertDialog.Builder(activity).apply {
                setTitle("Error : "+error?.getString("errorCode"))
                setMessage("Message : "+error?.getString("errorMessage")+"\n\nReason : "+error?.getString("errorSymptom"))
                setPositiveButton(activity.getResourceID("error_finish","string")) { dialog, which -> activity.finish() }
                setNegativeButton(activity.getResourceID("error_retry", "string")) { dialog, which -> activity.loadPostUrl("javascript:callIAUPlugin()") }
                setCancelable(false)
            }.create().apply { show(); getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus() }
        }
    }

    private fun startProgressTimer() {    // progressbar timer start
        // Only non-native types show the timed progress bar. The Timer is reused, but a new
        // ProgressBarTask is made each time, because a TimerTask cannot be scheduled twice. It
        // runs every 500 ms.
        if (HybridConfig.inAppUpdateType != "native") {
            if (progressTimer == null) {
                progressTimer = Timer()
            }
            if (progressTask != null) {progressTask!!.cancel()}
            progressTask = ProgressBarTask(0,100)
            progressTimer?.schedule(progressTask, 0, 500)
        }
    }

    /**
     * Posts to this handler, so the message runs on a later loop turn, after the current message
     * has returned.
     */
    private fun sendWhat(what : Int) {
        val msg = Message()
        msg.what = what
        sendMessage(msg)
    }

    /**
     * Same as sendWhat, but attaches a payload that the receiving case casts to its expected type.
     */
    private fun sendWhatWithObject(what : Int, obj : Any?) {
        val msg = Message()
        msg.what = what
        msg.obj = obj
        sendMessage(msg)
    }
}
