/*
 * Uploads this app's instance ID to a token server whenever the ID is refreshed. The ID is wrapped
 * in an FCMPushToken, serialised with Gson and posted as UTF-8 JSON to the URL built by
 * ServerConfig.onServer, with Constant.Common.NETWORK_TIMEOUT. The request is asynchronous, so its
 * callback runs after onTokenRefresh has returned. A successful response with a non-empty body
 * also sets Encryption.key to a hex digest of the instance ID if no key is set yet. An empty body
 * is only logged, and a failed request is ignored.
 */
package syvitec.selvolio.service

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.iid.InstanceID
import com.google.android.gms.iid.InstanceIDListenerService
import com.google.gson.Gson
import syvitec.selvolio.model.FCMPushToken
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.value.Constant
import unnamed.ServerConfig
import java.nio.charset.Charset

open class SelvoLioTokenService: InstanceIDListenerService() {
    //--------------------------------------------------------------------------------------
    // PRIVATE VALs
    //--------------------------------------------------------------------------------------
    private val tag: String = javaClass.simpleName

    //--------------------------------------------------------------------------------------
    // InstanceIDListenerService overrides methods
    //--------------------------------------------------------------------------------------
    override fun onTokenRefresh() {
        // The value uploaded is the instance ID read from InstanceID, not a token fetched by other
        // means.
        InstanceID.getInstance(applicationContext, null).id.let {
            Log.d(tag,"refreshedToken = $it")
            uploadToken(it)
        }
    }

    //--------------------------------------------------------------------------------------
    // PRIVATE Methods
    //--------------------------------------------------------------------------------------
    private fun uploadToken(token: String?) {
        // A null token sends nothing and only logs "Token is null...".
        token?.let {
            val tokenJson = Gson().toJson(FCMPushToken(token))

            ServerConfig.onServer("https://token-server.example/user").httpPost().timeout(Constant.Common.NETWORK_TIMEOUT)
                    .header("Accept" to "application/json", "Content-type" to "application/json")
                    .body(tokenJson.toByteArray(Charset.forName("UTF-8")))
                    .responseString { _, response, result ->
                        when (result) {
                            is Result.Success -> {
                                // A Success result with an empty body is treated as a failed
                                // update, so Encryption.key stays unset.
                                if (!response.data.isEmpty()) {
                                    Log.d(tag, "Token Update Success!!!")
                                    // The key is derived only once; a later refresh leaves an
                                    // existing key in place even if the instance ID changed.
                                    if (Encryption.key == null)
                                        // The ID is read again when the response arrives rather
                                        // than reusing the uploaded value, and hashTextToHex turns
                                        // it into the hex string used as the key.
                                        Encryption.key = InstanceID.getInstance(applicationContext, null).id.let {
                                            Utility.Encoding.HexDigest.hashTextToHex(it)
                                        }
                                } else Log.d(tag, "Token Update Fail...")
                            }
                            is Result.Failure -> {
                                // failed requests are ignored
                            }
                        }
                    }
        }?: Log.d(tag,"Token is null...")
    }
}
