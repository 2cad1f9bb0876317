// Stand-in for the Kakao SDK's com.kakao.sdk.link.LinkClient (not served; the Kakao link service is not
// rebuilt): with KakaoTalk installed it answers an intent that shares the feed's title and link with
// KakaoTalk; without it, an error.
package com.kakao.sdk.link

import android.content.Context
import android.content.Intent
import com.kakao.sdk.link.model.LinkResult
import com.kakao.sdk.template.model.FeedTemplate

class LinkClient {
    fun defaultTemplate(
        context: Context,
        defaultTemplate: FeedTemplate,
        serverCallbackArgs: Map<String, String>? = null,
        callback: (LinkResult?, Throwable?) -> Unit,
    ) {
        if (context.packageManager.getLaunchIntentForPackage(KAKAO_TALK) == null) {
            callback(null, IllegalStateException("KakaoTalk is not installed"))
            return
        }
        val content = defaultTemplate.content
        val text = listOfNotNull(content.title, content.description, content.link.mobileWebUrl ?: content.link.webUrl).joinToString("\n")
        callback(LinkResult(Intent(Intent.ACTION_SEND).setPackage(KAKAO_TALK).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)), null)
    }

    companion object {
        private const val KAKAO_TALK = "com.kakao.talk"
        val instance = LinkClient()
    }
}
