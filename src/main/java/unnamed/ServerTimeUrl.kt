/*
 * Builds the server time URL from baseUrl with a yyyyMMdd pattern query.
 */
package unnamed

object ServerTimeUrl : () -> String {
    override fun invoke(): String = "${ServerConfig.baseUrl}/websquare/serverTime.wq?pattern=yyyyMMdd"
}
