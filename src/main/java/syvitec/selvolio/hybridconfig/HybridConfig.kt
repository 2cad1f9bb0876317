package syvitec.selvolio.hybridconfig

import org.json.JSONArray

/**
 * This is a single process-wide instance with mutable vars, so a later write replaces a value for
 * every reader.
 */
object HybridConfig {
    // [ 기본정보]
    var Debuggable = false
    var AppId: String = ""
    var ServerUrl = "http://192.168.0.1:8080"

    // [ 정책정보 ]
    var FrameworkType = "websquare"
    var ServerType = "SelvoLio"
    var StorageType = "E"
    var SPAPolicy = false // single page app
    var StartPage = ""

    var ServiceFilter: String = "" // default 화면 사용 여부
    var DirectDownloadPolicy = false // 외부 파일 다운로드 여부
    var SecurityPolicy = false // 보안 다이얼로그 사용 여부
    var SecurityTimerLimit = 0L // 보안 다이얼로그 시간

    // [ 업데이트 정책정보 ]
    var LocalUpdatePolicy = false // local 업데이트 여부
    var RefreshUpdatePolicy = false // hybrid engine refresh update 사용 여부
    /**
     * This is a relative path starting with "/", not a full URL like ServerUrl.
     */
    var RefreshUpdateURL = "/hybridResource/refresh.jsp" // web update
    var CustomUpdatePolicy = false // 자체 업데이트 사용 여부
    var CustomUpdateURL = "/hybridEngine/template_android.zip" //리소스 갱신 서버

    // [ 로깅정책정보 ]
    var Loggable = true

    // [ 암호화 ]
    var FileEncryption = false
    var FileEncryptionFilter: String = ""
    var FileEncryptionPath = ""

    var HybridConfigTarget = ""

    var ShowPermission = false

    // [ 인앱정보 ]
    var InAppUpdateType = ""
    var InAppUpdateTarget = ""
    var InAppUpdateBackgroundPortraitImage = ""
    var InAppUpdateBackgroundLandscapeImage = ""
    var InAppUpdateProgressImage = ""
    var InAppUpdateCopyrightText = ""
    var InAppUpdateCopyrightTextColor = ""
    var InAppUpdateCopyrightTextSize = ""

    // [ resource하위 폴더로 resource 경로 설정 ]
    var ResourceLocationBase = ""
    var ResourceLocationEngineLocation = "" // external or builtIn
    var ResourceLocationEnginePath = ""
    var ResourceLocationHybridJSLocation = "" // external or builtIn
    var ResourceLocationHybridJSPath = ""
    var ResourceLocationHybridJSExtraFiles = ""
    var ResourceLocationExceptionFilter: String = ""
    /**
     * Has no default value. Reading it before it is assigned throws
     * UninitializedPropertyAccessException, so it must be set before its first read.
     */
    lateinit var ResourceLocationExceptionTable: JSONArray //resource 경로 제외 정보

    // [ webview font ]
    var WebviewFont: ArrayList<String>? = null
}
