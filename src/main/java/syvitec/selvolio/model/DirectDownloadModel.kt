/*
 * Holds one file's record by index and timestamp; its etag, contentType and contentEncoding stay
 * reassignable.
 */
package syvitec.selvolio.model

data class DirectDownloadModel(
    val index: String,
    val file: String,
    var etag: String,
    var contentType: String,
    var contentEncoding: String,
    val timeStamp: String
)
