package syvitec.selvolio.model

import java.util.ArrayList
import java.util.HashMap

/**
 * Both tables are lateinit, so reading one before it is assigned throws.
 */
object FilterStore {
    lateinit var FILTER : ArrayList<String>
    lateinit var RULE_TABLE : ArrayList<HashMap<String, String>>
}
