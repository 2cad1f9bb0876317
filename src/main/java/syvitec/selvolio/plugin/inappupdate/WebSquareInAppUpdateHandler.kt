/*
 * Runs an app-start update sequence as a chain of numbered messages on one Handler. Each message
 * either starts a background AsyncTask on the shared thread pool or reports that a task or the
 * server check has finished. Completion flags for the engine update, server check, refresh check,
 * resource copy, refresh, security and direct-download stages are set as results arrive.
 * updateProgress moves the web progress bar forward until every required flag is set, then starts
 * the custom update or posts message 9, which closes the sequence and answers the Cordova
 * callback. postCheckInAppUpdate sends the version data to the server, stores the parsed reply in
 * PatchResponse and posts message 1, where the engine update source is chosen; failures go to
 * message 200, and other messages manage the native layout, the permission overlay and small file
 * tasks.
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

import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.core.app.ActivityCompat

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson

import dmax.dialog.SpotsDialog

import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.AppIdError
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.CopyAssetFiles
import syvitec.selvolio.model.DoDownload
import syvitec.selvolio.model.DownloadAndUnzip
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.PatchResponse
import syvitec.selvolio.model.Progress
import syvitec.selvolio.model.RefreshUpdateItem
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.model.Unzip
import syvitec.selvolio.model.UnzipStream
import syvitec.selvolio.model.WebviewStatus
import syvitec.selvolio.model.WriteFileFromByteArr
import syvitec.selvolio.update.AssetZipTask
import syvitec.selvolio.update.CustomUpdateTask
import syvitec.selvolio.update.DirectDownloadLoader
import syvitec.selvolio.update.EngineUpdateTask
import syvitec.selvolio.update.HybridResourceRefresher
import syvitec.selvolio.update.InAppUpdateImageTask
import syvitec.selvolio.update.InAppUpdateTask
import syvitec.selvolio.update.LocalEngineUpdateTask
import syvitec.selvolio.update.LocalResourceExtractTask
import syvitec.selvolio.update.ProgressBarTask
import syvitec.selvolio.update.SecurityCacheCleaner
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.Utility.Companion.getRecentEngineVersion
import syvitec.selvolio.utility.Utility.Companion.resizeBitmapForMaxSize
import syvitec.selvolio.utility.Utility.Companion.throwableToString
import syvitec.selvolio.value.Constant
import syvitec.selvolio.view.ViewCache

import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.io.FileUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handler() with no Looper argument binds to the Looper of the thread that constructs it, so
 * handleMessage calls run one at a time on that thread and in the order the messages were queued.
 */
internal class WebSquareInAppUpdateHandler(weakActivity: WeakReference<InAppUpdate>) : Handler() {
    private val logTag = javaClass.simpleName
    /**
     * The activity is taken out of the WeakReference once, here at construction, and used directly
     * from then on; construction throws NullPointerException if the reference has already been
     * cleared.
     */
    private val inAppUpdate: InAppUpdate = weakActivity.get()!!

    /**
     * Cordova callback for the plugin call. Message 0 replaces it when that message carries an
     * object, and message 19 always replaces it. Messages 9 and 19 answer it with OK, and message
     * 200 answers it with ERROR.
     */
    private var callbackContext: CallbackContext? = null

    /**
     * Number of message 7 arrivals in the current refresh, compared with
     * HybridData.refreshFileSize. Message 8 sets it back to 0, and so does message 0 on the
     * local-engine path.
     */
    private var fileCopyCount: Int = 0

    /**
     * Stage completion flags. A flag turns true when its stage finishes or when the active
     * HybridConfig policies make the stage unnecessary. updateProgress starts the final step only
     * when all of them are true, with serverCheckDone counted only under localUpdatePolicy, and
     * then sets them back to false.
     */
    private var engineUpdateDone = false
    private var serverCheckDone = false

    private var refreshCheckDone = false
    private var resourceCopyDone = false
    private var refreshDone = false
    private var securityDone = false
    private var directDownloadDone = false

    /**
     * Spinner shown by message 5 while resources are copied in non-native mode; message 6
     * dismisses it.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * One Timer shared by every startProgressTimer call, created on first use; progressTask is the
     * ProgressBarTask currently scheduled on it, cancelled before a new one is scheduled.
     */
    private var progressTimer: Timer? = null
    /**
     * Start and end percentage of the current bar animation. Steps 2 to 4 of startProgressTimer
     * begin from the previous progressTo, so the steps only give the intended ranges when called
     * in order.
     */
    private var progressFrom = 0
    private var progressTo = 0
    private var progressTask: ProgressBarTask? = null
    /**
     * Native update layout that message 104 adds to the main FrameLayout and message 103 removes.
     */
    private var serverListLayout: LinearLayout? = null
    /**
     * Permission overlay; while it is non-null, message 106 does not build a second one, and
     * message 107 clears it.
     */
    private var permissionView: View? = null
    /**
     * Index of the next intermediate bar position in updateProgress; it is set back to 0 only when
     * the custom update starts.
     */
    private var progressStep = 0

    /**
     * Dispatches on msg.what; codes not listed fall into the empty else branch and are ignored.
     */
    override fun handleMessage(msg: Message) {
        val obj = msg.obj
        when (msg.what) {
            // Starts or restarts the sequence. Message 6 and the native retry post it without an
            // object, and the earlier callbackContext then stays in use.
            0 -> {
                if (obj != null) {
                    callbackContext = msg.obj as CallbackContext
                }

                // The engine is not local, so the engine update, refresh check and resource copy
                // stages do not apply and are marked done at once; only the server check, refresh,
                // security and direct-download stages can hold back the finish.
                if (!HybridData.resourceLocationEngineIsLocal) {
                    engineUpdateDone = true
                    refreshCheckDone = true
                    resourceCopyDone = true
                    refreshDone = false
                    directDownloadDone = false

                    // Under localUpdatePolicy the server check stays open here. Message 20 sets
                    // serverCheckDone after a successful result and then applies the same refresh
                    // and security split that the else branch applies inline.
                    if (HybridConfig.localUpdatePolicy) {
                        LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )
                    } else {
                        // No local extraction runs on this path, so the server check counts as
                        // done at once.
                        serverCheckDone = true

                        // InAppUpdateTask handles refresh and security together. When neither
                        // policy is on, both stages are marked done and the task is not started;
                        // otherwise each stage whose policy is off is marked done and the task
                        // runs for the rest. The same split recurs in messages 1 and 20.
                        if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                            refreshDone = true
                            securityDone = true
                        } else {
                            if (!HybridConfig.refreshUpdatePolicy) {
                                refreshDone = true
                            }
                            if (!HybridConfig.securityPolicy) {
                                securityDone = true
                            }

                            // lastSync is the start point of the engine-update and IAUInfo
                            // intervals in logTimeIntervals.
                            Constant.Timestamps.lastSync = System.currentTimeMillis()
                            InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR
                            )
                        }
                    }

                    // Called now because the flags set above may already let the bar leave step 0;
                    // for example, engineUpdateDone is true on this path.
                    updateProgress()
                } else {
                    // Local engine: the engine, refresh, direct-download and security stages are
                    // reopened and the copy counter is cleared; the server check result comes back
                    // later as message 1.
                    engineUpdateDone = false
                    refreshDone = false
                    directDownloadDone = false
                    securityDone = false
                    fileCopyCount = 0

                    // Sends the check request and returns at once; nothing from the reply is
                    // available until message 1 arrives.
                    postCheckInAppUpdate()
                }

                // Direct download runs alongside either engine path. Without the policy the stage
                // counts as done; with it, message 14 sets the flag after a successful result.
                if (HybridConfig.directDownloadPolicy) {
                    DirectDownloadLoader(WeakReference(inAppUpdate)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR
                    )
                } else {
                    directDownloadDone = true
                }

                // First bar animation: 0 to 30 under the refresh or local policy, otherwise 0 to
                // 60.
                startProgressTimer(1)
            }

            // Result of postCheckInAppUpdate, which posts message 1 on every outcome; on success
            // PatchResponse.instance already holds the parsed header and body.
            1 -> {
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    // The server reports a different engine: engineStatus is anything other than
                    // "same" and an engine URL is given.
                    if (PatchResponse.instance.responseHeader.engineStatus != "same" && !PatchResponse.instance.responseHeader.engineURL.isBlank()) {
                        // reset customUpdateEtag
                        inAppUpdate.setStringSharedPreference(
                            "hybridData",
                            "customUpdateEtag",
                            ""
                        )

                        val engineURL = PatchResponse.instance.responseHeader.engineURL
                        // The server engine version is the file name between the last "/" and
                        // "_hybrid_android.zip"; for example
                        // ".../engines/3.2.1_hybrid_android.zip" gives "3.2.1". If the URL lacks
                        // that suffix, indexOf returns -1 and substring throws.
                        HybridData.serverEngineVersion = engineURL.substring(
                            engineURL.lastIndexOf("/") + 1,
                            engineURL.indexOf("_hybrid_android.zip")
                        )

                        Log.d(
                            logTag,
                            "Engine Update :: Current Version = " + HybridData.currentEngineVersion
                        )
                        Log.d(
                            logTag,
                            "Engine Update :: Server Version = " + HybridData.serverEngineVersion
                        )

                        // Type 1 means postCheckInAppUpdate chose the local asset engine. If
                        // getRecentEngineVersion still picks the local version over the server
                        // one, LocalEngineUpdateTask runs; otherwise EngineUpdateTask fetches the
                        // server engine.
                        if (HybridConfig.localUpdatePolicy && HybridData.execEngineUpdateType == Constant.Common.ENGINE_UPDATE_FROM_LOCAL) {
                            if (getRecentEngineVersion(HybridData.localEngineVersion, HybridData.serverEngineVersion) == HybridData.localEngineVersion) {
                                // The bundled engine and the resource work run concurrently.
                                // Message 4 then stores HybridData.localEngineVersion, since
                                // execEngineUpdateType is still FROM_LOCAL.
                                LocalEngineUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                                if (HybridConfig.localUpdatePolicy) {
                                    LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                } else {
                                    if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                        refreshDone = true
                                        securityDone = true

                                    } else {
                                        if (!HybridConfig.refreshUpdatePolicy) {
                                            refreshDone = true
                                        }
                                        if (!HybridConfig.securityPolicy) {
                                            securityDone = true
                                        }
                                        InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                    }
                                }
                            } else {
                                // The server engine wins the comparison, so it is downloaded while
                                // the resource work starts alongside it, as in the branch above.
                                EngineUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                                if (HybridConfig.localUpdatePolicy) {
                                    LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                } else {
                                    if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                        refreshDone = true
                                        securityDone = true

                                    } else {
                                        if (!HybridConfig.refreshUpdatePolicy) {
                                            refreshDone = true
                                        }
                                        if (!HybridConfig.securityPolicy) {
                                            securityDone = true
                                        }
                                        InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                    }
                                }
                            }
                        } else {
                            // SERVER_UPDATE
                            if (HybridData.currentEngineVersion.isNotBlank()) {
                                // compare and get recent version
                                if (getRecentEngineVersion(
                                        HybridData.currentEngineVersion,
                                        HybridData.serverEngineVersion
                                    ) == HybridData.serverEngineVersion
                                ) {
                                    // An engine is installed and the comparison returns the server
                                    // version. For example, with current "1.4" and server "1.5",
                                    // if "1.5" is returned the new engine is fetched.
                                    EngineUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                    if (HybridConfig.localUpdatePolicy) {
                                        LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                    } else {
                                        if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                            refreshDone = true
                                            securityDone = true

                                        } else {
                                            if (!HybridConfig.refreshUpdatePolicy) {
                                                refreshDone = true
                                            }
                                            if (!HybridConfig.securityPolicy) {
                                                securityDone = true
                                            }

                                            InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR
                                            )
                                        }
                                    }
                                } else {
                                    // next step
                                    HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_NONE
                                    Log.d(
                                        logTag,
                                        "Engine Update Next Step!!"
                                    )
                                    // The installed engine is kept, so its three stages are marked
                                    // done and updateProgress does not wait for them.
                                    engineUpdateDone = true
                                    refreshCheckDone = true
                                    resourceCopyDone = true

                                    if (HybridConfig.localUpdatePolicy) {
                                        LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                    } else {
                                        if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                            refreshDone = true
                                            securityDone = true

                                            // No task will report a stage on this path, so the
                                            // progress check runs here; on the other paths later
                                            // messages drive it.
                                            updateProgress()
                                        } else {
                                            if (!HybridConfig.refreshUpdatePolicy) {
                                                refreshDone = true
                                            }
                                            if (!HybridConfig.securityPolicy) {
                                                securityDone = true
                                            }

                                            InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR
                                            )
                                        }
                                    }
                                }
                            } else {
                                // ADOPTED_ENGINE_VERSION_EMPTY
                                EngineUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                                // Resource work starts in parallel with the engine download, using
                                // the same policy split as the other engine branches.
                                if (HybridConfig.localUpdatePolicy) {
                                    LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                } else {
                                    if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                        refreshDone = true
                                        securityDone = true

                                    } else {
                                        if (!HybridConfig.refreshUpdatePolicy) {
                                            refreshDone = true
                                        }
                                        if (!HybridConfig.securityPolicy) {
                                            securityDone = true
                                        }

                                        InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // FORCED_LOCAL_UPDATE_ENGINE
                        if (HybridConfig.localUpdatePolicy && HybridData.execEngineUpdateType == Constant.Common.ENGINE_UPDATE_FROM_LOCAL && HybridData.currentEngineVersion.isBlank()) {
                            // Forced local install: the server reports no engine change, but no
                            // engine is installed yet and postCheckInAppUpdate chose the bundled
                            // one.
                            LocalEngineUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR
                            )
                            if (HybridConfig.localUpdatePolicy) {
                                LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                            } else {
                                if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                    refreshDone = true
                                    securityDone = true

                                } else {
                                    if (!HybridConfig.refreshUpdatePolicy) {
                                        refreshDone = true
                                    }
                                    if (!HybridConfig.securityPolicy) {
                                        securityDone = true
                                    }
                                    InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                }
                            }
                        } else {
                            HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_NONE
                            Log.d(
                                logTag,
                                "Engine Update Next Step!!"
                            )
                            // No engine work will run, so the engine, refresh-check and
                            // resource-copy stages are closed here.
                            engineUpdateDone = true
                            refreshCheckDone = true
                            resourceCopyDone = true

                            if (HybridConfig.localUpdatePolicy) {
                                LocalResourceExtractTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR
                                )
                            } else {
                                // lastRetry ends the engine interval in logTimeIntervals; message
                                // 4 sets the same stamp after an actual engine update.
                                Constant.Timestamps.lastRetry = System.currentTimeMillis()

                                if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                                    refreshDone = true
                                    securityDone = true

                                    updateProgress()
                                } else {
                                    if (!HybridConfig.refreshUpdatePolicy) {
                                        refreshDone = true
                                    }
                                    if (!HybridConfig.securityPolicy) {
                                        securityDone = true
                                    }
                                    InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Failures go to message 200 with their report. A bare 200 carries no object,
                    // and message 200 acts only when an object is present.
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Engine update finished. The "engineVersion" preference is written from the source
            // recorded in execEngineUpdateType; for any other type nothing is written, but
            // engineUpdateDone is still set.
            4 -> {
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    if (HybridData.execEngineUpdateType == Constant.Common.ENGINE_UPDATE_FROM_LOCAL) {
                        // LocalUpdate was done
                        Log.d(
                            logTag,
                            "Engine Update with LocalUpdate Success!!"
                        )
                        inAppUpdate.setStringSharedPreference(
                            "hybridData",
                            "engineVersion",
                            HybridData.localEngineVersion
                        )
                    } else if (HybridData.execEngineUpdateType == Constant.Common.ENGINE_UPDATE_FROM_SERVER) {
                        // ServerUpdate was done
                        Log.d(
                            logTag,
                            "Engine Update with ServerUpdate Success!!"
                        )
                        inAppUpdate.setStringSharedPreference(
                            "hybridData",
                            "engineVersion",
                            HybridData.serverEngineVersion
                        )
                    }
                    // Marking the stage done and calling updateProgress lets the bar advance or
                    // the final step start if the other stages are already finished.
                    engineUpdateDone = true

                    Constant.Timestamps.lastRetry = System.currentTimeMillis()

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Copy-resource phase, posted by message 105 unless resources are remote only. The
            // spinner is built here and shown through runOnUiThread, because Android views and
            // dialogs must be shown from the UI thread.
            5 -> {
                if (HybridConfig.inAppUpdateType != "native") {
                    progressDialog = SpotsDialog.Builder().setContext(inAppUpdate)
                        .setMessage(inAppUpdate.getString(inAppUpdate.getResourceID("copying_resource", "string")))
                        .setCancelable(false).build()

                    inAppUpdate.runOnUiThread {
                        progressDialog?.show()
                    }
                }

                // lastUpdate is the start of both the whole-update interval and the copy interval
                // in logTimeIntervals.
                Constant.Timestamps.lastUpdate = System.currentTimeMillis()

                // Bundled assets are extracted again only when the hybrid JS is local and
                // resources have changed, and the asset-zip table is emptied before AssetZipTask
                // runs. Otherwise the copy counts as done and message 6 follows at once with
                // success.
                if (HybridData.resourceLocationHybridJSIsLocal && HybridData.resourceIsChanged) {
                    if (HybridData.dbHelper != null) {
                        HybridData.dbHelper!!.assetZipdeleteAll()
                    }
                    AssetZipTask(WeakReference(inAppUpdate)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    sendMessageWithObject(6, TaskResult(true, null))
                }
            }

            // Copy finished: the asset list is reloaded from the asset-zip table, the spinner is
            // closed and the installed versionName is stored under "appVersion".
            6 -> {
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    Log.d(logTag, "CopyAsset Finish!!")

                    HybridData.assetFileList = ArrayList()
                    HybridData.assetFileList!!.addAll(if (HybridData.dbHelper != null) HybridData.dbHelper!!.assetZipgetAll() else null!!)

                    if (HybridConfig.inAppUpdateType != "native") {
                        if (progressDialog != null) {
                            inAppUpdate.runOnUiThread { progressDialog!!.dismiss() }
                        }
                    }

                    val versionName =
                        inAppUpdate.packageManager.getPackageInfo(inAppUpdate.packageName, 0).versionName
                    inAppUpdate.setStringSharedPreference(
                        "hybridData",
                        "appVersion",
                        versionName
                    )

                    // lastCheck ends the copy interval and starts the check interval in
                    // logTimeIntervals.
                    Constant.Timestamps.lastCheck = System.currentTimeMillis()

                    // In web mode the stored hybrid_index.html is loaded with a POST. In native
                    // mode message 0 is posted with no object, which starts the update sequence
                    // directly.
                    if (HybridConfig.inAppUpdateType != "native") {
                        inAppUpdate.loadPostUrl("file://" + HybridData.storagePath + "hybrid_index.html")
                    } else {
                        sendWhat(0)
                    }
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Posted once per refreshed file. When the count reaches HybridData.refreshFileSize,
            // message 8 is posted; with a size of 3, the third message 7 posts it. Message 8 then
            // sets the size to -1 and the count to 0, so stray message 7s cannot match until a new
            // size is set.
            7 -> {
                val copiedCount = synchronized(this) { ++fileCopyCount }
                if (copiedCount == HybridData.refreshFileSize) {
                    sendMessageWithObject(8, TaskResult(true, null))
                }
            }

            // The counter and size are reset before the result is read, so they are cleared on
            // failure too.
            8 -> {
                //set one-time variables
                HybridData.refreshFileSize = -1
                fileCopyCount = 0

                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    Log.d(logTag, "Refresh Update Finish!!")

                    // The unzip time since lastResume is logged only once, while the
                    // "firstrefresh" preference is still true; the flag is then cleared.
                    if (inAppUpdate.getBooleanSharedPreference("hybridData", "firstrefresh", true)) {
                        inAppUpdate.setBooleanSharedPreference("hybridData", "firstrefresh", false)
                        Log.d(
                            logTag,
                            "IAUInfo Unzip Time = " + (System.currentTimeMillis() - Constant.Timestamps.lastResume)
                        )
                    }
                    HybridData.refreshUpdateModel = ArrayList()

                    // A changed hash means a new refresh table, so the hash is saved and the table
                    // is inserted into the database. With the same hash, the cached text table is
                    // parsed into refreshUpdateModel instead.
                    if (inAppUpdate.getStringSharedPreference(
                            "hybridData",
                            "refreshTableHash",
                            ""
                        ) != HybridData.refreshTableHash
                    ) {
                        // save new table data
                        inAppUpdate.setStringSharedPreference(
                            "hybridData",
                            "refreshTableHash",
                            HybridData.refreshTableHash
                        )
                        if (HybridData.dbHelper != null) {
                            HybridData.dbHelper!!.refreshHashTableInsertAll()
                        }

                    } else {
                        // same hash then use old table data
                        if (HybridData.refreshTableString?.isNotEmpty() == true) {
                            // Each line has the form "path,hash". Backslashes in the path become
                            // slashes and the path is trimmed, so "css\main.css,a1" gives
                            // RefreshUpdateItem("css/main.css", "a1"). A line without a comma,
                            // such as an empty line after the last newline, throws
                            // IndexOutOfBoundsException and is skipped.
                            HybridData.refreshTableString?.split("\n")?.let { stringList ->
                                stringList.forEach {
                                    try {
                                        val modelArr = it.split(",")
                                        HybridData.refreshUpdateModel?.add(
                                            RefreshUpdateItem(
                                                modelArr[0].replace("\\", "/").trim(),
                                                modelArr[1]
                                            )
                                        )
                                    } catch (e: IndexOutOfBoundsException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    // clear string table data.

                    HybridData.refreshTableString = null

                    refreshDone = true

                    // lastPoll ends the IAUInfo interval and, if it is later than lastRetry,
                    // starts the custom-update interval.
                    Constant.Timestamps.lastPoll = System.currentTimeMillis()

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Final step; updateProgress posts it directly when no custom update is run.
            9 -> {
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    Log.d(logTag, "Custom Update Finish!!")

                    Constant.Timestamps.lastReset = System.currentTimeMillis()

                    // The bar is set to 100 and both the task and the timer are cancelled, so no
                    // pending ProgressBarTask writes a lower value afterwards.
                    inAppUpdate.setWebviewProgress("IAU_progress_bar", 100.0f)

                    progressTask?.cancel()
                    progressTimer?.cancel()

                    logTimeIntervals()

                    /*
                        Security Resource Policy 확인 시 추가.
                     */
                    if (HybridConfig.securityPolicy) {
                        // Under the security policy a fresh cache map is created, and
                        // SecurityCacheCleaner is scheduled to run at once and then every
                        // SECURITY_RESOURCE_TIMER_PERIOD milliseconds.
                        HybridData.securityResourceData = ConcurrentHashMap()
                        HybridData.resourceTimer = Timer()
                        HybridData.resourceTimer?.schedule(SecurityCacheCleaner(), 0, Constant.Common.SECURITY_RESOURCE_TIMER_PERIOD)
                    }

                    // send the onSuccess() to deviceready in web
                    callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.OK))

                    // In web mode the global handler's pending messages and callbacks are removed
                    // and the reference is cleared, so later posts through
                    // HybridData.inAppUpdateHandler are skipped by their null-safe calls.
                    if (HybridConfig.inAppUpdateType != "native") {
                        HybridData.inAppUpdateHandler?.removeCallbacksAndMessages(null)
                        HybridData.inAppUpdateHandler = null
                    }

                    inAppUpdate.onInAppUpdateFinished(true)
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Messages 10 to 12 and 16 to 18 carry a parameter object and start the matching
            // Utility task on the thread pool. All except WriteBytesTask receive this handler, so
            // they can post their results back here.
            10 -> {
                val unzip = msg.obj as Unzip

                Utility.Companion.UnzipFileTask(
                    unzip.finishStatus,
                    unzip.zipFile,
                    unzip.outputDir,
                    unzip.error,
                    this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            11 -> {
                val unzip = msg.obj as UnzipStream

                Utility.Companion.UnzipStreamTask(
                    unzip.finishStatus,
                    unzip.bufferedStream,
                    unzip.outputDir,
                    unzip.error,
                    this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            12 -> {
                val downandzip = obj as DownloadAndUnzip
                Utility.Companion.DownloadAndUnzipTask(
                    downandzip.url,
                    downandzip.destPath,
                    downandzip.zipFile,
                    downandzip.resultHandler,
                    downandzip.status,
                    downandzip.error,
                    this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            13 -> {
                // Starts the resource refresher with the activity reference and no other input.
                HybridResourceRefresher(WeakReference(inAppUpdate)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            // Closes the direct-download stage on success; on failure the error path leaves the
            // stage open, so the sequence cannot finish.
            14 -> {  // DIRECT_DOWNLOAD_FINISH
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    directDownloadDone = true

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Reset confirmation. OK clears the direct-download, asset-zip and refresh-hash
            // tables, removes the "hybridData" preferences, deletes the storage directory and
            // finishes the activity; cancel changes nothing. The isFinishing check keeps the
            // dialog from being attached to a closing activity.
            15 -> {
                // confirm resetting app data
                if (!inAppUpdate.isFinishing) {
                    val alertDialog = AppCompatAlertDialog.Builder(this.inAppUpdate)
                        .setTitle("")
                        .setMessage(inAppUpdate.getResourceID("app_init", "string"))
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            HybridData.dbHelper?.directDownloaddeleteAll()
                            HybridData.dbHelper?.assetZipdeleteAll()
                            HybridData.dbHelper?.refreshHashTabledeleteAll()

                            inAppUpdate.delSharedPreference("hybridData")
                            FileUtils.deleteDirectory(File(HybridData.storagePath))

                            inAppUpdate.finish()
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .show()
                    // Focus is taken off the cancel button once the dialog is shown.
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                }
            }
            16 -> {
                val assetModel = obj as CopyAssetFiles
                Utility.Companion.AssetCopyTask(assetModel.assets, assetModel.assetRoot, assetModel.destPath, assetModel.msgWhat, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            17 -> {
                val model = obj as DoDownload
                Utility.Companion.DownloadTask(model.url, model.destFile, model.successHandler, model.failHandler, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            18 -> {
                val model = obj as WriteFileFromByteArr
                Utility.Companion.WriteBytesTask(model.bytes, model.destFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // Offline start: the callback gets OK at once. If the start page has loaded before,
            // the user can continue with what is stored, with the refresh model loaded from the
            // database under refreshUpdatePolicy, or finish. On a first run, finishing is the only
            // choice.
            19 -> {
                callbackContext = obj as CallbackContext
                callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.OK))
                if (!inAppUpdate.isFinishing) {
                    val builder = AppCompatAlertDialog.Builder(this.inAppUpdate)
                    if (inAppUpdate.getBooleanSharedPreference("hybridData", "startPageFirstLoaded", false)) {
                        builder.setTitle("")
                            .setMessage(inAppUpdate.getResourceID("offline_alert", "string"))
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                if (HybridConfig.refreshUpdatePolicy) { // do Refresh Update only
                                    // get Model to update
                                    HybridData.dbHelper?.updateRefreshModelWithDB()
                                }
                                inAppUpdate.onInAppUpdateFinished(true)
                            }
                            .setNegativeButton(inAppUpdate.getResourceID("error_finish", "string")) { _, _ ->
                                inAppUpdate.finish()
                            }
                            .setCancelable(false)
                            .show()
                            .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    }
                    else {
                        builder.setTitle("")
                            .setMessage(inAppUpdate.getResourceID("offline_firstexec", "string"))
                            .setPositiveButton(inAppUpdate.getResourceID("error_finish", "string")) { _, _ ->
                                inAppUpdate.finish()
                            }
                            .setCancelable(false)
                            .show()
                            .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    }
                }
            }

            // Server check finished; success applies the same refresh and security split as
            // message 0 and then checks progress.
            20 -> {
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    serverCheckDone = true

                    if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.securityPolicy) {
                        refreshDone = true
                        securityDone = true

                    } else {
                        if (!HybridConfig.refreshUpdatePolicy) {
                            refreshDone = true
                        }
                        if (!HybridConfig.securityPolicy) {
                            securityDone = true
                        }

                        InAppUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Closes the refresh-check stage on success and re-evaluates progress.
            21 -> {  // REFRESH_CHECK_FINISH
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    refreshCheckDone = true

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Closes the resource-copy stage on success and re-evaluates progress.
            22 -> {  // RESOURCE_COPY_FINISH
                val taskResult = obj as TaskResult
                if (taskResult.result) {
                    resourceCopyDone = true

                    updateProgress()
                } else {
                    val errorReport = taskResult.hybridError
                    if (errorReport != null) {
                        sendMessageWithObject(200, errorReport)
                    } else {
                        sendWhat(200)
                    }
                }
            }

            // Closes the security stage unconditionally; this message carries no result object.
            23 -> {  // ASSET_RESOURCE_SECURITY_DONE
                securityDone = true

                updateProgress()
            }

            // Forwards a progress value for the given element id to the web view.
            100 -> {    // PROGRESS
                val progress = msg.obj as Progress
                inAppUpdate.setWebviewProgress(progress.id, progress.percent)
            }

            // Forwards a status message for the given element id to the web view.
            101 -> {    // WEBVIEW_STATUS
                val webviewStatus = msg.obj as WebviewStatus
                inAppUpdate.setWebViewStatus(webviewStatus.id, webviewStatus.message)
            }

            // Fades out and removes the native update layout if it is visible, then clears the
            // global handler so queued update messages are dropped.
            103 -> {
                inAppUpdate.runOnUiThread {
                    val hybridMain = inAppUpdate.findViewById<FrameLayout>(inAppUpdate.getResourceID("selvolio_main_Webview", "id"))

                    if (serverListLayout != null && serverListLayout?.visibility == View.VISIBLE) {
                        val alpha = AlphaAnimation(1f, 0f)
                        alpha.duration = 300
                        alpha.fillAfter = true
                        serverListLayout?.startAnimation(alpha)
                        serverListLayout?.visibility = View.GONE
                        hybridMain.removeView(serverListLayout)
                        serverListLayout = null
                    }

                    if (HybridData.inAppUpdateHandler != null) {
                        HybridData.inAppUpdateHandler?.removeCallbacksAndMessages(null)
                        HybridData.inAppUpdateHandler = null
                    }
                }
            }

            // In native mode the layout from ViewCache is faded into the main FrameLayout and the
            // server list is dismissed. In every mode InAppUpdateImageTask then loads the update
            // images.
            104 -> {
                inAppUpdate.runOnUiThread {
                    if (HybridConfig.inAppUpdateType == "native") {
                        HybridData.inAppUpdateResID = inAppUpdate.getResourceID("selvolio_native_inappupdate", "layout")

                        val hybridMain = inAppUpdate.findViewById<FrameLayout>(inAppUpdate.getResourceID("selvolio_main_Webview", "id"))
                        serverListLayout = ViewCache(inAppUpdate, HybridData.inAppUpdateResID) as LinearLayout

                        val alpha = AlphaAnimation(0f, 1f)
                        alpha.duration = 300
                        alpha.fillAfter = true
                        hybridMain.startAnimation(alpha)
                        hybridMain.addView(serverListLayout)

                        inAppUpdate.dismissServerListView()
                    }

                    // load InAppUpdate images.
                    InAppUpdateImageTask(WeakReference(inAppUpdate)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }

            105 -> {
                inAppUpdate.runOnUiThread {
                    inAppUpdate.setInAppUpdateBackgroundImg()
                    inAppUpdate.setInAppUpdateProgressImg()
                    inAppUpdate.setInAppUpdateCopyrightText()

                    // call CopyResource Now.
                    val copyResourceMessage = Message()
                    copyResourceMessage.what = if (HybridData.resourceLocationRemoteOnly) 108 else 5
                    HybridData.inAppUpdateHandler?.sendMessage(copyResourceMessage)
                }
            }

            // Permission overlay; obj is the array of permissions to request. The view is inflated
            // and faded in only when none is shown, and its image is chosen by screen orientation
            // and scaled by resizeBitmapForMaxSize.
            106 -> {
                inAppUpdate.runOnUiThread {
                    inAppUpdate.dismissServerListView()
                    val permissionsArr = obj as Array<String>

                    if (permissionView == null) {
                        val hybridMain = inAppUpdate.findViewById<FrameLayout>(inAppUpdate.getResourceID("selvolio_main_Webview", "id"))

                        // show animation first.
                        val alpha = AlphaAnimation(0f, 1f)
                        alpha.duration = 300
                        alpha.fillAfter = true
                        hybridMain.startAnimation(alpha)

                        permissionView = View.inflate(inAppUpdate, inAppUpdate.getResourceID("selvolio_permission", "layout"), null)
                        hybridMain.addView(permissionView)

                        val permissionImage =
                            inAppUpdate.findViewById<ImageView>(inAppUpdate.getResourceID("selvolio_permission_image", "id"))
                        val res = inAppUpdate.resources

                        if (permissionView != null && permissionImage != null) {
                            if (inAppUpdate.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                val permissionImg =
                                    BitmapFactory.decodeResource(res, inAppUpdate.getResourceID("permission_portrait", "drawable"))
                                permissionImage.setImageBitmap(resizeBitmapForMaxSize(permissionImg))
                            } else {
                                val permissionImg =
                                    BitmapFactory.decodeResource(res, inAppUpdate.getResourceID("permission_landscape", "drawable"))
                                permissionImage.setImageBitmap(resizeBitmapForMaxSize(permissionImg))
                            }
                        }

                        permissionView!!.bringToFront()
                    }

                    // Click listeners are set again on every message so they use this message's
                    // permission array. Proceed calls ActivityCompat.requestPermissions, whose
                    // answer arrives in the activity's onRequestPermissionsResult with the given
                    // request code; abort closes the activity.
                    val proceedBtn = inAppUpdate.findViewById<Button>(inAppUpdate.getResourceID("permission_proceed", "id"))
                    if (proceedBtn != null) {
                        (proceedBtn as View).setOnClickListener { ActivityCompat.requestPermissions(inAppUpdate, permissionsArr, 55654) }
                    }

                    val abortBtn = inAppUpdate.findViewById<Button>(inAppUpdate.getResourceID("permission_abort", "id"))
                    if (abortBtn != null) {
                        (abortBtn as View).setOnClickListener { inAppUpdate.finish() }
                    }
                }
            }

            // Fades out and removes the permission overlay if it is visible, and clears
            // permissionView so message 106 can build it again.
            107 -> {
                inAppUpdate.runOnUiThread {
                    val hybridMain = inAppUpdate.findViewById<FrameLayout>(inAppUpdate.getResourceID("selvolio_main_Webview", "id"))

                    if (permissionView != null && permissionView?.visibility == View.VISIBLE) {
                        val alpha = AlphaAnimation(1f, 0f)
                        alpha.duration = 300
                        alpha.fillAfter = true
                        permissionView?.startAnimation(alpha)
                        permissionView?.visibility = View.GONE
                        hybridMain.removeView(permissionView)
                        permissionView = null
                    }
                }
            }

            // Remote-only resources need no copy or update, so success is reported after 2000 ms
            // through a new Handler on the current thread's Looper.
            108 -> {
                Handler().postDelayed({ inAppUpdate.onInAppUpdateFinished(true) }, 2000)
            }

            // Error report. If a callback is present, it receives ERROR and the activity is told
            // the update failed. Web mode passes the report JSON to the page's onError; native
            // mode logs it, reports the failure and shows the error dialog built from the same
            // JSON.
            200 -> if (obj != null) {
                val errorReport = obj as ErrorReport

                if (callbackContext != null) {
                    // send the error result to deviceready in web
                    callbackContext?.sendPluginResult(PluginResult(PluginResult.Status.ERROR))
                    inAppUpdate.onInAppUpdateFinished(false)
                }

                if (HybridConfig.inAppUpdateType != "native") {
                    inAppUpdate.loadPostUrl("javascript:onError(" + errorReport.toJson() + ")")
                } else {
                    Log.d(logTag, "InAppUpdate Error Occured error string :: " + errorReport.toJson())
                    inAppUpdate.onInAppUpdateFinished(false)
                    val errorJson = JSONObject(errorReport.toJson())
                    showErrorDialog(errorJson)
                }
            }

            // Shows the error dialog for a JSON object supplied directly, with no callback or
            // activity notification.
            201 -> {
                val jsonObject = obj as JSONObject?
                showErrorDialog(jsonObject)
            }
            else -> {}
        }
    }

    /**
     * Shows a dialog built from the errorCode, errorMessage and errorSymptom fields. getString
     * throws JSONException if a field is absent, and a null object shows the text "null". Finish
     * closes the activity; retry calls callIAUPlugin in the page or, in native mode, posts message
     * 0.
     */
    private fun showErrorDialog(errJsonObj: JSONObject?) {
        if (!inAppUpdate.isFinishing) {
            AppCompatAlertDialog.Builder(this.inAppUpdate)
                .setTitle("Error : " + errJsonObj?.getString("errorCode"))
                .setMessage(
                    ("Message : " + errJsonObj?.getString("errorMessage") + "\n\nReason : "
                            + errJsonObj?.getString("errorSymptom"))
                )
                .setPositiveButton(inAppUpdate.getResourceID("error_finish", "string")) { _, _ ->
                    inAppUpdate.finish()
                }
                .setNegativeButton(inAppUpdate.getResourceID("error_retry", "string")) { _, _ ->
                    if (HybridConfig.inAppUpdateType != "native") {
                        inAppUpdate.loadPostUrl("javascript:callIAUPlugin()")
                    } else {
                        sendWhat(0)
                    }
                }
                .setCancelable(false)
                .show()
                .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
        }
    }

    /**
     * Called after every stage result. It either starts the final step, once all required flags
     * are set, or moves the bar one intermediate position.
     */
    private fun updateProgress() {
        // update progress bar on webview.
        if (HybridConfig.localUpdatePolicy) {
            // Under localUpdatePolicy the finish also needs serverCheckDone. With a local engine
            // and customUpdatePolicy, the bar is set to 90, timer step 5 animates 90 to 100 and
            // CustomUpdateTask runs; otherwise message 9 is posted. The flags are cleared
            // afterwards so a second call cannot start the final step twice.
            if (engineUpdateDone && refreshDone && securityDone && directDownloadDone && serverCheckDone && refreshCheckDone && resourceCopyDone) {
                if (HybridData.resourceLocationEngineIsLocal && HybridConfig.customUpdatePolicy) {
                    progressStep = 0
                    inAppUpdate.setWebviewProgress("IAU_progress_bar", 90.0f)
                    startProgressTimer(5)
                    CustomUpdateTask(WeakReference(inAppUpdate)).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR
                    )
                } else {
                    sendMessageWithObject(9, TaskResult(true, null))
                }
                engineUpdateDone = false
                refreshDone = false
                securityDone = false
                directDownloadDone = false
                serverCheckDone = false
                refreshCheckDone = false
                resourceCopyDone = false
            } else {
                // The bar moves one position per call. Step 0 waits for one of the listed flags,
                // while later steps advance on any call. With the refresh policy the positions are
                // 30, 50 and 70; without it, 30 and 60, matching timer steps 2 to 4.
                if (HybridConfig.refreshUpdatePolicy) {
                    when (progressStep) {
                        0 -> if (engineUpdateDone || refreshDone || serverCheckDone) {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 30.0f)
                            progressStep++
                            startProgressTimer(2)
                        }
                        1 -> {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 50.0f)
                            progressStep++
                            startProgressTimer(3)
                        }
                        2 -> {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 70.0f)
                            progressStep++
                            startProgressTimer(4)
                        }
                        else -> {}
                    }
                } else {
                    when (progressStep) {
                        0 -> if (engineUpdateDone || serverCheckDone) {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 30.0f)
                            progressStep++
                            startProgressTimer(2)
                        }
                        1 -> {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 60.0f)
                            progressStep++
                            startProgressTimer(3)
                        }
                        else -> {}
                    }
                }
            }
        } else {
            // Without localUpdatePolicy, serverCheckDone is not required; the finish logic is
            // otherwise the same as above.
            if (engineUpdateDone && refreshDone && securityDone && directDownloadDone && refreshCheckDone && resourceCopyDone) {
                if (HybridData.resourceLocationEngineIsLocal && HybridConfig.customUpdatePolicy) {
                    progressStep = 0
                    inAppUpdate.setWebviewProgress("IAU_progress_bar", 90.0f)
                    startProgressTimer(5)
                    CustomUpdateTask(
                        WeakReference(
                            inAppUpdate
                        )
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    sendMessageWithObject(9, TaskResult(true, null))
                }
                engineUpdateDone = false
                refreshDone = false
                securityDone = false
                directDownloadDone = false
                refreshCheckDone = false
                resourceCopyDone = false
            } else {
                // Here the refresh policy gives positions 30 and 60; without it there is a single
                // step to 60, which matches the 0 to 60 first animation.
                if (HybridConfig.refreshUpdatePolicy) {
                    when (progressStep) {
                        0 -> if (engineUpdateDone || refreshDone) {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 30.0f)
                            progressStep++
                            startProgressTimer(2)
                        }
                        1 -> {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 60.0f)
                            progressStep++
                            startProgressTimer(3)
                        }
                        else -> {}
                    }
                } else {
                    when (progressStep) {
                        0 -> if (engineUpdateDone) {
                            inAppUpdate.setWebviewProgress("IAU_progress_bar", 60.0f)
                            progressStep++
                            startProgressTimer(2)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Decides which engine version to report, sends the checkInAppUpdate request and turns every
     * reply or failure into message 1.
     */
    private fun postCheckInAppUpdate() {
        var resultEngineVersion: String = HybridData.currentEngineVersion
        // Only under localUpdatePolicy is execEngineUpdateType chosen here. An empty current
        // version selects the bundled engine. For local "2.1" and current "2.0", if
        // getRecentEngineVersion returns "2.1", the type is local and "2.1" is reported; equal
        // versions give none. Without the policy the type keeps its earlier value.
        if (HybridConfig.localUpdatePolicy) {
            // Types of Engine Update
            // 0 : Engine Update not executed.
            // 1 : EngineUpdate With LocalAsset
            // 2 : EngineUpdate With Server InAppUpdate
            //First Execution
            if (HybridData.currentEngineVersion == "") {
                HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_FROM_LOCAL
            } else {
                //Compare Recent Version
                if (HybridData.localEngineVersion != HybridData.currentEngineVersion) {
                    resultEngineVersion = getRecentEngineVersion(
                        HybridData.localEngineVersion,
                        HybridData.currentEngineVersion
                    )
                    HybridData.execEngineUpdateType = if (resultEngineVersion == HybridData.localEngineVersion) Constant.Common.ENGINE_UPDATE_FROM_LOCAL else Constant.Common.ENGINE_UPDATE_NONE
                } else {
                    HybridData.execEngineUpdateType = Constant.Common.ENGINE_UPDATE_NONE
                }
            }
        }

        val requestUrl = HybridConfig.serverUrl + "/inAppUpdate.wq"

        val requestBody = PatchResponse.PatchRequestBody(
            HybridData.timestamp,
            HybridData.patchNumber,
            HybridData.appId,
            "checkInAppUpdate",
            HybridData.hybridVersion,
            resultEngineVersion,
            HybridConfig.securityPolicy
        )

        // The request object is serialised with Gson and sent as UTF-8 bytes.
        val body = Gson().toJson(requestBody)
        // Fuel POST limited by NETWORK_TIMEOUT. The callback hands every outcome to message 1, so
        // the engine decision is made on this handler's thread.
        requestUrl
            .httpPost()
            .timeout(Constant.Common.NETWORK_TIMEOUT)
            .body(body.toByteArray(Charsets.UTF_8)).responseString { _, response, result ->
                when (result) {
                    is Result.Failure -> {
                        // Network failure: report N001 with the exception message and its string
                        // form.
                        val errorReport = ErrorReport(
                            requestUrl,
                            "N001",
                            inAppUpdate.resources.getString(
                                inAppUpdate.getResourceID(
                                    "error_N001",
                                    "string"
                                )
                            ),
                            result.error.exception.message,
                            throwableToString(result.error.exception),
                            "connection error",
                            "Please Check Server Status or Connection"
                        )

                        sendMessageWithObject(1, TaskResult(false, errorReport))
                        return@responseString
                    }
                    is Result.Success -> {
                        val responseText = String(response.data, Charsets.UTF_8)

                        // A reply starting with "{" is read as an AppIdError and reported as N002,
                        // and a blank reply as F007; anything else must be a JSON array.
                        if (responseText.startsWith("{")) {
                            val appIdError = Gson().fromJson(responseText, AppIdError::class.java)
                            val errorReport = ErrorReport(
                                requestUrl,
                                "N002",
                                inAppUpdate.resources.getString(
                                    inAppUpdate.getResourceID(
                                        "error_N002",
                                        "string"
                                    )
                                ),
                                appIdError.description,
                                "",
                                "APP ID does not match between app and server",
                                "Please Check AppID in server or gradle.properties"
                            )

                            sendMessageWithObject(1, TaskResult(false, errorReport))
                            return@responseString
                        } else if (responseText.isBlank()) {
                            val errorReport = ErrorReport(
                                requestUrl,
                                "F007",
                                inAppUpdate.resources.getString(
                                    inAppUpdate.getResourceID(
                                        "error_F007",
                                        "string"
                                    )
                                ),
                                "",
                                "",
                                "Websquare License is expired or is not valid.",
                                "Please Check Websquare License on Server side."
                            )
                            sendMessageWithObject(1, TaskResult(false, errorReport))
                            return@responseString
                        }

                        try {
                            val rootJson = JSONArray(responseText)

                            // Element 0 is the header and element 1 the body, whose patchFiles
                            // field is a string holding another JSON array; each entry of that
                            // array is added to PatchResponse.instance.patchFiles. Further
                            // elements are ignored, and an empty array still posts success without
                            // changing the header.
                            for (i in 0..((rootJson.length() - 1))) {
                                when (i) {
                                    0 -> {
                                        PatchResponse.instance.responseHeader = Gson().fromJson(
                                            rootJson[i].toString(),
                                            PatchResponse.ResponseHeader::class.java
                                        )
                                    }
                                    1 -> {
                                        PatchResponse.instance.responseBody = Gson().fromJson(
                                            rootJson[i].toString(),
                                            PatchResponse.ResponseBody::class.java
                                        )

                                        val patchFilesArr =
                                            JSONArray(PatchResponse.instance.responseBody.patchFiles)

                                        for (j in 0 until patchFilesArr.length()) {
                                            PatchResponse.instance.patchFiles.add(
                                                Gson().fromJson(
                                                    patchFilesArr[j].toString(),
                                                    PatchResponse.ResponsePatchFiles::class.java
                                                )
                                            )
                                        }
                                    }
                                }
                            }

                            // lastSync ends the check interval in logTimeIntervals.
                            Constant.Timestamps.lastSync = System.currentTimeMillis()

                            sendMessageWithObject(1, TaskResult(true, null))
                        } catch (ex: JSONException) {
                            // A reply that is not a valid JSON array becomes N005, and the raw
                            // reply text is included in the report.
                            val errorReport = ErrorReport(
                                requestUrl,
                                "N005",
                                inAppUpdate.resources.getString(
                                    inAppUpdate.getResourceID(
                                        "error_N005",
                                        "string"
                                    )
                                ),
                                "",
                                ex.toString(),
                                "CheckInAppUpdate response is not valid. response data = " + String(
                                    response.data,
                                    Charsets.UTF_8
                                ),
                                "Please Check Server Response."
                            )
                            sendMessageWithObject(1, TaskResult(false, errorReport))
                        }
                    }
                }
            }
    }

    /**
     * Only non-native mode animates the bar. Any running ProgressBarTask is cancelled before a new
     * one is scheduled, so only one animation writes the bar at a time.
     */
    private fun startProgressTimer(step: Int) {
        if (HybridConfig.inAppUpdateType != "native") {
            if (progressTimer == null) {
                progressTimer = Timer()
            }
            if (progressTask != null) {
                progressTask!!.cancel()
            }

            // With both the refresh and local policies the ranges are 0-30, 30-50, 50-70, 70-90
            // and 90-100. With neither, they are 0-60 then 60-90. With exactly one, they are 0-30,
            // 30-60 and then 60-70.
            when (step) {
                1 -> {
                    progressFrom = 0
                    progressTo = if (HybridConfig.refreshUpdatePolicy || HybridConfig.localUpdatePolicy) {
                        30
                    } else {
                        60
                    }
                }
                2 -> {
                    progressFrom = progressTo
                    progressTo = if (HybridConfig.refreshUpdatePolicy && HybridConfig.localUpdatePolicy) {
                        50
                    } else if (!HybridConfig.refreshUpdatePolicy && !HybridConfig.localUpdatePolicy) {
                        90
                    } else {
                        60
                    }
                }
                3 -> {
                    progressFrom = progressTo
                    progressTo = 70
                }
                4 -> {
                    progressFrom = progressTo
                    progressTo = 90
                }
                5 -> {
                    progressFrom = 90
                    progressTo = 100
                }
                else -> {}
            }

            progressTask = ProgressBarTask(progressFrom, progressTo)

            // The new task runs at once and then every 500 ms on the shared timer.
            progressTimer!!.schedule(progressTask, 0, 500)
        }
    }

    /**
     * Logs phase durations as differences between the timestamps that the messages stamp; a stamp
     * that was never set for this run gives a meaningless value.
     */
    private fun logTimeIntervals() {
        val copyResource = Constant.Timestamps.lastCheck - Constant.Timestamps.lastUpdate
        val checkInAppUpdate = Constant.Timestamps.lastSync - Constant.Timestamps.lastCheck
        val engineUpdate = Constant.Timestamps.lastRetry - Constant.Timestamps.lastSync
        val iAUInfo = Constant.Timestamps.lastPoll - Constant.Timestamps.lastSync
        val refreshCheck = Constant.Timestamps.lastLoad - Constant.Timestamps.lastSave
        // The custom update is measured from whichever of lastRetry and lastPoll is later; for
        // example, lastRetry 5000, lastPoll 6000 and lastReset 9000 give 3000.
        val customUpdate = if (Constant.Timestamps.lastRetry > Constant.Timestamps.lastPoll)
            Constant.Timestamps.lastReset - Constant.Timestamps.lastRetry
        else
            Constant.Timestamps.lastReset - Constant.Timestamps.lastPoll
        val all = Constant.Timestamps.lastReset - Constant.Timestamps.lastUpdate

        Log.d(
            "IAUTimeInterval",
            "CopyResource Interval = $copyResource"
        )
        Log.d(
            "IAUTimeInterval",
            "CheckInAppUpdate Interval = $checkInAppUpdate"
        )
        Log.d("IAUTimeInterval", "EngineUpdate Interval = $engineUpdate")
        Log.d("IAUTimeInterval", "IAUInfo Interval = $iAUInfo")
        Log.d("IAUTimeInterval", "RefreshCheck Interval = $refreshCheck")
        Log.d("IAUTimeInterval", "CustomUpdate Interval = $customUpdate")

        Log.d("IAUTimeInterval", "Whole InAppUpdate Interval = $all")

        Log.d(
            "IAUTimeInterval",
            "##############################################################"
        )
    }

    /**
     * Posts to this handler's own queue, so the message is handled after the current handleMessage
     * returns, not inside it.
     */
    private fun sendWhat(what: Int) {
        val msg = Message()
        msg.what = what
        sendMessage(msg)
    }

    /**
     * Same as sendWhat but attaches obj, which the receiving branch casts to the type it expects.
     */
    private fun sendMessageWithObject(what: Int, obj: Any?) {
        val msg = Message()
        msg.what = what
        msg.obj = obj
        sendMessage(msg)
    }
}
