/*
 * Builds the event info URL from ServerConfig.baseUrl plus a fixed path.
 */
package unnamed

object EventInfoUrl : () -> String {
    override fun invoke(): String = "${ServerConfig.baseUrl}/ext/event_info.dat"
}
