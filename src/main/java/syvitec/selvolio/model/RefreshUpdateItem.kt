package syvitec.selvolio.model

/**
 * One row of the refresh table: a resource path and its hash.
 */
data class RefreshUpdateItem(val path: String, val hash: String)
