/*
 * True when a string holds both the version text and "android", e.g. "1.2" matches
 * "engine_1.2_android.zip"; matching is case-sensitive.
 */
package syvitec.selvolio.activity

private class VersionFilter(private val serverEngineVersion: String) : (String) -> Boolean {
    override fun invoke(s: String): Boolean {
        return (s.contains(serverEngineVersion) && s.contains("android"))
    }
}
