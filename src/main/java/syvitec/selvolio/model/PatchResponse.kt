/*
 * Models a patch exchange as Gson-mapped data classes: PatchRequestBody for the outgoing request,
 * and ResponseHeader, ResponseBody and ResponsePatchFiles for the reply. The singleton keeps the
 * latest header and body in lateinit fields, so each must be assigned before it is read, and that
 * includes reads through engineDownloadUrl. Every JSON key comes from @SerializedName, so renaming
 * a Kotlin property leaves the wire format unchanged.
 */
package syvitec.selvolio.model

import com.google.gson.annotations.SerializedName

object PatchResponse {
    /**
     * Returns the object itself, so callers that use instance reach the same shared state.
     */
    val instance get() = this
    lateinit var responseHeader: ResponseHeader
    lateinit var responseBody: ResponseBody
    /**
     * A shared mutable list that is separate from responseBody.patchFiles; filling one does not
     * fill the other.
     */
    val patchFiles = ArrayList<ResponsePatchFiles>()

    /** The engine zip that the server named; DownloadAndUnzipTask completes a relative one with toFullUrl. */
    val engineDownloadUrl get() = responseHeader.engineURL

    /**
     * Every parameter has a default, which gives Kotlin a no-argument constructor; a missing key
     * then keeps its default instead of becoming null.
     */
    data class PatchRequestBody (
        @SerializedName("timestamp") val timestamp : String = "",
        @SerializedName("patchNumber") val patchNumber : String = "",
        @SerializedName("appid") val appid : String = "",
        @SerializedName("method") val method : String = "",
        @SerializedName("hybridVersion") val hybridVersion : String = "",
        @SerializedName("engineVersion") val engineVersion : String = "",
        @SerializedName("securityPolicy") val securityPolicy : Boolean = false
    )

    data class ResponseHeader(
        @SerializedName("timestamp") val timestamp: String = "",
        @SerializedName("appid") val appid: String = "",
        @SerializedName("engineStatus") val engineStatus: String = "",
        @SerializedName("method") val method: String = "",
        @SerializedName("engineURL") val engineURL: String = ""
    )

    /**
     * Here patchFiles holds raw string maps rather than ResponsePatchFiles, and nothing checks
     * count against the list's size.
     */
    data class ResponseBody(
        @SerializedName("count") var count: Int = 0,
        @SerializedName("patchFiles") var patchFiles: List<Map<String, String>> = emptyList(),
        @SerializedName("securityRuleTable") var securityRuleTable: String? = null
    )

    data class ResponsePatchFiles(
        @SerializedName("timestamp") val timestamp: String = "",
        @SerializedName("basephase") val basephase: String = "",
        @SerializedName("path") val path: String = "",
        @SerializedName("patchnumber") val patchnumber: String = "",
        @SerializedName("filename") val filename: String = "",
        @SerializedName("version") val version: String = "",
        @SerializedName("size") val size: String = ""
    )
}
