/*
 * Hosts a camera preview view and a drawing overlay view as children of a relative layout, and
 * exposes camera controls that pass through to the preview view after a null check. The preview
 * view reports surface creation, change and destruction through an internal callback. On creation
 * it picks a picture size and a matching preview size until that succeeds once, then forwards each
 * event to the caller's callback. On each layout change both children are placed in one centered
 * rectangle that keeps the preview aspect ratio, and the overlay gets a scale matrix from preview
 * pixels to that rectangle. Captured picture bytes are decoded to a bitmap before reaching the
 * caller, and detaching from the window drops both children.
 */
package com.rallelix.selvyimageprocessing.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.rallelix.selvyimageprocessing.idcard.util.RalleLixLog;

import java.util.Collections;
import java.util.List;

/**
 * Deprecation warnings are suppressed for the whole class because it is built on
 * android.hardware.Camera, which is deprecated.
 */
@SuppressWarnings("deprecation")

public class CameraView extends RelativeLayout {
    /**
     * Logged once per construction by SelvLog_viewVersion.
     */
    public static final String BUILD_VERSION = "1.0.1980";
    private Context mContext;
    /**
     * Created in init and set to null in onDetachedFromWindow; the public wrappers check it so
     * calls after detachment return a failure value instead of throwing.
     */
    private CameraPreviewView mCameraPreviewView;
    /**
     * Placed over exactly the same rectangle as the preview view by setOptimalLayout, and nulled
     * together with it on detach.
     */
    private CameraOverlayView mCameraOverlayView;
    /**
     * May be null; it is reached only through mDefaultCameraCallback, after this view's own
     * handling of each event.
     */
    private CameraViewCallback mCameraViewCallback;
    /**
     * Replaced only by a takePicture call whose capture actually started.
     */
    private PictureCallback mUserPictureCallback;

    // 해상도의 중복계산을 방지하기위한 변수
    private boolean mIsInitPreviewSize = false;

    //RECOGNITION SIZE 해상도(픽셀수 - Width x Height)의 하한 값(최저값)을 설정한다.
    private static int sMinimumCameraSize = 2000 * 1000; // SET Minimum Camera resolution

    /**
     * Surface lifecycle events relayed from the preview view to the caller.
     */
    public interface CameraViewCallback {
        void viewCreated();

        void viewChanged(int width, int height);

        void viewDestroyed();
    }

    /**
     * Like Camera.PictureCallback but delivers a decoded bitmap, which is null when decoding fails
     * or runs out of memory.
     */
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap, Camera camera);
    }

    //영역만 변경하도록 PreviewSize는 초기화 되지 않도록 처리 함
    private final CameraViewCallback mDefaultCameraCallback = new CameraViewCallback() {
        @Override
        public void viewCreated() {
            // The flag keeps the picture and preview size search from rerunning once it has
            // succeeded, so later surface re-creations, such as after onResume, only relayout; if
            // calcPreviewSize returns false it is tried again on the next creation.
            if (!mIsInitPreviewSize) {
                mIsInitPreviewSize = calcPreviewSize();
            }

            // Forwarded after the sizes are chosen, so the caller's handler already sees the new
            // preview size.
            if (mCameraViewCallback != null) mCameraViewCallback.viewCreated();
        }

        @Override
        public void viewChanged(int width, int height) {
            if (mCameraViewCallback != null) mCameraViewCallback.viewChanged(width, height);
        }

        @Override
        public void viewDestroyed() {
            if (mCameraViewCallback != null) mCameraViewCallback.viewDestroyed();
        }
    };

    //사진을 촬영하였을때 값을 변환하기 위해서 재설정한다..
    private Camera.PictureCallback mDefaultPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Without a caller callback the bytes are dropped undecoded, so no full-size bitmap is
            // allocated.
            if (mUserPictureCallback != null) {
                BitmapFactory.Options dco = new BitmapFactory.Options();
                // ARGB_8888 takes 4 bytes per pixel, so a 4000x3000 picture needs about 48 MB,
                // which is why OutOfMemoryError is caught below.
                dco.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, dco);
                } catch (OutOfMemoryError e) {
                    // After an out-of-memory failure the caller is still called, with a null
                    // bitmap.
                    e.printStackTrace();
                }

                mUserPictureCallback.onPictureTaken(bitmap, camera);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A second detach, or one after the children are gone, does nothing.
        if (mCameraPreviewView == null) return;

        // Clearing both callbacks stops surface events and preview frames from reaching this view
        // once it has left the window.
        mCameraPreviewView.setCameraViewCallback(null);
        mCameraPreviewView.setPreviewCallback(null);

        removeView(mCameraPreviewView);
        removeView(mCameraOverlayView);

        // init runs only from the constructors, so reattaching the same instance does not bring
        // the children back and every wrapper keeps returning its failure value.
        mCameraPreviewView = null;
        mCameraOverlayView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 레이아웃이 변경되었을 때 Preview 와 오버레이의 레이아웃과 위치를 리셋한다.
        if (changed && mCameraPreviewView != null && mCameraOverlayView != null) {
            Camera.Size previewSize = mCameraPreviewView.getPreviewSize();
            if (previewSize != null) {
                setOptimalLayout(r - l, b - t, previewSize.width, previewSize.height);
            } else {
                setOptimalLayout(r - l, b - t, 0, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 캔버스를 최적화 시켜주는 메소드
     *
     * @param viewWidth     보여지는 view의 Width
     * @param viewHeight    보여지는 view의 Height
     * @param previewWidth  프리뷰 Preview Size중 Width
     * @param previewHeight 프리뷰 Preview Size중 Height
     */
    private void setOptimalLayout(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        // Both dimensions start as the full view, and one is shrunk below so the rectangle
        // letterboxes the preview.
        int layoutViewWidth = viewWidth;
        int layoutViewHeight = viewHeight;

        int displayRotation = 0;
        if (this.getContext() != null) {
            //// 디바이스의 회전을 가져옵니다.
            displayRotation = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        // 화면에 나타내는 보이는 뷰의 너비가 높이보다 작으면 trunPreview : 스위칭
        boolean turnPreview = false;
        // When the view is taller than wide, the preview dimensions are swapped, so a 1920x1080
        // preview is treated as 1080x1920 to match a portrait view.
        if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) {
            if (layoutViewWidth < layoutViewHeight) turnPreview = true;
        } else {
            if (layoutViewWidth < layoutViewHeight) turnPreview = true;
        }

        // 스위칭할 경우 파라미터로 넘어온 프리뷰사이즈의 width와 height를 변경한다.
        if (turnPreview) {
            int tmpWidth = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmpWidth;
        }

        //사익즈가 0이면 view의 크기를 그대로 사용한다.
        if (previewWidth == 0) previewWidth = viewWidth;
        if (previewHeight == 0) previewHeight = viewHeight;

        // 여기서 화면을 가득 채우도록 계산을 하여 카메라가 보여지는 화면비율을 맞춰준다.
        // 뷰와 Preview사이즈의 비율에 따라서 화면에 맞게 레이아웃 사이즈를 다시 맞춰준다.
        if ((float) previewWidth / previewHeight > (float) viewWidth / viewHeight) {
            // The preview is relatively wider than the view, so the full width is kept and the
            // height shrinks; for a 1080x1920 view and a 1080x1440 preview, 0.75 > 0.5625 and the
            // height becomes 1080 / 0.75 = 1440.
            layoutViewHeight = (int) (viewWidth / ((float) previewWidth / previewHeight));
        } else {
            // Otherwise the full height is kept and the width shrinks; a 1080x1920 preview in a
            // 1080x1920 view gives 1920 * 0.5625 = 1080, filling the view.
            layoutViewWidth = (int) (viewHeight * ((float) previewWidth / previewHeight));
        }

        //왼쪽,오른쪽,위,아레의 간격을 계산한다.
        int paddingLeft = (viewWidth - layoutViewWidth) / 2;
        // Integer halving splits the leftover evenly, e.g. (1920 - 1440) / 2 = 240 above and
        // below; an odd leftover puts the extra pixel on the right or bottom.
        int paddingTop = (viewHeight - layoutViewHeight) / 2;

        // Preview 위에 표시될 결과 영역의 크기와 위치를 조정한다.
        int overlayRight = paddingLeft + layoutViewWidth;
        int overlayBottom = paddingTop + layoutViewHeight;

        // 카메라 미리보기 화면 위에 그림이나 글자를 가이드하기 위한 Overlay레이아웃을 새로 그린다.
        mCameraOverlayView.layout(paddingLeft, paddingTop, overlayRight, overlayBottom);

        // 오버레이 View 컨트롤위 레이아웃 매트릭스를 재설정한다.
        Matrix overlayMat = new Matrix(mCameraOverlayView.getMatrix());

        // Overlay의 화면분석 촬영크기가 변경될경우 매트릭스를 재 설정한다. (결과물을 보여주는 위치와 관계된 사항임...)
        float scaleX = (float) (overlayRight - paddingLeft) / previewWidth;
        // The scale maps preview pixels to view pixels, e.g. a 1080-wide rectangle showing a
        // preview 1440 wide gives scaleX 0.75. setScale replaces every matrix entry, so any
        // translation or rotation copied from the overlay's matrix is discarded.
        float scaleY = (float) (overlayBottom - paddingTop) / previewHeight;

        //최대 최소 위치가 변경된 화면비율을 적용해준다.
        overlayMat.setScale(scaleX, scaleY);

        // 오버레이 View 컨트롤 위 레이아웃 매트릭스값을 결과값에 적용한다.
        mCameraOverlayView.setMatrix(overlayMat);

        // SurfaceView를 Overlay와 일치하도록 변경한다.
        mCameraPreviewView.layout(paddingLeft, paddingTop, overlayRight, overlayBottom);
    }

    // 생성자의 모든 파라미터를 호출하도록 한다.
    public CameraView(Context context) {
        // Each constructor runs init, so the children exist whether the view is built in code or
        // inflated from XML.
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The preview view is added before the overlay, so the overlay is drawn on top of it; the
     * black background fills the letterbox bars around the preview.
     */
    private void init(Context context) {
        mContext = context;

        this.SelvLog_viewVersion();

        mCameraPreviewView = new CameraPreviewView(mContext);
        addView(mCameraPreviewView);
        mCameraPreviewView.setCameraViewCallback(mDefaultCameraCallback);

        mCameraOverlayView = new CameraOverlayView(mContext);
        addView(mCameraOverlayView);

        //백그라운드 뷰가 회색으로 설정되어 있을 경우에는 블랙으로 설정하도록 변경함.
        setBackgroundColor(0xFF000000);
    }

    /**
     * The camera is stopped before it is released, then the preview view is hidden; onResume
     * undoes these steps in reverse order.
     */
    public void onPause() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.cameraStop();
            mCameraPreviewView.cameraRelease();
            mCameraPreviewView.setVisibility(View.GONE);
        }
    }

    /**
     * The holder is reinitialized and the view shown before the camera is opened and started;
     * mIsInitPreviewSize stays true, so the earlier size choice is kept.
     */
    public void onResume() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.initHolder();
            mCameraPreviewView.setVisibility(View.VISIBLE);
            mCameraPreviewView.cameraOpen();
            mCameraPreviewView.cameraStart();
        }
    }

    public void setCameraViewCallback(CameraViewCallback cameraViewCallback) {
        mCameraViewCallback = cameraViewCallback;
    }

    public boolean setCameraRotation(int degree) {
        // Most wrappers below follow this pattern, returning false, null or 0, or doing nothing,
        // once onDetachedFromWindow has released the children.
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setCameraRotation(degree);
    }

    public boolean setCameraRotationByWindow(WindowManager windowManager) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setCameraRotationByWindow(windowManager);
    }

    public boolean setCameraDisplayOrientation(int degree) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setCameraDisplayOrientation(degree);
    }

    public boolean setCameraDisplayOrientationByWindow(WindowManager windowManager) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setCameraDisplayOrientationByWindow(windowManager);
    }

    public boolean setPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (mCameraPreviewView == null) return false;

        mCameraPreviewView.setPreviewCallback(previewCallback);

        return true;
    }

    public boolean takePicture(PictureCallback pictureCallback) {
        if (mCameraPreviewView == null) return false;

        // Stored only once the capture has started, so a call that fails while another capture
        // is in progress keeps the earlier callback.
        if (!mCameraPreviewView.takePicture(mDefaultPictureCallback)) return false;
        mUserPictureCallback = pictureCallback;
        return true;
    }

    public boolean autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.autoFocus(autoFocusCallback);
    }

    public boolean cancelAutoFocus() {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.cancelAutoFocus();
    }

    public byte[] getCameraFrame() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getCameraFrame();
    }

    public Camera.Size getPreviewSize() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getPreviewSize();
    }

    public boolean setPreviewSize(Camera.Size size) {
        if (mCameraPreviewView == null) return false;

        // The layout is recomputed with the new size before the preview view receives it, so the
        // overlay scale matches the new preview; a null size throws here.
        setOptimalLayout(this.getWidth(), this.getHeight(), size.width, size.height);

        return mCameraPreviewView.setPreviewSize(size);
    }

    public List<Size> getSupportedPreviewSizes() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedPreviewSizes();
    }

    public Size getOptimalSize(List<Size> sizes, int width, int height) {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getOptimalSize(sizes, width, height);
    }

    public Camera.Size getPictureSize() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getPictureSize();
    }

    public boolean setPictureSize(Camera.Size size) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setPictureSize(size);
    }

    public List<Size> getSupportedPictureSizes() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedPictureSizes();
    }

    public Integer getPreviewFormat() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getPreviewFormat();
    }

    public boolean setPreviewFormat(Integer format) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setPreviewFormat(format);
    }

    public List<Integer> getSupportedPreviewFormats() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedPreviewFormats();
    }

    public Integer getPictureFormat() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getPictureFormat();
    }

    public boolean setPictureFormat(Integer format) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setPictureFormat(format);
    }

    public List<Integer> getSupportedPictureFormats() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedPictureFormats();
    }

    public String getFlashMode() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getFlashMode();
    }

    public boolean setFlashMode(String flashMode) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setFlashMode(flashMode);
    }

    public List<String> getSupportedFlashModes() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedFlashModes();
    }

    public String getFocusMode() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getFocusMode();
    }

    public boolean setFocusMode(String focusMode) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setFocusMode(focusMode);
    }

    public boolean setFocusArea(float x, float y) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setFocusArea(x, y);
    }

    public List<String> getSupportedFocusModes() {
        if (mCameraPreviewView == null) return null;

        return mCameraPreviewView.getSupportedFocusModes();
    }

    public void invalidateOvelay() {
        if (mCameraOverlayView != null) mCameraOverlayView.invalidateOverlay();
    }

    public Canvas getOvelayCanvas() {
        if (mCameraOverlayView == null) return null;

        return mCameraOverlayView.getOverlayCanvas();
    }

    public void clearOvelayCanvas() {
        if (mCameraOverlayView != null) mCameraOverlayView.clearOverlayCanvas();
    }

    public void startPreview() {
        if (mCameraPreviewView != null) mCameraPreviewView.restart();
    }

    public PointF getOverlayCanvasScaleValue() {
        if (mCameraOverlayView == null) return null;

        Matrix mat = mCameraOverlayView.getCanvasMatrix();
        if (mat != null) {
            // Indices 0 and 4 of Matrix.getValues are the X and Y scale entries, Matrix.MSCALE_X
            // and Matrix.MSCALE_Y.
            float[] values = new float[9];
            mat.getValues(values);

            //X,Y의 프리뷰 현재 스케일값 결과를 반환 한다.
            return new PointF(values[0], values[4]);
        }
        return null;
    }

    public boolean setSceneMode(String sceneMode) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setSceneMode(sceneMode);
    }

    public boolean setZoom(int zoom) {
        if (mCameraPreviewView == null) return false;

        return mCameraPreviewView.setZoom(zoom);
    }

    public int getMaxZoom() {
        // Returns 0 when the preview view is gone.
        if (mCameraPreviewView == null) return 0;

        return mCameraPreviewView.getMaxZoom();
    }

    /**
     * Picture 크기와 Preview 크기를 계산하여 설정함
     */
    private boolean calcPreviewSize() {
        //디스플레이 사이즈를 구함
        DisplayMetrics matric = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(matric);

        // The whole display size is used, not this view's size, and the context is cast to
        // Activity, so the view must be created with an Activity context.
        int viewHeight = matric.heightPixels;
        int viewWidth = matric.widthPixels;

        boolean ret = false;
        List<Camera.Size> tempSizes;
        Camera.Size findSize;
        // With a null or empty list nothing is set and false is returned, so viewCreated tries
        // again on the next surface creation.
        if ((tempSizes = getSupportedPictureSizes()) != null && tempSizes.size() > 0) {
            float viewRatio = 0.0f;

            //디스플레이 사이즈에 따른 뷰 비율을 결정함
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Either branch gives long side over short side on a typical display, e.g. a
                // 1080x1920 portrait display gives 1920 / 1080 = 1.78.
                viewRatio = (float) viewWidth / (float) viewHeight;
            } else {
                viewRatio = (float) viewHeight / (float) viewWidth;
            }

            //리스트의 첫번째 값과 마지막 값을 비교하여 순서를 정렬한다. 해상도가 점점 작아지는 순으로 순서를 조정함
            findSize = tempSizes.get(0);
            // Only the two ends are compared, so a list sorted either way becomes largest first
            // and an unordered list is left as it is; the reversal acts on the list returned by
            // getSupportedPictureSizes.
            float tempSize = findSize.width * findSize.height;
            findSize = tempSizes.get(tempSizes.size() - 1);
            float lastSize = findSize.width * findSize.height;
            if (tempSize < lastSize) {
                Collections.reverse(tempSizes);
            }

            // 해상도(픽셀수 - Width x Height)가 가장 최소값 보다 크면서 해상도에서 비율이 가장 작은 값을 선택하기 위해 설정함
            float minimum = Float.MAX_VALUE;
            int nPos = 0;
            float minDiff = Float.MAX_VALUE;
            float curCamRatio = 0.0f;
            // Going from largest to smallest, each size above sMinimumCameraSize that is smaller
            // than the last accepted one is checked, and the one whose ratio is closest to
            // viewRatio wins, ties going to the later, smaller size because of <=. A size with the
            // same area as the last accepted one is skipped. Example with the default 2,000,000
            // and viewRatio 1.78: 4000x3000 (1.33) is taken first, 4000x2250 (1.78) replaces it,
            // and 1920x1080 (2,073,600 pixels, same ratio) replaces that.
            for (int i = 0; i < tempSizes.size(); i++) {
                Camera.Size pictureSize = tempSizes.get(i);
                float curCamSize = pictureSize.width * pictureSize.height;
                if (curCamSize > sMinimumCameraSize && curCamSize < minimum) {
                    curCamRatio = (float) pictureSize.width / (float) pictureSize.height;
                    float diff = Math.abs(viewRatio - curCamRatio);
                    if (diff <= minDiff) {
                        minDiff = diff;
                        nPos = i;
                    }
                    minimum = curCamSize;
                }
            }
            // If no size passes the threshold, nPos stays 0 and the largest size is used.
            Camera.Size pictureSize = tempSizes.get(nPos);

            // 선택한 Picture 크기를 설정하고, 그에 가장 알맞은 Preview 크기를 설정한다.
            ret = this.setPictureSize(pictureSize);
            if (ret) {
                ret = this.setPreviewSize(getOptimalSize(getSupportedPreviewSizes(), pictureSize.width, pictureSize.height));
            }
        }

        return ret;
    }

    /**
     * 디바이스의 화면 회전 각도를 구하는 함수 (getCameraOrientation() 에서 사용)
     *
     * @param activity 화면 회전을 조회할 Activity
     * @return 디바이스 회전각도 (0 ,90 , 180, 270)
     */
    private int getDisplayRotation(Activity activity) {
        int rotation = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        else
            rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();

        // Maps the Surface.ROTATION_* constant to degrees; unknown values become 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    /**
     * 카메라의 전후 상황을 파악하여 회전하여 리턴하는 함수
     *
     * @param activity 화면 회전을 조회할 Activity
     * @return 카메라 회전 각도
     */
    @SuppressLint("NewApi")
    public int getCameraOrientation(Activity activity) {
        int degrees = getDisplayRotation(activity);

        // 첫번째 카메라의 정보를 구한다.
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // Camera 0 is always the one inspected; below API level 9, where getCameraInfo is missing,
        // a back camera mounted at 90 degrees is assumed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            Camera.getCameraInfo(0, info);
        else {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the angles add, e.g. (270 + 90) % 360 = 0.
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            // For a back camera the rotation is subtracted, and adding 360 keeps the result
            // non-negative, e.g. 90 - 270 = -180 becomes 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    //Best RECOGNITION SIZE 해상도(픽셀수 - Width x Height)의 하한 값(최저값) SET
    public void setMinimumCameraSize(int minimumCameraSize) {
        // The field is static, so the new threshold applies to every CameraView, and only to size
        // searches that have not yet succeeded.
        sMinimumCameraSize = minimumCameraSize;
    }

    /**
     * 버전 로그를 출력함
     */
    private void SelvLog_viewVersion() {
        RalleLixLog.i("CameraView", "CameraView Version : " + BUILD_VERSION);
    }
}
