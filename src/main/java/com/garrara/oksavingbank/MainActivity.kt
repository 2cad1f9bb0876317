/*
 * Runs the main screen of a hybrid banking app: a Cordova web view from the InAppUpdate base
 * class, a second web view for a chat page that slides over it, and a splash layout with a
 * permission guide overlay. Startup runs as a chain of callbacks: the permission result leads to
 * the account chooser or a Netfunnel queue token; a successful or failed queue result calls
 * onStartApp; onStartApp starts the version check, server check, config load and protection
 * checks. Three LiveData flags (version, server state, in-app update) must all be true before
 * checkInitFinish ends the queue session and loads the main page. Launch URIs, install referrers
 * and deep links feed campaign parameters to Firebase Analytics and cookies to the web view. Push
 * extras reach NativeDeviceInfo, and the static instance in the companion object lets other
 * classes call back into the running activity.
 */
package com.garrara.oksavingbank

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.bumptech.glide.Glide
import com.garrara.oksavingbank.network.NetworkManager
import com.garrara.oksavingbank.push.INIPushAgentSender
import com.garrara.oksavingbank.push.support.XNotification
import com.garrara.oksavingbank.push.support.XPreference
import com.garrara.oksavingbank.push.support.XString
import com.garrara.oksavingbank.util.BaseLog
import com.garrara.oksavingbank.util.PrefManager
import com.garrara.oksavingbank.view.CustomDialog
import com.garrara.oksavingbank.view.CustomProgressDialog
import com.garrara.oksavingbank.view.OKWebView
import com.garrara.oksavingbank.view.OKWebViewInterface
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.igaworks.v2.core.AdBrixRm
import com.igaworks.v2.core.result.OnDeferredDeeplinkResult
import com.netfunnel.api.Netfunnel
import com.netfunnel.api.Property

import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData

import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

import org.apache.cordova.CordovaWebView
import org.apache.cordova.nativedeviceinfo.NativeDeviceInfo
import org.apache.cordova.nativeoktalk.NativeOKTalk
import org.apache.cordova.raon.RaonIntroPlugin.RaonIntroPlugin
import org.json.JSONObject

import unnamed.ServerConfig

/**
 * Extends the hybrid update activity and listens for install-referrer setup: onCreate passes this
 * object to the referrer client, so onInstallReferrerSetupFinished and
 * onInstallReferrerServiceDisconnected receive that client's callbacks.
 */
class MainActivity :
    InAppUpdate(),
    InstallReferrerStateListener {
    /**
     * Second web view built by makeOKTalkWebView, with OKWebViewInterface exposed to its pages as
     * "nativeCall"; onOKTalkWebViewShow loads URLs into it.
     */
    var okTalkWebView: OKWebView? = null
    /**
     * Holds the chat web view on screen. onOKTalkWebViewShow slides it up and onOKTalkWebViewClose
     * hides it after sliding it down. The safe calls skip both animations while it is null.
     */
    var okTalkWebViewContainer: FrameLayout? = null
    var attemps = 0
    var param: String? = null
    /**
     * Lets onHideSplashView start the fade-out once; later calls find it false and do nothing.
     */
    private var isShowSplashView = true
    /**
     * Set in onDestroy. The ad-id thread, the version-check error dialog and the vaccine callback
     * read it so they do not touch an activity that is gone.
     */
    private var destroyed = false
    private var splashMainLayout: RelativeLayout? = null
    var data: Uri? = null
    /**
     * Created lazily by showProgressDlg or hideProgressDlg and then reused, so at most one
     * progress dialog exists per activity.
     */
    private var customProgressDialog: CustomProgressDialog? = null

    /**
     * Launch time formatted as "yyyy.MM.dd HH:mm:ss.SSS"; CheckAppFirstExecute stores it with a
     * "|N" or "|Y" suffix.
     */
    var startAppTime: String =
        ""

    var nowTime: String =
        ""
    /**
     * True while the permission guide overlay is visible; onCreate reads it before setting the
     * status bar colour.
     */
    var show_permissionPopupYn =
        false
    /**
     * Bitmask of denied permission groups, built in onRequestPermissionsResult: 1 storage/images,
     * 2 phone state, 4 notifications. onPermissionAlertDialog maps it to labels and resets it to
     * 0.
     */
    private var permissionDeniCnt =
        0
    /**
     * Set by onRequestPermissions and cleared after one result is handled, so
     * onRequestPermissionsResult ignores results that arrive while it is false.
     */
    private var isRequestPermission = false

    /**
     * Receives bundles sent through postMessage. A Handler built with no looper argument binds to
     * the looper of the thread that creates it, here the activity's construction thread.
     * Web-interface requests therefore run on that thread even when they are posted from another
     * one.
     */
    private val brigeHandler: Handler? =
        object : Handler() {
            override fun handleMessage(msg: Message) {
                // A message without a data bundle is dropped.
                val bundle =
                    msg.getData()
                        ?: return
                val API =
                    bundle.getString("api")
                val callback =
                    bundle.getString("callback")
                val param =
                    bundle.getString("param")

                BaseLog.i(
                    "WebInterface Request : [" + API + "][" + callback + "] param:" + param,
                )

                // Only the "okb_msg" API is acted on; any other name is logged above and ignored.
                when (API) {
                    "okb_msg" -> {
                        if (param != null) {
                            // The param text is parsed as JSON, and "type" and "movePath" are both
                            // required. If either key is missing, JSONException leaves
                            // handleMessage and no callback is sent.
                            val type: String = JSONObject(param).getString("type")
                            // movePath arrives URL-encoded; the single-argument decode uses the
                            // platform default charset.
                            val movePath = URLDecoder.decode(JSONObject(param).getString("movePath"))
                            var isRedirection = false
                            // A "oktalk_session" message is passed on as a redirection, and the
                            // chat view stays open for it.
                            if (type == "oktalk_session") {
                                isRedirection = true
                            }
                            // A tel: target opens the dialer with the number filled in
                            // (ACTION_DIAL does not place the call). The lowercased path is used
                            // both for the check and for the URI.
                            if (movePath.lowercase(Locale.getDefault()).contains("tel:")) {
                                val intent =
                                    Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse(movePath.lowercase(Locale.getDefault())),
                                    )
                                startActivity(intent)
                                // The raw movePath value is taken from the JSON again and cut out
                                // of the param text, so the callback gets the message with an
                                // empty path. Example: {"type":"a","movePath":"tel%3A1"} becomes
                                // {"type":"a","movePath":""}.
                                val path: String = JSONObject(param).getString("movePath")
                                val modifiedParam = param.replace(path, "")
                                NativeOKTalk.okTalkCallback(
                                    modifiedParam,
                                    isRedirection,
                                )
                            } else {
                                NativeOKTalk.okTalkCallback(
                                    param,
                                    isRedirection,
                                )
                            }

                            // Every type except "oktalk_session" closes the chat view after the
                            // callback.
                            if (type != "oktalk_session") onOKTalkWebViewClose()
                        } else {
                            // A request without param still answers the page with an empty,
                            // non-redirect callback and closes the chat view.
                            NativeOKTalk.okTalkCallback("", false)
                            onOKTalkWebViewClose()
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 현재 시간을 msec으로 구한다.
        val now = System.currentTimeMillis()
        // 현재 시간을 저장 한다.
        val date = Date(now)
        // 시간 포맷을 설정한다.
        val sdfNow = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
        // formatDate 변수에 값을 저장한다.
        val formatDate = sdfNow.format(date)
        // Kept for CheckAppFirstExecute, which may run later from the referrer callback.
        startAppTime = formatDate

        // The layout is found by resource name through the base class instead of a generated R id.
        setContentView(getResourceID("selvolio_inappupdate_main", "layout"))
        attachWebviewToContainer()

        // The flag defaults to true, so the first launch that finds no stored value wipes the
        // app's data directory. The flag is then stored as false, and later launches skip the
        // wipe.
        if (PrefManager.getPermissionBeforeDel(this, true)) {
            clearApplicationData()
            PrefManager.setPermissionBeforeDel(this, false)
        }
        // Publishes this activity through the companion object; onOKTalkWebViewClose and other
        // classes use it as their context.
        instance = this
        splashMainLayout = findViewById(R.id.rl_main_splash)
        val mNow: Long = System.currentTimeMillis()
        val mReDate = Date(mNow)
        val mSimpleDate: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
        // "yyyyMMdd" yields eight digits for four-digit years, so parseInt turns the date into an
        // int of the form YYYYMMDD; otherwise the companion default stays.
        if (mSimpleDate.format(mReDate) !=
            null && mSimpleDate.format(mReDate).length == 8
        ) {
            yyyymmdd =
                Integer.parseInt(mSimpleDate.format(mReDate))
        }

        // Starts the permission flow. The rest of startup continues from
        // onRequestPermissionsResult or from the guide overlay's OK button.
        onRequestPermissions()
        // "start" stores any push payload in NativeDeviceInfo.jsonResultObject instead of sending
        // it, because the web page is not loaded yet.
        handleIntent(getIntent(), "start")

        val action = getIntent()?.action
        data = getIntent()?.data

        if (data != null) {
            val urlStr = data.toString()
            var intentData = urlStr.split("params=")
            if (intentData?.size == 2) {
                param = intentData[1]
            }
        }

        // Plays the raw GIF resource as the splash loading indicator.
        Glide
            .with(this)
            .asGif()
            .load(R.raw.ico_loading)
            .into(
                findViewById<View>(
                    R.id.iv_loading,
                ) as ImageView,
            )

        // 상태바,네비게이션바 색상
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar is coloured here only while the guide overlay is hidden;
            // showPermission sets the colour itself when the overlay is shown.
            if (!show_permissionPopupYn) {
                window.statusBarColor = Color.parseColor("#ffffff")
            }
        }
        // The chat web view and the LiveData observers exist before any startup callback can fire.
        makeOKTalkWebView()
        initLiveData()

        // Must be set before splitQuery below, which calls logEvent through this field with a
        // non-null assertion.
        WebAppInterface.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext())
        FirebaseAnalytics
            .getInstance(this)
            .appInstanceId
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The app instance id arrives asynchronously, so ga4_cid[0] keeps its earlier
                    // value until the task succeeds; a failed task leaves it unchanged.
                    WebAppInterface.ga4_cid[0] = task.result
                }
            }

        // Referrer client for the install campaign. onInstallReferrerSetupFinished receives the
        // outcome, and each branch there ends the connection.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build()
        mReferrerClient!!.startConnection(this)

        if (getIntent().getData() != null) {
            val referredStickyDeepLink = getIntent().getData()
            if (referredStickyDeepLink != null) {
                if (referredStickyDeepLink.isHierarchical()) {
                    try {
                        // Campaign parameters in a hierarchical launch URI are logged as a
                        // "deeplink" campaign; decoding and argument errors are only printed.
                        splitQuery(referredStickyDeepLink, "deeplink")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Get Deferred Deeplink Callback
        AdBrixRm.setOnDeferredDeeplinkListener { deferredDeeplinkResult: OnDeferredDeeplinkResult ->
            // Deferred Depplink 의 경로 가져오기
            deferredDeepLink =
                deferredDeeplinkResult.getDeeplink()
        }
    }

    /**
     * Each observer re-runs checkInitFinish whenever its flag is set. Observers bound to this
     * activity run only while it is at least started, and LiveData delivers the latest value on
     * return.
     */
    private fun initLiveData() {
        versionCheckLiveData.observe(
            this,
            Observer {
                checkInitFinish()
            },
        )
        serverStateLiveData.observe(
            this,
            Observer {
                checkInitFinish()
            },
        )
        selvoLioLiveData.observe(
            this,
            Observer {
                checkInitFinish()
            },
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true

        RaonIntroPlugin.Companion.destroy(this)
    }

    // region 업데이트 데이터 처리

    // 검증된 LiveData
    private val versionCheckLiveData = MutableLiveData<Boolean>()
    private val serverStateLiveData = MutableLiveData<Boolean>()
    private val selvoLioLiveData = MutableLiveData<Boolean>()

    /**
     * Called by each of the three observers, so the page loads only after the version check,
     * server check and in-app update have all reported true. Any later assignment of true to one
     * of the flags runs it again and loads the page again.
     */
    private fun checkInitFinish() {
        // 스플래시가 종료를 확인하기 위한 변수들
        // 검증이 언제 끝날 지 모르기 때문에 이벤트를 발행해주거나 감지해서 페이지를 바꿔준다.
        if (versionCheckLiveData.value == true && serverStateLiveData.value == true && selvoLioLiveData.value == true) {
            // 스플래시 종료시 페이지를 넘어간다.
            netfunnelToeknReturn()
            // ServerConfig.onServer maps the start URL for the current server setting before the
            // base class loads it.
            loadPostUrl(ServerConfig.onServer("https://m.finance-app.example/websquare/websquare.html?w2xPath=/index.xml"))
        }
    }

    /**
     * Adds cookies to the Cordova web view that the base class creates: advertising and client ids
     * from a background thread, launch params, and a first-open marker.
     */
    override fun makeWebView(): CordovaWebView {
        val cordovaWebView = super.makeWebView()
        val application =
            getApplication() as App
        val t = application.getGoogleTracker()

        val activity: Activity = this@MainActivity // 현재 액티비티
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup and the
        // cookie writes run on a separate thread.
        Thread {
            try {
                val adInfo: AdvertisingIdClient.Info =
                    AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)

                // Uses the advertising id as client id when ad tracking is not limited; otherwise
                // it uses the "&cid" value from the Google Analytics tracker.
                val _ga =
                    if (!adInfo.isLimitAdTrackingEnabled) {
                        "clientId=" + adInfo.id
                    } else {
                        "clientId=" + t.get("&cid")
                    }

                val _adId =
                    if (!adInfo.isLimitAdTrackingEnabled) {
                        "adid=" + adInfo.id
                    } else {
                        ""
                    }

                // Records the user's ad-tracking choice: "ate=1" when not limited, "ate=0" when
                // limited.
                val setUserChoice = "ate=" + if (adInfo.isLimitAdTrackingEnabled) 0 else 1

                // This cookie takes adInfo.id whatever the limit flag says, with path "/".
                val _fireAdId = StringBuilder("_ga_cid=" + adInfo.id + ";path=/")

                // The lookup can finish after onDestroy; the flag stops cookie writes then.
                if (!destroyed) {
                    val mCookieManager = cordovaWebView.cookieManager
                    mCookieManager.setCookie("", _ga)
                    mCookieManager.setCookie("", _adId)
                    mCookieManager.setCookie("", setUserChoice)
                    mCookieManager.setCookie("file://", _fireAdId.toString())
                }
            } catch (e: IOException) {
            } catch (e: IllegalStateException) {
            } catch (e: GooglePlayServicesNotAvailableException) {
            } catch (e: GooglePlayServicesRepairableException) {
            }
        }.start()

        //    APP 파라미터
        if (param != null) {
            val cookieManager = cordovaWebView.cookieManager
            cookieManager.setCookie("file://", "appParams=" + param!!)
        }

        // 첫실행 SP 키값
        if (PrefManager.getPermissionGuide(this, true)) {
            PrefManager.setPermissionGuide(this, false)
            val client = InstallReferrerClient.newBuilder(this).build()
            client.startConnection(
                ReferrerStateListener(
                    Ref.ObjectRef<Any?>().apply { element = client },
                    cordovaWebView,
                    this,
                ),
            )
        } else {
            val cookieManager = cordovaWebView.cookieManager
            cookieManager.setCookie("file://", "firstOpen=0")
        }

        return cordovaWebView
    }

    /**
     * Builds the chat web view from scratch, clearing SSL decisions and history. The progress
     * dialog is shown on each page start and hidden on each page finish.
     */
    fun makeOKTalkWebView() {
        okTalkWebView = OKWebView(this)
        okTalkWebView!!.clearSslPreferences()
        okTalkWebView!!.clearHistory()
        okTalkWebView!!.addJavascriptInterface(
            OKWebViewInterface(this),
            "nativeCall",
        )
        okTalkWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: android.graphics.Bitmap?,
            ) {
                super.onPageStarted(view, url, favicon)
                showProgressDlg()
            }

            override fun onPageFinished(
                view: WebView?,
                url: String?,
            ) {
                super.onPageFinished(view, url)
                hideProgressDlg()
            }
        }
        okTalkWebView!!.webChromeClient = OKTalkWebChromeClient()
    }

    /**
     * App Protect 에러 체크 (ErrorPopup 발생 가능)
     */
    fun raonCheckApp() {
        // Same check and dialog as checkAppProtect, but public. "0000" means no error and shows
        // nothing. Codes 1100–1103 choose the connection-related title and message, and any other
        // code the app-related ones. The dialog cannot be cancelled, and its button closes the
        // app.
        RaonIntroPlugin.Companion.initAppProtect(
            this,
        ) { errorCode ->
            if (errorCode != "0000") {
                this@MainActivity.runOnUiThread {
                    val warningErrorCodeArray = arrayOf("1100", "1101", "1102", "1103")
                    val warningMessageRes =
                        if (warningErrorCodeArray.contains(
                                errorCode,
                            )
                        ) {
                            "raon_appiron_warning"
                        } else {
                            "raon_appiron_warning_app"
                        }
                    val exitMessageRes =
                        if (warningErrorCodeArray.contains(
                                errorCode,
                            )
                        ) {
                            "raon_appiron_app_will_be_exit_by_connection"
                        } else {
                            "raon_appiron_app_will_be_exit"
                        }

                    // Messages are looked up by resource name; getIdentifier returns 0 for an
                    // unknown name, and getString(0) throws Resources.NotFoundException.
                    val warningMessage =
                        getResources().getString(
                            getResources()
                                .getIdentifier(warningMessageRes, "string", getPackageName()),
                        )
                    val exitMessage =
                        getResources().getString(
                            getResources()
                                .getIdentifier(exitMessageRes, "string", getPackageName()),
                        )

                    val dlg =
                        CustomDialog(this@MainActivity)
                    dlg.setCancelable(false)
                    dlg.setTitle(warningMessage)
                    dlg.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
                    dlg.setMessage(exitMessage)
                    dlg.setRightButton(
                        getResources()
                            .getString(
                                getResources()
                                    .getIdentifier(
                                        "raon_appiron_ok",
                                        "string",
                                        getPackageName(),
                                    ),
                            )
                    ) {
                        // finishAffinity closes this activity and the ones below it in the task.
                        finishAffinity()
                    }
                    dlg.show()
                }
            }
        }
    }

    /**
     * Pairs each requested permission with its grant result. A permission missing from the result
     * counts as -1 (PERMISSION_DENIED), the same as a denial. Example on API 33: storage denied,
     * phone granted, notifications denied gives 1 + 4 = 5, and the dialog lists storage and
     * notifications. With no denials, a first run goes to the account chooser and later runs ask
     * for the queue token.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isRequestPermission) {
            // 권한 이름과 결과를 짝지어 확인한다.
            val results = permissions.zip(grantResults.toTypedArray())
            val storageResult =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    results.find { it.first == "android.permission.READ_MEDIA_IMAGES" }?.second ?: -1
                } else {
                    results.find { it.first == "android.permission.WRITE_EXTERNAL_STORAGE" }?.second ?: -1
                }
            val phoneResult =
                results.find { it.first == "android.permission.READ_PHONE_STATE" }?.second ?: -1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                results.find { it.first == "android.permission.READ_PHONE_NUMBERS" }?.second
            }
            val notificationResult =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    results.find { it.first == "android.permission.POST_NOTIFICATIONS" }?.second ?: -1
                } else {
                    // Below API 33 there is no notification permission to ask for, so it counts as
                    // granted (0) and never adds 4.
                    0
                }

            // 거부된 권한 합산 (1: 파일저장, 2: 전화, 4: 알림)
            if (storageResult == -1) {
                permissionDeniCnt++
            }
            if (phoneResult == -1) {
                permissionDeniCnt += 2
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationResult == -1) {
                permissionDeniCnt += 4
            }

            if (permissionDeniCnt == 0) {
                if (PrefManager.getPermissionGuide(this, true)) {
                    onChooseAccount()
                } else {
                    getTokenNetfunnel()
                }
            } else {
                onPermissionAlertDialog()
            }
            // Cleared after one result, so a later permission result from any other request is
            // ignored until onRequestPermissions runs again.
            isRequestPermission = false
        }
    }

    // region Vaccine
    /**
     * 어플 시작 시 Vaccine 무결성 에러 체크 (ErrorPopup 발생 가능)
     */
    private fun runVaccine() {
        // Starts the vaccine integrity check; the lambda reports whether this activity has been
        // destroyed.
        RaonIntroPlugin.Companion.initVaccine(this) {
            destroyed
        }
    }

    // endregion

    // region AppProtect
    /**
     * 어플 시작 시 App Protect 에러 체크 (ErrorPopup 발생 가능)
     */
    private fun checkAppProtect() {
        // Startup protection check, called from onStartApp. It uses the same error-code rules and
        // exit dialog as raonCheckApp.
        RaonIntroPlugin.Companion.initAppProtect(
            this,
        ) { errorCode ->
            if (errorCode != "0000") {
                this@MainActivity.runOnUiThread {
                    val warningErrorCodeArray = arrayOf("1100", "1101", "1102", "1103")
                    val warningMessageRes =
                        if (warningErrorCodeArray.contains(
                                errorCode,
                            )
                        ) {
                            "raon_appiron_warning"
                        } else {
                            "raon_appiron_warning_app"
                        }
                    val exitMessageRes =
                        if (warningErrorCodeArray.contains(
                                errorCode,
                            )
                        ) {
                            "raon_appiron_app_will_be_exit_by_connection"
                        } else {
                            "raon_appiron_app_will_be_exit"
                        }

                    val warningMessage =
                        getResources().getString(
                            getResources()
                                .getIdentifier(warningMessageRes, "string", getPackageName()),
                        )
                    val exitMessage =
                        getResources().getString(
                            getResources()
                                .getIdentifier(exitMessageRes, "string", getPackageName()),
                        )

                    val dlg =
                        CustomDialog(this@MainActivity)
                    dlg.setCancelable(false)
                    dlg.setTitle(warningMessage)
                    dlg.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
                    dlg.setMessage(exitMessage)
                    dlg.setRightButton(
                        getResources()
                            .getString(
                                getResources()
                                    .getIdentifier(
                                        "raon_appiron_ok",
                                        "string",
                                        getPackageName(),
                                    ),
                            )
                    ) {
                        finishAffinity()
                    }
                    dlg.show()
                }
            }
        }
    }

    // endregion

    // 스토어 이동 또는 다음페이지
    private fun moveStoreOrNext(isNeedUpdate: Boolean) {
        // Does nothing when no update is needed, because the next page is loaded by
        // checkInitFinish. When an update is needed, a dialog that cannot be cancelled sends the
        // user to the store chosen by ServerConfig.isOneStore.
        if (isNeedUpdate == true) {
            val dlg = CustomDialog(this)
            dlg.setCancelable(false)
            dlg.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.INFO)
            dlg.setMessage("스토어에 새로운 버전이 있습니다.\n최신 버전으로 업데이트 하시기 바랍니다.")
            dlg.setRightButton(
                "스토어 이동",
            ) {
                // A missing store app makes startActivity throw; the error is ignored and the app
                // still closes.
                try {
                    if (ServerConfig.isOneStore()) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("onestore://common/product/0000743889"),
                            ),
                        )
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName),
                            ),
                        )
                    }
                } catch (ignore: Exception) {
                }
                finishAffinity()
            }
            dlg.show()
        }
    }

    /**
     * setIntent makes later getIntent calls (googleTracking) see this intent. The AdBrix deep-link
     * and resume events are sent before the push extras are handled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        setIntent(intent)
        AdBrixRm.deeplinkEvent(this)
        AdBrixRm.onResume(this)
        handleIntent(intent, "move")
    }

    /**
     * Reads push extras. A missing or empty pushData does nothing. A null pushId is left out of
     * the JSON, because put with a null value removes the key.
     */
    private fun handleIntent(
        intent: Intent,
        type: String,
    ) {
        val pushData = intent.getStringExtra("pushData")
        val pushId = intent.getStringExtra("pushId")
        if (pushData != null && pushData != "") {
            val pushJson = JSONObject()
            pushJson.put("pushId", pushId)
            pushJson.put("pushData", pushData)
            pushJson.put("type", type)
            // 실행 중 진입은 바로 전달, 최초 실행은 결과로 보관
            if (type == "move") {
                // The app is already running, so the payload goes straight to the web side.
                NativeDeviceInfo.sendNotification(pushJson)
                return
            }
            // On a fresh start the payload is kept in jsonResultObject for the web side to pick up
            // later.
            NativeDeviceInfo.jsonResultObject = pushJson
        }
    }

    /**
     * Builds the permission list for the OS version. Example on API 33: READ_PHONE_STATE,
     * READ_PHONE_NUMBERS, READ_MEDIA_IMAGES, POST_NOTIFICATIONS. If the main permissions are
     * already granted it requests at once, which returns without asking the user. Otherwise the
     * guide overlay is shown first. READ_PHONE_NUMBERS is requested but is not part of that
     * pre-check.
     */
    private fun onRequestPermissions() {
        isRequestPermission = true
        var basePermissions = arrayOf("android.permission.READ_PHONE_STATE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePermissions = basePermissions + "android.permission.READ_PHONE_NUMBERS"
        }
        val requiredPermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                basePermissions + "android.permission.READ_MEDIA_IMAGES" + "android.permission.POST_NOTIFICATIONS"
            } else {
                basePermissions + "android.permission.WRITE_EXTERNAL_STORAGE"
            }
        for (permission in requiredPermissions) {
        }

        // 이미 허용된 경우 바로 요청하고, 아니면 권한 안내 화면을 먼저 보여준다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 0)
            } else {
                showPermission(requiredPermissions)
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 0)
            } else {
                showPermission(requiredPermissions)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val sdkInt = Build.VERSION.SDK_INT
        }
    }

    /**
     * Shows the guide overlay and waits for its OK button, which hides the overlay and makes the
     * real request; onRequestPermissionsResult continues from there.
     */
    private fun showPermission(requiredPermissions: Array<String>) {
        findViewById<RelativeLayout>(R.id.rl_permissions).visibility = View.VISIBLE
        show_permissionPopupYn = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ffffff")
        }
        findViewById<Button>(R.id.bt_ok).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_permissions).visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.parseColor("#ffffff")
            }
            show_permissionPopupYn = false
            ActivityCompat.requestPermissions(this, requiredPermissions, 0)
        }
    }

    /**
     * Maps the bitmask to the labels of the denied groups; values outside 1–7 give an empty list.
     * "권한 설정" opens this app's system settings page and closes the app; "종료" just closes it. The
     * count is reset so the next result is counted from zero.
     */
    private fun onPermissionAlertDialog() {
        val deniedPermissions =
            when (permissionDeniCnt) {
                1 -> "[파일저장]"
                2 -> "[전화]"
                3 -> "[파일저장][전화]"
                4 -> "[알림]"
                5 -> "[파일저장][알림]"
                6 -> "[전화][알림]"
                7 -> "[파일저장][전화][알림]"
                else -> ""
            }
        val dlg = CustomDialog(this)
        dlg.setCancelable(false)
        dlg.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.INFO)
        dlg.setMessage("필수 권한 설정이 거부 되었거나,\n일부 권한 확인이 완료되지 않았습니다.\n\n" + deniedPermissions)
        dlg.setRightButton("권한 설정") {
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:$packageName"))
            startActivityForResult(intent, PRC_REQUIRED)
            finishAffinity()
        }
        dlg.setLeftButton("종료") {
            finishAffinity()
        }
        dlg.show()
        permissionDeniCnt = 0
    }

    /**
     * The fade runs only while the splash is showing. The layout is hidden once the animation
     * ends, and the non-null assertion throws if the layout was not found.
     */
    fun onHideSplashView() {
        if (isShowSplashView) {
            isShowSplashView = false
            val animation = AnimationUtils.loadAnimation(this, R.anim.splash_fade_out)
            animation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        splashMainLayout?.visibility = View.GONE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.statusBarColor = Color.parseColor("#ffffff")
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                },
            )
            splashMainLayout!!.startAnimation(animation)
        }
    }

    /**
     * May be called from a JavaScript interface thread, so loading and animating run on the UI
     * thread. The URL starts loading before the slide-up begins.
     */
    fun onOKTalkWebViewShow(url: String) {
        runOnUiThread(java.lang.Runnable {
            okTalkWebView?.loadUrl(url)
            val animation =
                AnimationUtils.loadAnimation(this, R.anim.oktalk_wv_slide_up)
            animation.setAnimationListener(
                OKTalkSlideUpListener(
                    this,
                ),
            )
            okTalkWebViewContainer?.startAnimation(animation)
        })
    }

    /**
     * Uses the companion instance as the animation context. The container is hidden only once the
     * slide-down ends, so it stays visible while the animation runs.
     */
    fun onOKTalkWebViewClose() {
        //Slide_down animation
        val animation = AnimationUtils.loadAnimation(instance, R.anim.oktalk_wv_slide_bottom)

        animation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    okTalkWebViewContainer?.setVisibility(View.GONE)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            },
        )
        okTalkWebViewContainer?.startAnimation(animation)
    }

    /**
     * Sends a bundle with "api", "callback" and "param" keys to brigeHandler, which handles it on
     * the handler's thread in the order received.
     */
    fun postMessage(bundle: Bundle?) {
        if (brigeHandler == null) return
        val message = brigeHandler.obtainMessage()
        message.data = bundle
        brigeHandler.sendMessage(message)
    }

    /**
     * Keeps the Set-Cookie value of the last successful response and sends it as the cookie header
     * on the next post from the same instance. A new instance starts with an empty cookie.
     */
    class HttpRequest {
        private var cookie = ""

        fun post(
            url: String,
            requestBody: String,
        ): String? {
            var connection: HttpURLConnection? = null
            // Any exception, including a non-2xx status (getInputStream throws), returns null.
            // A connect timeout and a read timeout of 15 s each are set. The response is decoded with the default
            // charset.
            return try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("cookie", cookie)
                connection.connectTimeout = 15000
                connection.readTimeout = 15000

                // Write the body
                connection.outputStream.use { outputStream ->
                    val writer = BufferedWriter(OutputStreamWriter(outputStream, "utf-8"))
                    // The writer is flushed because it buffers; closing the underlying stream
                    // through use does not push out the writer's buffered text.
                    writer.write(requestBody)
                    writer.flush()
                }

                val result =
                    connection.inputStream.use { InputStreamReader(it).readText() }
                // A response without Set-Cookie resets the stored cookie to empty.
                cookie = connection.getHeaderField("Set-Cookie") ?: ""
                connection.disconnect()
                result
            } catch (e: Exception) {
                connection?.disconnect()
                null
            }
        }
    }

    /**
     * Scales the stored device text size by the stored ratio (integer division) and caps the
     * result at 130. Example: deviceTxt 120 and bigTxtVal "130" give 120 × 130 / 100 = 156, capped
     * to 130. A ratio that is not numeric makes toInt throw.
     */
    fun setTextZoom() {
        // 디바이스 글씨 크기
        var textZoomCnt =
            PrefManager.getDeviceStorage(this, "deviceTxt", 100)
        // 디바이스 글씨 비율
        val deviceTextRatio =
            PrefManager.getDeviceStorage(this, "bigTxtVal", "100").toInt()

        // textZoomCnt 크기 비율에 따라 다시 계산
        textZoomCnt = textZoomCnt * deviceTextRatio / 100

        //      font extruding
        if (130 < textZoomCnt) {
            textZoomCnt = 130
        }

        // Posted to the web view so the setting is applied on its thread.
        getWebView().post {
            getWebView().settings.textZoom = textZoomCnt
        }
    }

    /**
     * 서버 상태 체크
     */
    private fun checkServerState() {
        // Sets the server-state flag to true whether or not the check succeeded, then handles a
        // failure separately. The flag is set on the UI thread because LiveData.setValue must run
        // on the main thread.
        val client = NetworkManager()
        client.requestServerState(
            ServerConfig.getServerTimeUrl(),
            object : NetworkManager.OnReceivedListener {
                override fun OnReceived(
                    result: Boolean,
                    _rawData: String?,
                ) {
                    this@MainActivity.runOnUiThread {
                        serverStateLiveData.value = true
                    }
                    onCheckServerResult(result)
                }
            },
        )
    }

    /**
     * On failure, opens WebViewActivity at the alternate base URL and finishes this activity;
     * success does nothing here.
     */
    private fun onCheckServerResult(isSuccess: Boolean) {
        if (!isSuccess) {
            val intent =
                Intent(
                    this,
                    WebViewActivity::class.java,
                )
            intent.putExtra(
                "moveUrl",
                ServerConfig.getBaseUrlAlt(),
            )
            startActivity(intent)
            finish()
        }
    }

    /**
     * Initialises Firebase and requests a messaging token only when none is stored under
     * "FCMToken". The new token is saved with a synchronous commit. On API 26+ the notification
     * channel is created, and then the push agent is started.
     */
    private fun onPushInfoReceive() {
        var token: String
        FirebaseApp.initializeApp(applicationContext)

        token =
            XPreference.getString(applicationContext, "FCMToken")
        // token 값이 없을때만 발급
        if (XString.isEmpty(token)) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { newToken ->
                val ed =
                    PreferenceManager.getDefaultSharedPreferences(
                        applicationContext,
                    ).edit()
                ed.putString("FCMToken", newToken)
                ed.commit()
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XNotification.createChannel(this)
        }

        val dvicId: String =
            XPreference.getString(applicationContext, "DVCID")

        INIPushAgentSender
            .sendToStart(applicationContext, null, null)
    }

    // 초기 Config 설정값 진입(환경 셋팅을 위한)
    private fun onStartConfig() {
        // initConfig comes from the base class; Firebase Analytics and push registration follow in
        // this order.
        initConfig()

        // Firebase 이니셜라이징
        FirebaseAnalytics.getInstance(this)
        val dvicId: String =
            XPreference.getString(applicationContext, "DVCID")

        onPushInfoReceive()
    }

    /**
     * Configures the Netfunnel queue from one server URI: scheme, host and port. Example: the URI
     * has an explicit ":443", so port is 443; without a port, URI.port would be -1. Timeout is 3
     * and retry 1. BeginHandler(true) receives the queue events.
     */
    fun getTokenNetfunnel() {
        // set Property
        val p = Property.getDefaultInstance()
        // https 로 고정
        val queueServer = java.net.URI(ServerConfig.onServer("https://traffic.finance-app.example:443"))
        p.setProtocol(queueServer.scheme)
        // 캐시나 인프라로 사용하는 도메인이 따로 존재할 경우
        p.host = queueServer.host
        p.setPort(queueServer.port)
        // ServiceId
        p.setServiceID("service_1")

        // ActionId
        p.setActionID("mobile_token")

        p.setTimeout(3) // Timeout
        p.setRetry(1) // Retry

        Netfunnel.BEGIN(
            "service_1",
            "mobile_token",
            NetfunnelDialog.show(this),
            BeginHandler(true),
        )
    }

    /**
     * Turns Netfunnel events into startup decisions. Continue events are only logged. Success and
     * every unhandled or failed case lead to onStartApp. A block shows a toast and stops there,
     * and a stop event closes the app.
     */
    inner class BeginHandler : Handler {
        /**
         * Greater than -1 only through the Int constructor; a Success event then starts nothing.
         */
        var nid: Int = -1
        var moveActivity: Boolean = false
        var executeEndWhenSuccess: Boolean = false

        constructor() : super()

        constructor(moveActivity: Boolean) : this() {
            this.moveActivity = moveActivity
        }

        constructor(nid: Int) : this() {
            this.nid = nid
        }

        override fun handleMessage(msg: Message) {
            try {
                // msg.what carries the event code and msg.obj the Netfunnel object; a wrong type
                // makes the cast throw, which the catch below turns into onStartApp.
                val evnetCode = Netfunnel.EvnetCode.toEnum(msg.what)

                val netfunnel = msg.obj as Netfunnel
                if (evnetCode.isContinue()) {
                    // 대기상태 데이터 처리하기 위함 (객체에 대기시간, 대기 자수 , 재처리 Interval)
                    val data = netfunnel.getContinueData()
                    // The periodic ContinueInterval event is skipped; other continue events log
                    // queue position, wait time and limits.
                    if (evnetCode != Netfunnel.EvnetCode.ContinueInterval) {
                        val message =
                            "    예상대기시간:" + data.getCurrentWaitTimeSecond() + "초\n" +
                                "                                    진   행   율:" + data.getCurrentWaitPercent() + "%\n" +
                                "                                    대기자수(앞):" + data.getCurrentWaitCount() + "명\n" +
                                "                                    대기자수(뒤):" + data.getCurrentNextCount() + "명\n" +
                                "                                    초당처리량(TPS):" + netfunnel.getResponse()!!.getTPS() + "\n" +
                                "                                    확인주기(TTL):" + netfunnel.getResponse()!!.getTTL() + "초\n" +
                                "                                    notice acount:" + data.getAcountNotice() +
                                "\n" + "                                    update acount:" +
                                data.getUpdateAcount() + "\n" +
                                "                                    UI     표시대기시간:" +
                                netfunnel.getProperty().getUiWaitTimeLimit() + "초\n" +
                                "                                    UI 표시대기자수(앞):" +
                                netfunnel.getProperty().getUiWaitCountLimit() + "명\n" +
                                "                                    UI 표시대기자수(뒤):" +
                                netfunnel.getProperty().getUiNextCountLimit() + "명"
                        Log.wtf("OkTest", "NetFunnel continue_msg------------------\n$message")
                    }
                } else {
                    // Every non-continue event closes the waiting dialog before it is handled.
                    NetfunnelDialog.close()
                    if (evnetCode
                            .isSuccess()
                    ) {
                        // With moveActivity set, a Success starts a MainActivity intent and then
                        // onStartApp; other success codes call onStartApp directly.
                        if (evnetCode == Netfunnel.EvnetCode.Success) {
                            if (nid > -1) {
                            } else if (moveActivity) {
                                val intent = Intent(this@MainActivity, MainActivity::class.java)
                                startActivity(intent)

                                onStartApp()
                            }
                        } else {
                            onStartApp()
                        }
                    } else if (evnetCode.isBlocking()) {
                        Toast.makeText(applicationContext, "onBlocking:$evnetCode", Toast.LENGTH_LONG)
                            .show()
                        // Block and IpBlock both get only the toast; startup does not continue
                        // from here.
                        if (evnetCode == Netfunnel.EvnetCode.Block) {
                        } else if (evnetCode == Netfunnel.EvnetCode.IpBlock) {
                        }
                    } else if (evnetCode.isStop()) {
                        // The session is ended before the app closes.
                        Netfunnel.END()
                        finishAffinity()
                    } else {
                        onStartApp()
                    }
                }
            } catch (err: Exception) {
                // An exception while handling an event still lets startup continue.
                onStartApp()
            }
        }
    }

    fun netfunnelToeknReturn() {
        Netfunnel.END()
    }

    fun netfunnelAlive() {
        Netfunnel.ALIVE()
    }

    /**
     * Shows the single shared dialog only when it is not already showing, so repeated page starts
     * do not stack dialogs.
     */
    fun showProgressDlg() {
        if (customProgressDialog == null) {
            customProgressDialog =
                CustomProgressDialog(this)
        }

        val progressDialog =
            customProgressDialog!!
        if (!progressDialog.isShowing()) {
            progressDialog.setCancelable(false)
            progressDialog.show()
        }
    }

    /**
     * Creates the dialog when needed, so the dismiss check always has a dialog object; it
     * dismisses only a showing dialog.
     */
    fun hideProgressDlg() {
        if (customProgressDialog == null) {
            customProgressDialog =
                CustomProgressDialog(this)
        }

        val progressDialog =
            customProgressDialog!!
        if (progressDialog.isShowing()) {
            progressDialog.dismiss()
        }
    }

    //Google Tracking util
    private fun googleTracking(): String? {
        // Takes the client id from the intent's ga_referrer extra when present. Otherwise it uses
        // the stored "dlkr_cid" and also sets it as the tracker's client id. A "Main" screen view
        // is sent either way.
        val adbrix_ga_sub_cid = getIntent().getStringExtra("ga_referrer")

        val sp = getSharedPreferences("setting", MODE_PRIVATE)
        var ga_cid: String? = ""
        val application =
            getApplication() as App
        val t = application.getGoogleTracker()

        if(adbrix_ga_sub_cid != null) {
            // The ga_referrer extra is split on "&", and any piece containing "cid=" supplies the
            // text after "cid=". For example, "a=1&cid=xyz&b=2" gives "xyz".
            for(i in 0..<adbrix_ga_sub_cid.split("&".toRegex()).dropLastWhile { it.isEmpty() }.size) {
                val pieces = adbrix_ga_sub_cid.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                // A later piece containing "cid=" replaces an earlier match; a piece that is
                // exactly "cid=" gives an empty id.
                if(pieces[i].contains("cid=")){
                    val result = pieces[i].split("cid=")
                    ga_cid = result[1]
                }
            }
        }else{
            ga_cid = sp.getString("dlkr_cid", "")
            t.set("&cid", ga_cid)
        }
        t.setScreenName("Main")
        t.send(
            HitBuilders
                .ScreenViewBuilder()
                .build(),
        )

        return ga_cid
    }

    /**
     * On success, sets the hybrid update policy and resets the text zoom to 100. On API 33+ it
     * empties the base class's essentialPermissionStrArr before checkPermissions runs. A failed
     * config does nothing further here.
     */
    override fun onInitConfigFinished(result: Boolean) {
        if (result == true) {
            HybridConfig.directDownloadPolicy = false
            HybridConfig.localUpdatePolicy = true
            HybridConfig.inAppUpdateTarget = "local"
            HybridData.resourceLocationIsLocal = false
            HybridConfig.storageType = "I"
            getWebView().settings.textZoom = 100

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                essentialPermissionStrArr.clear()
            }
            checkPermissions()
        }
    }

    /**
     * After a successful update the web view gets a "/GA_Android" user-agent suffix and the
     * OKgascriptAndroid interface. The queue session is ended, and the last of the three startup
     * flags is set.
     */
    override fun onInAppUpdateFinished(result: Boolean) {
        if (result == true) {
            val view = appView.engine.view as WebView
            var userAgent = view.settings.userAgentString
            view.settings.userAgentString = "$userAgent/GA_Android"
            view.addJavascriptInterface(
                WebAppInterface(),
                "OKgascriptAndroid",
            )

            // liveData
            netfunnelToeknReturn()
            selvoLioLiveData.value = true
        }
    }

    /**
     * Reloads through the base class's start-page loader.
     */
    fun onWebviewReload() {
        loadStartPage()
    }

    /**
     * Sets the expected local download size before starting the in-app update; a false result does
     * nothing.
     */
    override fun onPermissionGranted(result: Boolean) {
        if (result == true) {
            HybridData.downloadSize = 11400545 // local apk size
            // Inapp 업데이트 유무 확인을 위한 SP
            val sp = getSharedPreferences("hybridData", MODE_PRIVATE)

            // start inapp update
            startInAppUpdate()
        }
    }

    /**
     * Sends the installed versionCode to the server on a background thread. If the lookup fails,
     * curVer stays null, the body carries "null", and needUpdate is false.
     */
    private fun checkVersionFromChannel() {
        var curVer: Int? = null
        try {
            curVer = packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (ignore: Exception) {
        }
        val requestBody = "{\"os\":\"android\",\"ver\":\"$curVer\"}"
        val requestHeader =
            "{\"application\": \"OkbBeBiz\",\"service\": \"SMblMang\",\"operation\": \"getMblVerInfo\",\"grcmDvcd\": \"OKB\",\"chnlDvcd\": \"MA0\" }"
        val postData =
            "{\"header\":$requestHeader, \"data\":$requestBody}"

        val thread =
            Thread {
                val startedAt = System.currentTimeMillis()
                // A null response or any JSON or number error ends in the catch: an error dialog
                // on the UI thread, then the app closes.
                val response: String? = HttpRequest().post(ServerConfig.getRequestUrl(), postData)
                val latestVer: Int
                try {
                    val jsonObject = JSONObject(response)
                    val dtoData = jsonObject.getJSONObject("SMblVerInfoOutDto")
                    latestVer = dtoData.getString("versionCode").toInt()
                } catch (err: Exception) {
                    this@MainActivity.runOnUiThread(
                        object : Runnable {
                            override fun run() {
                                if (!destroyed) {
                                    val dlg =
                                        CustomDialog(this@MainActivity)
                                    dlg.setCancelable(false)
                                    dlg.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
                                    dlg.setMessage("서버 접속에 실패하였습니다.\n앱을 종료합니다.")
                                    dlg.setRightButton(
                                        R.string.done,
                                    ) {
                                        finishAffinity()
                                    }
                                    dlg.show()
                                }
                            }
                        },
                    )

                    return@Thread
                }
                val elapsedTime = (System.currentTimeMillis() - startedAt)
                // An update is needed only when the installed code is lower than the server's.
                // Example: 105 installed and 106 returned gives true.
                val needUpdate =
                    curVer != null && curVer < latestVer
                this@MainActivity.runOnUiThread(
                    object : Runnable {
                        override fun run() {
                            // The version flag is set before the delay and even when an update is
                            // needed, so checkInitFinish may still load the page behind the store
                            // dialog.
                            versionCheckLiveData.value = true
                            val handler = Handler()
                            // Keeps the splash for about 2 s from the start of the request.
                            // Example: 500 ms elapsed gives a 1500 ms delay; 2000 ms or more gives
                            // the 10 ms minimum.
                            handler.postDelayed({
                                this@MainActivity.moveStoreOrNext(needUpdate)
                            }, if (0L >= 2000 - elapsedTime) 10L else 2000 - elapsedTime)
                        }
                    },
                )
            }
        thread.start()
    }

    /**
     * Clears the first-run guide flag. On API 23+ it opens the system chooser limited to Google
     * accounts, and the choice returns in onActivityResult. Below 23 it stores each account's name
     * in turn, so the last account in the list is kept.
     */
    fun onChooseAccount() {
        if (PrefManager.getPermissionGuide(this, true)) {
            PrefManager.setPermissionGuide(this, false)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val accountIntent =
                AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    arrayOf("com.google"),
                    null,
                    null,
                    null,
                    null,
                )

            startActivityForResult(accountIntent, REQUEST_CODE)
        } else {
            val accountList = AccountManager.get(this).accounts
            accountList.forEach {
                val accountName = it.name
                val accountType = it.type
                BaseLog.d("Account Name: $accountName")
                BaseLog.d("Account Type: $accountType")
                PrefManager.setMembershipEmail(this, accountName)
            }
        }
    }

    /**
     * For the account chooser, a null result (cancelled) skips saving the email. Either way the
     * server check starts next. A result intent without extras makes the non-null assertion throw.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                val ext = data.getExtras()!!
                // "authAccount" and "accountType" are AccountManager's name and type keys.
                val accountName = ext.getString("authAccount")
                val accountType = ext.getString("accountType")
                BaseLog.d("Account Name: $accountName")
                BaseLog.d("Account Type: $accountType")

                if (accountName != null) {
                    PrefManager.setMembershipEmail(this, accountName)
                }
            }

            checkServerState()
        }
    }

    /**
     * Starts all steps without waiting for any of them. The version and server results come back
     * through the LiveData flags, and the protection checks show their own exit dialogs.
     */
    fun onStartApp() {
        // 1. 버전 체크, 2. 서버 상태 체크, 3.초기 설정값 진입
        checkVersionFromChannel()
        checkServerState()
        onStartConfig()
        // App Protect
        runVaccine()
        checkAppProtect()
    }

    /**
     * Reports the thumbnail as drawn without drawing into it, so the system does not fill it with
     * a default snapshot of the screen.
     */
    override fun onCreateThumbnail(
        outBitmap: Bitmap?,
        canvas: Canvas?,
    ): Boolean = true

    /**
     * Reads the referrer only on the app's first execution; every other path, including a
     * RemoteException, ends the connection.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            // 연결에 성공했을 때
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    // CheckAppFirstExecute also writes appStartTime and marks the app as run, so
                    // it must be called only once per launch.
                    if (CheckAppFirstExecute()) {
                        getReferralUser()
                    } else {
                        mReferrerClient!!.endConnection()
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    mReferrerClient!!.endConnection()
                }
            }

            // 연결에 실패했을 때
            else -> mReferrerClient!!.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {}

    @Throws(RemoteException::class)
    private fun getReferralUser() {
        val response =
            mReferrerClient!!.installReferrer
                .installReferrer
        try {
            val referralUri = Uri.parse(response)
            splitQuery(referralUri, "install")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Recycle Referral Client
        mReferrerClient!!.endConnection()
    }

    /**
     * The parent of the cache directory is the app's data directory. Every entry in it is deleted
     * recursively, including preferences and databases.
     */
    fun clearApplicationData() {
        val cache: File = this.getCacheDir()
        val appDir =
            File(cache.getParent())
        if (appDir.exists()) {
            val children = appDir.list()
            for (s in children) {
                deleteDir(File(appDir, s))
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, leaving the rest in
     * place. The result is whether the last delete succeeded.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    private var mTracker: Tracker? = null
    /**
     * The referrer client from onCreate, used by the setup callback and getReferralUser.
     */
    private var mReferrerClient: InstallReferrerClient? = null
    /**
     * Set by the AdBrix deferred deep-link listener registered in onCreate.
     */
    var deferredDeepLink: String? = null

    @Throws(UnsupportedEncodingException::class)
    fun splitQuery(
        uri: Uri,
        data: String,
    ) {
        // A URI with "://" contributes only its query; any other value is split as a whole. Pieces
        // are split on "&", and the first utm key contained in a piece wins. Example:
        // "utm_source=news&utm_medium=mail" puts source "news" and medium "mail" into the bundle.
        // A piece without "=" keeps its whole text because indexOf returns -1. The event is logged
        // even when the bundle is empty.
        var getTitle: String? = uri.toString()
        var getPath = ""
        var getMedium = ""
        var getTerm = ""
        var getContent = ""
        var getCampaign = ""
        val bundle = Bundle()

        // 스킴이 있는 경우 쿼리 부분만 사용
        if (uri.toString().contains("://")) {
            getTitle = uri.getQuery()
        }

        if (getTitle != null) {
            for (keyValue in getTitle.split("&").toTypedArray()) {
                if (keyValue.contains("utm_source")) {
                    val dataIdx = keyValue.indexOf("=") + 1
                    getPath = keyValue.substring(dataIdx)
                    getPath = URLDecoder.decode(getPath, "UTF-8")
                    bundle.putString("source", getPath!!) // 캠페인 출처
                } else if (keyValue.contains("utm_medium")) {
                    val dataIdx = keyValue.indexOf("=") + 1
                    getMedium = keyValue.substring(dataIdx)
                    getMedium = URLDecoder.decode(getMedium, "UTF-8")
                    bundle.putString("medium", getMedium!!) // 캠페인 매체
                } else if (keyValue.contains("utm_term")) {
                    val dataIdx = keyValue.indexOf("=") + 1
                    getTerm = keyValue.substring(dataIdx)
                    getTerm = URLDecoder.decode(getTerm, "UTF-8")
                    bundle.putString("term", getTerm!!) // 캠페인 검색어
                } else if (keyValue.contains("utm_content")) {
                    val dataIdx = keyValue.indexOf("=") + 1
                    getContent = keyValue.substring(dataIdx)
                    getContent = URLDecoder.decode(getContent, "UTF-8")
                    bundle.putString("content", getContent!!) // 캠페인 콘텐츠
                } else if (keyValue.contains("utm_campaign")) {
                    val dataIdx = keyValue.indexOf("=") + 1
                    getCampaign = keyValue.substring(dataIdx)
                    getCampaign = URLDecoder.decode(getCampaign, "UTF-8")
                    bundle.putString("campaign", getCampaign!!) // 캠페인명
                }
            }
        }

        WebAppInterface.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.CAMPAIGN_DETAILS, bundle)
    }

    /**
     * Writes appStartTime with "|N" on every call. Only when the "isFirst" flag is still false
     * does it set the flag, overwrite the value with "|Y" and return true, so it returns true once
     * until the app data is cleared.
     */
    fun CheckAppFirstExecute(): Boolean {
        val pref = getSharedPreferences("isFirst", MODE_PRIVATE)
        val first = pref.getBoolean("isFirst", false)

        PrefManager.setDeviceStorage(applicationContext, "appStartTime", startAppTime + "|N")

        if (first == false) {
            val editor = pref.edit()
            editor.putBoolean("isFirst", true)
            editor.commit()

            // Save appStartTime Y
            PrefManager.setDeviceStorage(applicationContext, "appStartTime", startAppTime + "|Y")
            return true
        } else {
            return false
        }
    }

    companion object {
        /**
         * The JVM name keeps the property getter from clashing with the getInstance() function
         * below, which would have the same JVM signature.
         */
        @get:JvmName("currentInstance")
        var instance: MainActivity? = null

        fun getInstance() = instance
        /**
         * Replaced in onCreate by the current date as an eight-digit int.
         */
        var yyyymmdd: Int = 20210220

        private const val PRC_REQUIRED = 1111 // 필수 권한을 갖추지 못했을 때 권한 설정 페이지로 이동하기 위해 필요

        /**
         * Request code shared by onChooseAccount and onActivityResult; both must use this same
         * value.
         */
        private const val REQUEST_CODE = 1011 // 구글 계정 관련
    }
}
