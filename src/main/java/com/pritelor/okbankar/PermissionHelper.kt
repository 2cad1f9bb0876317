/*
 * Asks for, and checks, fine location and camera permissions as one set. The request uses code 0,
 * so the activity's permission-result handler sees that code.
 */
package com.pritelor.okbankar

import android.Manifest
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper {
    companion object {
        private val permissionStrings = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA)

        fun requestPermissions(activity: AppCompatActivity) {
            ActivityCompat.requestPermissions(activity, permissionStrings, 0)
        }

        /**
         * True only when both permissions are granted. If either is missing, the result is false.
         */
        fun hasPermissions(activity: AppCompatActivity): Boolean = permissionStrings.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
