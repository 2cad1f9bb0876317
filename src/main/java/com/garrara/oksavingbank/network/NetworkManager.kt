/*
 * Runs an HTTP request on a new thread and reports through OnReceivedListener whether the server
 * returned an eight-character number. requestServerState starts the thread, and that thread calls
 * requestData. requestData builds the address or body, gets a connection from GetConnection, reads
 * the reply and decides success. The listener is called on that worker thread, so screen updates
 * must be posted to the main thread. Cookie acceptance for the shared CookieManager is enabled
 * only when the method named NetworkManager() is called explicitly.
 */
package com.garrara.oksavingbank.network

import android.text.TextUtils
import android.webkit.CookieManager

import com.garrara.oksavingbank.util.BaseLog

import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Scanner

import javax.net.ssl.HttpsURLConnection

class NetworkManager {
    private val TAG = this::class.java.simpleName

    /**
     * Both timeouts are in milliseconds: 1000 * 10 = 10,000 ms, which is 10 seconds each.
     */
    val TIMEOUT_CONNECTION = 1000 * 10
    val TIMEOUT_READ = 1000 * 10

    /**
     * content holds the response body on success. It holds the exception message after a caught
     * exception, and "" when no connection was opened or the status was not 200 or 201.
     */
    interface OnReceivedListener {
        fun OnReceived(isSuccess: Boolean, content: String?)
    }

    enum class HttpPostType {
        GET, POST
    }

    /**
     * HTTP 연결
     * @param  requestURL POST/GET 전송 URL
     * @param  postData POST 전송 데이터 (빈값이면 formData 변환값을 전송)
     * @param  formData 전송데이터(폼)
     */
    private fun requestData(requestURL: String, postData: String, formData: HashMap<String, String>?, postType: HttpPostType?, listener: OnReceivedListener?) {
        var responseData = ""
        var url = requestURL
        var isSuccess = false
        try {
            // 입력 파라미터 처리
            var getParam = if (formData == null || formData.size == 0) "" else NetworkUtil.makeHashMapToQueryString(formData, "UTF-8")

            // 통신 Log Display
            if (postType == HttpPostType.GET) {
                if (getParam.trim { it <= ' ' }.length != 0) {
                    url = requestURL + '?' + getParam
                }
                BaseLog.i(TAG, "Network Request  : $url")
                BaseLog.i(TAG, "Network GetParam : $getParam]")
            } else {
                BaseLog.i(TAG, "Network Request  : $requestURL")
            }

            // A malformed URL is a MalformedURLException, which is an IOException. GetConnection
            // catches it and returns null, so this branch then reports failure with "".
            val httpConnection = GetConnection(url)
            if (httpConnection != null) {
                // Disabling caches makes each call reach the server instead of reusing a stored
                // reply.
                httpConnection.useCaches = false
                httpConnection.defaultUseCaches = false
                httpConnection.connectTimeout = TIMEOUT_CONNECTION
                httpConnection.readTimeout = TIMEOUT_READ

                // HTTP Request 메시지 생성
                if (postType === HttpPostType.GET) { // GET
                    httpConnection.requestMethod = "GET"
                } else {
                    // For POST, a non-empty postData replaces the encoded form string as the body.
                    // The body is written and closed before responseCode is read.
                    if (!TextUtils.isEmpty(postData)) {
                        getParam = postData
                    }
                    httpConnection.requestMethod = "POST"
                    httpConnection.doInput = true
                    httpConnection.doOutput = true
                    val dos = DataOutputStream(httpConnection.outputStream)
                    dos.writeBytes(getParam)
                    dos.flush()
                    dos.close()
                    if (!TextUtils.isEmpty(getParam)) {
                        BaseLog.i(TAG, "Network PostParam: $getParam")
                    }
                }

                // 서버 응답 획득
                try {
                    // Reading responseCode completes the exchange, limited by the two timeouts.
                    val responseCode = httpConnection.responseCode
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                        val sb = StringBuilder()
                        val `is` = httpConnection.inputStream
                        val s = Scanner(`is`, "UTF-8")
                        // nextLine drops line breaks, so "1234\n5678" becomes "12345678" and is
                        // judged as eight characters.
                        while (s.hasNext()) {
                            sb.append(s.nextLine())
                        }
                        s.close()
                        responseData = sb.toString()
                        BaseLog.setLogExpand(true)
                        BaseLog.d(TAG, "Network Response : $responseData")
                        BaseLog.setLogExpand(false)

                        if (responseData.length == 8) {  // 8자리 숫자 응답인 경우 TRUE
                            try {
                                responseData.toDouble()
                                isSuccess = true
                            } catch (e: NumberFormatException) {
                                isSuccess = false
                            }
                        } else {
                            isSuccess = false
                        }
                    } else {
                        isSuccess = false
                    }
                } finally {
                    // The connection is released even when reading throws. The outer catches then
                    // set the failure result.
                    httpConnection.disconnect()
                }
            } else {
                isSuccess = false
            }
        } catch (e: MalformedURLException) {
            BaseLog.d(TAG, "requestData:URL = $url")
            BaseLog.e(TAG, "requestData:MalformedURLException-" + e.localizedMessage)
            isSuccess = false
            responseData = e.message.toString()
        } catch (e: IOException) {
            BaseLog.d(TAG, "requestData:URL = $url")
            BaseLog.e(TAG, "requestData:IOException-" + e.localizedMessage)
            isSuccess = false
            responseData = e.message.toString()
        } catch (e: Exception) {
            BaseLog.d(TAG, "requestData:URL = $url")
            BaseLog.e(TAG, "requestData:SmartOtpException-" + e.localizedMessage)
            isSuccess = false
            responseData = e.message.toString()
        }
        // With no listener, the result is dropped. Otherwise the listener runs once on this worker
        // thread.
        if (listener != null) {
            listener.OnReceived(isSuccess, responseData)
        }
    }

    /**
     * HTTP URL Connection 획득
     * @param  siteUrl 연결할 URL 주소
     * @return HttpURLConnection 객채
     */
    private fun GetConnection(siteUrl: String): HttpURLConnection? {
        // This stays null and is returned only when opening the connection throws.
        val connection: HttpURLConnection? = null
        try {
            val url = URL(siteUrl)
            // For https, a failure to build TLSSocketFactory is only logged, and the connection
            // keeps its default socket factory.
            if (url.protocol.equals("https", ignoreCase = true)) {
                val conn = url.openConnection() as HttpsURLConnection
                try {
                    conn.sslSocketFactory = TLSSocketFactory()
                } catch (e: KeyManagementException) {
                    BaseLog.d(TAG, "getHttpURLConnection:KeyManagementException - " + e.localizedMessage)
                } catch (e: NoSuchAlgorithmException) {
                    BaseLog.d(TAG, "getHttpURLConnection:NoSuchAlgorithmException - " + e.localizedMessage)
                }
                return conn
            } else {
                return url.openConnection() as HttpURLConnection
            }
        } catch (e: IOException) {
            BaseLog.e(TAG, e.localizedMessage)
        }

        return connection
    }

    /**
     * url must not be null. The !! runs on the new thread, outside requestData's catches, so a
     * null address ends that thread without calling the listener.
     */
    fun requestServerState(url: String?, listener: OnReceivedListener?) {
        // Each call creates its own thread, so concurrent calls run in parallel.
        Thread {
            requestData(url!!, "", null, HttpPostType.GET, listener)
        }.start()
    }

    // 생성자가 아닌 일반 메서드로, 호출해야 쿠키가 설정된다.
    fun NetworkManager() {
        // CookieManager is process-wide, so this also affects every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true)  // 쿠키설정
    }
}
