/*
 * Runs a camera preview in a SurfaceView, finds the corners of a sheet of paper in preview frames,
 * and captures and warps a JPEG of the page. The surface callbacks drive the camera:
 * surfaceCreated opens it, surfaceChanged with a landscape size calls configureCamera, which picks
 * preview and picture sizes and starts the preview, and surfaceDestroyed releases it. Each
 * accepted preview frame goes to a worker thread that runs PaceDetectPaper.Detect, scales the
 * corners to view pixels and posts them to the GuideOverlay. A capture comes from detection in
 * focus mode 0, from a click in mode 1 or from triggerFocus in mode 2, and always goes through
 * takePicture. Its JPEG callback starts a WarpTask, and the results return to the detected
 * listener through MessageHandler. The busy and previewRunning flags block further captures until
 * restartPreview or resumePreview restarts the preview.
 */
package com.fendedex.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PacePreview
        extends SurfaceView
        implements android.hardware.Camera.PreviewCallback, android.view.SurfaceHolder.Callback, android.view.View.OnClickListener
{
    /**
     * Built in initView, so it runs on the looper of the thread that constructs the view. It turns
     * status codes into listener calls: 1 start, 2 and 3 finish with warp success or failure, 4
     * and 5 completion with warped or original JPEG bytes. Messages that arrive while no detected
     * listener is set are dropped.
     */
    final class MessageHandler extends Handler
    {
        @Override
        public final void handleMessage(Message message)
        {
            super.handleMessage(message);
            
            if (detectedListener == null) return;
            
            switch (message.what)
            {
                case 1:
                    detectedListener.onStart();  break;
                
                case 2:
                    detectedListener.onFinish(true);  break;
                
                case 3:
                    detectedListener.onFinish(false);  break;
                
                case 4:
                    final byte[] aryobj3 = (byte[])message.obj;
                    
                    (new Handler()).postDelayed(new Runnable()
                    {
                        public final void run() { MessageHandler.this.outer().detectedListener.onCompleted(true, aryobj3); }
                    }
                    , 50L);
                    
                    break;
                
                case 5:
                    final byte[] aryobj5 = (byte[])message.obj;
                    
                    (new Handler()).postDelayed(new Runnable()
                    {
                        public final void run() { MessageHandler.this.outer().detectedListener.onCompleted(false, aryobj5); }
                    }
                    , 50L);
                    
                    break;
                
                default:  break;
            }
        }

        private PacePreview outer()
        {
            return PacePreview.this;
        }
        
        private MessageHandler()
        {
        }
        
        /**
         * Package-visible entry to the private constructor; the byte argument is not used.
         */
        MessageHandler(byte ignored)
        {
            this();
        }
    }

    /**
     * Warps the captured JPEG off the UI thread. Its only argument is an array whose first element
     * holds the JPEG bytes, and every outcome is reported through messageHandler_, so listeners
     * run on that handler's thread.
     */
    final class WarpTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] aobj)
        {
            byte[] aryByte1 = ((byte[][]) aobj)[0];
            long l1 = SystemClock.elapsedRealtime();
            Log.i("PACE_LOG_AFFINE", "----------------------  start warp");
            // The native warp returns new JPEG bytes, or null when it fails.
            byte[] aryByte2 = PaceDetectPaper.WarpJpegMemory(aryByte1.length, 0, 0, aryByte1, 7, 1020, 632, 100);
            // busy is cleared as soon as the warp returns, but previewRunning stays false, so
            // takePicture still does nothing until restartPreview or resumePreview starts the
            // preview again.
            busy = false;
            
            if (aryByte2 == null)
            {
                Log.i("PACE_LOG_AFFINE", "-----  failed_warp_image");
            }
            
            Object aobj2[] = { "----------------------  finish warp: ", String.valueOf(SystemClock.elapsedRealtime() - l1), " [ms]" };
            Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append(aobj2[0]).append(aobj2[1]).append(aobj2[2]).toString());
            Message message = messageHandler_.obtainMessage();
            // The finish flag reflects only a null result. A zero-length array therefore yields
            // onFinish(true) followed by onCompleted(false) with the original bytes.
            message.what = aryByte2 == null ? 3 : 2;
            messageHandler_.sendMessage(message);
            
            // fall back to the original jpeg when warping produced nothing
            if (aryByte2 == null || aryByte2.length <= 0)
            {
                Message message2 = messageHandler_.obtainMessage();
                message2.obj = aryByte1;
                message2.what = 5;
                messageHandler_.sendMessage(message2);
            }
            else
            {
                Message message3 = messageHandler_.obtainMessage();
                message3.obj = aryByte2;
                message3.what = 4;
                messageHandler_.sendMessage(message3);
            }
            
            return null;
        }

        private WarpTask()
        {
        }

        WarpTask(byte ignored)
        {
            this();
        }
    }


    /**
     * All three constructors set the same defaults, build the same callbacks and end with
     * initView, so a new field must be initialized in each of them.
     */
    PacePreview(Context context) {
        super(context);
        context_ = null;
        uiHandler = null;
        pointSet1 = new int[2];
        pointSet2 = new int[2];
        pointSet3 = new int[2];
        pointSet4 = new int[2];
        camera = null;
        busy = false;
        paperDetected = false;
        frameInProgress = false;
        flashOn_ = false;
        previewCallbackEnabled_ = false;
        forceCapture_ = false;
        // Mode 2 means only triggerFocus starts a capture.
        focusMode_ = 2;
        detectedListener = null;
        errorListener = null;
        messageHandler_ = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
        cameraParameters = null;
        previewSize = null;
        unsupported = false;
        continuousFocus = false;
        previewRunning = false;
        // The raw and shutter callbacks passed to takePicture do nothing; only jpegCallback acts
        // on the picture.
        emptyPictureCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
            }

        };
        shutterCallback = new android.hardware.Camera.ShutterCallback() {

            public final void onShutter()
            {
            }

        };

        // Runs after a capture with the JPEG bytes. It cancels the focus lock when
        // continuous-picture focus is supported, stops the preview on API 16 and above, and then
        // hands the bytes to a new WarpTask.
        jpegCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
                if(camera != null && cameraParameters != null && cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
                    camera.cancelAutoFocus();
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    camera.stopPreview();
                (new WarpTask()).execute(new byte[][] {
                    aryByte
                });
            }
        };
        context_ = context;
        initView();
    }

    /**
     * Inflation constructor; passes 0 as the default style attribute.
     */
    public PacePreview(Context context, AttributeSet attributeset) {
        super(context, attributeset, 0);
        context_ = null;
        uiHandler = null;
        pointSet1 = new int[2];
        pointSet2 = new int[2];
        pointSet3 = new int[2];
        pointSet4 = new int[2];
        camera = null;
        busy = false;
        paperDetected = false;
        frameInProgress = false;
        flashOn_ = false;
        previewCallbackEnabled_ = false;
        forceCapture_ = false;
        focusMode_ = 2;
        detectedListener = null;
        errorListener = null;
        messageHandler_ = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
        cameraParameters = null;
        previewSize = null;
        unsupported = false;
        continuousFocus = false;
        previewRunning = false;
        
        emptyPictureCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
            }

        };
        shutterCallback = new android.hardware.Camera.ShutterCallback() {

            public final void onShutter()
            {
            }

        };
        jpegCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
                if(camera != null && cameraParameters != null && cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
                    camera.cancelAutoFocus();
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    camera.stopPreview();
                (new WarpTask()).execute(new byte[][] {
                    aryByte
                });
            }
        };
        context_ = context;
        
        initView();
    }

    /**
     * Constructor with an explicit default style attribute.
     */
    public PacePreview(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        context_ = null;
        uiHandler = null;
        pointSet1 = new int[2];
        pointSet2 = new int[2];
        pointSet3 = new int[2];
        pointSet4 = new int[2];
        camera = null;
        busy = false;
        paperDetected = false;
        frameInProgress = false;
        flashOn_ = false;
        previewCallbackEnabled_ = false;
        forceCapture_ = false;
        focusMode_ = 2;
        detectedListener = null;
        errorListener = null;
        messageHandler_ = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
        cameraParameters = null;
        previewSize = null;
        unsupported = false;
        continuousFocus = false;
        previewRunning = false;
        
        emptyPictureCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
            }

        };
        shutterCallback = new android.hardware.Camera.ShutterCallback() {

            public final void onShutter()
            {
            }

        };
        jpegCallback = new android.hardware.Camera.PictureCallback() {

            public final void onPictureTaken(byte aryByte[], Camera camera1)
            {
                if(camera != null && cameraParameters != null && cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
                    camera.cancelAutoFocus();
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    camera.stopPreview();
                (new WarpTask()).execute(new byte[][] {
                    aryByte
                });
            }
        };
        context_ = context;
        
        initView();
    }

    /**
     * The flag is stored so that openCamera applies it on the next open. With a camera already
     * open, it also switches between torch and off at once.
     */
    public final void setFlashEnabled(boolean flag)
    {
        flashOn_ = flag;
        if(camera != null && cameraParameters != null)
        {
            if(flag)
                cameraParameters.setFlashMode("torch");
            else
                cameraParameters.setFlashMode("off");
            camera.setParameters(cameraParameters);
        }
    }

    /**
     * Mode 0 captures automatically after paper is detected in a preview frame, 1 captures on
     * click and 2 captures on triggerFocus. takePicture reads the value again at capture time to
     * choose between direct capture and an auto-focus pass.
     */
    public final void setFocusMode(int i)
    {
        focusMode_ = i;
    }

    /**
     * When true, takePicture always runs an auto-focus pass before capturing, even while
     * continuous focus is active.
     */
    public final void setForceCapture(boolean flag)
    {
        forceCapture_ = flag;
    }

    /**
     * The flag gates onPreviewFrame. configureCamera and restartPreview reattach the callback when
     * they start the preview, so the setting outlasts a preview restart.
     */
    public final void setPreviewCallbackEnabled(boolean flag)
    {
        previewCallbackEnabled_ = flag;
        if(camera != null)
            if(flag)
                camera.setPreviewCallback(this);
            else
                camera.setPreviewCallback(null);
    }

    /**
     * Captures only in mode 2 with an open, supported and idle camera. The continuous branch sets
     * a focus area of -100..100 in the camera's -1000..1000 area space, which is the central tenth
     * of each axis. continuousFocus is still true in that branch, so takePicture captures
     * directly, without an auto-focus pass, unless forceCapture is set.
     */
    public final void triggerFocus()
    {
        boolean flag;
        if(camera != null && !unsupported && !busy && focusMode_ == 2)
            flag = true;
        else
            flag = false;
        if(flag)
            if(cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
            {
                cameraParameters.setFocusMode("auto");
                if(android.os.Build.VERSION.SDK_INT >= 14)
                {
                    java.util.ArrayList arraylist = new ArrayList();
                    Rect rect = new Rect(-100, -100, 100, 100);
                    arraylist.add(new android.hardware.Camera.Area(rect, 1000));
                    cameraParameters.setFocusAreas(arraylist);
                    camera.setParameters(cameraParameters);
                }
                takePicture();
            } else
            {
                cameraParameters.setFocusMode("auto");
                takePicture();
            }
    }

    /**
     * Entry point for restarting the preview after a capture. It clears busy and paperDetected,
     * restores the focus mode and sets previewRunning, so takePicture can run again.
     */
    public final void resumePreview()
    {
        restartPreview(true);
    }

    /**
     * The host's resume and pause reach the camera through the UI handler: a closed camera is
     * reopened, an open one released.
     */
    public final void onResume()
    {
        uiHandler.post(new CameraOpener(this));
    }

    public final void onPause()
    {
        uiHandler.post(new CameraReleaser(this));
    }

    /**
     * The overlay receives corners from every processed preview frame. The posted runnable calls
     * it directly, so it must be set before preview callbacks are enabled.
     */
    public final void setWarpListener(GuideOverlay overlay)
    {
        warpListener = overlay;
    }

    public final void setDetectedListener(PaceDetectionListener.DetectedResult detectedresult)
    {
        detectedListener = detectedresult;
    }

    public final void setErrorListener(PaceDetectionListener.ErrorResult errorresult)
    {
        errorListener = errorresult;
    }

    /**
     * Static: it changes no field of this view and passes the value straight to PaceDetectPaper.
     */
    public static void setDetectRatio(int i)
    {
        PaceDetectPaper.SetDetectRatio(i);
    }

    /**
     * Type 3 is SURFACE_TYPE_PUSH_BUFFERS, which older Android versions need for a camera preview
     * surface. Both handlers bind to the looper of the thread that constructs the view.
     */
    private void initView()
    {
        surfaceHolder_ = getHolder();
        surfaceHolder_.addCallback(this);
        surfaceHolder_.setType(3);
        setOnClickListener(this);
        messageHandler_ = new MessageHandler((byte)0);
        uiHandler = new Handler();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * measuredSize keeps the resolved width, which onPreviewFrame uses to scale corners from
     * preview pixels to view pixels.
     */
    @Override
    protected void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        int k = resolveSize(getSuggestedMinimumWidth(), i);
        setMeasuredDimension(k, resolveSize(getSuggestedMinimumHeight(), j));
        measuredSize = k;
    }

    /**
     * Camera.open opens the first back-facing camera. This method sets flash, focus, rotation and
     * JPEG quality, while preview size and preview start are left to configureCamera. If
     * setPreviewDisplay throws, the camera is released and the field ends up null, so afterwards
     * camera is either set up or null.
     */
    final void openCamera()
    {
        camera = Camera.open();
        if(camera != null)
        {
            try
            {
                // A reopened camera starts idle, with no stale detection.
                busy = false;
                paperDetected = false;
                camera.setPreviewDisplay(surfaceHolder_);
                cameraParameters = camera.getParameters();
                if(flashOn_)
                    cameraParameters.setFlashMode("torch");
                else
                    cameraParameters.setFlashMode("off");
                
                // continuousFocus records the chosen mode; takePicture uses it to decide whether
                // to skip the auto-focus pass.
                if(cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
                {
                    cameraParameters.setFocusMode("continuous-picture");
                    Log.i("PACE_LOG_AFFINE", "------------ success setFocusMode FOCUS_MODE_CONTINUOUS_PICTURE");
                    continuousFocus = true;
                } else
                {
                    continuousFocus = false;
                    cameraParameters.setFocusMode("auto");
                    Log.i("PACE_LOG_AFFINE", "------------ success setFocusMode FOCUS_MODE_AUTO");
                    if(android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        java.util.ArrayList arraylist = new ArrayList();
                        // -50..50 is the central twentieth of each axis in the -1000..1000 area
                        // space, and 1000 is the highest area weight.
                        Rect rect = new Rect(-50, -50, 50, 50);
                        arraylist.add(new android.hardware.Camera.Area(rect, 1000));
                        cameraParameters.setFocusAreas(arraylist);
                    }
                }
                
                int i;
                // Rotation is computed on API 15 and above. For a back camera mounted at 90
                // degrees, display rotation 0 gives (360 + 90 - 0) % 360 = 90, and rotation 1 (90
                // degrees) gives 0.
                if(android.os.Build.VERSION.SDK_INT > 14)
                {
                    android.hardware.Camera.CameraInfo camerainfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(0, camerainfo);
                    android.view.Display display = ((Activity)context_).getWindowManager().getDefaultDisplay();
                    int j = display.getRotation();

                    // convert the display rotation constant to degrees
                    switch(j)
                    {
                    case 1:
                        j = 90;
                        break;

                    case 2:
                        j = 180;
                        break;

                    case 3:
                        j = 270;
                        break;

                    default:
                        j = 0;
                        break;
                    }
                    // facing 1 is CAMERA_FACING_FRONT; this formula also undoes the mirror, so a
                    // front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90.
                    if(camerainfo.facing == 1)
                        i = (360 - (j + camerainfo.orientation) % 360) % 360;
                    else
                        i = (360 + (camerainfo.orientation - j)) % 360;
                    camera.setDisplayOrientation(i);
                    // The same angle is written as the JPEG rotation, so captured pictures match
                    // the displayed orientation.
                    cameraParameters.setRotation(i);
                }
                else
                {
                    camera.setDisplayOrientation(0);
                    cameraParameters.setRotation(0);
                }

                cameraParameters.getPictureFormat();
                cameraParameters.setJpegQuality(100);
                i = cameraParameters.getPictureFormat();
                camera.setParameters(cameraParameters);
                return;
            }
            catch(IOException ioexception)
            {
                // Releasing on failure keeps the device from being held by a camera object this
                // view no longer tracks.
                camera.release();
            }
            camera = null;
        }
    }

    /**
     * Detaching the preview callback before release keeps frames from reaching onPreviewFrame for
     * a released camera. Does nothing when no camera is open.
     */
    final void releaseCamera()
    {
        if(camera != null)
        {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            Log.i("PACE_LOG_AFFINE", "Camera and surface released !!!");
        }
    }

    /**
     * Asks the host, which must be an Activity, for landscape orientation (0 is
     * SCREEN_ORIENTATION_LANDSCAPE) and opens the camera; configuration waits for surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        ((Activity)context_).setRequestedOrientation(0);
        requestLayout();
        if(camera == null)
            openCamera();
    }

    /**
     * Only landscape sizes are stored and lead to configureCamera. For example, 1920x1080
     * configures the camera and starts the preview, while 1080x1920 is ignored. Each landscape
     * change reconfigures again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append("surfaceChanged width: ").append(width).append(",  height: ").append(height).toString());
        if(width > height)
        {
            surfaceWidth = width;
            surfaceHeight = height;
            if(camera != null)
                configureCamera();
        }
    }

    /**
     * Releases the camera together with the surface, so a later surfaceCreated or onResume must
     * reopen it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        releaseCamera();
    }

    /**
     * Frames are skipped while callbacks are disabled, the device is unsupported, a capture is
     * busy or a detection is still running. frameInProgress allows at most one worker thread at a
     * time: it is set here and cleared only at the end of that thread.
     */
    @Override
    public void onPreviewFrame(byte[] aryByte1, Camera camera1)
    {
        if(!previewCallbackEnabled_)
            return;
    
        if(unsupported)
            return;
        
        if(busy)
            return;
        
        // The frame size comes from the camera's current parameters and is given to Detect so it
        // can read the buffer.
        Camera.Parameters parameters = camera1.getParameters();
        final int width = parameters.getPreviewSize().width;
        final int height = parameters.getPreviewSize().height;
        
        if(frameInProgress)
            return;
        
        frameInProgress = true;
        
        final byte[] data = aryByte1;
        
        // detect the paper corners off the UI thread and scale them to view coordinates
        (new Thread()
        {
            public final void run()
            {
                // Zeroed so that a failed detection publishes all-zero corners to the overlay.
                pointSet1[0] = 0;
                pointSet1[1] = 0;
                
                pointSet2[0] = 0;
                pointSet2[1] = 0;
                
                pointSet3[0] = 0;
                pointSet3[1] = 0;
                
                pointSet4[0] = 0;
                pointSet4[1] = 0;
                
                // A result of 1 is treated as paper found, with the four corners written in
                // preview pixels.
                if(PaceDetectPaper.Detect(width, height, 0, data, 6, pointSet1, pointSet2, pointSet3, pointSet4) == 1)
                {
                    paperDetected = true;
                    
                    // Both axes use the width ratio between view and preview. For example, with
                    // measuredSize 1440 and a preview width of 960 the ratio is 1.5, so a corner
                    // at (400, 300) becomes (600, 450), and the cast truncates any fraction.
                    double ratio = (double)measuredSize / (double)previewSize.width;
                    pointSet1[0] = (int)(ratio * (double)pointSet1[0]);
                    pointSet1[1] = (int)(ratio * (double)pointSet1[1]);
                    
                    pointSet2[0] = (int)(ratio * (double)pointSet2[0]);
                    pointSet2[1] = (int)(ratio * (double)pointSet2[1]);
                    
                    pointSet3[0] = (int)(ratio * (double)pointSet3[0]);
                    pointSet3[1] = (int)(ratio * (double)pointSet3[1]);
                    
                    pointSet4[0] = (int)(ratio * (double)pointSet4[0]);
                    pointSet4[1] = (int)(ratio * (double)pointSet4[1]);
                    
                    // In mode 0, the first detection while idle sets busy at once, which stops
                    // later frames from starting a second capture, and then captures from this
                    // worker thread.
                    if(!busy)
                    {
                        if(focusMode_ == 0)
                        {   
                            busy = true;
                            
                            // Same focus-area setup as onClick, so automatic and click captures
                            // focus on the same central region.
                            if(cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
                            {
                                cameraParameters.setFocusMode("auto");
                                
                                if(android.os.Build.VERSION.SDK_INT >= 14)
                                {
                                    java.util.ArrayList arraylist = new ArrayList();
                                    Rect rect = new Rect(-50, -50, 50, 50);
                                    arraylist.add(new android.hardware.Camera.Area(rect, 1000));
                                    cameraParameters.setFocusAreas(arraylist);
                                    camera.setParameters(cameraParameters);
                                }
                                
                                takePicture();
                            } else
                            {
                                cameraParameters.setFocusMode("auto");
                                takePicture();
                            }
                        }
                    }
                }
                else
                {
                    paperDetected = false;
                }
                
                // Copies give the overlay a snapshot that the next detection thread cannot
                // overwrite while the UI thread is still reading it.
                final int[] corner1 = pointSet1.clone();
                final int[] corner2 = pointSet2.clone();
                final int[] corner3 = pointSet3.clone();
                final int[] corner4 = pointSet4.clone();
                Runnable runnable = new Runnable()
                {
                    public final void run()
                    {
                        warpListener.updateCorners(corner1, corner2, corner3, corner4);
                    }
                };
                
                // A message that carries a Runnable runs it on the uiHandler looper, just as post
                // would.
                Message message = Message.obtain(uiHandler, runnable);
                uiHandler.sendMessage(message);
                
                // Cleared only after the corners are posted, so the next frame can start a
                // detection.
                frameInProgress = false;
            }
        }
        ).start();
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        super.onLayout(flag, i, j, k, l);
    }

    /**
     * Needs cameraParameters from openCamera. It picks the largest listed 4:3 preview size and a
     * picture size, reports -98 or -99 through errorListener and marks the device unsupported,
     * then applies the parameters and starts the preview. It is called from surfaceChanged and
     * CameraOpener.
     */
    final void configureCamera()
    {
        if(cameraParameters == null)
            return;
        
        supportedPreviewSizes_ = cameraParameters.getSupportedPreviewSizes();
        previewSize = cameraParameters.getPreviewSize();
        int defaultWidth = cameraParameters.getPreviewSize().width;
        int defaultHeight = cameraParameters.getPreviewSize().height;
        int i = 0;
        int j = 0;
        
        // pick the largest of the known 4:3 preview sizes
        for(java.util.Iterator iterator = supportedPreviewSizes_.iterator(); iterator.hasNext();)
        {
            android.hardware.Camera.Size size = (android.hardware.Camera.Size)iterator.next();
            
            // Every listed size is exactly 4:3, so the width and height maxima below always come
            // from the same entry. For example, supported sizes 1920x1080, 1024x768 and 640x480
            // give i = 1024 and j = 768.
            double d = (double)size.width / (double)size.height;
            boolean flag1 = false;
            if(d == 1.3333333333333333D && (size.width == 1440 && size.height == 1080
                    || size.width == 1024 && size.height == 768 || size.width == 960 && size.height == 720
                    || size.width == 720 && size.height == 540 || size.width == 640 && size.height == 480))
                flag1 = true;
            else
                flag1 = false;
            
            if(flag1)
            {
                i = Math.max(i, size.width);
                j = Math.max(j, size.height);
            }
        }
        
        // unsupported is set only when an error listener exists. Without one, a device lacking the
        // listed sizes keeps running at the camera's own preview size.
        if(i == 0 || j == 0)
            if(errorListener != null)
            {
                unsupported = true;
                errorListener.onMessage(-98, "\uC774 \uB2E8\uB9D0\uAE30\uB294 4:3 \uCE74\uBA54\uB77C \uBE44\uC728\uC744 \uC9C0\uC6D0\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.");
            }
        
        // Falls back to the camera's current preview size when none of the listed sizes is offered.
        if(i != 0 && j != 0)
        {
            // previewSize is the Size object taken from the parameters. Its fields are overwritten
            // and it stays as the field that onPreviewFrame scales against.
            previewSize.width = i;
            previewSize.height = j;
        } else
        {
            previewSize.width = defaultWidth;
            previewSize.height = defaultHeight;
            Log.i("PACE_LOG_AFFINE", "CAMERA PREVIEW SIZE not detected....");
        }
        
        Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append("CAMERA PREVIEW SIZE width = ").append(previewSize.width).append(" height = ").append(previewSize.height).toString());
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        
        // d2 is 4/3 when a listed preview size was found, else the camera's own preview ratio;
        // the fallback below matches only picture sizes of exactly that ratio.
        double d2 = (double)previewSize.width / (double)previewSize.height;
        java.util.List supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
        
        // pick the smallest of the known 4:3 picture sizes
        int k = 99999;
        int l = 99999;
        boolean flag2 = false;
        for(java.util.Iterator iterator1 = supportedPictureSizes.iterator(); iterator1.hasNext();)
        {
            android.hardware.Camera.Size size1 = (android.hardware.Camera.Size)iterator1.next();
            
            double d3 = (double)size1.width / (double)size1.height;
            boolean flag3 = false;
            if(d3 == 1.3333333333333333D && (size1.width == 3264 && size1.height == 2448
                    || size1.width == 2560 && size1.height == 1920 || size1.width == 2048 && size1.height == 1536))
                flag3 = true;
            else
                flag3 = false;
            
            if(!flag3)
                continue;
            k = Math.min(size1.width, k);
            l = Math.min(size1.height, l);
            flag2 = true;
        }
        
        // otherwise take the largest picture size matching the preview aspect ratio
        if(!flag2)
        {
            // Keeps the largest area among picture sizes with exactly ratio d2. For example, with
            // a 16:9 preview and sizes 1920x1080 and 3840x2160 it picks 3840x2160, and flag2
            // becomes true on any match.
            int i1 = 0;
            for(java.util.Iterator iterator2 = supportedPictureSizes.iterator(); iterator2.hasNext();)
            {
                android.hardware.Camera.Size size3 = (android.hardware.Camera.Size)iterator2.next();
                
                double d1 = (double)size3.width / (double)size3.height;
                boolean flag4 = false;
                if(d2 == d1)
                    flag4 = true;
                else
                    flag4 = false;
                if(!flag4)
                    continue;
                
                if(size3.width * size3.height > i1)
                {
                    i1 = size3.width * size3.height;
                    k = size3.width;
                    l = size3.height;
                } 
                flag2 = true;
            }
        }
        
        // The -99 error fires when no candidate was found or the candidate is under 2048x1536. For
        // example, a fallback pick of 1920x1080 gives k = 1920 < 2048.
        if(errorListener != null && (!flag2 || k < 2048 || l < 1536))
        {
            Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append("------- not found picture size 4 : 3  width=").append(k).append(" height=").append(l).toString());
            unsupported = true;
            errorListener.onMessage(-99, "\uBB38\uC11C \uCD2C\uC601\uC740 3M ~ 8M \uD53D\uC140\uC744 \uC9C0\uC6D0\uD558\uB294 \uB2E8\uB9D0\uAE30\uB9CC \uC9C0\uC6D0\uD569\uB2C8\uB2E4.");
        }
        
        // 2048x1536 is always tried first. k and l are used only when setParameters throws, as a
        // second attempt.
        Log.i("PACE_LOG_AFFINE", "CAMERA PICTURE SIZE width = 2048 height = 1536");
        cameraParameters.setPictureSize(2048, 1536);
        int j1 = cameraParameters.getPictureSize().width;
        int k1 = cameraParameters.getPictureSize().height;
        
        try
        {
            camera.setParameters(cameraParameters);
        }
        catch(Exception exception)
        {
            Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append("exception : ").append(exception.getMessage()).toString());
            cameraParameters.setPictureSize(k, l);
            Log.i("PACE_LOG_AFFINE", (new StringBuilder()).append("CAMERA PICTURE SIZE width = ").append(k).append(" height = ").append(l).toString());
            int i2 = cameraParameters.getPictureSize().width;
            int j2 = cameraParameters.getPictureSize().height;
            camera.setParameters(cameraParameters);
        }
        
        // The callback is reattached before the preview starts. previewRunning then lets
        // takePicture act.
        if(previewCallbackEnabled_)
            camera.setPreviewCallback(this);
        camera.startPreview();
        previewRunning = true;
    }

    /**
     * Needs an open camera and a running preview. It clears previewRunning and sets busy first, so
     * a repeated call before a restart does nothing. In modes 1 and 2 with continuous focus and no
     * forceCapture it captures directly; otherwise it runs an auto-focus pass first. Message 1
     * (onStart) is sent before either capture.
     */
    final void takePicture()
    {
        if(camera != null && previewRunning)
        {
            previewRunning = false;
            busy = true;
            if(focusMode_ != 0 && continuousFocus && !forceCapture_)
            {
                Message message = messageHandler_.obtainMessage();
                message.what = 1;
                messageHandler_.sendMessage(message);
                if(android.os.Build.VERSION.SDK_INT == 15)
                    camera.stopPreview();
                camera.takePicture(shutterCallback, emptyPictureCallback, jpegCallback);
            } else
            {
                try
                {
                    // autoFocus can throw a RuntimeException; the catch below recovers the same
                    // way as a failed focus.
                    camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
                        public final void onAutoFocus(boolean flag, Camera camera1)
                        {
                            // A failed focus, or mode 0 without detected paper, drops the capture.
                            // restartPreview clears busy; in mode 0 it also restarts the preview so
                            // detection can retry, otherwise previewRunning stays false and the
                            // next capture needs resumePreview.
                            if(flag)
                            {
                                // in automatic mode only capture once paper has been detected
                                if(focusMode_ != 0 || paperDetected)
                                {
                                    Message message = messageHandler_.obtainMessage();
                                    message.what = 1;
                                    messageHandler_.sendMessage(message);
                                    if(android.os.Build.VERSION.SDK_INT <= 15)
                                        camera.stopPreview();
                                    camera.takePicture(shutterCallback, emptyPictureCallback, jpegCallback);
                                } else
                                {
                                    camera.cancelAutoFocus();
                                    restartPreview(focusMode_ == 0);
                                }
                            } else
                            {
                                camera.cancelAutoFocus();
                                restartPreview(focusMode_ == 0);
                            }
                        }
                    });
                }
                catch(Exception exception)
                {
                    // Same recovery as a failed focus: busy is cleared, and the preview restarts
                    // only in mode 0.
                    camera.cancelAutoFocus();
                    this.restartPreview(focusMode_ == 0);
                }
            }
        }
    }

    /**
     * The click listener set in initView captures only in mode 1 with an open, supported and idle
     * camera. It uses the same central -50..50 focus area as automatic detection.
     */
    @Override
    public void onClick(View view)
    {
        boolean flag;
        if(camera != null && !unsupported && !busy && focusMode_ == 1)
            flag = true;
        else
            flag = false;
        
        if(flag)
            if(cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
            {
                cameraParameters.setFocusMode("auto");
                
                if(android.os.Build.VERSION.SDK_INT >= 14)
                {
                    java.util.ArrayList arraylist = new ArrayList();
                    Rect rect = new Rect(-50, -50, 50, 50);
                    arraylist.add(new android.hardware.Camera.Area(rect, 1000));
                    cameraParameters.setFocusAreas(arraylist);
                    camera.setParameters(cameraParameters);
                }
                takePicture();
            } else
            {
                cameraParameters.setFocusMode("auto");
                
                takePicture();
            }
    }

    /**
     * Clears busy and paperDetected and restores continuous-picture focus (dropping focus areas on
     * API 15 and above) or auto focus with a central area. It restarts the preview only when flag
     * is true: resumePreview passes true, and a failed focus passes focusMode_ == 0.
     */
    private void restartPreview(boolean flag)
    {
        if(camera != null)
        {
            paperDetected = false;
            busy = false;
            if(cameraParameters.getSupportedFocusModes().contains("continuous-picture"))
            {
                if(android.os.Build.VERSION.SDK_INT > 14)
                    cameraParameters.setFocusAreas(null);
                continuousFocus = true;
                cameraParameters.setFocusMode("continuous-picture");
            } else
            {
                continuousFocus = false;
                cameraParameters.setFocusMode("auto");
                
                if(android.os.Build.VERSION.SDK_INT >= 14)
                {
                    ArrayList arraylist = new ArrayList();
                    Rect rect = new Rect(-50, -50, 50, 50);
                    arraylist.add(new android.hardware.Camera.Area(rect, 1000));
                    cameraParameters.setFocusAreas(arraylist);
                }
            }
            camera.setParameters(cameraParameters);
            if(flag)
            {
                if(previewCallbackEnabled_)
                    camera.setPreviewCallback(this);
                camera.startPreview();
                previewRunning = true;
            }
        }
    }
    
    /**
     * Must be an Activity, since surfaceCreated and openCamera cast it to one.
     */
    Context context_;
    Handler uiHandler;
    /**
     * Corner {x, y} pairs, written by the detection thread; the overlay receives copies on the UI
     * thread.
     */
    final int pointSet1[];
    final int pointSet2[];
    final int pointSet3[];
    final int pointSet4[];
    Camera camera;
    /**
     * True from the start of a capture until the warp returns or restartPreview runs. It is
     * written from the detection thread, camera callbacks, the WarpTask thread and the UI thread.
     */
    boolean busy;
    /**
     * Result of the latest detection; the auto-focus callback requires it before capturing in mode
     * 0.
     */
    boolean paperDetected;
    boolean frameInProgress;
    private boolean flashOn_;
    private boolean previewCallbackEnabled_;
    private boolean forceCapture_;
    /**
     * Capture mode: 0 automatic, 1 click, 2 triggerFocus.
     */
    int focusMode_;
    private PaceDetectionListener.DetectedResult detectedListener;
    private PaceDetectionListener.ErrorResult errorListener;
    private SurfaceHolder surfaceHolder_;
    private MessageHandler messageHandler_;
    private List supportedPreviewSizes_;
    /**
     * The last landscape surface size; both start at 0, so CameraOpener's width > height test
     * fails until surfaceChanged has reported a size.
     */
    int surfaceWidth;
    int surfaceHeight;
    int measuredSize;
    Camera.Parameters cameraParameters;
    /**
     * Null until configureCamera runs; onPreviewFrame reads its width to scale corners.
     */
    Camera.Size previewSize;
    GuideOverlay warpListener;
    /**
     * Once set by configureCamera it stays true for the life of the view, since only the
     * constructors assign false. It blocks frames, clicks and triggerFocus.
     */
    private boolean unsupported;
    /**
     * True when continuous-picture focus is active; it lets takePicture skip the auto-focus pass.
     */
    private boolean continuousFocus;
    /**
     * True only between a preview start and the next takePicture call.
     */
    private boolean previewRunning;
    android.hardware.Camera.PictureCallback emptyPictureCallback;
    android.hardware.Camera.ShutterCallback shutterCallback;
    android.hardware.Camera.PictureCallback jpegCallback;
}
