/*
 * Builds JSON request bodies by string concatenation and posts them to SERVICE_URL on a background
 * thread. Each request wraps the shared header object and a data object in a {"header": ...,
 * "data": ...} envelope. The srchFlg value in the data object picks the kind of query. parse13 and
 * parse14 read ARManager.area to decide whether to send a sqms field. The Int and String results
 * reach the caller only through the callback handed to HttpRequestModule.post.
 */
package com.pritelor.okbankar

import android.util.Log

import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.HttpRequestModule

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NetworkManager {
    companion object {
        /**
         * Lazy, so ARManager.TEST_MODE is read on first access and the chosen host is then fixed
         * for the life of the process.
         */
        val SERVICE_URL by lazy {
            ARManager.onServer((if (ARManager.TEST_MODE) "https://test-m.service.example:8082" else "https://m.service.example") +
                    "/serviceEndpoint/httpService/request.json")
        }

        val data = "{" +
                "\"srchFlg\": \"11\"," +
                "\"hsngCd\": \"\"," +
                "\"dngCd\": \"\"," +
                "\"hoCd\": \"\"," +
                "\"mxLngdCrdn\": \"126.9690\"," +
                "\"mnLngdCrdn\": \"126.9670\"," +
                "\"mxLtdCrdn\": \"37.5920\"," +
                "\"mnLtdCrdn\": \"37.5900\"," +
                "\"stnrCrdnDvcd\": \"00001\"," +
                "\"whsnSndDttm\": \"20191231131140\"," +
                "\"chnlDvcd\": \"APP\"" +
                "}"

        val data12 = "{" +
                "\"srchFlg\": \"12\"," +
                "\"hsngCd\": "+"\"51835\""

        val data22 = "{" +
                "\"srchFlg\": \"22\"," +
                "\"hsngCd\": \"\"," +
                "\"dngCd\": \"\"," +
                "\"hoCd\": \"\"," +
                "\"stnrCrdnDvcd\": \"00001\"," +
                "\"whsnSndDttm\": \"20191231131140\"," +
                "\"chnlDvcd\": \"APP\"" +
                "}"

        /**
         * Shared by every request built here: the same application, service and operation values
         * are sent whatever srchFlg the data object carries.
         */
        val header = "{" +
                "\"application\": \"OkbBeBiz\"," +
                "\"service\": \"SArRlesMrvlInqrService\"," +
                "\"operation\": \"getArRlesMrvlInqr\"," +
                "\"grcmDvcd\": \"OKB\"," +
                "\"chnlDvcd\": \"MA0\" }"

        /**
         * Built once when the companion is initialised, so it always carries the fixed values in
         * data, never the current time or area.
         */
        val requestBody = "{" +
                "\"header\":" + header +
                ", \"data\":" + data + "" +
                "}"

        /**
         * The date string is inserted as given, so the caller must supply it already in the
         * server's timestamp format. hsngCd comes from data.hsngSqno.
         */
        fun parse13(data: BuildingData, date: String, callback: (Int, String) -> Unit) {

            // An area of exactly 0.0 leaves out sqms. Any other value is sent as its Double text,
            // for example 84.5 becomes "sqms": "84.5".
            val parse13 = if(ARManager.area == 0.0) "{" +
                    "\"srchFlg\": \"13\"," +
                    "\"hsngCd\": " + "\"" + data.hsngSqno + "\"," +
                    "\"whsnSndDttm\": " + "\"" + date + "\"," +
                    "\"chnlDvcd\": \"APP\"" +
                    "}"
            else "{" +
                    "\"srchFlg\": \"13\"," +
                    "\"hsngCd\": " + "\"" + data.hsngSqno + "\"," +
                    "\"sqms\": " + "\"" + ARManager.area + "\"," +
                    "\"whsnSndDttm\": " + "\"" + date + "\"," +
                    "\"chnlDvcd\": \"APP\"" +
                    "}"

            val responseBody = "{" +
                    "\"header\":" + header +
                    ", \"data\":" + parse13 + "" +
                    "}"
            // Logs only the data object, not the header or envelope.
            Log.d("devlog13", "responseBody : $parse13")
            // The post runs on a new thread because Android rejects network calls on the main
            // thread. Each call starts its own thread and HttpRequestModule.
            Thread {
                HttpRequestModule().post(SERVICE_URL, responseBody, callback)
            }.start()
        }

        fun parse14(hsng: String, dng: String, callback: (Int, String) -> Unit) {

            // A local formatter is used because SimpleDateFormat is not thread-safe. Locale.US
            // keeps the digits ASCII. It uses the device's default time zone and yields a 14-digit
            // timestamp.
            val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

            val date = System.currentTimeMillis()

            val parse14 = if(ARManager.area == 0.0) "{" +
                    "\"srchFlg\": \"14\"," +
                    "\"hsngCd\": \"" + hsng + "\"," +
                    "\"dngCd\": \"" + dng + "\"," +
                    "\"whsnSndDttm\": \"" + formatter.format(Date(date)) + "\"," +
                    "\"chnlDvcd\": \"APP\"" +
                    "}"
            else "{" +
                    "\"srchFlg\": \"14\"," +
                    "\"hsngCd\": \"" + hsng + "\"," +
                    "\"dngCd\": \"" + dng + "\"," +
                    "\"sqms\": \"" + ARManager.area + "\"," +
                    "\"whsnSndDttm\": \"" + formatter.format(Date(date)) + "\"," +
                    "\"chnlDvcd\": \"APP\"" +
                    "}"

            val responseBody = "{" +
                    "\"header\":" + header +
                    ", \"data\":" + parse14 + "" +
                    "}"
            Log.d("devlog14", "responseBody : $parse14")
            Thread {
                HttpRequestModule().post(SERVICE_URL, responseBody, callback)
            }.start()
        }

        /**
         * dan is sent as hsngCd through Long-to-string conversion. d and h become dngCd and hoCd.
         * No sqms is ever included, whatever ARManager.area holds.
         */
        fun parse22(dan: Long, d: String, h: String, callback: (Int, String) -> Unit) {
            val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

            val date = System.currentTimeMillis()

            val parse22 = "{" +
                    "\"srchFlg\": \"22\"," +
                    "\"hsngCd\": " +"\""+ dan +"\","+
                    "\"dngCd\": " +"\""+ d +"\","+
                    "\"hoCd\": " +"\""+ h +"\","+
                    "\"whsnSndDttm\": " +"\""+ formatter.format(Date(date)) +"\","+
                    "\"chnlDvcd\": \"APP\"" +
                    "}"

            val responseBody = "{" +
                    "\"header\":" + header +
                    ", \"data\":" + parse22 + "" +
                    "}"
            // Unlike parse13 and parse14, this logs the whole envelope, header included.
            Log.d("devlog22", "responseBody : $responseBody")
            Thread {
                HttpRequestModule().post(SERVICE_URL, responseBody, callback)
            }.start()
        }
    }
}
