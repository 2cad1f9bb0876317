/*
 * Connects a Sceneform ArSceneView to the ARCore-Location LocationScene and to the activity's
 * pause and resume. The scene's update listener builds the LocationScene on the first frame
 * callback and uses its first device location fix to run BuildingMarker.parse11 once and store
 * that fix in ARManager. After that it passes each tracked frame to the LocationScene.
 * resumeARScene creates and attaches the ARCore session the first time it runs, and pauseARScene
 * and resumeARScene forward to both the view and the LocationScene.
 */
package com.pritelor.okbankar

import android.app.Activity
import android.location.Location

import com.pritelor.okbankar.activity.ARSurfaceActivity
import com.pritelor.okbankar.util.ARManager
import com.google.android.gms.maps.LocationSource
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.UnavailableException
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.FrameTime

import uk.co.appoly.arcorelocation.LocationScene
import uk.co.appoly.arcorelocation.sensor.DeviceLocationChanged

class ARViewController(val arSceneView: ArSceneView) {

    /**
     * Stays null until the first scene update, so pause and resume before then skip it through the
     * safe calls.
     */
    var locationScene: LocationScene? = null

    var isFirst = true

    init {
        isFirst = true

        // renderer off
        arSceneView.planeRenderer.isEnabled = false
        arSceneView.planeRenderer.isVisible = false
        arSceneView.setCameraStreamRenderPriority(0)

        // UpdateListener 등록
        arSceneView.scene.addOnUpdateListener(object : com.google.ar.sceneform.Scene.OnUpdateListener {
            override fun onUpdate(frameTime: FrameTime?) {
                if (locationScene == null) {
                    // Built here on the first frame callback, not in init; the cast throws if
                    // ARSurfaceActivity.instance is still null at that point.
                    locationScene = LocationScene(ARSurfaceActivity.instance as Activity, arSceneView)
                    val scene = locationScene!!

                    // 내 위치 update Listener 부착
                    scene.setLocationChangedEvent(object : LocationSource.OnLocationChangedListener, DeviceLocationChanged {
                        override fun onChange(location: Location) {
                            // isFirst keeps parse11 to a single call for this controller.
                            if (isFirst) {
                                BuildingMarker.parse11()
                                isFirst = false
                            }

                            ARManager.locationInfo = location

                            // The listener removes itself after the first fix, so
                            // ARManager.locationInfo keeps only that first location and not later
                            // ones.
                            scene.setLocationChangedEvent(null)
                        }


                        override fun onLocationChanged(p0: Location?) {

                        }
                    })
                }

                // Before a session is running there is no frame, and this update ends here.
                val frame = arSceneView.arFrame ?: return

                // Frames in which the camera is not tracking, such as paused or still
                // initialising, are not passed to the LocationScene.
                if (frame.camera.trackingState != TrackingState.TRACKING) {
                    return
                }

                locationScene?.processFrame(frame)
            }
        })
    }

    fun pauseARScene() {
        arSceneView.pause()
        locationScene?.pause()
    }

    fun resumeARScene() {
        // A session is created only when the view has none; later resumes reuse the attached one.
        if (arSceneView.session == null) {
            try {
                val session = ARSessionHelper.createARSession()
                // createARSession returns null without permissions; the view is then resumed
                // without a session.
                if (session != null) arSceneView.setupSession(session)
            } catch (e: UnavailableException) {
                // The failure is shown as a toast, and the resume calls below still run.
                ARSessionHelper.handleSessionException(ARSurfaceActivity.instance!!, e)
            }
        }
        arSceneView.resume()
        locationScene?.resume()
    }
}
