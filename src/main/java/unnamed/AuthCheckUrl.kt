/*
 * Supplies the auth-check URL, with its host swapped when security.server is set.
 */
package unnamed

object AuthCheckUrl : () -> String {
    override fun invoke(): String = ServerConfig.onServer("https://appiron.portal.example:7012/authCheck.call")
}
