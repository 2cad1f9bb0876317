package com.garrara.oksavingbank.network

import com.garrara.oksavingbank.util.BaseLog

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object NetworkUtil {

    /**
     * 쿼리스트링 파라메터를 파싱하여 Key-Value 형식으로 변환해주는 함수
     * @param url String? - URL Path
     * @param charsetName encoding/decoding에 사용할 encoding명
     * @param isDecoding - 디코딩여부, 기본값 : 디코딩실행
     * @return 변환된 파라메터 Map 반환
     */
    @JvmOverloads
    fun makeQueryStringToMap(url: String?, charsetName: String, isDecoding: Boolean = true): HashMap<String, String> {
        val map = hashMapOf<String, String>()
        if (url == null || url.trim { it <= ' ' }.isEmpty()) {
            return map
        }

        val urlAfterRemoved: String = url.split("?").toTypedArray().let {
            // Text after the first "?" is parsed, and anything after a second "?" is dropped.
            // Without "?", the whole string is treated as the query.
            it[if (it.size > 1) 1 else 0]
        }
        val pairs = urlAfterRemoved.split("&").toTypedArray()
        for (pair in pairs) {
            // Only the first two "=" pieces count, so "a=b=c" gives a -> b. "b" alone gives b ->
            // "". Blank keys such as "=2" are skipped.
            val divisionIndex = pair.split("=").toTypedArray()
            if (divisionIndex[0].trim { it <= ' ' }.isNotEmpty()) {
                try {
                    var key = if (isDecoding) URLDecoder.decode(divisionIndex[0], charsetName) else divisionIndex[0]
                    var value = ""
                    if (divisionIndex.size > 1)
                        value = if (isDecoding) URLDecoder.decode(divisionIndex[1], charsetName) else divisionIndex[1]
                    // On a duplicate key, the last occurrence wins.
                    map[key] = value
                } catch (e: UnsupportedEncodingException) {
                    BaseLog.d("NetworkUtil", e.localizedMessage)
                } catch (e: IllegalArgumentException) {
                    BaseLog.d("NetworkUtil", e.localizedMessage)
                }
            }
        }
        return map
    }

    /**
     * HashMap의 데이터를 쿼리스트링 형식의 문자형으로 변환해주는 함수
     * @param formData 변환할 Key-Value 데이터
     * @param charsetName encoding에 사용할 encoding명
     * @return 변환된 쿼리스트링 반환
     */
    fun makeHashMapToQueryString(formData: HashMap<String, String>?, charsetName: String): String {
        if (formData == null || formData.size == 0) {
            return ""
        }
        val sb = StringBuilder()
        try {
            // HashMap order is unspecified, so pair order can vary between calls. For example,
            // {a="1 2", b="x"} gives "a=1+2&b=x" or "b=x&a=1+2".
            for (k in formData.keys) {
                val v = formData[k]
                if (k != null && v != null) {
                    val item = String.format("%s=%s&", URLEncoder.encode(k, charsetName), URLEncoder.encode(v, charsetName))
                    sb.append(item)
                }
            }
        } catch (e: UnsupportedEncodingException) {
            BaseLog.d("NetworkUtil", e.localizedMessage)
        }
        val formDataLen = sb.length
        if (formDataLen > 0) sb.deleteCharAt(formDataLen - 1) // 맨 뒤의 &를 제거해주기 위해
        return sb.toString()
    }
}
