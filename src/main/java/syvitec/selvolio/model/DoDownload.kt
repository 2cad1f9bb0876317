/*
 * Carries a source url and a destination File, with two integer handler codes that default to
 * zero.
 */
package syvitec.selvolio.model

import java.io.File

data class DoDownload(
    var url: String,
    var destFile: File,
    var successHandler: Int = 0,
    var failHandler: Int = 0
)
