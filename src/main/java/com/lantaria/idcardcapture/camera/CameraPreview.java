/*
 * Wraps the legacy android.hardware.Camera around a SurfaceView owned by the hosting
 * CameraActivity, and gives a card-capture screen live preview, still capture and streamed preview
 * frames. Surface callbacks drive the lifecycle. surfaceCreated opens the camera. surfaceChanged
 * stops preview, picks preview and picture sizes, resizes the preview and the activity's overlay
 * views, then restarts preview and schedules a first focus. Taps focus and two-finger pinches
 * zoom. takePicture returns a rotated bitmap, cropped to the card window, through the delegate.
 * Burst mode re-arms a one-shot preview callback and feeds frames through a one-slot queue to a
 * worker thread until the delegate accepts one.
 */
package com.lantaria.idcardcapture.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lantaria.idcardcapture.CameraActivity;
import com.lantaria.idcardcapture.struct.RecordItem;
import com.lantaria.idcardcapture.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,  View.OnTouchListener {

    /**
     * Holds the item passed to the most recent takePicture call.
     */
    private RecordItem recordItem;

    /**
     * previewProcInThread runs on the burst worker thread with an NV21 frame and is always given
     * bRotate false; returning true ends the burst. takePictureDone gets the rotated, and possibly
     * cropped, JPEG bitmap.
     */
    public interface CameraPreviewDelegate {
        boolean previewProcInThread(byte[] data, int dataWidth, int dataHeight, int dataAngle, boolean bRotate);
        void takePictureDone(Bitmap bitmap);
        void fileSaveDone(RecordItem recordItem);
    }


    private final static String TAG = "com.rosis";
    public Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Display rotation in degrees, computed in initCameraParameters and passed with every burst
     * frame.
     */
    private int previewAngle = 0;
    public CameraPreviewDelegate delegate = null;
    private CameraActivity parent;

    /**
     * Starting value, kept only if no supported picture size beats GetCaptureSize's distance
     * limit; once chosen it is stored landscape (x >= y).
     */
    private Point mCaptureSize = new Point(1600, 1200); // 캡쳐 사이즈
    private Point mPreviewSize = new Point(0, 0); // 프리뷰 사이즈 (surfaceSize 비율 맞게) - 가로로 긴 값

    /**
     * Set from surfaceChanged, then replaced by the fitted size from adjustSurfaceViewArea; used
     * to scale card-window coordinates into picture pixels.
     */
    public Point surfaceSize = new Point(0, 0);

    /**
     * Finger spacing at the last two-finger event; each move is compared against it to step the
     * zoom.
     */
    float mDist = 0;
    /**
     * While false, touches and autoFocus requests are ignored.
     */
    public boolean previewing = false;

    private SurfaceView mSurfaceView;
    private MediaRecorder mRecorder;//미디어 리코더 선언
    private Context mContext;

    /**
     * The context must be a CameraActivity because of the cast. This object does not draw itself:
     * it registers as surface callback and touch listener on the given view, and the camera draws
     * into that view's surface.
     */
    public CameraPreview(Context context, SurfaceView view) {
        super(context);
        mContext = context;
        mSurfaceView = view;

        parent = ((CameraActivity)context);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);


        mSurfaceView.setOnTouchListener(this);
        mSurfaceView.setClickable(true);
        mSurfaceView.setFocusable(true);
    }

    /**
     * Only the View superclass is set up; no surface callback or touch listener is registered, so
     * nothing here drives the camera.
     */
    public CameraPreview(Context context) {
        super(context);
    }

    // Create a surface.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("com.cardcam", "camera surfaceCreated()---------------- mSurfaceView: width=" + mSurfaceView.getWidth() + " height=" + mSurfaceView.getHeight());
        // Kept for setPreviewDisplay in surfaceChanged and cleared again in surfaceDestroyed.
        mSurfaceHolder = holder;
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A failed open only returns false, which is ignored here; mCamera stays null and
        // surfaceChanged then returns early.
        cameraStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Recorded even when no camera is open, so the raw surface size is available later.
        surfaceSize.x = width;
        surfaceSize.y = height;

        if (mCamera == null)
            return;
        Log.d("surfaceChanged", "width:" + width + " height" + height);
        // Preview is stopped first because the preview size cannot be changed while the camera is
        // previewing.
        previewStop();
        initCameraParameters();
        initFocusing();

        // adjustSurfaceViewArea may have changed layout params, so a new layout pass is requested.
        requestLayout();

        if (mSurfaceHolder != null) {
            try {
                // The display must be bound before startPreview, otherwise no frames reach the
                // surface.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        previewStart();

        // Sends one focus request 600 ms after preview restarts; handleMessage turns it into
        // sendFocusMessage.
        if (autoFocusHandler != null) {
            autoFocusHandler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, 600);
        }

        // Re-arms the one-shot callback so a burst already in progress continues with the new
        // preview configuration.
        if (mBurstPhotosThread != null)
            resumeBurstPhotos();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with the surface, and the holder is cleared so a stale surface is
        // never bound.
        cameraStop();
        mSurfaceHolder = null;
    }


    //카메라부분에 터치 이벤트 생성 (한 손가락: 포커스, 두 손가락: 줌)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN compares correctly when a
        // second finger lands.
        int actionCode = action & MotionEvent.ACTION_MASK;
        int pointCnt = event.getPointerCount();

        if (mCamera == null || !previewing)
            return false;

        // Handle touch events here...
        if (pointCnt == 1) {
            if (actionCode == MotionEvent.ACTION_DOWN) {
                // In portrait, taps outside the card window, measured in raw screen coordinates,
                // are not consumed; in landscape any tap focuses.
                if (!parent._LANDSCAPE) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    Rect area = new Rect(parent.cameraWindowPosition);
                    if (x < area.left || x > area.right || y < area.top || y > area.bottom)
                        return false;
                }

                autoFocus(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                mCamera.cancelAutoFocus();

                return true;
            }
        }
        else if (pointCnt == 2) {
            Camera.Parameters params = mCamera.getParameters();

            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                // Baseline spacing taken when the second finger goes down.
                mDist = getFingerSpacing(event);
            } else if (actionCode == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                mCamera.cancelAutoFocus();
                handleZoom(event, params);
            }

            return true;
        }

        return false;
    }

    /**
     * Changes zoom by at most one step per move event, however far the fingers moved, clamped to
     * 0..maxZoom. Example: zoom 5, max 10, spacing 200 then 210 gives 6; the new spacing becomes
     * the baseline for the next event.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);

        if (newDist > mDist) {
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < mDist) {
            if (zoom > 0)
                zoom--;
        }
        mDist = newDist;
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    /**
     * Euclidean distance between the first two pointers, in view pixels.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Lays out nothing; the view's size and position are set through layout params in
     * adjustSurfaceViewArea.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the spec size under EXACTLY, the smaller of minimum and spec under
        // AT_MOST, and the minimum when unspecified.
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /*****************************************************************************************
     REGION: 카메라 관련 함수
     *****************************************************************************************/
    public boolean cameraStart() {
        // Any exception from opening becomes a false return; keep-screen-on is set only after a
        // successful open.
        try {
            openCamera();
            setKeepScreenOn(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * closeCamera tolerates a null camera, so stopping twice is harmless.
     */
    public void cameraStop() {
        setKeepScreenOn(false);
        closeCamera();
    }

    public void previewStart() {
        if (mCamera != null) {
            mCamera.startPreview();
            previewing = true;
        }
    }

    public void previewStop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Aims focus at the centre of the card window in portrait, or at the screen centre in
     * landscape, scaled against surfaceSize. Example: window (40,300)-(680,720) gives the point
     * (360,510).
     */
    public void sendFocusMessage() {
        if (!parent._LANDSCAPE) {
            Rect rect = new Rect(parent.cameraWindowPosition);
            autoFocus((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f, surfaceSize.x, surfaceSize.y);
        }
        else {
            autoFocus(parent.screenSize.x / 2, parent.screenSize.y / 2, surfaceSize.x, surfaceSize.y);
        }


        // Guarded with try because the camera may be in a state where cancelling throws.
        if (mCamera != null) {
            try{
                mCamera.cancelAutoFocus();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Utils.takePhotoSound(mContext, false);
        }
    };

    /**
     * Runs asynchronously after takePicture, with the JPEG bytes of the shot.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        //사진 찍었을때
        public void onPictureTaken(byte[] data, Camera camera) {
            Activity a = (Activity) mContext;
            // The JPEG is rotated by the display angle so the bitmap matches the upright on-screen
            // layout.
            int angle = Utils.seekCameraDisplayAngle(a, getCameraId(), mCamera);
            Bitmap bmp = Utils.rotateBitmapData(data, angle);

            try {
                // Crops only in portrait and once the card window has been laid out (bottom > 0).
                // Scale factors map surface pixels to bitmap pixels. Example: a 1200x1600 bitmap
                // on a 720x960 surface gives 1.667 both ways, so a window at (40,300) sized
                // 640x420 crops at (66,500) with size 1066x700.
                if (!parent._LANDSCAPE && parent.cameraWindowPosition.bottom > 0) {
                    int bw = bmp.getWidth();
                    int bh = bmp.getHeight();
                    Rect rc = new Rect(parent.cameraWindowPosition);
                    float rw = (float) bw / surfaceSize.x;
                    float rh = (float) bh / surfaceSize.y;
                    Bitmap bmp2 = Bitmap.createBitmap(bmp,
                            (int) (rc.left * rw), (int) (rc.top * rh),
                            (int) (rc.width() * rw), (int) (rc.height() * rh)
                    );
                    bmp.recycle();
                    bmp = bmp2;
                }
            } catch (Exception e) {
                Log.i(TAG, "Exception : " + e);
            } finally {
                if (delegate != null)
                    delegate.takePictureDone(bmp);
            }
        }
    };

    /**
     * Null means no burst is running; cleared by stopBurstPhotos or by the worker itself.
     */
    BurstPhotosThread mBurstPhotosThread = null;
    /**
     * A one-shot callback fires once per arming. Because the worker re-arms it only after
     * processing, frame delivery is paced to the delegate's speed.
     */
    private Camera.PreviewCallback mOneShotPreviewCallback = new Camera.PreviewCallback() {
        //여기서 view에 보여지는 byte[]이 전달됨
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Read into a local once, because the worker thread may set the field to null at any
            // time.
            BurstPhotosThread thread = mBurstPhotosThread;
            if (thread != null)
                thread.addPhoto(data, size.width, size.height);
        }
    };

    /**
     * The single-slot queue holds at most one pending frame; extra frames are dropped in addPhoto.
     */
    private class BurstPhotosThread extends Thread {
        ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(1);
        int width, height;

        public void stopThread() {
            // A one-byte array is the stop signal; run() treats any frame of length 1 as the end.
            // A frame still waiting is dropped so that the signal finds room in the queue.
            byte[] dummyPhoto = {0};
            queue.clear();
            addPhoto(dummyPhoto, -1, -1);
        }

        public void addPhoto(byte[] data, int dw, int dh) {
            // A full queue drops the frame, but width and height are still overwritten with the
            // newest values. They are written before the frame is queued, so the worker that takes
            // it reads them.
            width = dw;
            height = dh;
            if (queue.remainingCapacity() > 0)
                queue.add(data);
        }

        /**
         * take() blocks until a frame or the stop signal arrives. Any exception, including
         * interruption, ends the thread after logging.
         */
        public void run() {
            try {
                while (true) {
                    byte[] data = queue.take();

                    // End?
                    if (data.length == 1)
                        break;

                    // A true result means the delegate accepted the frame: the callback is
                    // disarmed and the burst marks itself finished.
                    if (delegate != null && delegate.previewProcInThread(data, width, height, previewAngle, false)) {
                        mCamera.setOneShotPreviewCallback(null);
                        mBurstPhotosThread = null;
                        break;
                    }
                    // Otherwise the callback is armed again to fetch the next frame.
                    resumeBurstPhotos();
                }
            } catch (Exception e) {
                Log.e("com.cardcam", "Exception : BurstPhotosThread error", e);
                return;
            }
        }
    };

    /**
     * The result arrives later in jpegCallback. If the call throws, for example with no open
     * camera, the error is only logged and no callback follows.
     */
    public void takePicture(RecordItem recordItem) {
        this.recordItem = recordItem;

        try {

            //콜백이 jpegCallback 이것을 넣었기때문에 넘어오면서 jpegCallback 로 들어감
            mCamera.takePicture(shutterCallback, null, jpegCallback);

        } catch (Exception e) {
            Log.e("com.cardcam", "Exception : mCamera=[" + mCamera + "] file=" + recordItem.getFileName(), e);
        }
    }

    /**
     * Any running burst is stopped first, so at most one worker exists; arming the callback
     * delivers the first frame.
     */
    final public void startBurstPhotos() {
        if (mBurstPhotosThread != null)
            stopBurstPhotos();
        mBurstPhotosThread = new BurstPhotosThread();
        mBurstPhotosThread.start();
        resumeBurstPhotos();
    }

    /**
     * Disarming first stops new frames. join then blocks the caller until the worker finishes its
     * current delegate call and reads the stop signal.
     */
    final public void stopBurstPhotos() {
        if (mCamera != null)
            mCamera.setOneShotPreviewCallback(null);

        // Read once: the worker clears the field itself when the delegate ends the burst.
        BurstPhotosThread thread = mBurstPhotosThread;
        if (thread != null) {
            thread.stopThread();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBurstPhotosThread = null;
        }
    }

    /**
     * No-op without an open camera.
     */
    private void resumeBurstPhotos() {
        if (mCamera != null)
            mCamera.setOneShotPreviewCallback(mOneShotPreviewCallback);
    }

    /*****************************************************************************************
     REGION: 카메라 관련 세부 함수
     *****************************************************************************************/
    private void openCamera() throws IOException{ //카메라 오픈~ㅋ

        int cameraId = getCameraId();

        // Reuses an open camera. Camera.open() opens the first back-facing camera and returns null
        // when there is none.
        if (mCamera == null) {
            mCamera = Camera.open();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Pending delayed focus messages are dropped so the handler never reaches a released
            // camera.
            autoFocusHandler.removeMessages(MSG_AUTOFOCUS);
            mCamera.release();
            mCamera = null;
        }
        // Reset even when no camera was open.
        previewing = false;
    }

    /**
     * Returns the index of the first back-facing camera, or 0 when there is none or the device
     * reports no cameras.
     */
    public int getCameraId() {
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private void initCameraParameters() {

        if (mCamera == null)
            return;
        Camera.Parameters params = mCamera.getParameters();


        Point desiredRes = new Point(0, 0);//현재 시점에서 (0,0) 값이 있음
        Log.d("surfaceSize before", "width:" + surfaceSize.x + " height: " + surfaceSize.y);

        // The surface size is made landscape so it matches candidates that GetPreviewSize also
        // turns landscape.
        Point sz = new Point(surfaceSize.x, surfaceSize.y);


        //지금 카메라 뷰가 세로로 나오기 때문에 세로 모드일때는 x, y 값을 바꿔준다.
        if (sz.x <= sz.y) {
            Log.d("여기???", sz.x + ":" + sz.y);
            int x = sz.x;
            sz.x = sz.y;
            sz.y = x;

        }

        Log.d("surfaceSize after", "width:" + surfaceSize.x + " height: " + surfaceSize.y);

        Log.d("프리뷰에 넣기전", mPreviewSize.x + ": " + mPreviewSize.y);
        //가능한것들 중 sz에 가장 가까운 프리뷰 사이즈를 찾음
        GetPreviewSize(mCamera, mPreviewSize, sz);

        Rect rect = new Rect(parent.cameraWindowPosition);
        Point x = new Point(parent.screenSize.x, parent.screenSize.y);

        // surfaceSize now holds the preview size fitted to the screen instead of the raw surface
        // size.
        surfaceSize = adjustSurfaceViewArea(mSurfaceView, mPreviewSize, x);


        Log.d("com.cardcam", "screenSize   size : width=" + parent.screenSize.x + ":" + parent.screenSize.y);


        int ratio = 20;

        Point desiredCaptureRes = new Point(0, 0);
        Point ts = new Point(surfaceSize.x, surfaceSize.y);
        if (ts.x < ts.y) {
            int x1 = ts.x;
            ts.x = ts.y;
            ts.y = x1;
        }
        // The target is twice the landscape surface size, in integer math. Example: surface
        // 720x960 gives ts 960x720 and a target of 1920x1440.
        desiredCaptureRes.x = ts.x * ratio / 10;
        desiredCaptureRes.y = ts.y * ratio / 10;

        // 용량을 줄여야 하기 때문에 가로길이를 2048로 조정함.
        if (desiredCaptureRes.x >= 2048) {
            // Height is scaled by the same factor that brings width to 2048, keeping the aspect
            // ratio. Example: ts 1440x1080 gives 2880x2160, then 2048x1536.
            float kk = 2048.0f / ts.x;
            desiredCaptureRes.x = 2048;
            desiredCaptureRes.y = (int) (ts.y * kk);
        }
        // Width is 2048 in every case, so only the height depends on the surface.
        desiredCaptureRes.x = 2048;
        GetCaptureSize(mCamera, mCaptureSize, desiredCaptureRes);


        params.setPreviewSize(mPreviewSize.x, mPreviewSize.y);//프리뷰 사이즈 설정
        params.setPictureSize(mCaptureSize.x, mCaptureSize.y);//사진 사이즈 설정

        Log.d("실제 프리뷰 화면", mPreviewSize.x + ":" + mPreviewSize.y);

        params.setPictureFormat(ImageFormat.JPEG);
        // NV21 is the byte layout the delegate receives in burst frames.
        params.setPreviewFormat(ImageFormat.NV21);

        params.setZoom(0); // 줌 0으로 설정됨
        mCamera.setParameters(params); // 설정값 적용

        int cameraId = getCameraId();
        previewAngle = Utils.seekCameraDisplayAngle((Activity) mContext, cameraId, mCamera);
        // Orientation is set after the parameters; the same angle is stored for burst frames.
        mCamera.setDisplayOrientation(previewAngle); // 카메라 화면 회전


    }

    /**
     * Turns each supported picture size landscape and scores it by squared distance to the target,
     * weighted by desired ratio over candidate ratio; the lowest score below 8,000,000 wins.
     * Example: for target 2048x1440, 2048x1536 scores 9216 x 0.9375 = 8640 and 1920x1080 scores
     * 145984 x 1.25 = 182480.
     */
    private void GetCaptureSize(Camera camera, Point res, Point desiredRes) {
        if (camera == null)
            return;

        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> choices = params.getSupportedPictureSizes();
        int minDiff = 8000000;

        float desiredRatio = (float)desiredRes.y / desiredRes.x;
        for (Camera.Size size : choices) {
            int x, y, diff;
            x = size.width;
            y = size.height;

            if(size.width < size.height){
                x = size.height;
                y = size.width;
            }

            float currRatio = (float)y / x;
            int xx = x - desiredRes.x;
            int yy = y - desiredRes.y;
            diff = (int) (((xx * xx) + (yy * yy)) * desiredRatio / currRatio);
            if (diff < minDiff) {
                minDiff = diff;
                res.x = x;
                res.y = y;
            }
        }
    }

    /**
     * Swaps desiredRes in place to landscape, skips candidates wider than 2048 and picks the
     * smallest plain squared distance. Example: target 1280x720 picks 1280x720 (0) over 1920x1080
     * (539200).
     */
    private void GetPreviewSize(Camera camera, Point res, Point desiredRes) {
        if (camera == null)
            return;

        List<Camera.Size> choices = camera.getParameters().getSupportedPreviewSizes();

        int minDiffRes = 8000000;

        Log.d("desiredRes before", res.x + ": " + res.y);
        if(desiredRes.x <= desiredRes.y){
            int x = desiredRes.x;
            desiredRes.x = desiredRes.y;
            desiredRes.y = x;
        }

        //카메라에서 가능한 프리뷰 옵션이 담겨 있는 것 같음
        for (Camera.Size size : choices) {
            int x, y, diff;
            x = size.width;
            y = size.height;

            if(size.width <= size.height){
                x = size.height;
                y = size.width;
            }

            if (x > 2048 || x > 2048)
                continue;

            int xx = x - desiredRes.x;
            int yy = y - desiredRes.y;
            diff = ((xx * xx) + (yy * yy));
            if (diff >= 0 && diff < minDiffRes) {
                minDiffRes = diff;
                res.x = x;
                res.y = y;
            }
        }
        Log.d("desiredRes after", res.x + ": " + res.y);
    }

    /**
     * Fits the camera aspect (long side over short) into the screen. In portrait the width fills
     * the screen; if the height then exceeds the screen, the height fills it and the view is
     * centred horizontally. Example: 1280x720 on a 1080x1920 screen gives 1080x1920 with no
     * offset.
     */
    private Point adjustSurfaceViewArea(SurfaceView view, Point camerasz, Point screensz) {
        int x = 0, y = 0;
        int offsetX = 0, offsetY = 0;
        float ratio = (float) camerasz.x / camerasz.y;
        int sw = screensz.x;
        int sh = screensz.y;

        if (sw < sh) { // 세로모드
            y = (int) (screensz.x * ratio);
            x = screensz.x;
            if (y > screensz.y) // 세로 길이가 스크린 세로 길이보다 더 김
            {
                y = screensz.y;
                x = (int) (screensz.y / ratio);
                offsetX = (screensz.x - x) / 2;
            }
        }
        else {
            x = (int) (screensz.y * ratio);
            y = screensz.y;
            if (x > screensz.x) {
                x = screensz.x;
                y = (int) (screensz.x / ratio);
                offsetY = (screensz.y - y) / 2;
            }
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Layout changes only when the size differs. Offsets are added to the current X/Y, so
        // repeating them would shift views further on each call.
        if (lp.width != x || lp.height != y) {

            lp.width = x;
            lp.height = y;
            view.setLayoutParams(lp);

            float sx = view.getX(), sy = view.getY();
            view.setX(sx + offsetX);
            view.setY(sy + offsetY);

            //2아이디 OnDrawView
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) parent.onDrawView.getLayoutParams();
            lp2.width = x;
            lp2.height = y;
            parent.onDrawView.setLayoutParams(lp2);

            float sx2 = parent.onDrawView.getX(), sy2 = parent.onDrawView.getY();
            parent.onDrawView.setX(offsetX + sx2);
            parent.onDrawView.setY(offsetY + sy2);
            parent.onDrawView.setRight(offsetX);


            //3아이디 카메라 윈도우
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) parent.cameraWindow.getLayoutParams();
            lp3.width = x;
            // Example: width 1080 gives 1080 x 5.5 / 8.54, about 695 px, plus 20 dp.
            lp3.height = (int) (lp3.width * 5.5f / 8.54f) + parent.dpToPixel(20);
            parent.cameraWindow.setLayoutParams(lp3);

            // 뷰 최적화가 끝나면 CameraPreview의 포지션을 설정함.
            ViewTreeObserver vto = parent.cameraWindow.getViewTreeObserver();
            // The activity's listener runs after the next layout pass of the card window.
            vto.addOnGlobalLayoutListener(parent.mOnGlobalLayoutListener);
        }

        // The caller stores this as surfaceSize.
        return new Point(x, y);
    }


    /*****************************************************************************************
     REGION FOCUSING
     *****************************************************************************************/
    final private int MSG_AUTOFOCUS = 1000;

    String mCurrentFocusMode;
    int maxNumFocusAreas;
    int maxNumMeteringAreas;
    /**
     * Set by getFocusMode: false for the continuous modes, true for auto.
     */
    boolean isAutoFocusMode = true;
    boolean forceAutoFocus = false;  //  true이면 포커스모드가 auto로 설정됨.

    /**
     * Runs after parameters are set; the area limits it records decide whether autoFocus sets
     * focus and metering areas.
     */
    private void initFocusing() {
        if (mCamera == null)
            return;

        Camera.Parameters params = mCamera.getParameters();
        mCurrentFocusMode = getFocusMode(params);
        params.setFocusMode(mCurrentFocusMode);
        maxNumFocusAreas = params.getMaxNumFocusAreas();
        maxNumMeteringAreas = params.getMaxNumMeteringAreas();
        mCamera.setParameters(params);
    }

    /**
     * Preference order: forced auto, continuous picture, continuous video, auto, then the first
     * mode the camera lists.
     */
    private String getFocusMode(Camera.Parameters params) {
        if (forceAutoFocus)
            return params.FOCUS_MODE_AUTO;
        List<String> modes = params.getSupportedFocusModes();
        if (isSupported(params.FOCUS_MODE_CONTINUOUS_PICTURE, modes)) {
            isAutoFocusMode = false;
            return params.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        else if (isSupported(params.FOCUS_MODE_CONTINUOUS_VIDEO, modes)) {
            isAutoFocusMode = false;
            return params.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        else if (isSupported(params.FOCUS_MODE_AUTO, modes)) {
            isAutoFocusMode = true;
            return params.FOCUS_MODE_AUTO;
        }

        return modes.get(0);
    }

    private boolean isSupported(String value, List<String> list) {
        // A null list counts as unsupported.
        return list != null && list.indexOf(value) >= 0;
    }

    /**
     * The weak reference keeps pending delayed messages from holding the view alive. Default
     * dispatch runs first, then the message goes to the view's handleMessage.
     */
    static class AutoFocusHandler extends Handler {
        private final WeakReference<CameraPreview> mContext;

        AutoFocusHandler(CameraPreview context) {
            mContext = new WeakReference<CameraPreview>(context);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            CameraPreview ctx = mContext.get();
            if (ctx != null)
                ctx.handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        if (msg.what == MSG_AUTOFOCUS) {
            sendFocusMessage();
        }
    }

    /**
     * Built with the default Handler constructor, so it uses the Looper of the thread that
     * constructs this view.
     */
    private Handler autoFocusHandler = new AutoFocusHandler(this);

    /**
     * The focus result is ignored.
     */
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * Maps a view point into the camera's -1000..1000 area space according to the display
     * rotation, then sets a 200-unit square as focus and metering area where supported. Errors are
     * printed and swallowed.
     */
    void autoFocus(float x, float y, int w, int h) {
        try {
            if (mCamera == null || !previewing)
                return;

            // A new request replaces any pending scheduled focus.
            autoFocusHandler.removeMessages(MSG_AUTOFOCUS);
            Camera.Parameters params = mCamera.getParameters();

            // 화면 좌표를 카메라 좌표계(-1000 ~ 1000)로 변환
            int degree = Utils.seekCameraDisplayAngle((Activity) mContext,getCameraId(), mCamera);
            if (degree == 0) {
                // (int) binds to x before the multiply, so the arithmetic is integer. Example at
                // 90 degrees: w 720, h 1280, tap (360,640) gives x0 640, y0 360 and maps to (0,0),
                // the centre.
                x = (int) x * 2000 / w - 1000;
                y = (int) y * 2000 / h - 1000;
            }
            else if (degree == 90) {
                int x0 = (int) y;
                int y0 = (int) (w - x);
                x = (int) x0 * 2000 / h - 1000;
                y = (int) y0 * 2000 / w - 1000;
            }
            else if (degree == 180) {
                x = 1000 - (int) x * 2000 / w;
                y = 1000 - (int) y * 2000 / h;
            }
            else /* 270 */ {
                int x0 = (int) y;
                int y0 = (int) (w - x);
                x = 1000 - (int) x0 * 2000 / h;
                y = 1000 - (int) y0 * 2000 / w;
            }

            Rect focusRect = new Rect();
            // Clamping shrinks the square near edges; for example x 950 gives right 1000 instead
            // of 1050.
            focusRect.left = constraint((int) x - 100);
            focusRect.top = constraint((int) y - 100);
            focusRect.right = constraint((int) x + 100);
            focusRect.bottom = constraint((int) y + 100);

            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
            // 1000 is the highest weight an area may have.
            Camera.Area focusArea = new Camera.Area(focusRect, 1000);
            focusAreas.add(focusArea);

            if (maxNumFocusAreas > 0)
                params.setFocusAreas(focusAreas);

            if (maxNumMeteringAreas > 0)
                params.setMeteringAreas(focusAreas);

            // The focus mode is reapplied together with the new areas.
            params.setFocusMode(mCurrentFocusMode);
            mCamera.setParameters(params);
            mCamera.autoFocus(mAutoFocusCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps a coordinate into the camera's -1000..1000 range.
     */
    int constraint(int x) {
        if (x < -1000)
            return -1000;
        if (x > 1000)
            return 1000;
        return x;
    }
}
