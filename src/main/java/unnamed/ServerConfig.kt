package unnamed

/**
 * Every derived URL here is built from baseUrl, and nothing in this object selects testBaseUrl.
 */
object ServerConfig {
    val instance get() = this

    val debug = false
    val oneStore = false

    // 서버 url
    val testBaseUrl = "https://t-m.portal.example"
    val baseUrl = onServer("https://m.portal.example")

    fun getScreenWidth() = 1125
    fun getScreenHeight() = 2436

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

    fun getRequestUrl(): String = requestUrlHolder.value
    fun getRequestUrlAlt(): String = requestUrlAltHolder.value
    fun getBaseUrlAlt(): String = baseUrlHolder.value
    fun getServerTimeUrl(): String = serverTimeUrlHolder.value
    fun getHostUrl(): String = hostUrlHolder.value
    fun getAuthCheckUrl(): String = authCheckUrlHolder.value
    fun getEventInfoUrl(): String = eventInfoUrlHolder.value
    fun isDebug() = debug
    fun isOneStore() = oneStore

    /**
     * The setting "security.server" (a system property such as http://127.0.0.1:8080) stands for the
     * bank's hosts: it replaces the scheme and host of [url]. Unset, [url] keeps the code's own host.
     */
    fun onServer(url: String): String =
        System.getProperty("security.server")?.let { url.replaceFirst(Regex("^\\w+://[^/]+"), it.removeSuffix("/")) } ?: url
}
