/*
 * Bundles an unchangeable job made of a url, a destination path, a zip File, integer result
 * handler and status codes, and an ErrorReport.
 */
package syvitec.selvolio.model

import syvitec.selvolio.error.ErrorReport
import java.io.File

data class DownloadAndUnzip(
    val url: String,
    val destPath: String,
    val zipFile: File,
    val resultHandler: Int,
    val status: Int,
    val error: ErrorReport
)
