/*
 * Detects shakes. "startWatch" registers an accelerometer listener and keeps the JavaScript
 * callback open; "stopWatch" unregisters it. onSensorChanged turns each reading into the total
 * acceleration in units of g. When that exceeds 3 g, it sends a kept OK result, at most once per
 * second. isShakeEnable records that watching was requested and isRegShakeStatus whether the
 * listener is registered now, so onPause and onResume can drop and restore the registration.
 * initialize must run before any action, because it sets up the sensor manager and the
 * accelerometer.
 */
package org.apache.cordova.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray

class Shake : CordovaPlugin(),
    SensorEventListener {
    /**
     * Minimum gap, in milliseconds, between two reported shakes.
     */
    private val SHAKE_SKIP_TIME = 1000
    /**
     * Compared against the acceleration magnitude in g. A device at rest reads about 1, so only a
     * jolt of over three times gravity counts.
     */
    private val SHAKE_THRESHOLD_GRAVITY = 3.0f
    private val actionStart = "startWatch"
    private val actionStop = "stopWatch"
    /**
     * Every shake result goes to the callback from the latest startWatch; a newer startWatch
     * replaces it.
     */
    private lateinit var shakeCallbackContext: CallbackContext

    private var isShakeEnable = false

    private var isRegShakeStatus = false
    private lateinit var mSensorManager: SensorManager
    private lateinit var mAccumulator: Sensor
    private var mShakeTime: Long = 0

    override fun initialize(cordova: CordovaInterface?, webView: CordovaWebView?) {
        super.initialize(cordova, webView)
        mSensorManager = cordova!!.activity
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The !! makes initialize throw on a device that reports no accelerometer.
        this.mAccumulator = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
    }

    override fun onResume(multitasking: Boolean) {
        super.onResume(multitasking)
        // Re-registers only when watching was requested and onPause had removed the listener.
        if (isShakeEnable && !isRegShakeStatus) {
            isRegShakeStatus = true
            mSensorManager.registerListener(
                this, mAccumulator, SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    override fun onPause(multitasking: Boolean) {
        super.onPause(multitasking)
        if (isShakeEnable && isRegShakeStatus) {
            isRegShakeStatus = false
            mSensorManager.unregisterListener(this)
        }
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        if (action == actionStart) {
            this.shakeCallbackContext = callbackContext
            // A repeated startWatch while the listener is registered only swaps the callback, so
            // the listener is never registered twice.
            if (!isRegShakeStatus) {
                isShakeEnable = true
                isRegShakeStatus = true
                mSensorManager.registerListener(
                    this, mAccumulator, SensorManager.SENSOR_DELAY_NORMAL
                )
            }
            return true
        } else if (action == actionStop) {
            if (isRegShakeStatus) {
                // Clearing both flags stops onResume from registering the listener again.
                isShakeEnable = false
                isRegShakeStatus = false
                mSensorManager.unregisterListener(this)
            }
            return true
        }

        return false
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            // 重力値で正規化
            val gX = x / SensorManager.GRAVITY_EARTH
            val gY = y / SensorManager.GRAVITY_EARTH
            val gZ = z / SensorManager.GRAVITY_EARTH
            // 加速度の算出
            val bSquare = gX * gX + gY * gY + gZ * gZ
            // Example: a reading of (0, 0, 9.81) gives b = 1. A reading of (20, 20, 9.81) gives
            // 2.04² + 2.04² + 1 ≈ 9.32, so b ≈ 3.05 and it counts as a shake.
            val b = Math.sqrt(bSquare.toDouble()).toFloat()

            if (b > SHAKE_THRESHOLD_GRAVITY) {
                val now = System.currentTimeMillis()
                //ファンクションの呼び出しを避けるため
                if (mShakeTime + SHAKE_SKIP_TIME > now) {
                    return
                }
                mShakeTime = now
                // JSにイベント送信
                val res = PluginResult(PluginResult.Status.OK)
                // Keeping the callback lets the same JavaScript success handler fire for every
                // later shake.
                res.setKeepCallback(true)
                shakeCallbackContext.sendPluginResult(res)
            }
        }
    }
}
