package syvitec.selvolio.hybridconfig

import org.json.JSONArray

/**
 * This is a single process-wide instance with mutable vars, so a later write replaces a value for
 * every reader.
 */
object HybridConfig {
    // [ 기본정보]
    var debuggable = false
    var appId: String = ""
    var serverUrl = "http://192.168.0.1:8080"

    // [ 정책정보 ]
    var frameworkType = "websquare"
    var serverType = "SelvoLio"
    var storageType = "E"
    var SPAPolicy = false // single page app
    var startPage = ""

    var serviceFilter: String = "" // default 화면 사용 여부
    var directDownloadPolicy = false // 외부 파일 다운로드 여부
    var securityPolicy = false // 보안 다이얼로그 사용 여부
    var securityTimerLimit = 0L // 보안 다이얼로그 시간

    // [ 업데이트 정책정보 ]
    var localUpdatePolicy = false // local 업데이트 여부
    var refreshUpdatePolicy = false // hybrid engine refresh update 사용 여부
    /**
     * This is a relative path starting with "/", not a full URL like ServerUrl.
     */
    var refreshUpdateURL = "/hybridResource/refresh.jsp" // web update
    var customUpdatePolicy = false // 자체 업데이트 사용 여부
    var customUpdateURL = "/hybridEngine/template_android.zip" //리소스 갱신 서버

    // [ 로깅정책정보 ]
    var loggable = true

    // [ 암호화 ]
    var fileEncryption = false
    var fileEncryptionFilter: String = ""
    var fileEncryptionPath = ""

    var hybridConfigTarget = ""

    var showPermission = false

    // [ 인앱정보 ]
    var inAppUpdateType = ""
    var inAppUpdateTarget = ""
    var inAppUpdateBackgroundPortraitImage = ""
    var inAppUpdateBackgroundLandscapeImage = ""
    var inAppUpdateProgressImage = ""
    var inAppUpdateCopyrightText = ""
    var inAppUpdateCopyrightTextColor = ""
    var inAppUpdateCopyrightTextSize = ""

    // [ resource하위 폴더로 resource 경로 설정 ]
    var resourceLocationBase = ""
    var resourceLocationEngineLocation = "" // external or builtIn
    var resourceLocationEnginePath = ""
    var resourceLocationHybridJSLocation = "" // external or builtIn
    var resourceLocationHybridJSPath = ""
    var resourceLocationHybridJSExtraFiles = ""
    var resourceLocationExceptionFilter: String = ""
    /**
     * Has no default value. Reading it before it is assigned throws
     * UninitializedPropertyAccessException, so it must be set before its first read.
     */
    lateinit var resourceLocationExceptionTable: JSONArray //resource 경로 제외 정보

    // [ webview font ]
    var webviewFont: ArrayList<String>? = null
}
