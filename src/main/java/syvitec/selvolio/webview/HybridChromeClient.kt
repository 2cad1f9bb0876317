/*
 * Extends Cordova's system Chrome client to show page-load progress on an optional bar and to
 * answer web file-input requests. When the input asks for capture, it stores the WebView callback
 * in HybridData and checks or requests camera permission. It then launches the camera with an
 * output URI also kept in HybridData, so the activity's result handling can reach both. Otherwise
 * it opens an image picker and passes the chosen URIs, or null on cancel, straight to the
 * callback.
 */
package syvitec.selvolio.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.listener.OnCancelListener

import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.model.HybridData

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.cordova.engine.SystemWebChromeClient
import org.apache.cordova.engine.SystemWebViewEngine

open class HybridChromeClient : SystemWebChromeClient {
    val TAG: String = javaClass.simpleName
    private var progressBar: ProgressBar? = null

    constructor(engine: SystemWebViewEngine) : super(engine)

    constructor(engine: SystemWebViewEngine, progressbar: ProgressBar?) : this(engine) {
        progressBar = progressbar!!
    }

    /**
     * At 100 the bar is hidden; any other value shows it and sets its progress, so 40 shows the
     * bar at 40. Nothing happens when no bar was supplied.
     */
    open override fun onProgressChanged(view: WebView?, newProgress: Int) {
            newProgress.also {
                if (it == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = it
                }
            }
    }


    open override fun onShowFileChooser(
        webView: WebView?,
        filePathsCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The choice of path rests only on isCaptureEnabled, which reflects the capture attribute
        // of the web file input; accept types are not consulted.
        val isCameraCaptureEnable = fileChooserParams?.isCaptureEnabled!!
        if (isCameraCaptureEnable) {
            // The callback is stored globally before the permission check because the camera path
            // completes outside this method, after asynchronous permission and activity results.
            HybridData.webViewFilePathsCallback = filePathsCallback
            checkCameraPermission(webView?.context, filePathsCallback)
        } else {
            openFileChooser(webView?.context!!, fileChooserParams, filePathsCallback)
        }
        // Returning true means this client takes on answering the callback, including with null
        // when the user cancels.
        return true
    }


    /**
     * With permission already granted, this goes straight to the camera. Otherwise it requests
     * permission, first explaining in a dialog when Android says a rationale should be shown.
     */
    private fun checkCameraPermission(
        context: Context?,
        callback: ValueCallback<Array<Uri>>?
    ) {
        context!!.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        it as AppCompatActivity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // The dialog is not cancelable, so the user must choose OK, which requests
                    // permission, or cancel, which answers the page with null and clears the
                    // stored callback.
                    AlertDialog.Builder(it)
                        .setTitle("")
                        .setMessage(
                            (context as InAppUpdate).getResourceID(
                                "webview_camera_permission",
                                "string"
                            )
                        )
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            ActivityCompat.requestPermissions(
                                it,
                                arrayOf(Manifest.permission.CAMERA),
                                55655
                            )
                        }
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                            callback?.onReceiveValue(null)
                            HybridData.webViewFilePathsCallback = null

                        }
                        .setCancelable(false)
                        .show().apply {
                            // Removes the default focus from the negative button once the dialog
                            // is shown.
                            getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus()
                        }
                } else {
                    // Both branches use request code 55655, and the grant result is delivered to
                    // the activity, not to this class.
                    ActivityCompat.requestPermissions(
                        it as Activity,
                        arrayOf(Manifest.permission.CAMERA),
                        55655
                    )
                }
            } else {
                launchCamera(it)
            }
        }
    }

    /**
     * Names the photo from the current time in yyyyMMddHHmmss form plus .jpg, so captures one
     * second apart get different files.
     */
    private fun launchCamera(context: Context?) {
        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        var photoUri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(
                context!!,
                context.applicationContext?.packageName + ".provider",
                File(context?.filesDir, timeStamp.toString() + ".jpg")
            )
        } else {
            // Below API 24, a plain file URI in the app's external Pictures directory is used.
            Uri.fromFile(File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), timeStamp.toString() + ".jpg"))
        }
        // With EXTRA_OUTPUT set, the camera writes the image to this URI rather than returning it.
        // The URI is kept in HybridData so the handler for request code 2001 can pass it to the
        // page.
        HybridData.webViewCameraUri = photoUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        (context as AppCompatActivity).startActivityForResult(intent, 2001)
    }

    private fun openFileChooser(
        context: Context,
        fileChooserParams: FileChooserParams?,
        callback: ValueCallback<Array<Uri>>?
    ) {
        // The camera tile is hidden, so this path only picks existing images; cancelling answers
        // the page with null.
        val tedImagePickerBuilder: TedImagePicker.Builder = TedImagePicker.with(context as AppCompatActivity).showCameraTile(false)
            .setCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    callback?.onReceiveValue(null)
                }
            })

        // Multiple selection is used only when the page's input allows it, and the URI list
        // becomes the array the WebView callback expects. Single mode wraps the one URI in a
        // one-element array.
        if (fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
            tedImagePickerBuilder.startMultiImage{ uriList ->
                val uris = uriList.toTypedArray()
                callback?.onReceiveValue(uris)
            }
        } else {
            tedImagePickerBuilder.start { uri ->
                callback?.onReceiveValue(arrayOf(uri))
            }
        }
    }

}
