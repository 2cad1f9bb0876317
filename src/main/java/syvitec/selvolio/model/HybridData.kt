/*
 * Holds process-wide mutable state as a single Kotlin object with no methods, so any caller reads
 * and writes these fields directly. Nullable fields start as null, flags as false, most strings as
 * empty, and the numeric markers at -1, so readers must handle those defaults.
 */
package syvitec.selvolio.model

import android.net.Uri
import android.os.Handler
import android.util.SparseArray
import android.webkit.ValueCallback
import syvitec.selvolio.db.HybridDBHelper
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

object HybridData{
    var serviceFilter: ArrayList<String>? = null

    var localResourceHash: SparseArray<String>? = null
    var localReourceCopyExec = false
    var isWebsquare = false
    /**
     * ConcurrentHashMap rejects null keys and values, so putting null into this or the other
     * concurrent maps throws.
     */
    var securityResourceData: ConcurrentHashMap<String, Long>? = null
    var fileEncryptionFilter: ArrayList<String>? = null

    var directDownloadData: ArrayList<DirectDownloadModel>? = null

    var resourceTimer: Timer? = null

    var inAppUpdateResID: Int? = null
    var inAppUpdateHandler: Handler? = null

    var execFromPublicPush: ConcurrentHashMap<String, Any>? = null

    var fileEncryptionRuleTable: ConcurrentHashMap<String, String>? = null

    var IAUFinish = false
    var webViewFilePathsCallback: ValueCallback<Array<Uri>>? = null
    var webViewCameraUri: Uri? = null

    var downloadSize: Long = 0

    var refreshUpdateModel: ArrayList<RefreshUpdateItem>? = null

    var assetFileList: ArrayList<String>? = null

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resourceLocationExceptionFilter: ArrayList<String>
    lateinit var resourceLocationHybridJSFileList: ArrayList<String>
    lateinit var resourceLocationExceptionTable: ArrayList<ResourceLocationExceptionTable>

    lateinit var deviceType : String

    var dbHelper : HybridDBHelper? = null
    var timestamp: String = ""

    var appId: String = ""
    var appVersion: String = ""

    var storagePath: String = ""

    var execEngineUpdateType: Int = -1
    var engineVersion: String = ""

    // Hybrid 버전 정보
    var hybridVersion: String = ""
    var patchNumber: String = ""
    var currentEngineVersion: String = ""
    var serverEngineVersion: String = ""
    var localEngineVersion: String = ""

    var refreshFileSize: Int = -1
    var refreshTableHash: String = ""
    /**
     * Unlike the other strings, this one is nullable, so it can be set to null even though it
     * starts empty.
     */
    var refreshTableString : String? = ""

    var submissionUrl: String = ""

    /**
     * This map starts empty rather than null, so headers can be added without first creating the
     * map.
     */
    var baseHeaderMap: ConcurrentHashMap<String,String> = ConcurrentHashMap()

    var resourceIsChanged = false
    var localResourceisChanged = false

    var resourceLocationIsLocal = false
    var resourceLocationHybridJSIsLocal = false

    var resourceLocationRemoteOnly = false
    var resourceLocationEngineIsLocal = false

}
