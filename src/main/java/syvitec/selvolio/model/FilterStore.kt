/*
 * Process-wide singleton for a filter list and a rule table; both are lateinit, so reading either
 * before it is assigned throws UninitializedPropertyAccessException.
 */
package syvitec.selvolio.model

import java.util.ArrayList
import java.util.HashMap

object FilterStore {
    val instance get() = this
    lateinit var filter : ArrayList<String>
    lateinit var ruleTable : ArrayList<HashMap<String, String>>
}
