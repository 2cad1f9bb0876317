/*
 * Holds one FCM device token, which Gson reads and writes under the JSON key deviceToken.
 */
package syvitec.selvolio.model

import com.google.gson.annotations.SerializedName

data class FCMPushToken(
    @SerializedName("deviceToken") val deviceToken: String
)
