/*
 * Returns ServerConfig.baseUrl on invoke, for ServerConfig's lazy holders.
 */
package unnamed

object BaseUrl : () -> String {
    override fun invoke(): String = ServerConfig.baseUrl
}
