package unnamed

/**
 * Every derived URL here is built from baseUrl, and nothing in this object selects testBaseUrl.
 */
object ServerConfig {
    val debug = false

    // 서버 url
    val testBaseUrl = "https://t-m.portal.example"
    val baseUrl = "https://m.portal.example"

    val screenWidth = 1125
    val screenHeight = 2436

    /**
     * Each URL is computed on first access and then cached; Kotlin's default lazy is synchronized,
     * so concurrent first reads compute it once.
     */
    private val serverTimeUrlHolder: Lazy<String> = lazy { ServerTimeUrl() }
    private val baseUrlHolder: Lazy<String> = lazy { BaseUrl() }
    private val requestUrlHolder: Lazy<String> = lazy { HttpServiceRequestUrl() }
    private val requestUrlAltHolder: Lazy<String> = lazy { HttpServiceRequestUrlAlt() }
    private val hostUrlHolder: Lazy<String> = lazy { MobileHostUrl() }
    private val authCheckUrlHolder: Lazy<String> = lazy { AuthCheckUrl() }
    private val eventInfoUrlHolder: Lazy<String> = lazy { EventInfoUrl() }

    val requestUrl: String get() = requestUrlHolder.value
    val requestUrlAlt: String get() = requestUrlAltHolder.value
    val baseUrlAlt: String get() = baseUrlHolder.value
    val serverTimeUrl: String get() = serverTimeUrlHolder.value
    val hostUrl: String get() = hostUrlHolder.value
    val authCheckUrl: String get() = authCheckUrlHolder.value
    val eventInfoUrl: String get() = eventInfoUrlHolder.value
}
