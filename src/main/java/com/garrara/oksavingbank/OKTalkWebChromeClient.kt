package com.garrara.oksavingbank

import android.webkit.WebChromeClient

/**
 * The chrome client of MainActivity's OKTalk overlay web view.
 */
class OKTalkWebChromeClient : WebChromeClient()
