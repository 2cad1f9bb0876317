/*
 * Returns the same URL as HttpServiceRequestUrl, read through ServerConfig.getRequestUrlAlt.
 */
package unnamed

object HttpServiceRequestUrlAlt : () -> String {
    override fun invoke(): String = "${ServerConfig.baseUrl}/serviceEndpoint/httpService/request.json"
}
