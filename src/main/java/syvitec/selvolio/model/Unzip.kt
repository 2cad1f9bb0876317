package syvitec.selvolio.model

import syvitec.selvolio.error.ErrorReport

/**
 * Tracks an unzip job by zip path and output directory, with a zero-default status and an
 * ErrorReport.
 */
data class Unzip(
    var finishStatus:Int = 0,
    var zipFile:String,
    var outputDir:String,
    var error: ErrorReport
)
