// Stand-in for the Kakao SDK's com.kakao.sdk.link.model.LinkResult (not served): the intent to start.
package com.kakao.sdk.link.model

import android.content.Intent

data class LinkResult(val intent: Intent)
