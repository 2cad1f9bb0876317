/*
 * Stateless Android helpers in one object, each called on its own with a Context or View. They
 * cover text and byte conversions, layout unit math, path and version parsing, and device or
 * system queries such as fingerprint, notification and accessibility state. Some helpers change
 * storage or system state: they delete cache files, clear WebView cookies, render views into JPEG
 * files and send broadcasts for media scanning and launcher badges. The object holds no fields;
 * the only value kept between calls is the device UUID, stored through PrefManager.
 */
package com.garrara.oksavingbank.util

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

object Util {

    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // JPEG has no alpha channel, so transparent pixels lose their transparency; quality 100
        // keeps compression loss as low as the format allows.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    fun getURLDecodeString(value: String?): String? {
        var result = value
        try {
            // If the decoder rejects the input, such as a stray '%' not followed by two hex
            // digits, the exception is swallowed and the input is returned unchanged.
            result = URLDecoder.decode(value, "UTF-8")
        } catch (e: Exception) {
        }
        return result
    }

    fun clearString(str: String) {
        println(str)
        // 입력 문자열로 데이터 생성
        val data = str.toByteArray(Charsets.UTF_8)

// 데이터 복사본 생성하여 값 변경
        val copy = String(data, Charsets.UTF_8)
        try {
            val stringValueField: Field = String::class.java.getDeclaredField("value")
            stringValueField.isAccessible = true
            val chars = stringValueField.get(copy) as CharArray

// char 배열(데이터)의 각 글자에 '*'를 대입...
            for (i in 0 until chars.size) {
                chars[i] = '*'
            }
            println(str)
            // 복사본 문자열의 내부 char 배열을 직접 변경
            val value: CharArray = stringValueField.get(copy) as CharArray
            value[0] = 'J'
            value[1] = 'a'
            value[2] = 'v'
            value[3] = 'a'
            value[4] = ' '
            println("Hello World")
            println("Hello World")
        } catch (e: Exception) {
        }
    }

    /**
     * Passing null targets the app's cache directory. Only files are deleted; subdirectories are
     * walked recursively but the directories themselves are left in place.
     */
    fun clearApplicationCache(context: Context, file: File?) {
        var dir = file
        if (file == null) {
            dir = context.getCacheDir()
        }
        if (dir != null) {
            val children = dir.listFiles()
            try {
                for (file1 in children) {
                    if (file1.isDirectory()) {
                        clearApplicationCache(context, file1)
                    } else {
                        file1.delete()
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one from iterating a directory listing, ends the loop
                // at that level and is only logged.
                BaseLog.d(e.localizedMessage)
            }
        }
    }

    /**
     * Views can hold a wrapped context, so the chain of ContextWrapper base contexts is unwrapped
     * until an Activity turns up; null is returned when the chain ends on a context that is not a
     * wrapper.
     */
    fun getActivity(view: View): Activity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun getDeviceUUID(context: Context): String {
        var uuidString: String? = null
        // The UUID is generated once and cached in PrefManager; later calls skip generation and
        // return the stored value.
        if (PrefManager.getDeviceUUID(context, "") == "") {
            val androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID
            )
            try {
                // Any ANDROID_ID other than this one listed value is hashed into a name-based
                // UUID, so the same ANDROID_ID always yields the same UUID; the listed value falls
                // back to the telephony device ID instead.
                if ("9774d56d682e549c" != androidId) {
                    val uuid = UUID.nameUUIDFromBytes(androidId!!.toByteArray(Charset.forName("utf8")))
                    uuidString = uuid.toString()
                } else {
                    val service = context.getSystemService(Context.TELEPHONY_SERVICE)
                    if (service == null) {
                        throw NullPointerException("null cannot be cast to non-null type android.telephony.TelephonyManager")
                    }
                    val deviceId: String = (service as TelephonyManager).getDeviceId()
                    val uuid = UUID.nameUUIDFromBytes(deviceId.toByteArray(Charset.forName("utf8")))
                    uuidString = uuid.toString()
                }
                PrefManager.setDeviceUUID(context, uuidString!!)
            } catch (e: UnsupportedEncodingException) {
                // Falls back to a random UUID, which is then cached like the derived one.
                PrefManager.setDeviceUUID(context, UUID.randomUUID().toString())
            }
        }
        return PrefManager.getDeviceUUID(context, "")
    }

    fun getDevicePhoneNum(context: Context): String {
        var result: String? = null
        result = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).getLine1Number()

        // A null line number from the telephony service becomes an empty string.
        return result ?: ""
    }

    fun convertPixelToDp(context: Context, px: Int): Int {
        // Truncates toward zero: at density 2.75, 100 px gives 36.36, returned as 36.
        return (px / context.resources.getDisplayMetrics().density).toInt()
    }

    fun getBase64EncodeString(value: ByteArray?): String {
        // No line breaks and no trailing '=' padding: the bytes of "ab" encode to "YWI" instead of
        // "YWI=".
        return Base64.encodeToString(value, Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun getBase6DecodeByteArray(value: String?): ByteArray {
        // Uses the same flags as the encoders in this object, so their unpadded output decodes
        // back to the original bytes.
        return Base64.decode(value, Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun getFileName(fileUri: String): String {
        return if (TextUtils.isEmpty(fileUri)) {
            ""
        } else {
            val index = fileUri.lastIndexOf("/")
            // Returns the text after the last '/', e.g. "a/b/img.jpg" gives "img.jpg"; a slash
            // only at index 0 fails the index > 0 check, so "/img.jpg" comes back whole.
            if (index > 0) fileUri.substring(index + 1) else fileUri
        }
    }

    fun getURLEncodeString(value: String?): String? {
        var result = value
        try {
            // Form encoding turns spaces into '+', e.g. "a b&c" becomes "a+b%26c".
            result = URLEncoder.encode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
        }
        return result
    }

    fun showLog(context: Context?, message: String) {
        val length = message.length
        val range_unit = 4096 // Max length of LogCat
        // The loop splits the message into 4096-character chunks so each fits one log entry; a
        // 5000-character message logs 0..4096 and then 4096..5000.
        for (i in 0..length / range_unit) {
            val start = i * range_unit
            var end = (i + 1) * range_unit
            end = if (end > length) length else end
            BaseLog.e(message.substring(start, end))
        }
    }

    /**
     * Returns -1 below Android M, without the fingerprint permission, or with no detected
     * hardware; 0 when hardware exists but no fingerprint is enrolled; 1 when at least one is
     * enrolled.
     */
    fun getFingerprintStatus(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.USE_FINGERPRINT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return -1
            } else {
                return if (context.getSystemService(FingerprintManager::class.java)?.isHardwareDetected != true) {
                    -1
                } else if (!context.getSystemService(FingerprintManager::class.java)!!
                        .hasEnrolledFingerprints()
                ) {
                    0
                } else {
                    1
                }
            }

        } else {
            return -1
        }
    }

    fun convertDpToPixel(context: Context, dp:Float):Int {
        // Truncates like convertPixelToDp: 16 dp at density 2.75 gives 44 px.
        return (dp * context.getResources().getDisplayMetrics().density).toInt()
    }

    fun getBase64EncodeString(value: String): String = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP or Base64.NO_PADDING)
    /**
     * Returns -1, 0 or 1. Segments are compared as text until one differs, then that pair is
     * compared as integers: "1.2.10" vs "1.2.9" stops at index 2 and gives 1. When one version is
     * a prefix of the other, the longer one wins, so "1.2" vs "1.2.0" gives -1. Segments that are
     * not numbers throw NumberFormatException.
     */
    fun compareVersion(str1: String, str2: String): Int {
        val valArr1 = str1.split("\\.".toRegex()).toTypedArray()
        val valArr2 = str2.split("\\.".toRegex()).toTypedArray()

        var i = 0
        while (i < valArr1.size && i < valArr2.size && valArr1[i].equals(valArr2[i])) {
            i++
        }

        return if (i < valArr1.size && i < valArr2.size) {
            val diff = Integer.valueOf(valArr1[i]).compareTo(Integer.valueOf(valArr2[i]))
            Integer.signum(diff)
        } else {
            Integer.signum(valArr1.size - valArr2.size)
        }

    }

    fun areNotificationsEnabled(context: Context, channelId: String?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a null or empty channel id, or a channel that does not exist,
            // counts as disabled; below O the channel id is ignored and only the app-wide setting
            // is checked.
            if (channelId?.isEmpty() == false) {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = nm.getNotificationChannel(channelId) ?: return false
                // Both must hold: app-wide notifications on and the channel's importance not set
                // to NONE.
                return nm.areNotificationsEnabled() && channel.getImportance() != NotificationManager.IMPORTANCE_NONE
            }
            return false

        } else {
            val notificationManager = NotificationManagerCompat.from(context)
            return notificationManager.areNotificationsEnabled()
        }
    }

    fun screenShot(context: Context, view: View, fileName: String): File? {
        val bitmap = getBitmapFromView(view)

        // The file goes into the Pictures folder of shared external storage, and an existing file
        // with the same name is overwritten.
        val folder = File(Environment.getExternalStorageDirectory().toString() + "/Pictures")

        //Pictures폴더의 fileName 파일
        val file = File(folder, fileName)
        try {
            val out = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            //sd카드 갱신
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: IOException) {
            // An IOException while opening or writing yields null, and no scan broadcast is sent.
            return null
        }

        return file
    }

    fun getLauncherClassName(context: Context): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val pm = context.applicationContext.packageManager
        val resolveInfoList = pm.queryIntentActivities(intent, 0)

        // Returns the first launcher activity whose package matches this app, compared without
        // case, or null if none matches.
        for (resolveInfo in resolveInfoList) {
            val pkgName = resolveInfo.activityInfo.applicationInfo.packageName
            if (pkgName.equals(context.packageName, ignoreCase = true)) {
                return resolveInfo.activityInfo.name
            }
        }
        return null
    }

    /**
     * Depth-first delete: children go first because a directory can only be removed once it is
     * empty. The first failed delete returns false at once and stops the walk.
     */
    fun deleteCache(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteCache(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    fun clearAllCookie(context: Context) {
        // Lollipop and later clear and flush through CookieManager; older versions use
        // removeAllCookie and push the change through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            try {
                Thread.sleep(0)
            } catch (ignored: Exception) {
            }
            CookieManager.getInstance().flush()
            try {
                Thread.sleep(0)
            } catch (ignored: Exception) {
            }
        } else {
            CookieManager.getInstance().removeAllCookie()
            try {
                Thread.sleep(0)
            } catch (ignored: Exception) {
            }
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
            try {
                Thread.sleep(0)
            } catch (ignored: Exception) {
            }
        }
        try {
            // Blocks the calling thread for about one second before returning.
            Thread.sleep(1000)
        } catch (ignored: Exception) {
        }

    }

    /**
     * Broadcasts the count with this package and its launcher class name as extras; the class name
     * extra is null when getLauncherClassName finds no match.
     */
    fun setBadgeCount(context: Context, count: Int) {
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", getLauncherClassName(context))
        context.sendBroadcast(intent)
    }

    /**
     * The view must already be laid out: a width or height of 0 makes createBitmap throw
     * IllegalArgumentException. The bitmap is the view's full size in ARGB_8888.
     */
    fun getBitmapFromView(view: View?): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Draw the view inside the canvas
        view.draw(canvas)
        return returnedBitmap
    }

    fun getAppVersion(context: Context): String {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return packageInfo!!.versionName
    }

    /**
     * An installed app with no launcher entry still returns false, because only the presence of a
     * launch intent is checked.
     */
    fun getIsInstallApp(context: Context, pakageName: String?): Boolean {
        val packageManager = context.getPackageManager()

        val launchIntent = packageManager.getLaunchIntentForPackage(pakageName!!)
            ?: return false
        return true
    }

    fun getFileNameExtension(fileUri: String): String {
        return if (TextUtils.isEmpty(fileUri)) {
            ""
        } else {
            val index = fileUri.lastIndexOf(".")
            // Text after the last '.', e.g. "photo.jpg" gives "jpg"; a dot only at index 0, as in
            // ".hidden", or no dot at all gives "".
            if (index > 0) fileUri.substring(index + 1) else ""
        }
    }

    fun getTimeStamp(): String {
        var dateString: String? = null
        try {
            // Produces a 14-digit local-time stamp such as 20240131235959 (year, month, day, hour,
            // minute, second).
            dateString = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis())
        } catch (e: Exception) {
        }

        return dateString.toString()
    }

    fun checkScreenReaderEnabled(context: Context): Boolean {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // A screen reader counts as active only when accessibility is on and touch exploration is
        // enabled; accessibility services without touch exploration give false.
        return if (accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) true else false
    }
}
