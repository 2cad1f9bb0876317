/*
 * Wraps one android.hardware.Camera in a SurfaceView. The camera is opened and previewed once the
 * surface exists, and stopped and released when the surface goes away or the view is detached;
 * parameters read at release are reapplied on the next open. Preview frames pass through a default
 * callback that stores each frame in one of two slots and forwards it to the user's callback, and
 * getCameraFrame reads a slot and flips which one is used. The setters check for an open camera
 * and for support, and some stop the preview, apply the change and start it again. After a picture
 * is taken, preview stays off until restart().
 */
package com.lantaria.idcardcapture.camera.test;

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
 * 摄像头显示控件
 *
 * 包含了启动，停止摄像头及修改摄像头参数的操作。
 */
public class CameraPreviewView extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * Obtained in initHolder; cameraOpen hands it to the camera as the preview display.
     */
    private SurfaceHolder mHolder;

    /** 摄像头控件的回调接口，在控件创建、改变和销毁时被调用 */
    private CarCameraView.CameraViewCallback mCameraViewCallback;

    /** 摄像头对象 */
    private Camera mCamera;

    /** 自动聚焦之后的回调接口 */
    private AutoFocusCallback mDefaultAutoFocusCallback;

    /** 摄像头图像数据的使用者传递过来的回调接口 */
    private Camera.PreviewCallback mPreviewCallback;

    /** 拍照过程的回调接口 */
    private Camera.PictureCallback mUserPictureCallback;

    /** 预览帧双缓冲区，每次取帧后切换到另一个缓冲区 */
    private byte[] mPreviewFrameBuffer1;
    /**
     * Both slots keep the array reference passed to onPreviewFrame, not a copy, and are set to
     * null on detach.
     */
    private byte[] mPreviewFrameBuffer2;

    /** 是否已切换到第二个预览帧缓冲区 */
    private boolean mIsSwitchedFrameBuffer = false;

    /** 是否正在预览中 */
    private boolean mIsPreviewing = false;

    /** surfaceView是否已经被创建 */
    private boolean mIsSurfaceCreated = false;

    /**
     * Set by the picture callback once it stops preview; while true, cameraStart does nothing, and
     * only restart() clears it.
     */
    private boolean mIsTakePicture = false;

    /** 摄像头的当前Orientation的角度 */
    private int mCameraOrientationDegree = 0;

    /** 摄像头恢复预览状态时使用的参数 */
    private Camera.Parameters mSavedParameters;

    /**
     * Rebuilt on every setFocusArea call; maps view pixels into the camera's -1000..1000 area
     * space.
     */
    private Matrix mViewToCamera;

    /** surfaceView中的照相机默认接口 */
    private Camera.PreviewCallback mDefaultPreviewCallback;
    /**
     * The shutter and raw handlers are empty; takePicture passes them with
     * mDefaultPictureCallback, which does the real work.
     */
    private Camera.ShutterCallback mDefaultShutterCallback;
    private Camera.PictureCallback mDefaultRawPictureCallback;
    private Camera.PictureCallback mDefaultPictureCallback;

    public CameraPreviewView(Context context) {
        // The picture and preview callbacks are made in the full constructor.
        this(context, null, 0);
    }

    /**
     * All four default callbacks are built before init registers this view on the holder.
     */
    public CameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultPreviewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // A frame goes into the slot the next getCameraFrame will read: while the flag is
                // false both use slot 1, after a read flips it both use slot 2.
                if (!mIsSwitchedFrameBuffer) {
                    mPreviewFrameBuffer1 = data;
                } else {
                    mPreviewFrameBuffer2 = data;
                }

                // The user callback gets the same array that was just stored in the slot.
                if (mPreviewCallback != null) {
                    mPreviewCallback.onPreviewFrame(data, camera);
                }
            }
        };

        mDefaultShutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        mDefaultRawPictureCallback= new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        // mIsPreviewing is still true here because takePicture never clears it, so cameraStop runs
        // and mIsTakePicture then blocks any later cameraStart until restart().
        mDefaultPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mIsPreviewing){
                    cameraStop();
                    mIsTakePicture = true;
                }
                if (mUserPictureCallback != null) {
                    mUserPictureCallback.onPictureTaken(data, camera);
                    // Cleared after one delivery, so each takePicture call needs its own callback.
                    mUserPictureCallback = null;
                }
            }
        };

        init(context);
    }

    /**
     * Drops both frame slots, stops preview, detaches the surface and releases the camera, which
     * also saves its parameters for the next open.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPreviewFrameBuffer1 = null;
        mPreviewFrameBuffer2 = null;
        cameraStop();
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cameraRelease();
    }

    /**
     * mIsSurfaceCreated must be set first, because cameraOpen returns false without it; if opening
     * fails, mCamera is null and cameraStart does nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceCreated = true;
        cameraOpen();
        if(mCameraViewCallback != null) {
            mCameraViewCallback.viewCreated();
        }
        cameraStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCameraViewCallback != null) {
            mCameraViewCallback.viewChanged(width, height);
        }

    }

    /**
     * Saves parameters through cameraRelease and removes this view from the holder, so surface
     * events reach it again only after initHolder adds it back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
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

    private void init(Context context) {
        initHolder();
        mDefaultAutoFocusCallback = new AutoFocusCallback();
    }

    /**
     * 初始化surfaceHolder，也只就是surfaceView
     */
    public void initHolder() {
        // Skipped while a surface exists, so the holder is not fetched and registered again.
        if (!mIsSurfaceCreated) {
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * 打开摄像头
     *
     * @return true为打开成功
     */
    public boolean  cameraOpen() {
        // The previewing flag is reset even when the method then returns false.
        mIsPreviewing = false;
        if(!mIsSurfaceCreated) {
            return false;
        }

        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases return false.
            mCamera = Camera.open();
        } catch (Exception e) {
            return false;
        }
        if(mCamera == null) {
            return false;
        }

        if(mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                // Restores the settings captured by cameraRelease, so changes made before the
                // surface was recreated carry over.
                if(mSavedParameters != null) {
                    mCamera.setParameters(mSavedParameters);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the camera is released, so a failed open leaves no device held.
                mCamera.release();
                mCamera = null;
                return false;
            }
        }
        mHolder.addCallback(this);
        return true;
    }

    /**
     * Needs an open camera and neither an active preview nor a captured picture. The display
     * orientation is recomputed on each start, and the context must be an Activity or the cast
     * throws.
     */
    public void  cameraStart() {
        if(mCamera != null) {
            if(!mIsPreviewing && !mIsTakePicture) {
                setCameraDisplayOrientationByWindow(((Activity)getContext()).getWindowManager());
                mCamera.startPreview();
                mCamera.setPreviewCallback(mDefaultPreviewCallback);
                mIsPreviewing = true;
            }
        }
    }

    /**
     * The frame callback is removed before stopPreview so no frame reaches mDefaultPreviewCallback
     * afterwards.
     */
    public void  cameraStop() {
        if (mCamera != null && mIsPreviewing) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mIsPreviewing = false;
        }
    }

    /**
     * Parameters are read before release so cameraOpen can reapply them.
     */
    public void cameraRelease() {
        if (mCamera != null) {
            mSavedParameters = mCamera.getParameters();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCameraViewCallback(CarCameraView.CameraViewCallback cameraViewCallback) {
        mCameraViewCallback = cameraViewCallback;
    }

    /**
     * Sets the rotation parameter, not the preview display orientation; a running preview is
     * stopped and started around the change.
     */
    public boolean setCameraRotation(int degree) {
        if (mCamera == null) {
            return false;
        }
        boolean isCameraPreviewing = false;
        if (mIsPreviewing)
        {
            cameraStop();
            isCameraPreviewing = true;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(degree);
        mCamera.setParameters(parameters);
        if(isCameraPreviewing) {
            cameraStart();
        }

        return true;
    }

    /**
     * Returns true whenever a camera is open, whatever setCameraRotation reports.
     */
    public boolean setCameraRotationByWindow(WindowManager windowManager) {
        if (mCamera == null) {
            return false;
        }
        setCameraRotation(getCameraDisplayOrientation(windowManager));
        return true;
    }

    /**
     * The stored degree is later used by setFocusArea to rotate touch points.
     */
    public boolean setCameraDisplayOrientation(int degree) {
        if (mCamera == null) {
            return false;
        }
        mCamera.setDisplayOrientation(degree);
        mCameraOrientationDegree = degree;
        return true;
    }

    /**
     * Same as setCameraDisplayOrientation, with the degree computed from the current display
     * rotation.
     */
    public boolean setCameraDisplayOrientationByWindow(WindowManager windowManager) {
        if (mCamera == null || windowManager == null) {
            return false;
        }
        int rotation = getCameraDisplayOrientation(windowManager);
        mCamera.setDisplayOrientation(rotation);
        mCameraOrientationDegree = rotation;
        return true;
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation: a
     * front-facing result adds them, any other subtracts, both taken mod 360. Example: sensor 90
     * and display ROTATION_0 give 90, display ROTATION_90 gives 0.
     */
    private int getCameraDisplayOrientation(WindowManager windowManager) {
        int degree = 0;
        // API level 8 and above use getRotation, older levels fall back to getOrientation.
        int rotation = Build.VERSION.SDK_INT >= 8 ?
                windowManager.getDefaultDisplay().getRotation()
                : windowManager.getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        if (Build.VERSION.SDK_INT >= 9) {
            // The camera info queried is that of the camera whose id equals CAMERA_FACING_BACK.
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        } else {
            cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Below API level 9 the info cannot be queried, so a back camera with a 90-degree
            // sensor is assumed.
            cameraInfo.orientation = 90;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (cameraInfo.orientation + degree) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo: orientation 90 with
            // degree 270 gives (90 - 270 + 360) % 360 = 180.
            degree = (cameraInfo.orientation - degree + 360) % 360;
        }

        return degree;
    }

    /**
     * 设置传递预览图像数据的接口
     *
     * @param cb PreviewCallback的实例
     */
    public boolean setPreviewCallback(Camera.PreviewCallback cb) {
        // Fails without an open camera. Otherwise the callback is stored even while preview is
        // off, and cameraStart installs the default callback that forwards to it.
        if (mCamera == null) {
            return false;
        } else {
            mPreviewCallback = cb;
            if (mIsPreviewing) {
                mCamera.setPreviewCallback(mDefaultPreviewCallback);
            }
        }
        return true;
    }

    /**
     * 调用系统提供的接口，来拍摄照片
     *
     * @param cb PictureCallbak的实例
     * @return 摄像头正在预览并开始拍照时返回true，否则返回false
     */
    public boolean takePicture(Camera.PictureCallback cb) {
        // Returns true only when the camera is previewing and cb is non-null. The frame callback
        // is detached before capture; if takePicture throws, cb is already stored and false is
        // returned.
        boolean isTakePicture = false;
        if (mCamera != null && cb != null) {
            try{
                if (mIsPreviewing)
                {
                    mCamera.setPreviewCallback(null);
                    mUserPictureCallback = cb;
                    mCamera.takePicture(mDefaultShutterCallback, mDefaultRawPictureCallback, mDefaultPictureCallback);
                    isTakePicture = true;
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        return isTakePicture;
    }

    /**
     * All calls share one wrapper, so a newer callback replaces an older one that is still
     * waiting. Returns true even if mCamera.autoFocus throws.
     */
    public boolean autoFocus(Camera.AutoFocusCallback cb) {
        if (mCamera == null || cb == null) {
            return false;
        }
        mDefaultAutoFocusCallback.setAutoFocusCallback(cb);
        try {
            mCamera.autoFocus(mDefaultAutoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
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
     * Returns null before any frame has arrived or after detach. Example: flag false, frames A
     * then B arrive, slot 1 holds B and B is returned with the flag now true; frame C goes to slot
     * 2 and the next read returns C.
     */
    public byte[] getCameraFrame() {
        byte[] data = null;
        if (!mIsSwitchedFrameBuffer)
        {
            data = mPreviewFrameBuffer1;
            mIsSwitchedFrameBuffer = true;
        }
        else
        {
            data = mPreviewFrameBuffer2;
            mIsSwitchedFrameBuffer = false;
        }
        return data;
    }


    public Camera.Size getPreviewSize() {
        return mCamera == null ? null : mCamera.getParameters().getPreviewSize();
    }

    /**
     * contains relies on Camera.Size equality, which compares width and height. A running preview
     * is stopped, resized and started again.
     */
    public boolean setPreviewSize(Camera.Size size) {
        if (mCamera == null) {
            return false;
        }

        List<Camera.Size> supportes = getSupportedPreviewSizes();
        if (!supportes.contains(size)) {
            return false;
        }

        boolean needOp = mIsPreviewing;
        if (mIsPreviewing) {
            cameraStop();
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(size.width, size.height);
        mCamera.setParameters(params);

        if (needOp) {
            cameraStart();
        }
        return true;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * Keeps sizes whose width/height ratio is within 0.05 of width/height and picks the one whose
     * height is closest to the target height; if none match, it picks by height alone. Ties keep
     * the earlier entry because of the strict comparison. Example: target 1920x1080 over 1280x720,
     * 1920x1080 and 1440x1080 skips 1440x1080 (1.333) and returns 1920x1080 (difference 0).
     */
    public Camera.Size getOptimalSize(List<Camera.Size> previewSize, int width, int height) {
        double tolerance = 0.05;
        double targetRatio = (double) width / height;
        if (previewSize == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : previewSize) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > tolerance) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // With height 0 the target ratio is infinite, the first loop matches nothing, and this
        // fallback chooses by height.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : previewSize) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public Camera.Size getPictureSize() {
        return mCamera == null ? null : mCamera.getParameters().getPictureSize();
    }

    /**
     * Checks against the filtered list from getSupportedPictureSizes, so a size the hardware lists
     * but whose ratio matches no preview size is rejected. Preview is not restarted here.
     */
    public boolean setPictureSize(Camera.Size size) {
        if (mCamera == null) {
            return false;
        }

        List<Camera.Size> supportes = getSupportedPictureSizes();
        if (!supportes.contains(size)) {
            return false;
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setPictureSize(size.width, size.height);
        mCamera.setParameters(params);
        return true;
    }

    /**
     * The list taken from the parameters is filtered in place before it is returned.
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        if (mCamera == null) {
            return null;
        }
        List<Camera.Size> list =  mCamera.getParameters().getSupportedPictureSizes();
        checkSupportedPictureSizeAtPreviewSize(list);
        return list;
    }

    /**
     * Same 0.05 tolerance that getOptimalSize uses for its own matching.
     */
    private double ratioTolerance = 0.05;

    /**
     * 移除宽高比与所有预览尺寸都不匹配的拍照尺寸
     */
    private void checkSupportedPictureSizeAtPreviewSize(List<Camera.Size> sizes) {
        // Walks backwards so remove(i) never shifts entries not yet visited. Example: 4000x3000
        // (1.333) stays if 640x480 is a preview size, while 4000x2250 (1.778) is removed when no
        // 16:9 preview size exists. A null preview list leaves the sizes unchanged.
        List<Camera.Size> previewSizes = getSupportedPreviewSizes();

        if (previewSizes != null) {
            double width;
            double height;
            for (int i = sizes.size() - 1; i >= 0; --i) {
                Camera.Size tempSize = sizes.get(i);
                double pictureRatio = (double) tempSize.width
                        / (double) tempSize.height;
                boolean isExist = false;
                for (int j = previewSizes.size() - 1; j >= 0; --j) {
                    tempSize = previewSizes.get(j);
                    width = tempSize.width;
                    height = tempSize.height;

                    double previewRatio = width / height;
                    if (Math.abs(pictureRatio - previewRatio) < ratioTolerance) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    sizes.remove(i);
                }
            }
        }

    }

    public Integer getPreviewFormat() {
        return mCamera == null ? null : mCamera.getParameters().getPreviewFormat();
    }

    /**
     * A format the camera does not list returns false with nothing changed; otherwise a running
     * preview is stopped and restarted around the change.
     */
    public boolean setPreviewFormat(Integer format) {
        if (mCamera == null) {
            return false;
        }

        List<Integer> formats = getSupportedPreviewFormats();
        if (!formats.contains(format)) {
            return false;
        }

        boolean needOp = mIsPreviewing;
        if (mIsPreviewing) {
            cameraStop();
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewFormat(format);
        mCamera.setParameters(params);

        if (needOp) {
            cameraStart();
        }
        return true;
    }

    public List<Integer> getSupportedPreviewFormats() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPreviewFormats();
    }

    public Integer getPictureFormat() {
        return mCamera == null ? null : mCamera.getParameters().getPictureFormat();
    }

    /**
     * Also stops and restarts a running preview, although only the picture format changes.
     */
    public boolean setPictureFormat(Integer format) {
        if (mCamera == null) {
            return false;
        }

        List<Integer> formats = getSupportedPictureFormats();
        if (!formats.contains(format)) {
            return false;
        }

        boolean needOp = mIsPreviewing;
        if (mIsPreviewing) {
            cameraStop();
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setPictureFormat(format);
        mCamera.setParameters(params);

        if (needOp) {
            cameraStart();
        }
        return true;
    }

    public List<Integer> getSupportedPictureFormats() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPictureFormats();
    }

    public String getFlashMode() {
        return mCamera == null ? null : mCamera.getParameters().getFlashMode();
    }

    /**
     * A null mode list, for a camera without flash modes, returns false.
     */
    public boolean setFlashMode(String mode) {
        if (mCamera == null) {
            return false;
        }

        List<String> modes = getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) {
            return false;
        }

        boolean needOp = mIsPreviewing;
        if (mIsPreviewing) {
            cameraStop();
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(mode);
        mCamera.setParameters(params);

        if (needOp) {
            cameraStart();
        }
        return true;
    }

    public List<String> getSupportedFlashModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
    }

    public String getFocusMode() {
        return mCamera == null ? null : mCamera.getParameters().getFocusMode();
    }

    /**
     * Unlike the flash and format setters, this leaves a running preview untouched.
     */
    public boolean setFocusMode(String mode) {
        if (mCamera == null) {
            return false;
        }

        List<String> modes = getSupportedFocusModes();
        if (!modes.contains(mode)) {
            return false;
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setFocusMode(mode);
        mCamera.setParameters(params);
        return true;
    }

    public List<String> getSupportedFocusModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedFocusModes();
    }

    /**
     * The only place mIsTakePicture is cleared. cameraStart then also reapplies the display
     * orientation and the frame callback.
     */
    public void restart() {
        if (mCamera != null) {
            mIsTakePicture = false;
            if (mIsPreviewing) {
                cameraStop();
            }
            cameraStart();
        }
    }

    /**
     * 设置对焦区域
     * 将控件坐标系中的点转换到camera专用的坐标系(-1000~1000)，
     * 并以该点为中心设置对焦和测光区域。
     *
     * @param x 要对焦位置X坐标
     * @param y 要对焦位置y坐标
     */
    public boolean setFocusArea(float x, float y) {
        // Needs API level 14 or above. A negative x or y leaves areas null, and setArea then
        // returns false. Scaling maps the view to 0..2000, rotation about the centre undoes the
        // display orientation, and the shift gives -1000..1000. Example: a 1000x2000 view at 0
        // degrees maps (500, 1000) to (0, 0), giving the box (-50, -50, 50, 50).
        if (Build.VERSION.SDK_INT < 14) {
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        List<Camera.Area> areas = null;
        if(!(x < 0 || y < 0)) {
            final Rect TMP_RECT = new Rect();
            mViewToCamera = new Matrix();
            mViewToCamera.postScale(2000f / getWidth(), 2000f / getHeight());
            mViewToCamera.postRotate(-mCameraOrientationDegree, 1000f, 1000f);
            mViewToCamera.postTranslate(-1000f, -1000f);
            // 目前按照中心点确定100*100的大小
            float[] points = new float[2];
            points[0] = x;
            points[1] = y;
            mViewToCamera.mapPoints(points);
            TMP_RECT.left = (int) points[0] - 50;
            TMP_RECT.top = (int) points[1] - 50;
            TMP_RECT.right = (int) points[0] + 50;
            TMP_RECT.bottom = (int) points[1] + 50;
            final int width = TMP_RECT.width();
            final int height = TMP_RECT.height();
            // Clamping moves the 100x100 box back inside the range and keeps its size: a centre
            // mapped to x = 980 gives right 1030, which becomes right 1000 and left 900.
            if(TMP_RECT.left < -1000) {
                TMP_RECT.left = -1000;
                TMP_RECT.right = TMP_RECT.left + width;
            }
            else if (TMP_RECT.right > 1000) {
                TMP_RECT.right = 1000;
                TMP_RECT.left = TMP_RECT.right - width;
            }

            if(TMP_RECT.top < -1000) {
                TMP_RECT.top = -1000;
                TMP_RECT.bottom = TMP_RECT.top + height;
            } else if (TMP_RECT.bottom > 1000) {
                TMP_RECT.bottom = 1000;
                TMP_RECT.top = TMP_RECT.bottom - height;
            }
            areas = new ArrayList<>();
            // 1000 is the highest weight an area may have.
            areas.add(new Camera.Area(TMP_RECT, 1000));
        }

        return setArea(areas);
    }

    /**
     * The same list becomes the focus areas and the metering areas, each only when the camera
     * reports a maximum above zero.
     */
    private boolean setArea(List<Camera.Area> areas) {
        if (mCamera == null) {
            return false;
        }
        if(areas == null) {
            return false;
        }

        Camera.Parameters params = mCamera.getParameters();
        int maxFocusAreaCount = params.getMaxNumFocusAreas();
        int maxMeteringAreaCount = params.getMaxNumMeteringAreas();
        if(maxFocusAreaCount > 0) {
            params.setFocusAreas(areas);
        }

        if(maxMeteringAreaCount > 0) {
            params.setMeteringAreas(areas);
        }
        mCamera.setParameters(params);
        return true;
    }

    /**
     * 设置摄像头工作场景
     * @param mode 各种场景
     * @return 是否设置成功
     */
    public boolean setSceneMode(String mode) {
        // A null mode list returns false with nothing changed.
        if(mCamera == null) {
            return false;
        }
        List<String> modes = getSupportedSceneModes();
        if (modes == null || !modes.contains(mode)) {
            return false;
        }

        Camera.Parameters param = mCamera.getParameters();
        param.setSceneMode(mode);
        mCamera.setParameters(param);
        return true;
    }

    /**
     * 检测支持不支持摄像头zoom功能
     * @return 是否支持zoom
     */
    private boolean isZoomSupported() {
        if(mCamera == null) {
            return false;
        }
        return mCamera.getParameters().isZoomSupported();
    }

    /**
     * 设置Zoom级别
     * @param level zoom级别
     * @return 是否设置成功
     */
    public boolean setZoom(int level) {
        // Valid levels run from 0 to getMaxZoom(); when zoom is unsupported that is -1, so every
        // level fails.
        if(mCamera == null) {
            return false;
        }
        if (level < 0 || level > getMaxZoom()) {
            return false;
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setZoom(level);
        mCamera.setParameters(params);

        return true;
    }

    /**
     * 获取最大的Zoom级别，如果不支持zoom功能，提前退出
     * @return 最大zoom级别，不支持时返回-1
     */
    public int getMaxZoom() {
        // -1 covers both a closed camera and one without zoom.
        if(mCamera == null) {
            return -1;
        }
        if (!isZoomSupported()) {
            return -1;
        }
        return mCamera.getParameters().getMaxZoom();
    }

    public List<String> getSupportedSceneModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedSceneModes();
    }

    /**
     * Forwards each focus result to whichever user callback autoFocus stored last; it holds one at
     * a time.
     */
    private class AutoFocusCallback implements Camera.AutoFocusCallback {
        private Camera.AutoFocusCallback mAutoFocusCallback;

        public void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
            this.mAutoFocusCallback = callback;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mAutoFocusCallback != null) {
                mAutoFocusCallback.onAutoFocus(success, camera);
            }
        }
    }


}
