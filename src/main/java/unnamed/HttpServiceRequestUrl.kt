/*
 * Builds the HTTP service request URL from ServerConfig.baseUrl plus a fixed path.
 */
package unnamed

object HttpServiceRequestUrl : () -> String {
    override fun invoke(): String = "${ServerConfig.baseUrl}/serviceEndpoint/httpService/request.json"
}
