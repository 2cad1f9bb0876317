package unnamed

/**
 * A host name only, with no scheme; it equals the host part of ServerConfig.baseUrl.
 */
object MobileHostUrl : () -> String {
    override fun invoke(): String = java.net.URI(ServerConfig.onServer("https://m.portal.example")).host
}
