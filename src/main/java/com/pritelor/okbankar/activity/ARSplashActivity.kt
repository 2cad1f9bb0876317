package com.pritelor.okbankar.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.google.ar.core.ArCoreApk
import com.pritelor.okbankar.util.ARManager

/**
 * Entry of the AR screens from the plugin: clears the exit flag left by the last visit, whose screens close
 * themselves while it is set, and opens the AR screen, in AR mode where ARCore supports the device and on the map
 * otherwise.
 */
class ARSplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARManager.isAppExit = false
        val availability = ArCoreApk.getInstance().checkAvailability(this)
        // While ARCore is still checking in the background its answer is transient: ask again 200 ms later.
        if (availability.isTransient) {
            Handler(Looper.getMainLooper()).postDelayed({ if (!isFinishing && !isDestroyed) recreate() }, 200)
            return
        }
        ARManager.isARMode = availability.isSupported
        startActivity(Intent(this, ARSurfaceActivity::class.java))
        finish()
    }
}
