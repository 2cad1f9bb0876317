package syvitec.selvolio.model

/**
 * Pairs an id with a completion percentage stored as a Float.
 */
data class Progress(val id: String, val percent: Float)
