/*
 * Keeps one shared AppIronAuthenticator, created on first access.
 */
package unnamed

object AppIronHolder {
    val instance = AppIronAuthenticator()
}
