package com.pritelor.okbankar.util

import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts a JSON body and hands the response code and body to the callback on the calling thread; a request that
 * fails to connect or read gives -1. Callers run it off the UI thread.
 */
class HttpRequestModule {
    fun post(url: String, body: String, callback: (Int, String) -> Unit) {
        val result = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                Pair(code, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
            } finally {
                connection.disconnect()
            }
        } catch (e: java.io.IOException) {
            Pair(-1, e.toString())
        }
        callback(result.first, result.second)
    }
}
