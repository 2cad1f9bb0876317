/*
 * Converts the outcome of a Kakao link send into one Cordova reply. An error gives resultCode
 * "1111" through error. A non-null result gives "0000" through success and then starts the
 * result's intent.
 */
package unnamed

import android.app.Activity
import android.util.Log
import com.kakao.sdk.link.model.LinkResult
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Implementing the two-argument function type lets an instance be passed straight to the SDK as
 * its result callback.
 */
class KakaoLinkCallback(private val callbackContext: CallbackContext, private val activity: Activity) : (LinkResult?, Throwable?) -> Unit {
    fun onLinkResult(result: LinkResult?, error: Throwable?) {
        // The error check runs first, so an error wins even when a result is also present. If both
        // are null, no reply is sent.
        if (error != null) {
            Log.e("KakaoTalk", "Kakaolink \ubcf4\ub0b4\uae30 \uc2e4\ud328", error)
            val obj = JSONObject()
            obj.put("resultCode", "1111")
                .put("resultMsg", "\uc804\uc1a1\uc2e4\ud328 \ud558\uc600\uc2b5\ub2c8\ub2e4.")
            callbackContext.error(obj)
            return
        }

        if (result != null) {
            val obj = JSONObject()
            obj.put("resultCode", "0000")
                .put("resultMsg", "\uc815\uc0c1\ucc98\ub9ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4")
            callbackContext.success(obj)
            activity.startActivity(result.intent)
        }
    }

    override fun invoke(result: LinkResult?, error: Throwable?) {
        onLinkResult(result, error)
    }

}
