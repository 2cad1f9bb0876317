/*
 * Cordova plugin that shares text through the system chooser or downloads a file into the public
 * Downloads directory. execute dispatches on the action name. The two text actions send the first
 * argument as a text/plain ACTION_SEND intent. The file action opens the URL to read its
 * Content-Disposition header for a file name, checks that the name stays inside Downloads, and
 * hands the URL to DownloadManager. Unknown actions return false.
 */
package org.apache.cordova.nativeshare

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.net.URL
import java.net.URLConnection
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException

class NativeShare : CordovaPlugin() {
    companion object {
        private const val shareText = "shareText"
        private const val shareUrl = "shareURL"
        private const val shareFile = "shareFile"
    }


    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        when(action){
            // Both actions are handled identically; on success the shared text is echoed back to
            // the JavaScript caller.
            shareText, shareUrl ->{
                try {
                    // This local shadows the companion constant of the same name; getString throws
                    // JSONException when index 0 is missing, which is reported as JSON_EXCEPTION.
                    val shareText:String? = args.getString(0)
                    val shareIntent = Intent()
                    shareIntent.type = "text/plain"
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                    // A null title leaves the chooser heading to the system default.
                    val chooser = Intent.createChooser(shareIntent, null)
                    cordova.activity.startActivity(chooser)
                    callbackContext.success(shareText)
                } catch (e: JSONException) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
                } catch (e: Exception) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, e.toString()))
                }
                return true
            }

            shareFile ->{
                val url: String = args.getString(0)
                val u = URL(url)
                // The connection is opened only to read the response headers; DownloadManager
                // requests the same URL again below.
                val conn: URLConnection = u.openConnection()
                conn.connect()
                var fileName = ""

                val headerFields: Map<String, List<String>> = conn.headerFields
                val extension: List<String>? = headerFields["Content-Disposition"]
                if (null != extension) {
                    // toString of the header list wraps the value in brackets, so parsing strips
                    // them: [attachment; filename="a.pdf"] splits on = to "a.pdf"], then quotes
                    // and ] are removed, giving a.pdf; with no = the name stays empty.
                    val fileinfo: String? = headerFields["Content-Disposition"].toString()
                    //=[file; filename="file_name_with_extension"]
                    var file: String? = null
                    if (fileinfo != null) {
                        if (fileinfo.indexOf("=") != -1) {
                            file = fileinfo.split("=").toTypedArray()[1]
                            file = file.replace("\"".toRegex(), "")
                            fileName = file.replace("]".toRegex(), "")
                        }
                    }
                } else {
                    // A response without a Content-Disposition header ends the action with an
                    // error instead of guessing a name.
                    callbackContext.error("파일 형식을 가져오지 못했습니다.")
                    return true
                }
                val path: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                val filePath = File(path, fileName)
                val basePath: String = File(path).canonicalPath
                val targetPath: String = filePath.canonicalPath
                // Canonical paths resolve .. segments, so a name like ../x.pdf lands outside
                // Downloads and is rejected; the separator suffix keeps a sibling directory such
                // as Downloads2 from matching the prefix.
                if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
                    callbackContext.error("파일 이름이 올바르지 않습니다.")
                    return true
                }

                val request = DownloadManager.Request(Uri.parse(url))
                        .setTitle(fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationUri(Uri.fromFile(filePath))//내장 다운로드 디렉토리 지정
                val manager = cordova.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                manager.enqueue(request)

                // Success is reported as soon as the request is queued, not when the download
                // finishes.
                callbackContext.success()
                return true
            }

            else -> return false
        }
    }

}
