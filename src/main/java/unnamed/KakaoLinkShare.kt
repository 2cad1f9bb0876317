package unnamed

import android.app.Activity
import android.os.Build
import android.util.Log
import com.kakao.sdk.link.LinkClient
import com.kakao.sdk.template.model.Button
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link
import com.kakao.sdk.template.model.Social
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class KakaoLinkShare {

    /**
     * Replies directly only on the early failures: "2222" below Android M and "3333" on
     * JSONException. Otherwise the reply comes later from KakaoLinkCallback.
     */
    fun shareFeed(activity: Activity, input: JSONArray, callbackContext: CallbackContext) {
        // SDK 버전 체크
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val obj = JSONObject()
            obj.put("resultCode", "2222")
                .put("resultMsg", "\uc774\uc6a9\ud558\uc2dc\ub294 \uae30\uae30\ub294 \ud574\ub2f9 \uae30\ub2a5\uc744 \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.")
            callbackContext.error(obj)
            return
        }

        // 파라미터 추출
        val imageUrl: String
        // Absent sizes read as 0. Only values above 0 reach Content, so 640 is passed on while 0
        // or -1 becomes null.
        val imageWidth: Int
        val imageHeight: Int
        val title: String
        val description: String?
        val webUrl: String
        val mobileWebUrl: String
        val buttonTitle: String?
        val likeCount: Int
        // optInt gives 0 for any absent count, so Social always gets five integers.
        val commentCount: Int
        val sharedCount: Int
        val viewCount: Int
        val subscriberCount: Int
        val button1_title: String?
        val button1_webUrl: String?
        val button1_mobileWebUrl: String?
        val button1_androidExecParams: JSONObject?
        val button1_iosExecParams: JSONObject?
        val button2_title: String?
        val button2_webUrl: String?
        val button2_mobileWebUrl: String?
        val button2_androidExecParams: JSONObject?
        val button2_iosExecParams: JSONObject?

        try {
            // Only the first element of the Cordova argument array is read. The opt getters return
            // "", 0 or null for absent keys instead of throwing.
            val para = input.optJSONObject(0)
            imageUrl = para.optString("imageUrl")
            imageWidth = para.optInt("imageWidth")
            imageHeight = para.optInt("imageHeight")
            title = para.optString("title")
            // description and buttonTitle are nullable, but optString returns "" for a missing
            // key, so the template gets an empty string, not null.
            description = para.optString("description")
            webUrl = para.optString("webUrl")
            mobileWebUrl = para.optString("mobileWebUrl")
            buttonTitle = para.optString("buttonTitle")
            likeCount = para.optInt("likeCount")
            commentCount = para.optInt("commentCount")
            sharedCount = para.optInt("sharedCount")
            viewCount = para.optInt("viewCount")
            subscriberCount = para.optInt("subscriberCount")
            // The JSON keys carry the prefixes buttons1_ and buttons2_, with an s, while the
            // locals drop it. Callers must use the buttons spelling.
            button1_title = para.optString("buttons1_title")
            button1_webUrl = para.optString("buttons1_webUrl")
            button1_mobileWebUrl = para.optString("buttons1_mobileWebUrl")
            button1_androidExecParams = para.optJSONObject("buttons1_androidExecParams")
            button1_iosExecParams = para.optJSONObject("buttons1_iosExecParams")
            button2_title = para.optString("buttons2_title")
            button2_webUrl = para.optString("buttons2_webUrl")
            button2_mobileWebUrl = para.optString("buttons2_mobileWebUrl")
            button2_androidExecParams = para.optJSONObject("buttons2_androidExecParams")
            button2_iosExecParams = para.optJSONObject("buttons2_iosExecParams")
            Log.d("KakaoTalk", "Kakaolink link() buttons2_iosExecParams : ${button2_iosExecParams} ")
        } catch (e: JSONException) {
            val obj = JSONObject()
            obj.put("resultCode", "3333")
                .put("resultMsg", "\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.(\uc785\ub825\uc815\ubcf4 \uc624\ub958)")
            callbackContext.error(obj)
            return
        }

        // 빈 문자열은 null 로 변환
        val button1WebUrl = if (button1_webUrl.isNullOrEmpty()) null else button1_webUrl
        // optString never returns null, so only the empty case applies here. For example, an
        // absent buttons1_mobileWebUrl becomes null.
        val button1MobileWebUrl = if (button1_mobileWebUrl.isNullOrEmpty()) null else button1_mobileWebUrl
        val button2WebUrl = if (button2_webUrl.isNullOrEmpty()) null else button2_webUrl
        val button2MobileWebUrl = if (button2_mobileWebUrl.isNullOrEmpty()) null else button2_mobileWebUrl

        // 실행 파라미터를 Map 으로 변환
        val button1AndroidParams = if (button1_androidExecParams != null && button1_androidExecParams.length() > 0) {
            // A params object is converted only when it has at least one key. Both {} and an
            // absent key give null, while {"a":"1"} gives a map {a=1}.
            parseJsonToMap(button1_androidExecParams)
        } else {
            null
        }
        val button1IosParams = if (button1_iosExecParams != null && button1_iosExecParams.length() > 0) {
            parseJsonToMap(button1_iosExecParams)
        } else {
            null
        }
        val button2AndroidParams = if (button2_androidExecParams != null && button2_androidExecParams.length() > 0) {
            parseJsonToMap(button2_androidExecParams)
        } else {
            null
        }
        val button2IosParams = if (button2_iosExecParams != null && button2_iosExecParams.length() > 0) {
            parseJsonToMap(button2_iosExecParams)
        } else {
            null
        }

        // Social 객체 생성
        val social = Social(likeCount, commentCount, sharedCount, viewCount, subscriberCount)

        // 버튼 리스트 생성
        var buttons: List<Button>? = null
        // Button 2 counts only when button 1 has a title. Titles ("A","B") give two buttons,
        // ("A","") one, and ("","B") none, which leaves buttons null.
        if (!button1_title.isNullOrEmpty()) {
            if (!button2_title.isNullOrEmpty()) {
                buttons = listOf(
                    Button(
                        button1_title,
                        Link(
                            button1WebUrl,
                            button1MobileWebUrl,
                            button1AndroidParams,
                            button1IosParams
                        )
                    ),
                    Button(
                        button2_title,
                        Link(
                            button2WebUrl,
                            button2MobileWebUrl,
                            button2AndroidParams,
                            button2IosParams
                        )
                    )
                )
            } else {
                // Here button 2's title is empty, so its URLs and params are dropped even if
                // supplied.
                buttons = listOf(
                    Button(
                        button1_title,
                        Link(
                            button1WebUrl,
                            button1MobileWebUrl,
                            button1AndroidParams,
                            button1IosParams
                        )
                    )
                )
            }
        }

        // 피드 콘텐츠 Template 생성
        val defaultFeed = FeedTemplate(
            content = Content(
                title = title,
                imageUrl = imageUrl,
                link = Link(webUrl = webUrl, mobileWebUrl = mobileWebUrl),
                description = description,
                imageWidth = if (imageWidth > 0) imageWidth else null,
                imageHeight = if (imageHeight > 0) imageHeight else null
            ),
            social = social,
            buttons = buttons,
            buttonTitle = buttonTitle
        )

        // 카카오톡으로 메세지 링크 보내기
        LinkClient.instance.defaultTemplate(activity, defaultFeed, null, KakaoLinkCallback(callbackContext, activity))
    }

    // JSONObject in Map 으로 변환 함수
    fun parseJsonToMap(inputJsonObjecet: JSONObject): HashMap<String, String>
    {
        val hashMap: HashMap<String, String>?
        hashMap = HashMap()
        val iterator = inputJsonObjecet.keys()
        while(iterator.hasNext()) {
            val key = iterator.next()
            val valua = inputJsonObjecet.get(key)
            // Every value must be a JSON string. The cast throws ClassCastException otherwise, so
            // {"id":"7"} works but {"id":7} throws.
            hashMap.put(key, valua as String)
        }
        return hashMap
    }
}
