package syvitec.selvolio.model

import syvitec.selvolio.error.ErrorReport

import java.io.BufferedInputStream

/**
 * Tracks unzipping from a BufferedInputStream into outputDir, with a status that defaults to zero
 * and an ErrorReport.
 */
data class UnzipStream(
    var finishStatus:Int = 0,
    var bufferedStream: BufferedInputStream,
    var outputDir:String,
    var error: ErrorReport
)
