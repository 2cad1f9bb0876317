/*
 * Exposes three Cordova actions on Android: downloading a file over HTTP, picking files from
 * storage, and picking images from the gallery. execute parses the JSON argument string with Gson
 * into one of the nested data classes and dispatches on the action name. Downloads run through
 * Fuel, can show a progress notification, and can open the saved file in a viewer afterwards. The
 * target file is built by resolveDownloadFile so that it stays inside a chosen base directory.
 * Picker results arrive later, through the picker's own callbacks or onActivityResult, and go to
 * the CallbackContext stored by the most recent execute call.
 */
package selvolio.plugin.contents

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.listener.OnCancelListener
import syvitec.filepicker.MaterialFilePicker
import syvitec.selvolio.plugin.SelvoLioPlugin
import syvitec.selvolio.value.Constant
import java.io.File
import java.util.Arrays
import java.util.regex.Pattern
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaWebView
import org.json.JSONException
import org.json.JSONObject

class ContentsPlugin : SelvoLioPlugin() {
    companion object {
        //Contents plugin action define.
        private const val FILE_PICK          = "filePick"
        private const val IMAGE_PICK         = "imagePick"
        private const val FILE_DOWNLOAD      = "fileDownload"
        private const val FILE_DOWNLOAD_GET  = "get"
        private const val FILE_DOWNLOAD_POST = "post"
        /**
         * Request code for the file picker activity; onActivityResult answers only results that
         * carry this code.
         */
        private const val PARAM_FILE_PICK    = 40001
        private const val PARAM_PHOTO_PICK   = 40002
        /**
         * Joins several picked paths or URIs into one success string, so two results come back as
         * "first@,#second".
         */
        private const val ARRAY_SEPERATOR    = "@,#"
        /**
         * Every download notification is posted on this one channel; individual downloads are told
         * apart by their notification id.
         */
        private const val NOTIFICATION_CHANNELID = "fileDownloadChannel"
    }

    /**
     * Incremented once per download to give each download its own notification id, so parallel
     * downloads update separate notifications instead of overwriting one.
     */
    private var mChannelSequence = 0
    private var isPhotoMultiple = false
    /**
     * Overwritten by every execute call; picker results are delivered to whichever context was
     * stored last, while downloads receive their context as a parameter and keep it.
     */
    private var callbackContext: CallbackContext? = null
    /**
     * Looked up once in initialize and reused for every notification; it stays null if Cordova
     * passes no activity, and the safe calls then skip all notification work.
     */
    internal var notificationManager : NotificationManager? = null

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    override fun initialize(cordova : CordovaInterface?, webView : CordovaWebView?) {
        super.initialize(cordova, webView)
        if (notificationManager == null) {
            notificationManager = cordova?.activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        }
    }

    /**
     * Executes the request.
     *
     * @param action            The action to execute.
     * @param args              JSON string of arguments for the plugin.
     * @param callbackContext        The callback id used when calling back into JavaScript.
     * @return              Always true.
     */
    @Throws(JSONException::class)
    override fun execute(action : String?, args : String?, callbackContext : CallbackContext?) : Boolean {
        // Stored before dispatch so that the asynchronous picker callbacks and onActivityResult
        // can answer this call later.
        this.callbackContext = callbackContext
        when (action) {
            FILE_DOWNLOAD  -> {
                val threadPool = this.cordova.threadPool
                // The url and fileName checks below run before any download work starts, which is
                // why both download functions may treat url as present.
                val argument: FileDownload = Gson().fromJson(args, FileDownload::class.java)
                if (argument.url != null) {
                    if (argument.fileName != null) {
                        //Get,Post 요청 handling을 위해 구분
                        if (argument.requestType.equals(FILE_DOWNLOAD_GET)) {
                            fileGetDownload(argument, callbackContext)
                        } else {
                            filePostDownload(argument, callbackContext)
                        }
                    } else {
                        callbackContext?.error("File name is not defined.")
                    }
                } else {
                    callbackContext?.error("url is not defined.")
                }
            }
            IMAGE_PICK -> startPhotoPicker(Gson().fromJson(args, ImagePicker::class.java))
            FILE_PICK -> startFilePicker(Gson().fromJson(args, FilePicker::class.java))
            else -> callbackContext?.error("Unknown action.")
        }
        // Unknown actions still return true and are answered with an error.
        return true
    }

    private fun fileGetDownload(fileDownload : FileDownload, callbackContext: CallbackContext?) {
        // A download without a location goes to the app-specific external Downloads directory; a
        // download with a location goes relative to the root of external storage.
        var file: File = (if (fileDownload.location == null) {
            resolveDownloadFile(File("${cordova.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}"), null, fileDownload.fileName)
        } else{
            resolveDownloadFile(File("${Environment.getExternalStorageDirectory().absolutePath}"),
                    fileDownload.location, fileDownload.fileName)
        }) ?: run {
            // A null result means the name is missing or the resolved path leaves the base
            // directory, so nothing is downloaded.
            callbackContext?.error("Invalid file path.")
            return
        }

        var percent = 0
        // Keeps this download's notification id so that later updates and the cancel reach the
        // same notification.
        var chnlId: Int = ++mChannelSequence
        var mBuilder: NotificationCompat.Builder? = null

        if (fileDownload.progress) {
            // The notification stays ongoing until it is cancelled on success or failure, and it
            // alerts only when first posted, not on each progress update.
            mBuilder = NotificationCompat.Builder(cordova.activity).setOngoing(true).setOnlyAlertOnce(true).setAutoCancel(true)
                    .setContentTitle(cordova.activity.resources.getString(getResourceID("action_download", "string")))
                    .setContentText(fileDownload.fileName)
                    .setSmallIcon(getResourceID("misc_download", "drawable"))
                    .setProgress(100, 0, false)

            // Notification channels exist only from Android O on; creating a channel with an id
            // that already exists does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The user-visible name of the channel.
                val name = "File Download"

                val importance = NotificationManager.IMPORTANCE_LOW
                val mChannel = NotificationChannel(NOTIFICATION_CHANNELID, name, importance)

                // Configure the notification channel.
                mChannel.enableVibration(false)
                mChannel.enableLights(false)

                notificationManager?.createNotificationChannel(mChannel)
                mBuilder?.setChannelId(NOTIFICATION_CHANNELID)
            }
            notificationManager?.notify(chnlId, mBuilder?.build())
        }

        try{
            // Only mistakes thrown while the request is being built land in the catch below;
            // errors during the transfer itself come back as Result.Failure in response.
            fileDownload.url?.httpDownload()
                    ?.fileDestination { response, url ->
                        if (!file.parentFile.exists()) {
                            file.parentFile.mkdirs()
                        }

                        file
                    }
                    ?.progress { readBytes, totalBytes ->
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {

                            // When the server sends no content length, totalBytes is not positive
                            // and the bar is left as it is instead of dividing by it.
                            if (fileDownload.progress && totalBytes > 0) {
                                // The percentage is truncated to an integer; 512 of 2048 bytes
                                // gives 25, and the notification is only re-posted when that
                                // integer changes.
                                val progress = (readBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
                                if (progress != percent) {
                                    mBuilder?.setProgress(100, progress, false)
                                    notificationManager?.notify(chnlId, mBuilder?.build())
                                    percent = progress
                                }
                            }
                        }
                    }
                    ?.timeout(Constant.Common.NETWORK_TIMEOUT)
                    ?.response { request, response, result ->
                        when (result) {
                            is Result.Failure -> {
                                result.error.exception.printStackTrace()
                                // Cancels unconditionally; without a progress notification there
                                // is nothing posted under this id, so the cancel has no visible
                                // effect.
                                notificationManager?.cancel(chnlId)
                                callbackContext?.error(result.error.exception.message)
                            }
                            is Result.Success -> {
                                if (fileDownload.progress) {
                                    notificationManager?.cancel(chnlId)
                                }

                                if (fileDownload.notify) {
                                    Toast.makeText(cordova.context,
                                            String.format(cordova.activity.resources.getString(getResourceID("action_download_complete", "string"))
                                                    ,fileDownload.fileName), Toast.LENGTH_SHORT).show()
                                }

                                if (fileDownload.open) {
                                    val mimetypemap = MimeTypeMap.getSingleton()
                                    val intent = Intent( Intent.ACTION_VIEW )
                                    // The MIME type comes from the saved file's extension, so
                                    // "report.PDF" is looked up as "pdf"; it is null when the
                                    // extension is unknown.
                                    var mimetype  = mimetypemap.getMimeTypeFromExtension(fileExt(file.absolutePath))

                                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                                        var contentUri = FileProvider.getUriForFile(cordova.context!!, cordova.context?.applicationContext?.packageName + ".provider", file)
                                        intent.setDataAndType(contentUri,mimetype )
                                        // Grants the receiving viewer read access to the content
                                        // URI; without it the viewer cannot open the file.
                                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    }else{
                                        intent.setDataAndType( Uri.fromFile(file) , mimetype)
                                    }
                                    try {
                                        cordova.activity.startActivity(intent)

                                        // Success is reported only after a viewer activity has
                                        // been started; if none can handle the type, the call ends
                                        // with an error even though the file is saved.
                                        callbackContext?.success();
                                    }
                                    catch (e: ActivityNotFoundException) {
                                        callbackContext?.error("no applications to run ${fileDownload.fileName}.")
                                    }
                                } else {
                                    callbackContext?.success()
                                }
                            }
                        }
                    }
        }catch (exception: java.lang.Exception){
            if (fileDownload.progress) {
                notificationManager?.cancel(chnlId)
            }
            callbackContext?.error(exception.message)
        }
    }

    @Throws(JSONException::class)
    private fun filePostDownload(fileDownload : FileDownload, callbackContext: CallbackContext?) {

        var file: File = (if (fileDownload.location == null) {
            // Unlike the GET path, a download without a location goes to the shared public
            // Downloads directory rather than the app-specific one.
            resolveDownloadFile(File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}"), null, fileDownload.fileName)
        } else{
            resolveDownloadFile(File("${Environment.getExternalStorageDirectory().absolutePath}"),
                    fileDownload.location, fileDownload.fileName)
        }) ?: run {
            callbackContext?.error("Invalid file path.")
            return
        }

        var percent = 0
        var chnlId: Int = ++mChannelSequence
        var mBuilder: NotificationCompat.Builder? = null


        if (fileDownload.progress)
        {
            // No progress bar is set here, so the notification shows none until the first progress
            // callback sets it.
            mBuilder = NotificationCompat.Builder(cordova.activity).setOngoing(true).setOnlyAlertOnce(true).setAutoCancel(true)
                    .setContentTitle(cordova.activity.resources.getString(getResourceID("action_download", "string")))
                    .setContentText(fileDownload.fileName)
                    .setSmallIcon(getResourceID("misc_download", "drawable"));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var mChannel: NotificationChannel

                // The user-visible name of the channel.
                var name = "File Download"

                var importance = NotificationManager.IMPORTANCE_LOW
                mChannel = NotificationChannel(NOTIFICATION_CHANNELID, name, importance)

                // Configure the notification channel.
                mChannel.enableVibration(false)
                mChannel.enableLights(false)

                notificationManager?.createNotificationChannel(mChannel)
                mBuilder?.setChannelId(NOTIFICATION_CHANNELID)
            }
            notificationManager?.notify(chnlId, mBuilder?.build())
        }

        // Turns each top-level key of the optional data object into a request parameter; nested
        // objects stay whole as JSONObject values, and a missing data object gives no parameters.
        val parameters = ArrayList<Pair<String, Any?>>();
        var jsonObject = JSONObject((fileDownload.data ?: JsonObject()).toString())
        jsonObject.keys().forEach { it ->
            val valueForKey = jsonObject[it]
            parameters.add(Pair(it, valueForKey))
        }

        // The non-null assertion relies on execute having already rejected a null url.
        fileDownload.url!!.let {
            // Reached for every requestType except "get", but only "post" uses POST; null or any
            // other value is sent as GET with these parameters.
            Fuel.download(it, method = if (fileDownload.requestType == FILE_DOWNLOAD_POST) Method.POST else Method.GET, parameters = parameters)
                .fileDestination { _, _ ->
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }

                    file
                }
                .progress { readBytes, totalBytes ->
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        if (fileDownload.progress) {
                            // Treats a total of -1 as unknown length and leaves the bar unchanged;
                            // the update itself runs on the main looper, as in the GET path.
                            if (totalBytes.toInt() != -1) {
                                val progress = (readBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
                                if (progress != percent) {
                                    mBuilder?.setProgress(100, progress, false)
                                    notificationManager?.notify(chnlId, mBuilder?.build())
                                    percent = progress
                                }
                            }
                        }
                    }
                }
                .timeout(Constant.Common.NETWORK_TIMEOUT)
                .response { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            result.error.exception.printStackTrace()
                            notificationManager?.cancel(chnlId)
                            callbackContext?.error(result.error.exception.message)
                        }
                        is Result.Success -> {
                            if (fileDownload.progress) {
                                notificationManager?.cancel(chnlId)
                            }

                            if (fileDownload.notify) {
                                Toast.makeText(cordova.context,
                                        String.format(cordova.activity.resources.getString(getResourceID("action_download_complete", "string"))
                                        ,fileDownload.fileName), Toast.LENGTH_SHORT).show()
                            }

                            if (fileDownload.open) {
                                val mimetypemap = MimeTypeMap.getSingleton()
                                val intent = Intent( Intent.ACTION_VIEW )
                                val mimetype  = mimetypemap.getMimeTypeFromExtension(fileExt(file.absolutePath))
                                if (android.os.Build.VERSION.SDK_INT >= 24) {
                                    var contentUri = FileProvider.getUriForFile(cordova.context!!, cordova.context?.applicationContext?.packageName + ".provider", file)
                                    intent.setDataAndType(contentUri, mimetype)
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                }else{
                                    intent.setDataAndType( Uri.fromFile(file) , mimetype)
                                }
                                try {
                                    cordova.activity.startActivity(intent)
                                    callbackContext?.success();
                                }
                                catch (e: ActivityNotFoundException) {
                                    callbackContext?.error("no applications to run ${fileDownload.fileName}.")
                                }
                            } else {
                                callbackContext?.success()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Canonicalizes every part so that ".." and symbolic links are resolved before comparing; with
     * base "/sdcard", location "../x" becomes "/x" and is rejected. A fileName may name a
     * subdirectory, so "docs/a.pdf" is accepted, while "../a.pdf" resolves outside dir and makes
     * the result null.
     */
    private fun resolveDownloadFile(baseDir: File, location: String?, fileName: String?): File? {
        if (fileName == null) return null
        val base = baseDir.canonicalFile
        val dir = if (location == null) base else File(base, location).canonicalFile
        if (dir != base && !dir.path.startsWith(base.path + File.separator)) return null
        val file = File(dir, fileName).canonicalFile
        return if (file.path.startsWith(dir.path + File.separator)) file else null
    }

    fun fileExt(url: String): String? {
        var url = url
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"))
        }
        if (url.lastIndexOf(".") == -1) {
            return null
        } else {
            var ext = url.substring(url.lastIndexOf(".") + 1)
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"))
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"))
            }
            return ext.lowercase()
        }
    }

    /**
     * 'Parameter.extension' is just defined one.
     * split(",") 멀티확장자 처리를 위하. EX (.png|.jpg|.gif)
     */
    private fun startFilePicker(options: FilePicker) {
        // Builds a regex alternation from the comma-separated list, adding a leading dot where it
        // is missing; "png,.jpg" becomes ".png|.jpg|".
        var extension = ""
        val extArray: List<String> = options.extension.split(",")
        for (ext in extArray) {
            //Add dot
            if (!ext.startsWith(".")) {
                extension = extension + "." + ext + "|"
            } else {
                extension += ext + "|"
            }
        }

        var filePicker = MaterialFilePicker()
                .withActivity(cordova.activity)
                .withRequestCode(PARAM_FILE_PICK)
                .withMultiChooseMode(options.multiselect)

        if (options.extension.isNotEmpty()) {
            // The trailing bar is removed before compiling, so the filter matches names ending in
            // one of the listed extensions, e.g. "([\S])+(.png|.jpg)$".
            filePicker.withFilter(Pattern.compile("([\\S])+("+ extension.removeSuffix("|") +")$"))
        }
        if (!options.start.isNullOrEmpty()) {
            // The start folder is taken relative to the root of external storage.
            filePicker.withPath("${Environment.getExternalStorageDirectory().absolutePath}" + "/" + options.start)
        }
        // -1 means no maximum is passed to the picker.
        if (options.maxcount != -1) {
            filePicker.withMaxCount(options.maxcount)
        }

        // The result comes back through onActivityResult under PARAM_FILE_PICK; nothing is
        // reported from here.
        filePicker.start(this)
    }

    private fun startPhotoPicker(options : ImagePicker) {
        this.isPhotoMultiple = options.multiselect
        var photoPicker = TedImagePicker
            .with(cordova.activity)
            .showCameraTile(false)
            .setCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    callbackContext?.error("photo picker canceled.")
                }
            })

        if (this.isPhotoMultiple) {
            // A maxcount of 0 sets no limit; any other value is passed together with a formatted
            // message shown when the limit is reached.
            if (options.maxcount != 0) {
                photoPicker.max(
                        options.maxcount
                    ,String.format(cordova.activity.resources.getString(getResourceID("action_maxcount", "string")), options.maxcount)
                )
            }

            photoPicker.startMultiImage { uriList ->
                if (uriList.isEmpty()) {
                    callbackContext?.error("photo picker canceled.")
                } else {
                    var filePaths = ""
                    for (uri in uriList) {
                        filePaths += uri.toString() + ARRAY_SEPERATOR
                    }

                    callbackContext?.success(filePaths.removeSuffix(ARRAY_SEPERATOR))
                }
            }

        } else {
            photoPicker.start { uri ->
                callbackContext?.let {
                    val resultUri = arrayOf(uri.toString())
                    it.success(Arrays.toString(resultUri));
                }
            }
        }

    }

    /**
     * Called when the file picker activity completes.  The request code
     * determines where the request came from.
     *
     * @param requestCode   The request code originally supplied to startActivityForResult(),
     *                      allowing you to identify who this result came from.
     * @param resultCode    The integer result code returned by the child activity through its setResult().
     * @param intent         An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, intent : Intent?) {
        // Image picks never arrive here; they are answered through the picker callbacks in
        // startPhotoPicker.
        if (requestCode== PARAM_FILE_PICK){
            if (resultCode== Activity.RESULT_OK){
                var filePaths = ""
                intent?.let {
                    // Reads the picked paths from the picker's "result_file_path" extra; if the
                    // intent or the extra is missing, an empty string is reported as success.
                    val filePath = it.getStringArrayExtra("result_file_path")
                    filePath?.forEach { path ->
                        val file = File(path)
                        // Converting to a file URI and taking its path gives each entry as a plain
                        // path, joined with the separator like the image results.
                        val fileUri = Uri.fromFile(file)

                        filePaths += fileUri.path + ARRAY_SEPERATOR;
                    }
                }

                callbackContext?.success(filePaths.removeSuffix(ARRAY_SEPERATOR))
            } else {
                callbackContext?.error("file picker canceled.")
            }
        }
    }

    /**
     * Filled from the filePick argument JSON; extension is a comma-separated list and start is a
     * folder under external storage.
     */
    data class FilePicker (
            @SerializedName("multiselect") val multiselect : Boolean = false,
            @SerializedName("extension") val extension : String = "",
            @SerializedName("start") val start : String? = "",
            @SerializedName("maxcount") val maxcount : Int = -1
    )

    /**
     * Filled from the imagePick argument JSON; multiselect selects the multi-image flow, and
     * maxcount caps the selection there.
     */
    data class ImagePicker (
            @SerializedName("multiselect") val multiselect : Boolean = false,
            @SerializedName("maxcount") val maxcount : Int = -1,
            @SerializedName("camera") val camera : Boolean = false,
            @SerializedName("cameraOptions") val cameraOption : String
    )
    /**
     * Filled from the fileDownload argument JSON; location, if given, is a folder relative to
     * external storage, and data holds the request parameters.
     */
    data class FileDownload (
            @SerializedName("url") val url : String?,
            @SerializedName("location") val location : String?,
            @SerializedName("progress") val progress : Boolean = false,
            @SerializedName("open") val open : Boolean = false,
            @SerializedName("notify") val notify : Boolean = false,
            @SerializedName("requestType") val requestType : String? = FILE_DOWNLOAD_GET,
            @SerializedName("data") val data : JsonObject,
            @SerializedName("dataType") val dataType : String?,
            @SerializedName("fileName") val fileName : String?
    )
}
