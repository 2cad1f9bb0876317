/*
 * Creates the ARCore session for the AR screen and turns session failures and other errors into a
 * log entry plus a long toast. createARSession takes its activity from ARSurfaceActivity.instance,
 * so that activity must already be set, and it returns null instead of a session when permissions
 * are missing, which callers have to handle. The UnavailableException subtypes sorted in
 * handleSessionException are the ones the Session constructor can throw.
 */
package com.pritelor.okbankar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pritelor.okbankar.activity.ARSurfaceActivity
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException

class ARSessionHelper {
    companion object {
        var installRequested = false

        fun createARSession(): Session? {
            // The `!!` throws NullPointerException if ARSurfaceActivity.instance has not been
            // assigned yet.
            val activity = ARSurfaceActivity.instance!!

            if (!PermissionHelper.hasPermissions(activity)) return null
            val session = Session(activity)

            val config = Config(session)
            // Sceneform's ArSceneView expects this mode, in which frame updates use the newest
            // camera image instead of waiting for a fresh one.
            config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
            session.configure(config)

            return session
        }

        fun handleSessionException(activity: AppCompatActivity, sessionException: UnavailableException) {
            // Each known subtype gets its own message; any other UnavailableException falls
            // through to the generic text.
            val message: String = when (sessionException) {
                is UnavailableArcoreNotInstalledException -> "Please install ARCore"
                is UnavailableApkTooOldException -> "Please update ARCore"
                is UnavailableSdkTooOldException -> "Please update this app"
                is UnavailableDeviceNotCompatibleException -> "This device does not support AR"
                else -> "Failed to create AR session"
            }
            Log.e("E", "Exception: $sessionException")

            Toast.makeText(activity, message, Toast.LENGTH_LONG)
                    .show()
        }

        fun displayError(context: Context, errorMsg: String, problem: Throwable) {
            val tag = context.javaClass.simpleName
            var toastText = errorMsg
            // The throwable's message is appended when present, so "Load failed" with message
            // "timeout" becomes "Load failed: timeout"; the log call is the same in both branches.
            if (problem.message != null) {
                Log.e(tag, errorMsg, problem)
                toastText += ": " + problem.message
            } else {
                Log.e(tag, errorMsg, problem)
            }

            // Posting to the main looper lets displayError be called from a background thread,
            // since the toast has to be shown on a looper thread.
            Handler(Looper.getMainLooper())
                    .post {
                        val toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
        }
    }
}
