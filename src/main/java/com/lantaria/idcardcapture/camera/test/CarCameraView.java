/*
 * Hosts a camera preview child and an overlay child in one RelativeLayout and fits both into the
 * same centred rectangle that keeps the preview's aspect ratio. When the preview reports its
 * surface created, the internal callback picks a picture size and a matching preview size before
 * passing the event on to the caller's callback. Almost every public method forwards to the
 * preview child and returns false, null or 0 once onDetachedFromWindow has dropped the children.
 * Picture bytes are decoded into an ARGB_8888 bitmap before the caller's picture callback gets
 * them. The host drives the camera through onResume and onPause.
 */
package com.lantaria.idcardcapture.camera.test;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

/**
 * 相机视图类
 */
public class CarCameraView extends RelativeLayout {

    // 构建版本
    public static final String BUILD_VERSION = "1.0.1980";

    // 相机相关
    private CameraPreviewView mCameraPreviewView;
    /**
     * Drawing layer stacked above the preview. setOptimalLayout gives it the same rectangle and a
     * scale matrix from preview pixels to laid-out pixels.
     */
    private CameraOverlayView mCameraOverlayView;
    /**
     * Caller's listener. The internal callback forwards to it only when it is set, so null just
     * turns forwarding off.
     */
    private CameraViewCallback mCameraViewCallback;

    /**
     * Becomes true only when calcPreviewSize succeeds, so later viewCreated events keep the chosen
     * sizes. A failed attempt leaves it false, so the next viewCreated tries again.
     */
    private boolean mIsInitPreviewSize = false; // 设置最佳尺寸是否成功
    // 最小分辨率
    private static int sMinimumCameraSize =2000000;

    /**
     * Surface lifecycle events relayed from the preview child: creation, size change and
     * destruction.
     */
    public interface CameraViewCallback {
        void viewCreated();
        void viewChanged(int width, int height);
        void viewDestroyed();
    }

    /**
     * Simplified interface of {@link android.hardware.Camera.PictureCallback}.
     */
    public interface PictureCallback {
        /**
         * bitmap is null when decoding fails or runs out of memory. The camera is passed through
         * unchanged.
         */
        void onPictureTaken(final Bitmap bitmap, Camera camera);
    }

    // 主要对内回调
    private final CameraViewCallback mDefaultCameraCallback = new CameraViewCallback() {
        // Sizes are chosen before the caller is notified, so the caller's viewCreated already sees
        // the new picture and preview sizes.
        @Override
        public void viewCreated() {
            // 初始化最佳尺寸
            if (!mIsInitPreviewSize) {
                mIsInitPreviewSize = calcPreviewSize();
            }

            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewCreated();
            }
        }
        @Override
        public void viewChanged(int width, int height) {
            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewChanged(width, height);
            }
        }
        @Override
        public void viewDestroyed() {
            if (mCameraViewCallback != null) {
                mCameraViewCallback.viewDestroyed();
            }
        }
    };

    /**
     * takePicture stores this and the default picture callback reads it when data arrives. A
     * second takePicture before delivery replaces it.
     */
    private PictureCallback mUserPictureCallback;

    /**
     * Turns raw picture bytes into a Bitmap for the simplified callback. When no user callback is
     * set, the bytes are dropped without being decoded.
     */
    private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mUserPictureCallback != null) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                try{
                    // Catching OutOfMemoryError lets an oversized capture reach the callback as a
                    // null bitmap instead of ending the process.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
                mUserPictureCallback.onPictureTaken(bitmap, camera);
            }
        }
    };

    private Context mContext; // 上下文

    /**
     * The children are built here, so both exist before the view is attached or measured.
     */
    public CarCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check makes a second detach a no-op. After the first detach every delegating
        // method reports failure.
        if (mCameraPreviewView == null) {
            return;
        }

        // Callbacks are cleared before removal so the detached preview child can no longer call
        // back into this layout.
        mCameraPreviewView.setCameraViewCallback(null);
        mCameraPreviewView.setPreviewCallback(null);
        removeView(mCameraPreviewView);
        removeView(mCameraOverlayView);
        mCameraPreviewView = null;
        mCameraOverlayView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned only when this layout's bounds changed. A 0x0 size stands for
        // "no preview size yet" and makes setOptimalLayout use the view's own ratio, so the
        // children fill the view.
        if (changed && mCameraPreviewView != null) {
            int width = r - l;
            int height = b - t;
            Camera.Size previewSize = mCameraPreviewView.getPreviewSize();
            if (previewSize != null) {
                setOptimalLayout(width, height, previewSize.width, previewSize.height);
            } else {
                setOptimalLayout(width, height, 0, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Fits a rectangle with the preview's aspect ratio inside the layout, centres it and applies
     * it to both children. Example: a 1080x1920 view with a 1280x960 preview swaps to 960x1280, so
     * wh=0.75 and vwh=0.5625. Since wh > vwh, bottom=1080/0.75=1440 and top=(1920-1440)/2=240,
     * which gives the rectangle 0,240,1080,1680.
     */
    private void setOptimalLayout(int layoutWidth, int layoutHeight, int surfaceWidth, int surfaceHeight) {
        int viewWidth = layoutWidth; // 视图宽度
        int viewHeight = layoutHeight; // 视图高度
        int displayRotation = 0;

        if (getContext() != null) {
            displayRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        // Width and height are swapped whenever the view is taller than wide, whatever the
        // rotation, so the preview ratio is compared in the view's own orientation.
        if ((displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) && viewWidth < viewHeight) {
            int temp = surfaceWidth;
            surfaceWidth = surfaceHeight;
            surfaceHeight = temp;
        } else if ((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && viewWidth < viewHeight) {
            int temp = surfaceWidth;
            surfaceWidth = surfaceHeight;
            surfaceHeight = temp;
        }

        // 预览宽高比，尺寸为0时以视图尺寸代替
        float previewWidth = surfaceWidth == 0 ? viewWidth : surfaceWidth;
        float previewHeight = surfaceHeight == 0 ? viewHeight : surfaceHeight;
        // Preview aspect ratio. vwh below is the view's aspect ratio. Comparing the two decides
        // which side is kept at full length.
        float wh = previewWidth / previewHeight;

        float vwh = (float) viewWidth / viewHeight;

        int left = 0;
        int top = 0;
        int right = viewWidth;
        int bottom = viewHeight;

        // When the preview is relatively wider than the view, the full width is kept and the
        // height shrinks. Otherwise the full height is kept and the width shrinks. Either way the
        // rectangle never exceeds the view.
        if (wh > vwh) {
            bottom = (int) ((float) viewWidth / wh);
        } else {
            right = (int) ((float) viewHeight * wh);
        }

        // right and bottom still hold the fitted sizes here. Halving the leftover space centres
        // the rectangle, and only then are the offsets added to turn the sizes into edges.
        left = (viewWidth - right) / 2;
        top = (viewHeight - bottom) / 2;
        right += left;
        bottom += top;

        mCameraOverlayView.layout(left, top, right, bottom);

        // setScale overwrites every entry of the copied matrix, so the overlay gets a pure scale.
        // In the example above, 1080/960 and 1440/1280 both give 1.125.
        Matrix matrix = new Matrix(mCameraOverlayView.getMatrix());
        float scaleX = (float) (right - left) / previewWidth;
        float scaleY = (float) (bottom - top) / previewHeight;
        matrix.setScale(scaleX, scaleY);
        mCameraOverlayView.setMatrix(matrix);

        mCameraPreviewView.layout(left, top, right, bottom);
    }

    /**
     * The preview is added before the overlay, so the overlay draws on top. Attaching the internal
     * callback makes surface creation trigger size selection.
     */
    private void init(Context context) {
        mContext = context;

        mCameraPreviewView = new CameraPreviewView(mContext);
        addView(mCameraPreviewView);
        mCameraPreviewView.setCameraViewCallback(mDefaultCameraCallback);

        mCameraOverlayView = new CameraOverlayView(mContext);
        addView(mCameraOverlayView);

        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Stops the preview, then releases the camera and hides the preview surface. onResume undoes
     * these steps in reverse order.
     */
    public void onPause() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.cameraStop();
            mCameraPreviewView.cameraRelease();
            mCameraPreviewView.setVisibility(GONE);
        }
    }

    /**
     * Restores the holder and visibility before opening and starting the camera, the reverse of
     * onPause.
     */
    public void onResume() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.initHolder();
            mCameraPreviewView.setVisibility(VISIBLE);
            mCameraPreviewView.cameraOpen();
            mCameraPreviewView.cameraStart();
        }
    }

    public void setCameraViewCallback(CameraViewCallback callback) {
        mCameraViewCallback = callback;
    }

    /**
     * 设置相机摄像头的旋转参数。
     * @param rotation 参考 {@link Surface} 的 ROTATION 常量。
     * @return True：设置成功。反之则会设置无效返回False。
     */
    public boolean setCameraRotation(int rotation) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setCameraRotation(rotation);
    }

    public boolean setCameraRotationByWindow(WindowManager windowManager) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setCameraRotationByWindow(windowManager);
    }

    /**
     * 设置相机摄像头的显示方向。
     * @param degrees 0-360度。
     * @return True：设置成功。反之则会设置无效返回False。
     */
    public boolean setCameraDisplayOrientation(int degrees) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setCameraDisplayOrientation(degrees);
    }

    /**
     * 自动根据window对象，设置相机摄像头的显示方向
     * @param windowManager 窗口管理器
     * @return 设置成功返回True，反之返回False
     */
    public boolean setCameraDisplayOrientationByWindow(WindowManager windowManager){
        if (mCameraPreviewView == null) {
            return false;
        }
        return mCameraPreviewView.setCameraDisplayOrientationByWindow(windowManager);
    }

    /**
     * 设置相机预览回调
     * @param callback 回调
     */
    public boolean setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCameraPreviewView == null) {
            return false;
        }

        // Returns true whenever the child exists, because the child's setter reports no result.
        mCameraPreviewView.setPreviewCallback(callback);

        return true;
    }

    /**
     * 相机拍照，图片封装到bitmap中
     * @param callback 回调
     */
    public boolean takePicture(PictureCallback callback) {
        if (mCameraPreviewView == null) {
            return false;
        }

        // The callback is stored before capture starts so the default picture callback finds it
        // when the data arrives.
        mUserPictureCallback = callback;

        return mCameraPreviewView.takePicture(mDefaultPictureCallback);
    }

    /**
     * 自动对焦
     * @param callback 回调
     */
    public boolean autoFocus(Camera.AutoFocusCallback callback) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.autoFocus(callback);
    }

    /**
     * 取消自动对焦
     */
    public boolean cancelAutoFocus() {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.cancelAutoFocus();
    }

    /**
     * 获取摄像头一帧数据
     */
    public byte[] getCameraFrame() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getCameraFrame();
    }

    /**
     * 获得预览分辨率
     * @return Camera.Size对象
     */
    public Camera.Size getPreviewSize() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getPreviewSize();
    }
    /**
     * Set the resolution for preview.
     *
     * @param size The desired width and height for preview.
     * @return True if success.
     */

    public boolean setPreviewSize(Camera.Size size) {
        if (mCameraPreviewView == null) {
            return false;
        }

        // Lays the children out for the new ratio at this view's current size before applying the
        // size to the camera. size is dereferenced here, so a null size throws.
        setOptimalLayout(getWidth(), getHeight(), size.width, size.height);

        return mCameraPreviewView.setPreviewSize(size);
    }

    /**
     * Get all supported preview resolutions.
     * @return List<Camera.Size>对象
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getSupportedPreviewSizes();
    }

    /**
     * Get the optimal size.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getOptimalSize(sizes, w, h);
    }
    /**
     * Get the resolution for picture.
     * @return Camera.Size对象
     */
    public Camera.Size getPictureSize() {

        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getPictureSize();
    }

    /**
     * Set the resolution for picture.
     *
     * @param size The desired width and height for picture.
     * @return True if success.
     */
    public boolean setPictureSize(Camera.Size size) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setPictureSize(size);
    }

    /**
     * Get all supported picture resolutions.
     * @return List<Camera.Size>对象
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getSupportedPictureSizes();
    }

    /**
     * Get the format for preview.
     * @return Camera相关格式整数
     */
    public Integer getPreviewFormat() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getPreviewFormat();
    }

    /**
     * Set the format for preview.
     *
     * @return True if success.
     */
    public boolean setPreviewFormat(Integer format) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setPreviewFormat(format);
    }

    /**
     * Get all supported preview format.
     * @return List<Integer>对象
     */
    public List<Integer> getSupportedPreviewFormats() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getSupportedPreviewFormats();
    }

    public Integer getPictureFormat() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getPictureFormat();
    }
    public boolean setPictureFormat(Integer format) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setPictureFormat(format);
    }

    /**
     * Get all supported picture format.
     * @return List<Integer>对象
     */
    public List<Integer> getSupportedPictureFormats() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getSupportedPictureFormats();
    }

    /**
     * Get the flash mode for picture.
     * @return String对象
     */
    public String getFlashMode() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getFlashMode();
    }
    /**
     * Set the flash mode for picture.
     *
     * @return True if success.
     */
    public boolean setFlashMode(String mode) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setFlashMode(mode);
    }

    /**
     * Get all supported flash mode.
     * @return List<String>对象
     */
    public List<String> getSupportedFlashModes() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getSupportedFlashModes();
    }
    /**
     * Get the focus mode for preview.
     * @return String对象
     */
    public String getFocusMode() {
        if (mCameraPreviewView == null) {
            return null;
        }

        return mCameraPreviewView.getFocusMode();
    }

    /**
     * Set the focus mode for preview.
     *
     * @return True if success.
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_AUTO
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_CONTINUOUS_PICTURE
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_CONTINUOUS_VIDEO
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_EDOF
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_FIXED
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_INFINITY
     * @see android.hardware.Camera.Parameters#FOCUS_MODE_MACRO
     */
    public boolean setFocusMode(String mode) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setFocusMode(mode);
    }

    public boolean setFocusArea(float x, float y) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setFocusArea(x, y);
    }

    /**
     * Get all supported focus mode.
     * @return List<String>对象
     */
    public List<String> getSupportedFocusModes() {
        if (mCameraPreviewView == null) {
            return null;
        }


        return mCameraPreviewView.getSupportedFocusModes();
    }

    /**
     * Does nothing after detach, when the overlay child is gone.
     */
    public void invalidateOvelay() {
        if (mCameraOverlayView != null) {
            mCameraOverlayView.invalidateOverlay();
        }
    }

    /**
     * Returns null after detach, so callers must check before drawing.
     */
    public Canvas getOvelayCanvas() {
        if (mCameraOverlayView != null) {
            return mCameraOverlayView.getOverlayCanvas();
        }

        return null;
    }

    public void clearOvelayCanvas() {
        if (mCameraOverlayView != null) {
            mCameraOverlayView.clearOverlayCanvas();
        }
    }

    /**
     * Delegates to the child's restart, not to cameraStart.
     */
    public void startPreview() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.restart();
        }
    }

    // 获取覆盖层画布的缩放值
    public PointF getOverlayCanvasScaleValue() {
        // Returns null when the overlay is gone or has no canvas matrix.
        if (mCameraOverlayView == null) {
            return null;
        }

        // Only the X and Y scale entries are read. Translation and skew in the matrix are ignored.
        Matrix canvasMatrix = mCameraOverlayView.getCanvasMatrix();

        if (canvasMatrix != null) {
            float[] values = new float[9];
            canvasMatrix.getValues(values);

            PointF scaleValue = new PointF(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);

            return scaleValue;
        }

        return null;
    }

    public boolean setSceneMode(String mode) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setSceneMode(mode);
    }

    public boolean setZoom(int value) {
        if (mCameraPreviewView == null) {
            return false;
        }

        return mCameraPreviewView.setZoom(value);
    }

    /**
     * Returns 0 when the preview child is gone.
     */
    public int getMaxZoom(){
        if (mCameraPreviewView == null) {
            return 0;
        }

        return mCameraPreviewView.getMaxZoom();
    }

    /**
     * 计算预览分辨率
     * @return boolean类型
     */
    private boolean calcPreviewSize() {
        // Picks a picture size larger than sMinimumCameraSize whose ratio is closest to the
        // screen's, then a preview size to match it. Example: a 1080x1920 portrait screen gives
        // bestRatio=1.778. With sizes 4000x3000, 3840x2160 and 1920x1080, all three pass the
        // 2,000,000 minimum. The distances are 0.444, 0 and 0, and the tie goes to the later
        // 1920x1080.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = 0;
        int screenHeight = 0;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        List<Camera.Size> sizeList = getSupportedPictureSizes();

        if (sizeList != null && sizeList.size() > 0) {
            float bestRatio = 0;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bestRatio = (float) screenWidth / screenHeight;
            } else {
                bestRatio = (float) screenHeight / screenWidth;
            }

            // 如果第一个小于最后一个则反转一下集合，使其按面积从大到小排列
            if ((float) (sizeList.get(0).width * sizeList.get(0).height) < (sizeList.get(sizeList.size() - 1).width * sizeList.get(sizeList.size() - 1).height)) {
                // Only the first and last areas are compared, so a list that is not sorted by area
                // keeps its order.
                Collections.reverse(sizeList);
            }

            int index = 0;
            // lastBigSmall holds the area of the last accepted size. Because areas run from large
            // to small, the strict test below also skips a repeated area.
            float lastBigSmall = Float.MAX_VALUE;
            float bestSmall = Float.MAX_VALUE;

            int tempArea = 0;
            for (int i = 0; i < sizeList.size(); i++) {
                Camera.Size s = sizeList.get(i);
                tempArea = s.width * s.height;

                // Sizes at or below the minimum are never chosen. Only sizes whose area is below
                // the last accepted one are considered.
                if (tempArea > sMinimumCameraSize && tempArea < lastBigSmall) {
                    lastBigSmall = tempArea;

                    float dis = 0;
                    float ratio = (float) s.width / s.height;
                    dis = Math.abs(bestRatio - ratio);

                    // Using <= lets a later, smaller size with an equal distance win, so ties go
                    // to the lowest acceptable resolution.
                    if (dis <= bestSmall) {
                        bestSmall = dis;
                        index = i;
                    }
                }
            }

            // When no size passes the minimum, index stays 0, which is the first size and normally
            // the largest after the reversal.
            Camera.Size pictureSize = sizeList.get(index);
            if (setPictureSize(pictureSize)) {
                // The preview size comes from getOptimalSize for the picture dimensions.
                // setPreviewSize also lays the children out again for the new ratio.
                return setPreviewSize(getOptimalSize(getSupportedPreviewSizes(), pictureSize.width, pictureSize.height));
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Converts the Surface rotation constant to degrees, treating any unknown value as 0. Before
     * FROYO the deprecated getOrientation supplies the rotation.
     */
    private int getDisplayRotation(Activity activity) {
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        } else {
            rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Combines camera 0's mounting angle with the screen rotation: the rotation is added for a
     * front camera and subtracted for a back camera. Example: a back camera at 90 with the screen
     * at 270 gives (90-270+360)%360=180. A front camera at 270 with the screen at 90 gives
     * (270+90)%360=0.
     */
    public int getCameraOrientation(Activity activity) {
        int degrees = getDisplayRotation(activity);

        Camera.CameraInfo info = new Camera.CameraInfo();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.getCameraInfo(0, info);
        } else {
            // Before GINGERBREAD camera info cannot be queried, so a back camera mounted at 90
            // degrees is assumed.
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * The field is static, so the threshold is shared by all instances and applies only to
     * calcPreviewSize runs after this call.
     */
    public void setMinimumCameraSize(int size){
        sMinimumCameraSize = size;
    }
}
