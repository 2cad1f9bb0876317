/*
 * Holds an error body that Gson fills from the keys timestamp, appid, method, status and
 * description; only description is public, and toString prints all five.
 */
package syvitec.selvolio.error

import com.google.gson.annotations.SerializedName

data class AppIdError(
    @SerializedName("timestamp") private val timestamp: String,
    @SerializedName("appid") private val appId: String,
    @SerializedName("method") private val method: String,
    @SerializedName("status") private val status: String,
    @SerializedName("description") val description :String
    ){
    override fun toString(): String {
        return "AppIDError(timestamp=$timestamp, appid=$appId, method=$method, status=$status, description=$description)"
    }
}
