/*
 * Opens a messaging composer from the web layer, either text-only or with an attached image. With
 * no image, the text goes out through an ACTION_VIEW intent as "sms_body". With an image, the
 * image string is turned into a Bitmap, written as a PNG by onSaveLocalStorage, and shared with
 * ACTION_SEND, aimed at a known compose activity when one is installed. The callback gets success
 * once the activity starts, or an ERROR result holding the exception text.
 */
package org.apache.cordova.nativesms

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import com.garrara.oksavingbank.util.BaseLog
import com.garrara.oksavingbank.util.Util

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray

/**
 * 문자 발송
 */
class NativeSMS : CordovaPlugin() {
    /**
     * sendSMS : String
     *  : 문자 메시지를 전송한다.
     *
     * args : Array
     *  : args[0] : 문자 메시지 내용
     *  : args[1] : 이미지 데이터(base64), 없으면 빈 문자열
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Any action other than "sendSMS" skips to return false, which tells Cordova the action
        // was not handled.
        when (action) {
            "sendSMS" -> {
                try {
                    // A missing index makes getString throw JSONException, which the catch below
                    // reports as an error.
                    val content = args.getString(0)
                    val imageData = args.getString(1)
                    // Only an exactly empty string picks the text-only path; any other value is
                    // treated as image data.
                    if (imageData == "") {
                        val iSend = Intent(Intent.ACTION_VIEW).apply {
                            putExtra("sms_body", content)
                            type = "vnd.android-dir/mms-sms"
                        }

                        cordova.activity.startActivity(iSend)
                    } else {
                        val imageFileByteArr = Util.getBase6DecodeByteArray(imageData)
                        var bitmap = BitmapFactory.decodeByteArray(imageFileByteArr, 0, imageFileByteArr.size)
                        // The name is always "temp", so each image send overwrites the same
                        // Pictures/temp.png.
                        val imageUri = onSaveLocalStorage(bitmap, "temp")
                        // Uri.EMPTY is the value onSaveLocalStorage returns when the write fails.
                        if (imageUri == Uri.EMPTY) {
                            throw IOException("Image could not be saved")
                        }

                        val iSend = Intent(Intent.ACTION_SEND).apply {
                            putExtra(Intent.EXTRA_TEXT, content)
                            putExtra(Intent.EXTRA_STREAM, imageUri)
                            type = "image/*"
                            // The read grant lets the receiving app open the content Uri produced
                            // by the FileProvider.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        //삼성 또는 기본 문자 앱이 있으면 해당 앱으로 지정한다
                        val packageList: List<ResolveInfo> = cordova.context.packageManager.queryIntentActivities(iSend, 0)
                        // The loop never breaks, so if several entries match, the last one in
                        // query order wins; if none match, the intent stays implicit and the
                        // system picks the app.
                        for (packageInfo in packageList) {
                            if ("com.samsung.android.messaging" == packageInfo.activityInfo.packageName && "com.samsung.android.messaging.ui.ComposeMessageMms" == packageInfo.activityInfo.name) {
                                // setClassName turns the intent into an explicit one aimed at this
                                // compose activity.
                                iSend.setClassName(packageInfo.activityInfo.packageName, packageInfo.activityInfo.name)
                            } else if ("com.android.mms" == packageInfo.activityInfo.packageName
                                && ("com.android.mms.ui.ComposeMessageActivity" == packageInfo.activityInfo.name || "com.android.mms.ui.ComposeMessageActivityCommon" == packageInfo.activityInfo.name)
                            ) {
                                iSend.setClassName(packageInfo.activityInfo.packageName, packageInfo.activityInfo.name)
                            }
                        }
                        cordova.activity.startActivity(iSend)
                    }

                    // Success means only that the composer was started, not that a message was
                    // sent.
                    callbackContext.success()
                    return true
                } catch (e: Exception) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, e.toString()))
                }
            }
        }
        return false
    }

    /**
     * onSaveLocalStorage : Uri
     *  : 외부 저장소의 Pictures 폴더에 파일을 저장한다.
     *
     * bitmap : Bitmap
     *  : 저장할 이미지 파일
     *
     * fileName : String
     *  : 저장할 파일 명
     */
    private fun onSaveLocalStorage(bitmap: Bitmap, fileName: String): Uri {
        // The .png extension matches the PNG format used in compress below.
        val fn = "$fileName.png"
        // For example, "temp" becomes "<external storage root>/Pictures/temp.png".
        val path = Environment.getExternalStorageDirectory().absolutePath + "/Pictures/" + fn
        val file = File(path)
        try {
            // If the file already exists, createNewFile returns false, and FileOutputStream then
            // truncates it before writing.
            file.createNewFile()
            val out = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(file)
            } else {
                val context = cordova.activity
                FileProvider.getUriForFile(context, context.packageName + ".provider", file)
            }
        } catch (e: FileNotFoundException) {
            // Both catches only log and fall through to the Uri.EMPTY return.
            BaseLog.e("FileNotFoundException : " + e.message)
        } catch (e: IOException) {
            BaseLog.e("IOException : " + e.message)
        }
        // On a write failure Uri.EMPTY is returned, and the caller reports an error instead of
        // starting the share intent.
        return Uri.EMPTY
    }
}
