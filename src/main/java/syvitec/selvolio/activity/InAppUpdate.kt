/*
 * Prepares a hybrid web app inside an abstract CordovaActivity: it fills the static HybridData and
 * HybridConfig objects, sets up the Cordova WebView, checks runtime permissions, fetches the app's
 * server configuration and finally builds and loads the start page. onCreate runs
 * initDataAndInstanceId and then setupWebView. A subclass drives the rest through
 * checkPermissions, initConfig and startInAppUpdate, and gets results back through
 * onPermissionGranted and onInitConfigFinished. initConfig checks the installed WebView provider,
 * decodes the bundled server list and, through setHybridConfig, POSTs a hybridconfig request whose
 * JSON reply fills HybridConfig and the resource-location fields of HybridData. startInAppUpdate
 * relies on those values and on the handler created by checkPermissions, and HybridData.IAUFinish
 * marks the switch from the update screens to the loaded start page.
 */
package syvitec.selvolio.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.iid.InstanceID

import syvitec.selvolio.db.HybridDBHelper
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.ResourceLocationExceptionTable
import syvitec.selvolio.plugin.inappupdate.InAppUpdateHandler
import syvitec.selvolio.plugin.inappupdate.WebSquareInAppUpdateHandler
import syvitec.selvolio.serverlist.ServerListAdapter
import syvitec.selvolio.service.SelvoLioService
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.value.Constant
import syvitec.selvolio.webview.HybridBridge
import syvitec.selvolio.webview.HybridChromeClient
import syvitec.selvolio.webview.HybridWebviewClient
import unnamed.ServerConfig

import java.io.File
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import javax.xml.parsers.DocumentBuilderFactory

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.apache.commons.io.IOUtils
import org.apache.cordova.CordovaActivity
import org.apache.cordova.engine.SystemWebViewEngine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.yaml.snakeyaml.Yaml

/**
 * # [CordovaActivity]를 상속하는 추상 Activity 입니다.
 *
 * ## 주요기능 목록
 *
 * - 상속받은 Class에서 onPermissionGranted, onInitConfigFinished, onInAppUpdateFinished를 구현합니다.
 *
 * - Activity의 리소스 정보를 초기화합니다.
 *
 * - WebView 초기 설정을 진행하고, Preference 정보를 기반으로 WebView에 Cordova 플러그인을 로드합니다.
 *
 * - 서버 설정을 읽어 InAppUpdate를 진행한 후 StartPage를 로딩합니다.
 */
abstract class InAppUpdate : CordovaActivity(), CoroutineScope {
    /**
     * Each read of this property combines Dispatchers.Default with a newly created SupervisorJob,
     * so coroutines launched from this scope run on the shared background pool and a failing child
     * does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + SupervisorJob()
    /**
     * Log tag. javaClass resolves to the concrete subclass at run time, so log lines carry the
     * subclass's simple name.
     */
    private val className = javaClass.simpleName
    /**
     * Every one of these must be granted before onPermissionGranted(true) fires; a denial of any
     * of them shows a retry or exit dialog in onRequestPermissionsResult. Subclasses can reassign
     * or extend the list before checkPermissions runs.
     */
    protected var essentialPermissionStrArr = arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Requested together with the essential ones, but a denial here is ignored and does not block
     * startup.
     */
    protected var optionalPermissionStrArr = arrayListOf<String>()
    /**
     * Exact version strings that are compared with the versionName of the active WebView provider
     * in isWebViewVersionSupported; a match makes initConfig stop with an error dialog. Matching
     * is on the whole string, so a neighbouring build number does not match.
     */
    protected var invalidWebviewVersion = arrayListOf("76.0.3809.89")
    /**
     * When true, sendUpdateMessage does not send 104; it removes any server list and sends 108 or
     * 5 to the handler instead, depending on resourceLocationRemoteOnly.
     */
    protected var hideIAUScreen = false

    /**
     * Set in setupWebView from Cordova's appView during onCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainWebview: WebView
    /**
     * The inflated server picker. It is non-null only while attached to the main layout, and
     * dismissServerListView resets it to null.
     */
    private var serverListLayout: View? = null
    /**
     * Lets only the first tapped server entry call setHybridConfig; nothing in this class resets
     * it.
     */
    private var serverSelected = false
    /**
     * Written by isWebViewVersionSupported and read by initConfig to pick the provider name in the
     * error message and which store page to open.
     */
    private var chromeEnabled = false

    /**
     * Instance 초기화시 Resource 정보를 읽어올수 있도록 초기화하고, [WebView] 초기 설정을 수행합니다.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // CordovaActivity.onCreate runs first so that preferences, pluginEntries and
        // cordovaInterface, which setupWebView hands to appView.init, are loaded.
        super.onCreate(savedInstanceState)
        // Resets the HybridJS file list and prepares the database helper and Encryption.key before
        // the WebView is built, so they exist before any page is loaded.
        initDataAndInstanceId()
        setupWebView()
    }

    /**
     * Cleanup runs before super.onDestroy, so the Cordova WebView still exists when it is detached
     * from its container.
     */
    override fun onDestroy() {
        //securityPolicy 설정된 경우. Timer 종료 및 security resource 파일 삭제.
        if (HybridConfig.securityPolicy) {
            // The timer is cancelled only when security policy is on; purge then drops the
            // cancelled tasks from the timer's queue.
            if (HybridData.resourceTimer != null) {
                HybridData.resourceTimer?.cancel()
                HybridData.resourceTimer?.purge()
            }
            if (HybridData.securityResourceData != null) {
                // The first element of each entry is used as a file path and deleted. Files that
                // are already gone or cannot be deleted are skipped without notice, and only
                // successful deletions are logged.
                val resourceList = HybridData.securityResourceData!!.toList()
                resourceList.indices.asSequence().map { resourceList[it] }.forEach {
                    if (File(it.first).delete()) {
                        Log.d(className, "\$@@@@  " + it.first + " is  gone  @@@@@@@")
                    }
                }
            }
        }

        //WebView를 Layout에서 제거.
        val parentView = getViewByIdName("selvolio_webview_layout") as CoordinatorLayout
        // getViewByIdName must find a CoordinatorLayout named selvolio_webview_layout, or the cast
        // on the previous line throws. Clearing it detaches mainWebview, which
        // attachWebviewToContainer placed there.
        parentView.removeAllViews()
        // Also drops any child views held inside the WebView itself before Cordova tears the
        // engine down.
        mainWebview.removeAllViews()

        super.onDestroy()
    }

    /**
     * ```InApp``` 화면 배경 변경을 위해 ```StartActivity``` Orientation Event를 받기 위해 사용됩니다.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The platform calls this only when the manifest lets the activity handle the
        // configuration change itself; otherwise the activity is recreated.
        super.onConfigurationChanged(newConfig)

        // Images are swapped only while the permission or update screens are shown; once
        // loadStartPage sets IAUFinish the WebView owns the screen.
        if (!HybridData.IAUFinish) {
            //권한 Request 이미지 변경.
            val permissionImageView = findViewById<ImageView?>(getResourceID("selvolio_permission_image", "id"))
            // The view exists only while the permission layout is inflated, so a missing view
            // skips the swap.
            permissionImageView?.let {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Both orientations use a bundled drawable that is scaled by
                    // Utility.resizeBitmapForMaxSize before display.
                    it.setImageBitmap(Utility.resizeBitmapForMaxSize(BitmapFactory.decodeResource(this.resources, getResourceID("permission_portrait", "drawable"))))
                } else {
                    it.setImageBitmap(Utility.resizeBitmapForMaxSize(BitmapFactory.decodeResource(this.resources, getResourceID("permission_landscape", "drawable"))))
                }
            }

            //InAppUpdate 진행중 배경 이미지 변경.
            val backgroundImageView = findViewById<ImageView?>(getResourceID("inappupdate_background", "id"))
            // setInAppUpdateBackgroundImg looks the view up again itself; this check only avoids
            // the call when the update layout is absent.
            backgroundImageView?.let {
                setInAppUpdateBackgroundImg()
            }
        }
    }

    /**
     * KeyEvent에 대한 처리. 뒤로가기 버튼 연결.
     * AppPlugin이 없는 경우 종료 여부를 묻는 대화상자를 표시합니다.
     * @param event KeyEvent 정보
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The back key is always consumed, on both key down and key up, so neither Cordova nor the
        // default handler sees it; every other key goes to super.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-up after the start page has loaded acts. During the permission, server
            // selection and update screens, back does nothing.
            if (event.action == KeyEvent.ACTION_UP && HybridData.IAUFinish) {
                try {
                    // Looks up the app plugin class by name. If it is on the class path, the
                    // page's $h.app.onBackKeyPressed handler decides what back does; otherwise
                    // ClassNotFoundException leads to the exit confirmation dialog.
                    Class.forName("selvolio.plugin.app.AppPlugin")
                    mainWebview.loadUrl("javascript:\$h.app.onBackKeyPressed();")
                } catch (e: ClassNotFoundException) {
                    // Dialogs are not built for an activity that is already finishing.
                    if (!this.isFinishing) {
                        AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage(getResourceID("exit_or_not", "string"))
                            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                                finish()
                            }
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .show()
                            .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                    }
                }
            }
            true
        } else
            super.dispatchKeyEvent(event)
    }

    /**
     * Returns true only when every essential and optional permission is already granted. Otherwise
     * it starts a request for the denied ones and returns false, and onRequestPermissionsResult or
     * the handler continues the flow.
     */
    private fun requestEssentialPermissions(): Boolean {
        // 필수 및 선택 권한 중 허용되지 않은 권한을 Check.
        val deniedPermissionArr = arrayListOf<String>()
        val permissions = arrayListOf<String>()
        permissions.addAll(essentialPermissionStrArr)
        permissions.addAll(optionalPermissionStrArr)
        for (i in permissions.indices) {
            // Optional permissions are checked too, so one missing optional permission also makes
            // this method return false and triggers a request.
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionArr.add(permissions[i])
            }
        }
        return if (deniedPermissionArr.size != 0) {
            // With showPermission off, the system dialog is requested directly under code 55654,
            // which onRequestPermissionsResult matches. With it on, message 106 carrying the
            // denied names goes to the in-app update handler instead.
            if (!HybridConfig.showPermission)
                ActivityCompat.requestPermissions(this, deniedPermissionArr.toTypedArray(), 55654)
            else {
                val keyMsg = Message()
                keyMsg.what = 106
                keyMsg.obj = deniedPermissionArr.toTypedArray()
                // If setupHandlerAndPermissions has not run yet, the handler is null and the ?.
                // call drops the message without effect.
                HybridData.inAppUpdateHandler?.sendMessage(keyMsg)
            }
            false
        } else true
    }

    /**
     * Permission Callback code. 결과를 이용해 App의 사용자 Action을 Callback 받을 수 있습니다.
     * 필수 권한이 거부된 경우 안내 대화상자를 표시합니다.
     * @param requestCode permission request code
     * @param permissions requested permissions. Never null.
     * @param grantResults grant results for corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        // 55654 matches the code used by requestEssentialPermissions, and 55655 only clears the
        // pending WebView file callback. Any other code goes to CordovaActivity so that plugins
        // receive their own results.
        when (requestCode) {
            55654 -> {
                var denied = false
                var neverAsk = false

                // permissions and grantResults are parallel arrays of equal length, as the
                // platform delivers them.
                for (i in permissions.indices) {
                    Log.d(className, permissions[i] + " result = " + grantResults[i])

                    if (essentialPermissionStrArr.contains(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // After a denial, a false rationale flag means the user chose not to
                            // be asked again or a policy forbids asking, so a further request
                            // would be refused without showing a dialog.
                            val showRationale = shouldShowRequestPermissionRationale(permissions[i])
                            if (!showRationale) {
                                Log.d(className, "User check never ask again for " + permissions[i])
                                neverAsk = true
                            }
                        }
                        denied = true
                    } else if (optionalPermissionStrArr.contains(permissions[i])) {
                        // 선택 권한은 거부되어도 진행합니다.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        }
                    }
                }

                // Trace: essential A denied with rationale true leads to a retry dialog whose OK
                // calls requestEssentialPermissions again. A denied with rationale false leads to
                // a dialog whose OK finishes the activity. With no essential denial, even if
                // optional ones were denied, message 107 is sent and then
                // onPermissionGranted(true) is called.
                if (denied) {
                    if (!neverAsk) {
                        if (!this.isFinishing) {
                            AlertDialog.Builder(this)
                                .setTitle("")
                                .setMessage(getResourceID("permission_denied", "string"))
                                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                                    requestEssentialPermissions()
                                }
                                .setCancelable(false)
                                .show()
                                .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                        }
                    } else {
                        if (!this.isFinishing) {
                            AlertDialog.Builder(this)
                                .setTitle("")
                                .setMessage(getResourceID("permission_denied_rationale", "string"))
                                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                                    finish()
                                }
                                .setCancelable(false)
                                .show()
                                .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                        }
                    }
                } else {
                    // The handler is told first, then the subclass callback runs.
                    val keyMsg = Message()
                    keyMsg.what = 107
                    HybridData.inAppUpdateHandler?.sendMessage(keyMsg)
                    onPermissionGranted(true)
                }
            }
            55655 -> {
                // Completes any pending file chooser with null so the page's input is released,
                // then clears the callback so it is not answered twice.
                if (HybridData.webViewFilePathsCallback != null) {
                    HybridData.webViewFilePathsCallback?.onReceiveValue(null)
                    HybridData.webViewFilePathsCallback = null
                }
                Log.d(className, "WebView Camera Permission is granted.")
            }
            else -> {
                // Codes not handled here go to CordovaActivity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Abstract Method
     * Permission Check 결과를 Callback 받습니다.
     */
    abstract fun onPermissionGranted(result: Boolean)

    /**
     * 최초 실행되는 Main Activity 시작시 사용되는 Hybrid 정보를 초기화합니다. <br/>
     * ```deviceType```, ```appId```, ```timestamp```, ```hybridVersion```, ```patchNumber```, ```baseHeaderMap```를 초기화합니다.
     */
    private fun initHybridData() {
        // Runs from startInAppUpdate after setStoragePath and fills HybridData from the device,
        // HybridConfig and stored preferences. Tablet or Phone comes from isTablet's screen-size
        // bucket.
        HybridData.deviceType = if (isTablet()) "Tablet" else "Phone"
        // These entries go into the shared baseHeaderMap, which Fuel uses as base headers and
        // which loadPostUrl sends with every URL it loads into the WebView.
        HybridData.baseHeaderMap["selvolio-os"] = "Android"
        HybridData.baseHeaderMap["selvolio-devicetype"] = HybridData.deviceType
        HybridData.baseHeaderMap["Connection"] = "keep-alive"

        FuelManager.instance.baseHeaders = HybridData.baseHeaderMap
        // A minute-precision stamp in yyyyMMddHHmm form using the default locale, taken each time
        // this method runs.
        HybridData.timestamp = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(Date())
        HybridData.appId = HybridConfig.appId

        //SelvoLio Resource 상태관련 Preference 정보 불러오기.
        HybridData.appVersion = getStringSharedPreference("hybridData", "appVersion", "")
        // Has to follow the server config, because checkAssetZipChanged reads
        // resourceLocationHybridJSIsLocal, which requestServerConfig sets.
        HybridData.resourceIsChanged = checkAssetZipChanged()
        // The bundled engine version is read from assets only when local update is enabled;
        // otherwise localEngineVersion keeps its earlier value.
        if (HybridConfig.localUpdatePolicy) {
            HybridData.localEngineVersion = getLocalEngineVersion()
        }
        // Missing preferences give empty strings, so a first run sees blank engine, hybrid and
        // patch versions.
        HybridData.currentEngineVersion = getStringSharedPreference("hybridData", "engineVersion", "")
        HybridData.hybridVersion = getStringSharedPreference("hybridData", "hybridVersion", "")
        HybridData.patchNumber = getStringSharedPreference("hybridData", "patchNumber", "")
        if (HybridConfig.serviceFilter.isNotBlank()) {
            // Example: ",a,b," loses one leading and one trailing comma, is trimmed and is split
            // into a and b. Items are not trimmed one by one, so "a, b" gives "a" and " b".
            HybridData.serviceFilter = ArrayList(HybridConfig.serviceFilter.removePrefix(",").removeSuffix(",").trim().split(","))
        } else {
            HybridData.serviceFilter = arrayListOf()
        }
        // The value is lower-cased, so "WebSquare" and "websquare" both select the websquare
        // branch in loadStartPage.
        HybridData.isWebsquare = HybridConfig.frameworkType.lowercase(Locale.getDefault()) == "websquare"

        //WebView Font
        loadWebViewFonts()

    }

    /**
     * SelvoLio ```Preference``` 에서 String타입의 데이터를 가져옵니다.
     * @param table SelvoLio Preferences 테이블
     * @param key 테이블 key
     * @param defaultvalue 값이 없을 때 반환할 기본값
     */
    fun getStringSharedPreference(table: String, key: String, defaultvalue: String): String {
        // With a non-null default, getString returns that default for a missing key.
        val prefs = getSharedPreferences(table, Context.MODE_PRIVATE)
        return prefs.getString(key, defaultvalue)!!
    }

    /**
     * SelvoLio ```Preference```에 String 타입의 데이터를  value에 저장합니다.
     * @param table SelvoLio Preferences 테이블
     * @param key 데이터를 추가할 key
     */
    fun setStringSharedPreference(table: String, key: String, value: String) {
        val prefs = getSharedPreferences(table, Context.MODE_PRIVATE)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    /**
     * SelvoLio ```Preference```에서 Boolean타입의 데이터를 가져옵니다.
     * @param table SelvoLio Preferences 테이블
     * @param key 테이블 key
     * @param defaultvalue 값이 없을 때 반환할 기본값
     */
    fun getBooleanSharedPreference(table: String, key: String, defaultvalue: Boolean): Boolean {
        val prefs = getSharedPreferences(table, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, defaultvalue)
    }

    /**
     * SelvoLio ```Preference```에 Boolean타입의 데이터를 ```value```에 저장합니다.
     * @param table SelvoLio Preferences 테이블
     * @param key 테이블 key
     * @param value 데이터를 추가할 프리퍼런스 value 값
     */
    fun setBooleanSharedPreference(table: String, key: String, value: Boolean) {
        val prefs = getSharedPreferences(table, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * SelvoLio ```Preference```의 ```table``` 데이터를 모두 삭제합니다.
     */
    fun delSharedPreference(table: String) {
        val prefs = getSharedPreferences(table, Context.MODE_PRIVATE)
        // Removes every key in that preferences file. For hybridData this also removes
        // startPageFirstLoaded and the stored asset checksum.
        prefs.edit().clear().apply()
    }

    private fun initDataAndInstanceId() {
        // Logs the my_key extra from the launching intent; a missing extra is logged as null.
        Log.d(className, "passed intent = " + intent.getStringExtra("my_key"))
        //HybridJS Resource File List initialize. Default file is [ selvolio.js, cordova.js, cordova_plugins.js, cordova-js-src/, plugins/ ]
        HybridData.resourceLocationHybridJSFileList = arrayListOf("selvolio.js", "cordova.js", "cordova_plugins.js", "cordova-js-src/", "plugins/")
        // The HybridJS file list above is reset on every onCreate, and requestServerConfig later
        // appends configured extra files to it. The database helper is created only when
        // HybridData holds none, and it is given the application context rather than this
        // activity.
        if (HybridData.dbHelper == null) {
            HybridData.dbHelper = HybridDBHelper(applicationContext, "HybridDB.db", null, 1)
        }

        // InstanceID 기반으로 암호화 key를 설정.
        if (InstanceID.getInstance(this, null).id != null) {
            // The instance ID is hashed to hex by Utility's HexDigest and becomes the process-wide
            // Encryption.key. If the ID is null, the key keeps its previous value.
            val text = InstanceID.getInstance(this, null).id!!
            val key = Utility.Encoding.HexDigest.instance.hashTextToHex(text)
            Encryption.key = key
        }
    }

    /**
     * WebView 초기 설정을 수행합니다.
     *
     * - Parent Class인 ```CordovaActivity.appView.init```을 통해 lifecycle을 연결하고, cordova Plugin을 WebView Layer에 연결합니다.
     *
     * - 만약 ```DefaultVolumeStream```이 ```media```로 정의될 경우 VolumeStream을 media로 변경합니다.
     *
     * - WebView 속성을 초기 설정하고 대체 WebViewClient와 ChromeClient를 생성합니다.
     *
     * - javascriptInterface ```selvolio```를 등록합니다.
     */
    private fun setupWebView() {
        // makeWebView is CordovaActivity's factory. init wires in the plugin entries and
        // preferences that super.onCreate loaded, and it is skipped when the view was already
        // initialized.
        appView = makeWebView()
        if (!appView.isInitialized) {
            appView.init(cordovaInterface, pluginEntries, preferences)
        }
        // Lets the Cordova interface bind to the plugin manager now that the engine exists.
        cordovaInterface.onCordovaInit(appView.pluginManager)

        // Wire the hardware volume controls to control media if desired.
        val volumePref = preferences.getString("DefaultVolumeStream", "")

        // Only the value media, in any case, routes the volume keys to STREAM_MUSIC; any other or
        // missing value leaves the default stream.
        if ("media" == volumePref.lowercase(Locale.getDefault())) {
            volumeControlStream = AudioManager.STREAM_MUSIC
        }

        // These casts need Cordova's SystemWebViewEngine, whose view is an android.webkit.WebView;
        // any other engine makes them throw ClassCastException.
        mainWebview = appView.getView() as WebView
        // Both Hybrid clients are built around the system engine and replace the clients that
        // appView.init installed.
        mainWebview.webViewClient = HybridWebviewClient(appView.engine as SystemWebViewEngine)
        mainWebview.webChromeClient = HybridChromeClient(appView.engine as SystemWebViewEngine)
        mainWebview.settings.javaScriptEnabled = true
        mainWebview.settings.loadWithOverviewMode = true
        mainWebview.settings.allowFileAccess = true
        mainWebview.settings.allowFileAccessFromFileURLs = true
        mainWebview.settings.useWideViewPort = true
        mainWebview.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // JavascriptInterface SelvoLioJS와 mainWebview 간 bridge 허용.
        mainWebview.addJavascriptInterface(HybridBridge(), "selvolio")

    }

    /**
     * SelvoLio ```WebView``` 형태를 반환합니다.
     *
     * @return ```WebView```
     */
    protected fun getWebView(): WebView {
        return mainWebview
    }

    /**
     * WebView Addon.
     *
     * WebView로드와 관련된 설정을 수행하기 위한 메소드.
     */
    protected fun initConfig() {
        // The subclass calls this to start configuration. The result arrives through
        // onInitConfigFinished, either at once with false here or later from requestServerConfig.
        val webviewVersionSafe = isWebViewVersionSupported()
        if (webviewVersionSafe) {
            // Kotlin's infix and binds tighter than !=, so this reads (flags and FLAG_DEBUGGABLE)
            // != 0. The debuggable flag decides whether the Release server entry is forced and
            // whether the server's StorageType and Loggable values are used.
            val isDebuggable = applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            // yml 기반 서버 Config 설정.
            loadServerConfigFromYaml(isDebuggable)
        } else {
            // The error_F009 text is formatted with "Chrome" or "Android System Webview", chosen
            // by chromeEnabled.
            var errorMsg = resources.getString(getResourceID("error_F009", "string"))
            errorMsg = java.lang.String.format(errorMsg, if (chromeEnabled) "Chrome" else "Android System Webview")
            if (!this.isFinishing) {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(errorMsg)
                    .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                        // Chrome 사용 중이면 Chrome, 아니면 System WebView 마켓 페이지로 이동
                        val intent =
                            if (chromeEnabled) {
                                // The store page follows whichever provider
                                // isWebViewVersionSupported checked, and the activity then
                                // finishes.
                                Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("market://details?id=com.android.chrome")
                                }
                            } else {
                                Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("market://details?id=com.google.android.webview")
                                }
                            }
                        startActivity(intent)
                        finish()
                    }
                    .setNegativeButton(getResourceID("error_finish", "string")) { dialogInterface, _ ->
                        finish()
                    }
                    .setCancelable(false)
                    .show()
                    .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
            }
            // Reported as soon as the dialog is shown, without waiting for the user's choice.
            onInitConfigFinished(false)
        }
    }

    /**
     * Called with true after requestServerConfig has filled HybridConfig, and with false when the
     * WebView check fails or the config reply cannot be parsed. A network failure, an errorMsg
     * reply, a bad URL or a missing Release entry does not call it.
     */
    abstract fun onInitConfigFinished(result: Boolean)

    /**
     * WebView Addon.
     *
     * Permission 체크를 수행하기 위한 메소드.
     */
    protected fun checkPermissions() {
        // Creates the in-app update handler and runs the permission check. It has to run before
        // startInAppUpdate, because the update messages go to the handler created here.
        setupHandlerAndPermissions()
    }

    abstract fun onInAppUpdateFinished(result: Boolean)

    /**
     * WebView Addon.
     *
     * InAppUpdate 작업을 진행하기 위한 메소드.
     */
    protected fun startInAppUpdate() {
        // setStoragePath comes first because createNoMediaFile writes under
        // HybridData.storagePath. sendUpdateMessage comes last so the handler starts with
        // HybridData already filled.
        setStoragePath()
        initHybridData()
        createNoMediaFile()
        sendUpdateMessage()
    }

    /**
     * frameworkType에 따라 InAppUpdate handler를 생성하고 권한을 확인합니다.
     */
    private fun setupHandlerAndPermissions() {
        //Handler and Permission Check
        HybridData.inAppUpdateHandler = if (HybridConfig.frameworkType.lowercase(Locale.getDefault()) == "websquare")
            // The lower-cased comparison picks WebSquareInAppUpdateHandler for the websquare
            // framework type and InAppUpdateHandler otherwise. Both receive only a WeakReference
            // to this activity.
            WebSquareInAppUpdateHandler(WeakReference(this))
        else
            InAppUpdateHandler(WeakReference(this))

        // Below API 23 permissions are granted at install time, so the callback fires at once. On
        // newer versions it fires here only when nothing is missing; otherwise
        // onRequestPermissionsResult or the handler continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestEssentialPermissions()) {
                onPermissionGranted(true)
            }
        } else {
            onPermissionGranted(true)
        }
    }

    /**
     * 서버 설정의 StartPage를 로딩합니다.<br/>
     * File이 위치한 경로에 대한 로딩처리 역시 이 곳에서 수행합니다.
     *
     * @param header baseHeaderMap에 추가할 Header 정보
     */
    fun loadStartPage(header: Map<String, String>? = null) {
        //startpage 최초 로딩 여부를 preference에 저장.
        if (!getBooleanSharedPreference("hybridData", "startPageFirstLoaded", false)) {
            // The flag is set on the first start-page load and then stays set, and
            // showDownloadSizeDialog uses it to show the size prompt only before that load.
            setBooleanSharedPreference("hybridData", "startPageFirstLoaded", true)
        }
        // The separator before w2xPath is a fragment for single-page apps and a query string
        // otherwise.
        val prefix = if (HybridConfig.SPAPolicy) "#" else "?"
        // 서브미션 로드
        loadSubmissionUrl()
        val url = if (HybridData.isWebsquare) {
            if (HybridData.resourceLocationIsLocal) {
                "file://" + HybridData.storagePath + "websquare" + File.separator + "websquare.html" + prefix + "w2xPath=" + HybridConfig.startPage
            } else {
                // startsWith("http") already covers https, so any absolute http or https start
                // page is used unchanged.
                if (HybridConfig.startPage.startsWith("http") || HybridConfig.startPage.startsWith("https"))
                    HybridConfig.startPage
                else {
                    HybridConfig.serverUrl.removeSuffix("/") + "/" + HybridConfig.resourceLocationEnginePath.removeSuffix("/").removePrefix("/") + "/websquare.html" + prefix + "w2xPath=" + HybridConfig.startPage
                }
            }
        } else {
            //start Page can be defined with url of server or local path.
            //[1]. when resource is located at local.
            if (HybridData.resourceLocationIsLocal) {
                "file://" + HybridData.storagePath + HybridConfig.startPage.removePrefix("/")
                //[2]. when resource is located at server.
            } else {
                if (HybridConfig.startPage.startsWith("http") || HybridConfig.startPage.startsWith("https"))
                    HybridConfig.startPage
                else {
                    HybridConfig.serverUrl.removeSuffix("/") + "/" + HybridConfig.startPage.removePrefix("/")
                }

            }
        }

        // Set before the URL check, so it is true even on the invalid-URL path below.
        HybridData.IAUFinish = true
        try {
            // Building a URL checks only the form and rejects, for example, a missing or unknown
            // protocol; file and http(s) pass. Extra headers are merged into the shared
            // baseHeaderMap, so they stay for later loads as well.
            URL(url)
            header?.forEach { entry ->
                HybridData.baseHeaderMap[entry.key] = entry.value
            }
            // 10ms 후 WebView에 url 로딩.
            Handler().postDelayed({
                // Handler() binds to the calling thread's Looper, so loadStartPage must run on a
                // thread that has one, such as the main thread. After the 10 ms delay, loadPostUrl
                // posts once more to the WebView.
                loadPostUrl(url)
            }, 10)
        } catch (e: MalformedURLException) {
            if (!this.isFinishing) {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(java.lang.String.format(resources.getString(getResourceID("invalid_url", "string")), url))
                    .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                        finish()
                    }
                    .setCancelable(false)
                    .show()
                    .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
            }
        }
    }


    /**
     * Reads the text of the first submissionURL element in storagePath/websquare/config.xml into
     * HybridData.submissionUrl. A missing file, a parse error or a missing element is printed and
     * leaves submissionUrl unchanged, and this runs for every framework type.
     */
    private fun loadSubmissionUrl() {
        try {
            val dbf = DocumentBuilderFactory.newInstance()
            val db = dbf.newDocumentBuilder()
            val doc = db.parse(File(HybridData.storagePath + "websquare", "config.xml"))
            val nList = doc.documentElement.getElementsByTagName("submissionURL")
            val url = nList.item(0).firstChild.nodeValue

            HybridData.submissionUrl = url
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * InAppUpdate 과정 시 반드시 필요한 Download, Unzip 과정에 대한 Message 를 Handler로 보냅니다.
     */
    private fun sendUpdateMessage() {
        // One message starts the work on the handler: 104 normally, and when the update screen is
        // hidden, 108 for remote-only resource setups and 5 otherwise.
        val keyMsg = Message()
        if (!hideIAUScreen) {
            keyMsg.what = 104
            HybridData.inAppUpdateHandler?.sendMessage(keyMsg)
        } else {
            // inAppUpdate를 hide하는 경우 serverList가 있다면 해당 화면을 dismiss해준다.
            dismissServerListView()
            //InAppUpdate가 Hide인 경우 Refresh Update를 수행.
            keyMsg.what = if (HybridData.resourceLocationRemoteOnly) 108 else 5
            HybridData.inAppUpdateHandler?.sendMessage(keyMsg)
        }
    }

    /**
     * CheckSum 값을 Storage에 저장하고 갱신함.
     * @return asset checksum이 변경되었고 HybridJS가 local인 경우 true
     */
    private fun checkAssetZipChanged(): Boolean {
        // Trace: stored "" leaves changed true; a stored value equal to the asset gives false; a
        // stored but different value gives true. Only a change with HybridJS local stores the new
        // value and returns true. A change with HybridJS remote returns false and keeps the old
        // value, so the same change is found again on a later run.
        var changed = true

        val oldCheckSum = getStringSharedPreference("hybridData", "assetZipCheckSum", "").trim()
        // www_content.zip.MD5 must exist in assets, or assets.open throws IOException; use closes
        // the stream after it is read as UTF-8.
        val assetCheckSum = assets.open("www_content.zip.MD5").use { assetCheckSumStream ->
            IOUtils.toString(assetCheckSumStream, "UTF-8")
        }.trim()
        Log.d(className, "assetCheckSum = $assetCheckSum")
        if (oldCheckSum.isNotBlank()) {
            if (oldCheckSum == assetCheckSum) {
                changed = false
            }
        }
        var result = false
        if (changed && HybridData.resourceLocationHybridJSIsLocal) {
            //저장된 checksum과 asset checksum이 다른 경우 새로운 checksum값을 저장.
            setStringSharedPreference("hybridData", "assetZipCheckSum", assetCheckSum.trimEnd())
            result = true
        }
        return result
    }

    /**
     * Assets/iau/engine 폴더에 압축 형태로 존재하는 engine을 찾아서 Version을 반환
     * @return 마지막 zip 파일명에서 추출한 engine version, 없으면 빈 문자열
     */
    private fun getLocalEngineVersion(): String {
        // assets.list returns bare names, so lastIndexOf("/") is -1 and the substring starts at 0.
        // The version is everything before the second underscore, so a_b_c.zip gives a_b. When
        // there are several zip files, the last one in list order wins.
        var localEngine = ""
        val assetList = assets.list("iau/engine")
        if (assetList != null) {
            localEngine = assetList
                .filter { it.endsWith(".zip", true) }
                .lastOrNull() ?: ""
        }
        return if (localEngine.isNotBlank())
            localEngine.substring(localEngine.lastIndexOf("/") + 1, localEngine.indexOf('_', startIndex = localEngine.indexOf('_') + 1, ignoreCase = true))
        else ""
    }


    /**
     * mainWebview에 baseHeaderMap과 함께 url을 로딩합니다.
     * @param url WebView로 로딩하고자하는 url
     */
    fun loadPostUrl(url: String) {
        // post queues the load on the WebView's UI thread, so callers on any thread can use this;
        // baseHeaderMap goes along as extra request headers.
        mainWebview.post { mainWebview.loadUrl(url, HybridData.baseHeaderMap) }
    }

    /**
     * 보여주고자하는 상태 String을 포함하는 ```InAppUpdate``` 화면을 구성하기 위한 메소드입니다.(WebView통신)
     *
     * @param id inAppUpdate action에 사용자에게 보여지는 진행 상태 ID
     * @param status 사용자에게 보여질 메세지를 구성하는 상태 값
     */
    fun setWebViewStatus(id: String, status: Int) {
        // Skipped when the update screen type is native; otherwise the page's setStatus(id,
        // message) is called through a javascript: URL.
        if (HybridConfig.inAppUpdateType != "native") {
            // Status codes 0 to 3 and 5 to 8 map to string resources; 4 and any other value send
            // the literal text else.
            var msg = when (status) {
                0 ->
                    resources.getString(getResourceID("webviewstatus_checkinappupdate", "string"))
                1 ->
                    resources.getString(getResourceID("webviewstatus_downloadengine", "string"))
                2 ->
                    resources.getString(getResourceID("webviewstatus_unzipengine", "string"))
                3 ->
                    resources.getString(getResourceID("webviewstatus_localenginecopying", "string"))
                5 ->
                    resources.getString(getResourceID("webviewstatus_refreshchecking", "string"))
                6 ->
                    resources.getString(getResourceID("webviewstatus_refreshdownloading", "string"))
                7 ->
                    resources.getString(getResourceID("webviewstatus_refreshunzipping", "string"))
                8 ->
                    resources.getString(getResourceID("webviewstatus_done", "string"))
                else -> {
                    "else"
                }

            }
            loadPostUrl("javascript:setStatus('$id','$msg')")
        }
    }

    /**
     * 다운로드 진행과 압축풀기같은 이벤트마다 Progress 및 그에 따른 퍼센트율을 Display하기 위한 메소드입니다.
     *
     * @param id inAppUpdate action에 사용자에게 보여지는 Progress ID
     * @param width Progress UI구성을 위한 Percentage(0~100)
     */
    fun setWebviewProgress(id: String, width: Float) {
        // Example: id bar and width 42.5 give javascript:setProgress('bar',42.5); the width is
        // written as a float literal.
        if (HybridConfig.inAppUpdateType != "native") {
            loadPostUrl("javascript:setProgress('$id',$width)")
        }
    }


    /**
     * storageType이 E(External)인 경우 storagePath에 .nomedia 파일을 생성합니다.
     */
    private fun createNoMediaFile() {
        // Only external storage, where media scanners can see the files, gets the .nomedia marker.
        if (HybridConfig.storageType == "E") {
            val file = File(HybridData.storagePath, ".nomedia")
            try {
                if (!file.exists()) {
                    // The parent directories are created first because createNewFile fails when
                    // its directory is missing; any exception is only printed.
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    file.createNewFile()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Download 및 Unzip 과정이 진행될 Storage를 설정합니다.<br/>
     * storageType이 E인 경우 ExternalFilesDir, 그 외에는 앱의 dataDir로 설정합니다.
     */
    private fun setStoragePath() {
        if (HybridConfig.storageType == "E") {
            // Paths end with the separator so that callers can append names directly, as in
            // storagePath + "websquare".
            HybridData.storagePath = getExternalFilesDir(null)?.absolutePath + File.separator
        } else {
            try {
                val pkg = packageManager.getPackageInfo(packageName, 0)
                // dataDir is the app's private data directory. If the package lookup fails,
                // storagePath keeps its previous value.
                HybridData.storagePath = pkg.applicationInfo.dataDir + File.separator
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // mkdirs also creates any missing parent directories.
        if (!File(HybridData.storagePath).exists()) {
            File(HybridData.storagePath).mkdirs()
        }
    }

    /**
     * 화면에 표시될 Resource (특히, InAppUpdate시 표시되는 정보)의 ID를 이름으로 가져오기 위한 메소드입니다.
     * - getResourceID 메소드를 이용해 application 구현체내부로 정의된 리소스에 접근할 수 있습니다. (RID 접근)
     * @param id Resource ID
     * @param type Resource Type (ex. "string","id")
     */
    fun getResourceID(id: String, type: String): Int {
        // Resolves the resource by name in this package at run time; getIdentifier returns 0 when
        // no such resource exists.
        return packageManager.getResourcesForApplication(packageName).getIdentifier(id, type, packageName)
    }

    private fun startInAppUpdateService() {
        // Started only when SecurityPolicy is on; onDestroy later cancels HybridData.resourceTimer
        // and deletes the security resource files.
        startService(Intent(this, SelvoLioService::class.java))
    }

    /**
     * Application에서 사용하는 ```HybridConfig``` 정보를 설정하기 위한 method (전송방법 : POST).
     *
     * Application ID와 Url만으로
     * [HybridConfig]에 정의된 설정을 서버에서 가져오는 역할을 합니다.
     *
     * @param isDebuggable SelvoLio Debuggable 상태를 받아옵니다.
     *
     * @see [HybridConfig]
     */
    @Throws(JSONException::class)
    fun setHybridConfig(appID: String, serverUrl: String, isDebuggable: Boolean) {
        // Called once a server entry is chosen. It overwrites appId and serverUrl, passing the URL
        // through ServerConfig.onServer first, and then sends the config request.
        HybridConfig.appId = appID
        HybridConfig.serverUrl = ServerConfig.onServer(serverUrl)
        HybridConfig.serverType = "selvolio"
        requestServerConfig(isDebuggable)
    }


    /**
     * ```SelvoLioConfig_Server``` 리소스의 byte 배열 문자열을 YAML로 해석하여 서버 설정을 읽어옵니다.
     *
     * @param enable SelvoLio Debuggable 상태를 받아옵니다.
     */
    private fun loadServerConfigFromYaml(enable: Boolean) {
        // substring(1, lastIndex) drops the first and last characters of the trimmed resource.
        // Each comma-separated piece is trimmed and parsed with toByte, which accepts -128 to 127
        // and throws NumberFormatException otherwise, and the bytes are decoded as UTF-8 text for
        // the YAML parser.
        val prevColorListString = getString(getResourceID("SelvoLioConfig_Server", "string")).trim()
        var colorArrayString = prevColorListString.trim().substring(1, prevColorListString.lastIndex)
        val colorArray = colorArrayString.split(",")
        val colorBytes = ByteArray(colorArray.size) {
            colorArrayString = colorArray[it].trim()
            colorArrayString.toByte()
        }
        val utf8Charset = Charset.forName("UTF-8")
        val decodedStr = String(colorBytes, utf8Charset)
        // The YAML parser returns a map, and wrapping it in JSONObject converts nested lists and
        // maps. Server must be a top-level list of objects carrying Name, AppID and ServerURL.
        val hm: Map<String, Any> = Yaml().loadAs(decodedStr, Map::class.java) as Map<String, Any>
        val serverList = JSONObject(hm as Map<*, *>?).getJSONArray("Server")
        for (i in 0 until serverList.length()) {
            val item = serverList.getJSONObject(i)
            Log.d(className, item.toString())
        }

        // Non-debuggable builds use the entry named Release, and the loop keeps the last match if
        // there are several. Without one only a log line is written, and onInitConfigFinished is
        // not called.
        if (!enable) {
            var releaseObj: JSONObject? = null
            for (i in 0 until serverList.length()) {
                val item = serverList.getJSONObject(i)
                if (item.getString("Name") == "Release") {
                    releaseObj = serverList.getJSONObject(i)
                }
            }
            if (releaseObj == null) {
                Log.d(className, "Release Node is not defined in SelvoLioConfig.yaml.")
            } else {
                val appId = releaseObj.getString("AppID")
                val serverURL = releaseObj.getString("ServerURL")
                setHybridConfig(appId, serverURL, enable)
            }
        } else {
            // A debuggable build with exactly one entry connects straight away. Two or more
            // entries, and also an empty list, go to the picker.
            if (serverList.length() == 1) {
                val appId = serverList.getJSONObject(0).getString("AppID")
                val serverURL = serverList.getJSONObject(0).getString("ServerURL")
                setHybridConfig(appId, serverURL, enable)
            } else {
                showServerSelectList(serverList, enable)
            }
        }
    }

    /**
     * 서버에 ```hybridconfig```를 POST로 요청하여 [HybridConfig], [HybridData]를 초기화합니다.
     *
     * @param enable SelvoLio Debuggable 상태를 받아옵니다.
     *
     * @see [HybridConfig]
     */
    @Throws(JSONException::class)
    private fun requestServerConfig(enable: Boolean) {
        // POSTs a JSON body with appID and method hybridconfig to serverUrl + /selvolio, using
        // Constant.Common.NETWORK_TIMEOUT.
        val bodyData = JSONObject()
        bodyData.put("appID", HybridConfig.appId)
        bodyData.put("method", "hybridconfig")
        val urlString = HybridConfig.serverUrl + "/selvolio"

        try {
            val body = bodyData.toString().toByteArray()
            urlString.httpPost()
                .timeout(Constant.Common.NETWORK_TIMEOUT)
                .body(body)
                .response { _, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            Log.d(className, "get HybridConfig from server is failed")
                            // Network and HTTP failures only show an error dialog with the status
                            // code; onInitConfigFinished is not called on this path.
                            showResponseError(response)
                        }
                        is Result.Success -> {
                            var serverConfig: JSONObject
                            try {
                                // The reply must be a JSON array whose first element holds the
                                // configuration. Any missing required key below throws
                                // JSONException into the catch, after the fields read before it
                                // have already been written.
                                serverConfig = JSONArray(response.data.toString(Charsets.UTF_8)).getJSONObject(0)

                                //errorMsg key가 있으면 라이선스 오류로 처리.
                                if (serverConfig.keys().asSequence().contains("errorMsg")) {
                                    showInvalidLicenseMessage()
                                    return@response
                                }

                                HybridConfig.frameworkType = serverConfig.getString("FrameworkType")

                                //StorageType은 Debuggable 여부에 따라서 배포시에는 I(Internal) Storage를 보장해야 함.
                                if (enable) {
                                    HybridConfig.storageType = serverConfig.getString("StorageType")
                                } else {
                                    HybridConfig.storageType = "I"
                                }

                                HybridConfig.SPAPolicy = serverConfig.getBoolean("SPAPolicy")
                                HybridConfig.directDownloadPolicy = serverConfig.getBoolean("DirectDownloadPolicy")
                                HybridConfig.securityPolicy = serverConfig.getBoolean("SecurityPolicy")

                                //security 동작을 위한 Timer 제한시간 설정.
                                HybridConfig.securityTimerLimit = serverConfig.getLong("SecurityTimerLimit")

                                HybridConfig.localUpdatePolicy = serverConfig.getBoolean("LocalUpdatePolicy")
                                HybridConfig.refreshUpdatePolicy = serverConfig.getBoolean("RefreshUpdatePolicy")
                                HybridConfig.customUpdatePolicy = serverConfig.getBoolean("CustomUpdatePolicy")
                                // Only the Android variant of the custom update URL is read; its
                                // last path segment is later matched against the
                                // WebSquareResourceSize keys.
                                HybridConfig.customUpdateURL = serverConfig.getString("CustomUpdateURL_Android")
                                HybridConfig.startPage = serverConfig.getString("StartPage")
                                HybridConfig.serviceFilter = serverConfig.getString("ServiceFilter")

                                //loggable값을 Debuggable 여부에 따라 다르게 설정해줌.
                                if (enable) {
                                    HybridConfig.loggable = serverConfig.getBoolean("Loggable")
                                } else {
                                    HybridConfig.loggable = false
                                }

                                HybridConfig.fileEncryption = serverConfig.getBoolean("FileEncryption")

                                // The filter and the rule table are replaced only when
                                // FileEncryption is true; otherwise HybridData keeps the lists it
                                // held before.
                                if (HybridConfig.fileEncryption) {
                                    //파일 암호화 필터 설정.
                                    HybridConfig.fileEncryptionFilter = serverConfig.getString("FileEncryptionFilter")
                                    if (HybridConfig.fileEncryptionFilter.isBlank()) {
                                        HybridData.fileEncryptionFilter = arrayListOf()
                                    } else {
                                        // Example: ";js;css;" becomes js and css; a blank value
                                        // gives an empty list.
                                        HybridData.fileEncryptionFilter = ArrayList(HybridConfig.fileEncryptionFilter.removePrefix(";").removeSuffix(";").trim().split(";"))
                                    }

                                    //location별 암호화 type 테이블을 읽어옴.
                                    val fileEncryptionJArray = serverConfig.getJSONArray("FileEncryptionRuleTable")
                                    // A new map is built each time. Each rule maps a location to
                                    // an encryption type, and a repeated location keeps the last
                                    // type.
                                    HybridData.fileEncryptionRuleTable = ConcurrentHashMap()
                                    for (i in 0 until fileEncryptionJArray.length()) {
                                        val item = fileEncryptionJArray.getJSONObject(i)
                                        HybridData.fileEncryptionRuleTable?.put(item.getString("location"), item.getString("type"))
                                    }
                                }

                                //Permission Check시 사용자에게 권한을 요구하는 UI화면 구성을 서버설정에 따라 보여줄지 설정.
                                HybridConfig.showPermission = serverConfig.getBoolean("ShowPermission")
                                //InAppUpdate 설정값 읽어옴.
                                val inAppUpdateOptionObj = serverConfig.getJSONObject("InAppUpdateOptions")

                                var inAppUpdateTypeCheckStr = ""
                                //inAppUpdate type값이 없는 경우 빈 값으로 처리.
                                try {
                                    inAppUpdateTypeCheckStr = inAppUpdateOptionObj.getString("Type")
                                } catch (e: JSONException) {
                                }

                                //inAppUpdate type null || "" case. default native serving.
                                HybridConfig.inAppUpdateType = inAppUpdateTypeCheckStr.ifBlank { "native" }
                                // Lower-cased so that Server or SERVER both match the "server"
                                // checks in the image setters.
                                HybridConfig.inAppUpdateTarget = inAppUpdateOptionObj.getString("Target").lowercase(Locale.getDefault())

                                //InAppUpdate 진행 시 표시될 이미지 정보 읽어옴.
                                HybridConfig.inAppUpdateBackgroundPortraitImage = inAppUpdateOptionObj.getString("BackgroundImage_portrait")
                                HybridConfig.inAppUpdateBackgroundLandscapeImage = inAppUpdateOptionObj.getString("BackgroundImage_landscape")

                                val inAppUpdateProgressObj = inAppUpdateOptionObj.getJSONObject("progress")
                                HybridConfig.inAppUpdateProgressImage = inAppUpdateProgressObj.getString("Image")

                                //Copy right Text Display
                                val inAppUpdateCopyrightObj = inAppUpdateOptionObj.getJSONObject("copyright")
                                HybridConfig.inAppUpdateCopyrightText = inAppUpdateCopyrightObj.getString("Text")
                                HybridConfig.inAppUpdateCopyrightTextColor = inAppUpdateCopyrightObj.getString("TextColor")
                                // Kept as strings; setInAppUpdateCopyrightText parses them later,
                                // so a bad colour or size fails there, not here.
                                HybridConfig.inAppUpdateCopyrightTextSize = inAppUpdateCopyrightObj.getString("TextSize")

                                //security timer 서비스 시작.
                                if (HybridConfig.securityPolicy) {
                                    startInAppUpdateService()
                                }
                            } catch (e: JSONException) {
                                // The failure callback fires before the dialog, and the dialog
                                // message appends the raw reply text.
                                onInitConfigFinished(false)
                                if (!this.isFinishing) {
                                    AlertDialog.Builder(this)
                                        .setTitle("")
                                        .setMessage(resources.getString(getResourceID("error_N000", "string")) + " (Reason = ${response.data.toString(Charsets.UTF_8)}" +
                                                    ")")
                                        .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                                            finish()
                                        }
                                        .setCancelable(false)
                                        .show()
                                        .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                                }
                                return@response
                            }

                            // resourceLocation Setting
                            try {
                                // Any JSONException in this block falls back to an all-local
                                // layout in the catch below. Fields set before the failure keep
                                // their values, and the fallback does not touch
                                // resourceLocationRemoteOnly.
                                val resourceLocationObj = serverConfig.getJSONObject("ResourceLocation")

                                HybridConfig.resourceLocationBase = resourceLocationObj.getString("Base").lowercase(Locale.getDefault())

                                val resourceLocationEngineLocationObj = resourceLocationObj.getJSONObject("EngineLocation")
                                val resourceLocationHybridJSLocationObj = resourceLocationObj.getJSONObject("HybridJSLocation")

                                HybridConfig.resourceLocationEngineLocation = resourceLocationEngineLocationObj.getString("value").lowercase(Locale.getDefault())
                                HybridConfig.resourceLocationHybridJSLocation = resourceLocationHybridJSLocationObj.getString("value").lowercase(Locale.getDefault())

                                // extra_Files is optional. When present, "a.js;b/" adds a.js and
                                // b/ after the five defaults set in initDataAndInstanceId.
                                HybridConfig.resourceLocationHybridJSExtraFiles = try {
                                    resourceLocationHybridJSLocationObj.getString("extra_Files")
                                } catch (e: JSONException) {
                                    ""
                                }
                                // HybridJS Extra Files 설정.
                                if (HybridConfig.resourceLocationHybridJSExtraFiles.isNotEmpty()) {
                                    HybridData.resourceLocationHybridJSFileList.addAll(HybridConfig.resourceLocationHybridJSExtraFiles.removeSuffix(";").split(";"))
                                }

                                HybridConfig.resourceLocationExceptionFilter = resourceLocationObj.getString("ExceptionFilter")
                                HybridConfig.resourceLocationExceptionTable = resourceLocationObj.getJSONArray("ExceptionTable")

                                // Base, Engine, HybridJS 각각의 location이 local인지 확인.
                                HybridData.resourceLocationIsLocal = HybridConfig.resourceLocationBase == "local"
                                HybridData.resourceLocationEngineIsLocal = HybridConfig.resourceLocationEngineLocation == "local"
                                // A local engine always uses /websquare/. A remote one uses
                                // location, or /websquare/ when that key is absent, and
                                // loadStartPage strips its slashes when it builds the remote
                                // websquare URL.
                                HybridConfig.resourceLocationEnginePath = if (HybridData.resourceLocationEngineIsLocal)
                                    "/websquare/"
                                else
                                    try {
                                        resourceLocationEngineLocationObj.getString("location")
                                    } catch (e: JSONException) {
                                        // parsing 실패시 Default로 대체.
                                        "/websquare/"
                                    }

                                HybridData.resourceLocationHybridJSIsLocal = HybridConfig.resourceLocationHybridJSLocation == "local"
                                // The HybridJS path is / when local, location_Android when remote,
                                // and / when that key is missing.
                                HybridConfig.resourceLocationHybridJSPath = if (HybridData.resourceLocationHybridJSIsLocal)
                                    "/"
                                else
                                    try {
                                        resourceLocationHybridJSLocationObj.getString("location_Android")
                                    } catch (e: JSONException) {
                                        // parsing 실패시 Default로 대체.
                                        "/"
                                    }

                                // ExceptionFilter & ExceptionTable
                                HybridData.resourceLocationExceptionFilter = arrayListOf()
                                if (HybridConfig.resourceLocationExceptionFilter.isNotEmpty()) {
                                    // Example: "a;b;" gives a and b, and a blank filter leaves the
                                    // list empty.
                                    HybridData.resourceLocationExceptionFilter.addAll(HybridConfig.resourceLocationExceptionFilter.removeSuffix(";").split(";"))
                                }
                                HybridData.resourceLocationExceptionTable = arrayListOf()
                                for (i in 0 until HybridConfig.resourceLocationExceptionTable.length()) {
                                    val exceptionLocationObj = HybridConfig.resourceLocationExceptionTable.getJSONObject(i)
                                    val location = exceptionLocationObj.getString("Location")
                                    // Each table row needs Location; a missing Filter gives an
                                    // empty filter list rather than an error.
                                    val filter = try {
                                        ArrayList(exceptionLocationObj.getString("Filter").removeSuffix(";").split(";"))
                                    } catch (e: JSONException) {
                                        arrayListOf()
                                    }

                                    HybridData.resourceLocationExceptionTable.add(ResourceLocationExceptionTable(location, filter))
                                }

                                // Base에 Local이 없는경우. (remoteOnly)
                                // HybridJS, Engine이 전부 Server인 경우.
                                // 그 외에는 RemoteOnly 아님.
                                if (!HybridData.resourceLocationIsLocal) {
                                    // Remote-only needs all of these: Base not local, both
                                    // exception lists empty, and neither Engine nor HybridJS
                                    // local. This method only ever sets the flag to true.
                                    if (HybridData.resourceLocationExceptionFilter.isEmpty() &&
                                        HybridData.resourceLocationExceptionTable.isEmpty()
                                    ) {
                                        if (!HybridData.resourceLocationEngineIsLocal && !HybridData.resourceLocationHybridJSIsLocal) {
                                            HybridData.resourceLocationRemoteOnly = true
                                        }
                                    }
                                }

                            } catch (e: JSONException) {
                                // Fallback when ResourceLocation is missing or malformed:
                                // everything is treated as local with the default paths, and both
                                // exception lists are emptied.
                                HybridConfig.resourceLocationBase = "local"
                                HybridData.resourceLocationIsLocal = true
                                HybridData.resourceLocationEngineIsLocal = true
                                HybridData.resourceLocationHybridJSIsLocal = true
                                HybridData.resourceLocationExceptionTable = arrayListOf()
                                HybridData.resourceLocationExceptionFilter = arrayListOf()
                                HybridConfig.resourceLocationEnginePath = "/websquare/"
                                HybridConfig.resourceLocationHybridJSPath = "/"
                            }
                            //최종 사용 Engine중 WebSquare관련된 Engine의 경우, Resource Size Json에서 Size읽어오기.

                            if (HybridConfig.frameworkType.lowercase(Locale.getDefault()) == "websquare") {
                                // Estimates the bytes to download for websquare apps. Any
                                // JSONException here gives 0, which makes showDownloadSizeDialog
                                // skip its prompt.
                                val downloadSize = try {
                                    val resourceSizeConfig = serverConfig.getJSONObject("WebSquareResourceSize")
                                    val localUpdateTargetServer = serverConfig.getString("WebSquareServerVersion")
                                    // Keys are compared with WebSquareServerVersion as strings, so
                                    // "10" counts as lower than "9". The first lower key in the
                                    // object's key order gives the engine size.
                                    val engineVersionList = resourceSizeConfig.keys().asSequence().filter { it < localUpdateTargetServer }.toList()
                                    val remoteDownloadEngineSize = if (engineVersionList.isNotEmpty()) {
                                        resourceSizeConfig.getString(engineVersionList.first()).toLong()
                                    } else {
                                        0L
                                    }

                                    // With local update on, the remote size drops to 0 only when
                                    // iau/engine/ lists both an entry named exactly like the
                                    // server version and one named android; otherwise the remote
                                    // size stands.
                                    val localEngineSize = if (HybridConfig.localUpdatePolicy) {
                                        var size = remoteDownloadEngineSize
                                        val assetList = assets.list("iau/engine/")
                                        if (!assetList!!.isEmpty()) {
                                            if (assetList.contains(localUpdateTargetServer))
                                                if (assetList.contains("android")) {
                                                    size = 0L
                                                }
                                        }
                                        size
                                    } else {
                                        remoteDownloadEngineSize
                                    }

                                    val customUpdateSize = if (HybridConfig.customUpdatePolicy) {
                                        // Takes the text after the last slash of the custom update
                                        // URL, for example patch.zip from a/b/patch.zip, and uses
                                        // the first size key whose lower-cased name contains it.
                                        val localUpdateFileName = HybridConfig.customUpdateURL.split("/").run {
                                            this.last()
                                        }
                                        val customUpdateFileList = resourceSizeConfig.keys().asSequence().filter { it.lowercase(Locale.getDefault()).contains(localUpdateFileName) }.toList()
                                        if (customUpdateFileList.isNotEmpty()) {
                                            resourceSizeConfig.getString(customUpdateFileList.first()).toLong()
                                        } else {
                                            0L
                                        }
                                    } else {
                                        0L
                                    }

                                    // Example: an engine size of 5000 and a custom size of 300
                                    // give 5300; with both absent the total is 0.
                                    localEngineSize + customUpdateSize
                                } catch (e: JSONException) {
                                    0L
                                }
                                HybridData.downloadSize = downloadSize
                            }
                            // Reached on every successful parse, including when ResourceLocation
                            // fell back to its defaults.
                            onInitConfigFinished(true)
                        }
                    }
                }
        } catch (e: MalformedURLException) {
            // Shown when building the request throws MalformedURLException; onInitConfigFinished
            // is not called on this path.
            if (!this.isFinishing) {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(java.lang.String.format(resources.getString(getResourceID("invalid_url", "string")), urlString))
                    .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                        finish()
                    }
                    .setCancelable(false)
                    .show()
                    .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
            }
        }

    }


    /**
     * The dialog is posted with runOnUiThread so it also works when the response callback runs off
     * the main thread. isFinishing is checked again inside because the activity may start
     * finishing before the runnable runs. An activity that is already finishing is finished
     * directly.
     */
    private fun showResponseError(response: Response) {
        if (!this.isFinishing) {
            runOnUiThread {
                if (!this.isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(resources.getString(getResourceID("error_N000", "string")) + " (Code = ${response.statusCode}" +
                                    ")")
                        .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                            finish()
                        }
                        .setCancelable(false)
                        .show()
                        .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()

                }
            }
        } else
            finish()

    }

    /**
     * Uses the same dialog pattern as showResponseError but without a status code; OK finishes the
     * activity.
     */
    private fun showInvalidLicenseMessage() {
        Log.d(className, "SelvoLio License is invalid. Please Check license file in server.")
        if (!this.isFinishing) {
            runOnUiThread {
                if (!this.isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(resources.getString(getResourceID("error_N000", "string")))
                        .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                            finish()
                        }
                        .setCancelable(false)
                        .show()
                        .getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                }
            }
        } else
            finish()
    }

    /**
     * SelvoLio InAppUpdate 후 WebView가 Display되는 Layout에 Webview를 Attach합니다.
     */
    protected fun attachWebviewToContainer() {
        // Fills the container. The WebView must not already have a parent, or addView throws
        // IllegalStateException.
        mainWebview.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val parentView = getViewByIdName("selvolio_webview_layout") as CoordinatorLayout
        parentView.addView(mainWebview)
    }

    /**
     * 전송할 Resource 다운로드 전에 사용자에게 Resource 총 용량에 대한 정보를 제공하게 하는 메소드.
     * @param accept 사용자가 다운로드에 동의한 후 Callback 받을 method.
     * @param cancel 사용자가 다운로드에 동의하지 않을시 Callback 받는 method.
     *
     */
    protected fun showDownloadSizeDialog(accept: () -> Unit, cancel: (() -> Unit)? = null) {
        // The prompt appears only for the websquare framework, a non-zero downloadSize and no
        // earlier start-page load. In every other case accept runs at once without a dialog.
        if (HybridConfig.frameworkType.lowercase(Locale.getDefault()) == "websquare" && HybridData.downloadSize != 0L) {
            if (!getBooleanSharedPreference("hybridData", "startPageFirstLoaded", false)) {
                val message = String.format(getString(getResourceID("inappupdate_download_message", "string")), Utility.getReadableBytes(HybridData.downloadSize))
                with(AlertDialog.Builder(this)) {
                    this.setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            accept()
                        }
                        .setCancelable(false)
                    // The cancel button is added only when a cancel callback is given. Without it
                    // the dialog has only OK, and because it is not cancelable it can be closed no
                    // other way.
                    if (cancel != null) {
                        this.setNegativeButton(android.R.string.cancel) { _, _ ->
                            cancel()
                        }
                    }
                    show().getButton(DialogInterface.BUTTON_NEGATIVE).clearFocus()
                }
            } else {
                accept()
            }
        } else
            accept()
    }


    /**
     * 리소스 Id를 통해 view를 가져옵니다. (RID접근)
     *
     * @param id 리소스 이름 (for ex. "selvolio_webview_layout")
     */
    fun getViewByIdName(id: String): View? {
        // Returns null when the name is unknown or the view is not in the current content view;
        // callers that cast the result need the view to exist.
        return findViewById(getResourceID(id, "id"))
    }


    /**
     * Before Lollipop no check is made. Otherwise the versionName of the com.android.chrome and
     * com.google.android.webview packages is read, with an empty string for a package that is not
     * installed; an empty version never matches the list, so it counts as supported.
     */
    private fun isWebViewVersionSupported(): Boolean {
        // Since Android 5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true

        val chromeVersion = try {
            packageManager.getPackageInfo("com.android.chrome", 0)?.versionName?.trim()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        Log.d(className, "ChromeVersion = $chromeVersion")
        val systemWebViewVersion = try {
            packageManager.getPackageInfo("com.google.android.webview", 0)?.versionName?.trim()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        Log.d(className, "SystemWebView Version = $systemWebViewVersion")
        // On Nougat and later, an enabled com.android.chrome package is treated as the provider
        // and its version decides; if it is disabled or absent, the system WebView version
        // decides. Below Nougat only the system WebView version counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val chromeAppEnabled = packageManager.getPackageInfo("com.android.chrome", 0)?.applicationInfo?.enabled!!
                if (chromeAppEnabled) {
                    chromeEnabled = true
                    return chromeVersion !in invalidWebviewVersion
                }
                return systemWebViewVersion !in invalidWebviewVersion
            } catch (e: PackageManager.NameNotFoundException) {
                // Chrome is not installed
                return systemWebViewVersion !in invalidWebviewVersion
            }
        } else {
            chromeEnabled = false
            return systemWebViewVersion !in invalidWebviewVersion
        }
    }

    /**
     * 사용자가 복수의 서버를 사용할 경우, 앱 시작시에 서버를 선택할 수 있도록 List UI를 보여주는 메서드
     *
     * @param serverList ```SelvoLioConfig_Server``` 리소스에서 읽어온 서버 리스트
     * @param enable SelvoLio Debuggable 상태를 받아옵니다.
     *
     */
    @SuppressLint("InflateParams")
    private fun showServerSelectList(serverList: JSONArray, enable: Boolean) {
        // Needs a FrameLayout named selvolio_main_Webview. It fades in over 300 ms, and fillAfter
        // keeps it fully visible afterwards. The picker layout is inflated without a parent and
        // added on top.
        val mainLayout = findViewById<FrameLayout>(getResourceID("selvolio_main_Webview", "id"))
        val fadeInAnimation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 300
            fillAfter = true
        }
        mainLayout.startAnimation(fadeInAnimation)
        serverListLayout = View.inflate(this, getResourceID("selvolio_select_server", "layout"), null)
        mainLayout.addView(serverListLayout)

        // Looked up after the picker is added, because the RecyclerView lives inside the inflated
        // layout.
        val listView = findViewById<RecyclerView>(getResourceID("select_server_list", "id"))
        val adapter = ServerListAdapter(this, serverList)
        val linearLayoutManager = LinearLayoutManager(this)
        listView.addItemDecoration(DividerItemDecoration(this, linearLayoutManager.orientation))
        listView.adapter = adapter

        // Clicks post to the UI thread, and serverSelected lets only the first one through, so
        // repeated taps cannot start a second config request.
        adapter.setOnItemClickListener(object : ServerListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                runOnUiThread {
                    if (!serverSelected) {
                        serverSelected = true
                        val appId = serverList.getJSONObject(position).getString("AppID")
                        val serverURL = serverList.getJSONObject(position).getString("ServerURL")
                        setHybridConfig(appId, serverURL, enable)
                    }
                }
            }
        })
    }

    /**
     * provide server select list dismiss method
     */
    fun dismissServerListView() {
        // Returns at once when no picker exists. Only a visible picker is removed: the fade-out
        // starts, but the view is hidden and removed right away, and the field is cleared so a
        // second call does nothing.
        if (serverListLayout == null) return
        val mainLayout = findViewById<FrameLayout>(getResourceID("selvolio_main_Webview", "id"))
        if (serverListLayout != null && serverListLayout?.visibility == View.VISIBLE) {
            val fadeInAnimation = AlphaAnimation(1.0f, 0.0f).apply {
                duration = 300
                fillAfter = true
            }
            serverListLayout?.startAnimation(fadeInAnimation)
            serverListLayout?.visibility = View.GONE
            mainLayout.removeView(serverListLayout)
            serverListLayout = null
        }
    }

    /**
     * WebView Font.(native-font)
     * native-font assets의 파일 목록을 HybridConfig.webviewFont에 설정합니다.
     */
    private fun loadWebViewFonts() {
        // An existing list is replaced only when native-font holds files; an empty folder leaves
        // webviewFont as it was. assets.list returns the bare file names.
        val fontList = assets.list("native-font")
        if (fontList!!.isNotEmpty()) {
            HybridConfig.webviewFont = arrayListOf()
            for (fileName in fontList) {
                HybridConfig.webviewFont?.add(fileName)
            }
        }
    }


    /**
     * 현재 Device의 타입을 리턴합니다. Phone, Tablet
     *
     * @return isTablet
     */
    private fun isTablet(): Boolean {
        // Kotlin's infix and binds tighter than >=, so the masked size bucket is compared: large
        // and xlarge screens count as Tablet, and small and normal screens count as Phone.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Request 2001 completes the WebView file chooser with the camera photo. On RESULT_OK, an
     * intent carrying webViewCameraUri is turned into a Uri array by parseResult; on cancel or
     * error the callback gets null. Both shared fields are then cleared so the next chooser starts
     * fresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            2001 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val fileIntent = Intent()
                        fileIntent.data = HybridData.webViewCameraUri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //Uri 전달
                            HybridData.webViewFilePathsCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, fileIntent))
                        }
                    }
                    else -> {
                        HybridData.webViewFilePathsCallback?.onReceiveValue(null)
                    }
                }
                HybridData.webViewCameraUri = null
                HybridData.webViewFilePathsCallback = null
            }
        }

        // Always forwarded, so Cordova plugins that started activities still receive their
        // results.
        super.onActivityResult(requestCode, resultCode, intent)
    }


    /**
     * InAppUpdate Background image
     */
    fun setInAppUpdateBackgroundImg() {
        // With target server, the image comes from the downloaded file under storagePath that
        // matches the orientation, and a missing file leaves the current image. Otherwise the
        // bundled portrait or landscape drawable is used.
        val backgroundImageView = findViewById<ImageView?>(getResourceID("inappupdate_background", "id"))
        backgroundImageView?.let {
            if (HybridConfig.inAppUpdateTarget == "server") {
                val file = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    File(HybridData.storagePath + "/" + HybridConfig.inAppUpdateBackgroundPortraitImage.removePrefix("/"))
                } else {
                    File(HybridData.storagePath + "/" + HybridConfig.inAppUpdateBackgroundLandscapeImage.removePrefix("/"))
                }

                if (file.exists()) {
                    // The file is decoded and resized before Glide gets it. A signature built from
                    // the current time gives each call its own cache key, so Glide does not reuse
                    // an older cached image.
                    Glide.with(this)
                        .load(Utility.resizeBitmapForMaxSize(BitmapFactory.decodeFile(File(file.absolutePath).absolutePath)))
                        .apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis())))
                        .into(it)
                }
            } else {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    it.setImageResource(getResourceID("inappupdate_portrait", "drawable"))
                } else {
                    it.setImageResource(getResourceID("inappupdate_landscape", "drawable"))
                }
            }

        }
    }

    /**
     * InAppUpdate progress image
     */
    fun setInAppUpdateProgressImg() {
        val progressImageView = findViewById<ImageView?>(getResourceID("inappupdate_progress", "id"))
        progressImageView?.let {
            if (HybridConfig.inAppUpdateTarget == "server") {
                // Glide loads the downloaded progress image straight from the file, without the
                // resize used for the background.
                val file = File(HybridData.storagePath + "/" + HybridConfig.inAppUpdateProgressImage.removePrefix("/"))
                if (file.exists()) {
                    Glide.with(this)
                        .load(file)
                        .apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis())))
                        .into(progressImageView)
                }
            } else {
                // The native target uses the bundled loading drawable, also with a signature that
                // differs on each call.
                Glide.with(this)
                    .load(getResourceID("inappupdate_loading", "drawable"))    // progress image native
                    .apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis())))
                    .into(progressImageView)
            }
        }
    }

    /**
     * InAppUpdate Copyright Text Display
     */
    fun setInAppUpdateCopyrightText() {
        // The colour is accepted with or without #: FF0000 and #FF0000 both become #FF0000, and
        // Color.parseColor throws IllegalArgumentException for anything it cannot parse. A
        // TextSize of 12 is applied as 12 dp, and a non-numeric size throws NumberFormatException.
        val copyrightView = findViewById<TextView?>(getResourceID("inappupdate_copyright", "id"))
        copyrightView?.let {
            //Copy right Text Display
            it.text = HybridConfig.inAppUpdateCopyrightText

            //Copy right Text Color
            it.setTextColor(Color.parseColor("#" + HybridConfig.inAppUpdateCopyrightTextColor.removePrefix("#")))

            //Copy right Text Size
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HybridConfig.inAppUpdateCopyrightTextSize.toFloat())
        }
    }
}    // InAppUpdate
