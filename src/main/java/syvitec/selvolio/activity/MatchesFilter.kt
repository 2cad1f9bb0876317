/*
 * A string predicate that is true only for exact, case-sensitive equality with the stored value.
 */
package syvitec.selvolio.activity

private class MatchesFilter(private val value: String) : (String) -> Boolean {
    override fun invoke(s: String): Boolean {
        return s == value
    }
}
