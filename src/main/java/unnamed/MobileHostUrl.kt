package unnamed

/**
 * A host name only, with no scheme; it equals the host part of ServerConfig.baseUrl.
 */
object MobileHostUrl : () -> String {
    override fun invoke(): String = "m.portal.example"
}
