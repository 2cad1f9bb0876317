package syvitec.selvolio.model

/**
 * Pairs a mutable id with an integer message code that defaults to zero.
 */
data class WebviewStatus (
    var id:String,
    var message:Int = 0
)
