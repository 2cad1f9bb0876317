/*
 * Puts a live Camera preview on a SurfaceView. The camera opens and the preview starts when the
 * surface is created, and the preview stops and the camera is released when the surface is
 * destroyed or the view is detached. Parameters are saved on release and applied again on the next
 * open. Each preview frame passes through an internal callback that stores it in one of two
 * alternating fields for getCameraFrame and then goes to the user callback. Setters check the
 * camera's supported lists, and several of them stop and restart the preview around the change.
 * After takePicture the preview stays down until restart() is called.
 */
package com.rallelix.selvyimageprocessing.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own SurfaceHolder callback, so the camera's lifetime follows the surface. Every
 * public camera method returns false, null or -1 when no camera is open.
 */
@SuppressWarnings("deprecation")
class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Null whenever the camera is closed or failed to open; each accessor checks it before
     * touching the device.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Picks which buffer field the preview callback fills and which one getCameraFrame hands out;
     * only getCameraFrame flips it.
     */
    private boolean mIsSwitchedFrameBuffer = false;
    /**
     * These hold references to the arrays the camera passes to onPreviewFrame, and are cleared
     * when the view leaves the window.
     */
    private byte[] mPreviewFrameBuffer1;
    private byte[] mPreviewFrameBuffer2;
    /**
     * True only between a successful cameraStart and the next cameraStop, so repeated start or
     * stop calls do nothing.
     */
    private boolean mIsPreviewing = false;
    /**
     * Captured in cameraRelease and applied in cameraOpen, so settings such as sizes and modes
     * survive the surface being destroyed and recreated.
     */
    private Camera.Parameters mSavedParameters;
    /**
     * cameraOpen refuses to run without a surface, and initHolder skips registering again while
     * this is true.
     */
    private boolean mIsSurfaceCreated = false;
    /**
     * Set once a JPEG arrives; while true cameraStart does nothing, even after surface recreation,
     * until restart() clears it.
     */
    private boolean mIsTakePicture = false;
    /**
     * Never handed to the camera directly; the default preview callback calls it after storing the
     * frame.
     */
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * One-shot target for the next JPEG; it is cleared after delivery.
     */
    private Camera.PictureCallback mUserPictureCallback;
    private CameraView.CameraViewCallback mCameraViewCallback;
    /**
     * Rebuilt on every setFocusArea call from the current view size and display orientation.
     */
    private Matrix mViewToCamera;
    /**
     * The last angle given to setDisplayOrientation; setFocusArea rotates touch points back by
     * this amount.
     */
    private int mCameraOrientationDegree = 0;

    /**
     * One wrapper instance serves every autoFocus call, so each call replaces the target of the
     * previous one.
     */
    private AutoFocusCallback mDefaultAutoFocusCallback;

    public CameraPreviewView(Context context){
        super(context);
        init(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown order matters: the preview is stopped before the display is detached, and the
        // camera is released last, which also saves its parameters.
        super.onDetachedFromWindow();

        mPreviewFrameBuffer1 = null;
        mPreviewFrameBuffer2 = null;
        cameraStop();
        if (mCamera != null) {
            try {
                // Detaches the surface from the camera before release; a failure here is only
                // printed and release still runs.
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cameraRelease();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Must be set before cameraOpen, which returns false while no surface exists.
        mIsSurfaceCreated = true;
        cameraOpen();
        if (mCameraViewCallback != null) {
            // The listener runs with the camera open (if opening worked) but before the preview
            // starts.
            mCameraViewCallback.viewCreated();
        }
        // Does nothing when opening failed, because mCamera is still null.
        cameraStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        if (mCameraViewCallback != null) {
            // Only the new size is forwarded; the camera is not reconfigured here.
            mCameraViewCallback.viewChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases before notifying the listener. Removing the callback means this
        // holder no longer reports to the view until initHolder registers it again.
        mIsSurfaceCreated = false;
        cameraStop();
        cameraRelease();
        if (holder != null) {
            holder.removeCallback(this);
        }
        if (mCameraViewCallback != null) {
            mCameraViewCallback.viewDestroyed();
        }
    }

    private void init(Context context){
        // Registers for surface events first; the camera itself is only opened later, in
        // surfaceCreated.
        initHolder();
        mDefaultAutoFocusCallback = new AutoFocusCallback();
    }
    // ==============================================================
    // Camera control
    // ==============================================================

    public void initHolder() {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        if(!mIsSurfaceCreated){
            // Registration happens only while no surface exists. Push buffers is the surface type
            // camera preview needs on old platforms, and newer ones set it automatically.
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Returns false when there is no surface, when Camera.open throws, or when the preview display
     * cannot be attached. Camera.open picks the first back-facing camera.
     */
    public boolean cameraOpen() {
        // A newly opened camera is never previewing, so the flag is reset before anything else.
        mIsPreviewing = false;
        Camera camera = null;
        if (!mIsSurfaceCreated) {
            return false;
        }
        try
        {
            camera = Camera.open();
            mCamera = camera;
        }
        catch(Exception e)
        {
            return false;
        }
        if (camera != null) {
            try {
                camera.setPreviewDisplay(mHolder);
                // Applies the parameters saved by the last cameraRelease, restoring earlier
                // settings on the new instance.
                if (mSavedParameters != null) {
                    mCamera.setParameters(mSavedParameters);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Releases on failure so the device is not left held by a camera that has no
                // display.
                mCamera.release();
                mCamera = null;
                return false;
            }
        }

        mHolder.addCallback(this);
        return true;
    }

    // surfaceCreated에서 호출
    public void cameraStart() {
        if (mCamera != null && !mIsPreviewing && !mIsTakePicture) {
            setCameraDisplayOrientationByWindow(((Activity)getContext()).getWindowManager());
            mCamera.startPreview();
            mCamera.setPreviewCallback(mDefaultPreviewCallback);
            mIsPreviewing = true;
        }
    }

    // surfaceDestroyed에서 호출
    public void cameraStop() {
        if(mCamera != null && mIsPreviewing) {
            // Removes the callback before stopping so no more frames reach the buffers or the user
            // callback.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mIsPreviewing = false;
        }
    }

    // surfaceDestroyed에서 호출
    public void cameraRelease() {
        if (mCamera != null) {
            // Parameters are read before release, because the camera object cannot be used
            // afterwards.
            mSavedParameters = mCamera.getParameters();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCameraViewCallback(CameraView.CameraViewCallback callback) {
        mCameraViewCallback = callback;
    }

    /**
     * Sets the rotation the camera records for captured pictures, stopping and restarting the
     * preview around the change if it was running.
     */
    public boolean setCameraRotation(int orientation) {
        boolean wasPreviewing = false;
        if (mCamera == null) return false;
        if (mIsPreviewing) {
            cameraStop();
            wasPreviewing = true;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(orientation);
        mCamera.setParameters(params);
        if (wasPreviewing) {
            cameraStart();
        }
        return true;
    }

    public boolean setCameraRotationByWindow(WindowManager wm) {
        if (mCamera == null) return false;
        // Uses the same angle that is computed for the preview display orientation; the result of
        // setCameraRotation is ignored.
        int degrees = getCameraDisplayOrientation(wm);
        setCameraRotation(degrees);
        return true;
    }

    public boolean setCameraDisplayOrientation(int degrees) {
        if (mCamera == null) return false;
        mCamera.setDisplayOrientation(degrees);
        // Remembered so setFocusArea can undo this rotation when mapping touch points.
        mCameraOrientationDegree = degrees;
        return true;
    }

    public boolean setCameraDisplayOrientationByWindow(WindowManager wm) {
        if (mCamera == null || wm == null) return false;
        int degrees = getCameraDisplayOrientation(wm);
        mCamera.setDisplayOrientation(degrees);
        // Same as setCameraDisplayOrientation, with the angle computed from the current window
        // rotation.
        mCameraOrientationDegree = degrees;
        return true;
    }

    /**
     * Converts the display rotation into the clockwise angle for Camera.setDisplayOrientation,
     * using the info of camera 0. A front camera adds the rotation and then undoes its mirroring, and a
     * back camera subtracts it.
     */
    private int getCameraDisplayOrientation(WindowManager wm) {
        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            //get the rotation method available at android-8
            rotation = wm.getDefaultDisplay().getRotation();
        } else {
            //get the rotation method at previous version of android
            rotation = wm.getDefaultDisplay().getOrientation();
        }
        // A rotation value outside the four known constants falls through to 0 degrees.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.getCameraInfo(0, info);
        } else {
            // Before camera info was available, a back camera mounted at 90 degrees is assumed.
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }
        int result;
        // Worked examples: a back camera at 90 with display ROTATION_90 gives (90-90+360)%360 = 0.
        // A front camera at 270 with ROTATION_0 gives (270+0)%360 = 270, then (360-270)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


    /**
     * Returns false without storing anything when no camera is open. When not previewing, the
     * callback is just stored, and cameraStart wires the default callback later.
     */
    public boolean setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera == null) return false;
        mPreviewCallback = callback;
        if (mIsPreviewing) {
            // Instead of passing the user callback directly to the Camera.setPreviewCallback,
            // pass the default preview callback that keeps the latest frames for getCameraFrame.
            mCamera.setPreviewCallback(mDefaultPreviewCallback);
        }
        return true;
    }

    /**
     * Works only during preview and returns false otherwise or if the camera throws. Frame
     * delivery is switched off first, and the JPEG goes to the default picture callback, which
     * passes it on to the stored user callback.
     */
    public boolean takePicture(Camera.PictureCallback callback) {
        boolean ok = false;
        if (mCamera == null || callback == null) {
            return ok;
        }
        try {
            if (mIsPreviewing) {
                mCamera.setPreviewCallback(null);
                mCamera.takePicture(mDefaultShutterCallback, mDefaultRawPictureCallback,
                        mDefaultPictureCallback);
                mUserPictureCallback = callback;
                ok = true;
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        return ok;
    }

    public boolean autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera == null || callback == null) {
            return false;
        }
        // A later call overwrites the target of a focus request that is still pending, so only the
        // newest callback hears the result.
        mDefaultAutoFocusCallback.setAutoFocusCallback(callback);
        try {
            // Any exception from the camera, for example when focusing is not possible in the
            // current state, is printed and reported as false.
            mCamera.autoFocus(mDefaultAutoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean cancelAutoFocus() {
        if (mCamera == null) {
            return false;
        }
        mCamera.cancelAutoFocus();
        return true;
    }

    /**
     * Returns the buffer chosen by the flag and then flips the flag, so following frames go to the
     * other field. Example: with the flag false, buffer1 is returned and new frames go to buffer2
     * until the next call. Returns null before any frame arrives or after detach.
     */
    public byte[] getCameraFrame() {
        byte[] frame;

        if (mIsSwitchedFrameBuffer == false) {
            frame = mPreviewFrameBuffer1;
            mIsSwitchedFrameBuffer = true;
        }else{
            frame = mPreviewFrameBuffer2;
            mIsSwitchedFrameBuffer = false;
        }
        return frame;
    }

    public Camera.Size getPreviewSize() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPreviewSize();
    }

    /**
     * Membership uses Camera.Size equality, that is, width and height, and the preview is not
     * restarted around this change.
     */
    public boolean setPreviewSize(Camera.Size size) {
        if (mCamera == null) {
            return false;
        }

        if (getSupportedPreviewSizes().contains(size) == false) {
            return false;
        }

        Camera.Parameters p = mCamera.getParameters();
        p.setPreviewSize(size.width, size.height);
        mCamera.setParameters(p);
        return true;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    // 지정한 사이즈와 가장 가까운 화면 사이즈를 반환
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double)w / h;
        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // Kept apart from minDiff so the fallback pass starts fresh and is not affected by the
        // ratio-matched search.
        double currentMinDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - h) < currentMinDiff) {
                optimalSize = size;
                currentMinDiff = Math.abs(size.height - h);
            }
        }
        // No size matched the ratio, so the closest height is taken regardless of shape; an empty
        // list still yields null.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    public Camera.Size getPictureSize() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPictureSize();
    }

    public boolean setPictureSize(Camera.Size size) {
        if (mCamera == null) {
            return false;
        }

        // Checks against the filtered list, so a picture size is accepted only if some preview
        // size has a matching aspect ratio.
        if (getSupportedPictureSizes().contains(size) == false) {
            return false;
        }

        Camera.Parameters p = mCamera.getParameters();
        p.setPictureSize(size.width, size.height);
        mCamera.setParameters(p);
        return true;
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        if (mCamera == null) {
            return null;
        }
        // The list from getParameters is filtered in place before it is returned.
        List<Camera.Size> supportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
        checkSupportedPictureSizeAtPreviewSize(supportedPictureSizes);
        return supportedPictureSizes;
    }

    /**
     * Removes each picture size whose width/height ratio is not within 0.05 of any preview size.
     * Example: 4000x3000 (1.333) stays if 640x480 exists, and is dropped when only 16:9 previews
     * exist. The walk goes backwards so removing by index skips nothing, and nothing is filtered
     * when there are no preview sizes.
     */
    private void checkSupportedPictureSizeAtPreviewSize(List<Camera.Size> pictureSizes) {
        final double ASPECT_TOLERANCE = 0.05;

        List<Camera.Size> previewsSizes = getSupportedPreviewSizes();
        if (previewsSizes == null)
            return;
        for (int i = pictureSizes.size() - 1; i >= 0; i--) {
            Camera.Size pSize = pictureSizes.get(i);
            double pRatio = (double) pSize.width / pSize.height;
            boolean isContained = false;
            for (int j = previewsSizes.size() - 1; j >= 0; j--) {
                Camera.Size prSize = previewsSizes.get(j);
                double prRatio = (double) prSize.width / prSize.height;
                if (Math.abs(pRatio - prRatio) < ASPECT_TOLERANCE) {
                    isContained = true;
                    break;
                }
            }
            if(isContained==false){
                pictureSizes.remove(i);
            }
        }
    }

    public Integer getPreviewFormat() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPreviewFormat();
    }

    /**
     * A null or unsupported format is rejected by the list check; otherwise the preview is stopped
     * and restarted around the change if it was running.
     */
    public boolean setPreviewFormat(Integer format) {
        boolean wasPreviewing = false;
        if (mCamera == null) {
            return false;
        }

        if (getSupportedPreviewFormats().contains(format) == false) {
            return false;
        }

        if (mIsPreviewing) {
            cameraStop();
            wasPreviewing = true;
        }
        Camera.Parameters p = mCamera.getParameters();
        p.setPreviewFormat(format);
        mCamera.setParameters(p);
        if (wasPreviewing) {
            cameraStart();
        }
        return true;
    }

    public List<Integer> getSupportedPreviewFormats() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedPreviewFormats();
    }

    public Integer getPictureFormat() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPictureFormat();
    }

    /**
     * Same pattern as setPreviewFormat, applied to the captured picture format.
     */
    public boolean setPictureFormat(Integer format) {
        boolean wasPreviewing = false;
        if (mCamera == null) {
            return false;
        }

        if (getSupportedPictureFormats().contains(format) == false) {
            return false;
        }

        if (mIsPreviewing) {
            cameraStop();
            wasPreviewing = true;
        }
        Camera.Parameters p = mCamera.getParameters();
        p.setPictureFormat(format);
        mCamera.setParameters(p);
        if (wasPreviewing) {
            cameraStart();
        }
        return true;
    }

    public List<Integer> getSupportedPictureFormats() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedPictureFormats();
    }

    public String getFlashMode() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getFlashMode();
    }

    public boolean setFlashMode(String flashMode) {
        boolean wasPreviewing = false;
        if (mCamera == null) {
            return false;
        }

        List<String> supportedFlashModes = getSupportedFlashModes();
        // The supported list is null on devices without a flash, and that case returns false.
        if (supportedFlashModes == null || supportedFlashModes.contains(flashMode) == false) {
            return false;
        }

        if (mIsPreviewing) {
            cameraStop();
            wasPreviewing = true;
        }
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(flashMode);
        mCamera.setParameters(p);
        if (wasPreviewing) {
            cameraStart();
        }
        return true;
    }

    public List<String> getSupportedFlashModes() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedFlashModes();
    }

    public String getFocusMode() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getFocusMode();
    }

    /**
     * Applied without restarting the preview.
     */
    public boolean setFocusMode(String focusMode) {
        if (mCamera == null) {
            return false;
        }

        if (getSupportedFocusModes().contains(focusMode) == false) {
            return false;
        }

        Camera.Parameters p = mCamera.getParameters();
        p.setFocusMode(focusMode);
        mCamera.setParameters(p);
        return true;
    }

    public List<String> getSupportedFocusModes() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedFocusModes();
    }

    /**
     * The only place that clears mIsTakePicture, so it must be called to bring the preview back
     * after takePicture. cameraStart then re-applies the orientation and the preview callback.
     */
    public void restart() {
        if (mCamera == null) {
            return;
        }
        mIsTakePicture = false;
        if (mIsPreviewing) {
            cameraStop();
        }
        cameraStart();
    }

    public boolean setFocusArea(float x, float y) {
        // Camera.Area needs API 14, so older platforms return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;  // Auto focus area is not supported.
        }
        if (mCamera == null) {
            return false;
        }
        if (x < 0 || y < 0) {
            // Negative coordinates pass null, and setArea returns false for null without changing
            // any parameter.
            return setArea(null);
        }
        Rect area = new Rect();
        mViewToCamera = new Matrix();
        // Maps view pixels to the camera's -1000..1000 area space: scale to 0..2000, rotate back
        // by the display orientation around the centre, then shift. Example: view 1000x500 at 0
        // degrees, touch (500,250) becomes (1000,1000) and then (0,0).
        mViewToCamera.postScale(2000f/getWidth(), 2000f/getHeight());
        mViewToCamera.postRotate(-mCameraOrientationDegree, 1000f, 1000f);
        mViewToCamera.postTranslate(-1000f, -1000f);
        float arr[] = {x, y};
        mViewToCamera.mapPoints(arr);
        // Builds a 100x100 box around the mapped point. Example at 90 degrees: the view's top-left
        // maps to (-1000,1000), giving a box from (-1050,950) to (-950,1050).
        area.left = (int)arr[0]-50;
        area.top = (int)arr[1]-50;
        area.right = (int)arr[0]+50;
        area.bottom = (int)arr[1]+50;
        int width = area.width();
        int height = area.height();
        // Clamping shifts the box instead of shrinking it, so it stays 100 wide; the example above
        // becomes left -1000, right -900.
        if (area.left < -1000) {
            area.left = -1000;
            area.right = area.left + width;
        } else if (area.right > 1000) {
            area.right = 1000;
            area.left = area.right - width;
        }
        // The same shift on the vertical axis; the example becomes top 900, bottom 1000.
        if (area.top < -1000) {
            area.top = -1000;
            area.bottom = area.top + height;
        } else if (area.bottom > 1000) {
            area.bottom = 1000;
            area.top = area.bottom - height;
        }
        ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
        Camera.Area focusArea = new Camera.Area(area, 1000); // Set weight to 1000 to make this area has higher priority.
        focusList.add(focusArea);
        return setArea(focusList);
    }

    /**
     * The same list is used for focus and metering, each only if the device reports at least one
     * area. The parameters are written back even when neither is supported.
     */
    private boolean setArea(List<Camera.Area> areas) {
        if (mCamera == null) {
            return false;
        }
        if (areas == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        int maxNumOfFocusArea = parameters.getMaxNumFocusAreas();
        int maxNumOfMeteringArea = parameters.getMaxNumMeteringAreas();
        if (maxNumOfFocusArea > 0) {
            parameters.setFocusAreas(areas);
        }
        if (maxNumOfMeteringArea > 0) {
            parameters.setMeteringAreas(areas);
        }
        mCamera.setParameters(parameters);
        return true;
    }

    public boolean setSceneMode(String sceneMode) {
        if (mCamera == null) {
            return false;
        }

        List<String> supportedSceneModes = getSupportedSceneModes();
        // A null supported list means scene modes are unavailable, so the call returns false.
        if (supportedSceneModes == null || supportedSceneModes.contains(sceneMode) == false) {
            return false;
        }

        Camera.Parameters p = mCamera.getParameters();
        p.setSceneMode(sceneMode);
        mCamera.setParameters(p);
        return true;
    }

    private boolean isZoomSupported() {
        if (mCamera == null) {
            return false;
        }
        return mCamera.getParameters().isZoomSupported();
    }

    public boolean setZoom(int zoom) {
        if (mCamera == null) {
            return false;
        }

        // getMaxZoom returns -1 without zoom support, so every value, including 0, fails this
        // check then.
        if (zoom < 0 || zoom > getMaxZoom()) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setZoom(zoom);
        mCamera.setParameters(parameters);
        return true;
    }

    public int getMaxZoom() {
        if (mCamera == null) {
            return -1;
        }
        if (!isZoomSupported()) {
            return -1;
        }
        return mCamera.getParameters().getMaxZoom();
    }

    public List<String> getSupportedSceneModes() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedSceneModes();
    }

    /**
     * Does nothing; it only gives takePicture a non-null shutter callback.
     */
    private Camera.ShutterCallback mDefaultShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    private Camera.PictureCallback mDefaultRawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // RAW data is ignored
        }
    };

    /**
     * Stores the frame reference in the field chosen by the flag, then forwards the same array to
     * the user callback if one is set.
     */
    private Camera.PreviewCallback mDefaultPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!mIsSwitchedFrameBuffer) {
                mPreviewFrameBuffer1 = data;
            }else{
                mPreviewFrameBuffer2 = data;
            }
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewFrame(data, camera);
            }
        }
    };

    /**
     * The camera halts preview after a capture; cameraStop here brings the flags in line.
     * mIsTakePicture then keeps cameraStart from resuming until restart(). The user callback is
     * one-shot and cleared after it runs.
     */
    private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mIsPreviewing) {
                cameraStop();
                mIsTakePicture = true;
            }
            if (mUserPictureCallback != null) {
                mUserPictureCallback.onPictureTaken(data, camera);
                mUserPictureCallback = null;
            }
        }
    };

    /**
     * Forwards focus results to whatever callback was set last; with none set, results are
     * dropped.
     */
    private class AutoFocusCallback implements Camera.AutoFocusCallback {
        private Camera.AutoFocusCallback mAutoFocusCallback;

        public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
            mAutoFocusCallback = autoFocusCallback;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mAutoFocusCallback != null) {
                mAutoFocusCallback.onAutoFocus(success, camera);
            }
        }
    }

}
