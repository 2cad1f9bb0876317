package com.fendedex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A FrameLayout that stacks three children in add order, so later ones draw on top: the camera
 * preview, the guide overlay and the guide message. Every constructor calls initView, so the
 * context must be an Activity.
 */
public class PaceCameraPreview extends FrameLayout {
    /**
    * @brief 자동 캡쳐
    */
    public static final int TakePictureMode_AUTO = 0;
    /**
    * @brief 터치 캡쳐
    */
    public static final int TakePictureMode_TOUCH = 1;
    /**
    * @brief 수동 캡쳐
    */
    public static final int TakePictureMode_MANUAL = 2;

    /**
    * @brief 신분증 형태로 추출
    */
    public static final int WarpTransformType_IDCard = 0;
    /**
    * @brief A4 형태로 추출
    */
    public static final int WarpTransformType_A4 = 1;

    private Context context;
    private String guideMessage = "카메라와 신분증의 방향을 일치해야 합니다.";
    private TextView guideMessageView;
    private GuideOverlay guideOverlay;
    private PacePreview preview;
    private int previewWidth = 0;

    /**
     * @brief PaceCameraPreview 객체 생성 함수
     * @param context 호출한 Activity의 Context
     */
    public PaceCameraPreview(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @brief PaceCameraPreview 객체 생성 함수
     * @param context 호출한 Activity의 Context
     * @param attrs  사용하지 않습니다.
     */
    public PaceCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @brief PaceCameraPreview 객체 생성 함수
     * @param context 호출한 Activity의 Context
     * @param attrs  사용하지 않습니다.
     * @param defStyle 사용하지 않습니다.
     */
    public PaceCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * @brief detection 이벤트를 받을 PaceDetectionListener.DetectedResult 객체를 등록합니다.
     * @param isEnable true 등록한 콜백을 실행합니다. false 등록한 콜백을 실행하지 않습니다.
     */
    public void enablePreviewDetecting(boolean isEnable) {
        if(preview != null) {
            preview.setPreviewCallbackEnabled(isEnable);
        }
    }


    /**
     * @brief preview 이미지를 직접 캡쳐 할 수 있도록합니다.
     * @param isEnable true preview 객체에서 직접 이미지를 추출하는 기능이 불가능 합니다. \n
     * false preview 객체에서 직접 이미지를 추출하는 기능이 가능 합니다.
     */
    public void enableForceFocusOnTake(boolean isEnable) {
        if(preview != null) {
            preview.setForceCapture(isEnable);
        }
    }

    /**
     * @brief takePicture() 실행시 캡쳐 모드세팅
     * @param takePictureMode PaceCameraPreview.TakePictureMode_AUTO : 화면의 focus를 자동으로 잡아서 이미지를 추출합니다. \n
     * PaceCameraPreview.TakePictureMode_TOUCH : takePicture() 실행시 터치모드로 동작하여 화면의 focus를 수동으로 잡아서 이미지를 추출합니다. \n
     * PaceCameraPreview.TakePictureMode_MANUAL : takePicture() 실행시 수동모드로 동작하여 화면의 focus를 자동으로 잡아서 이미지를 추출합니다.
     */
    public void setTakePictureMode(int takePictureMode) {
        // The mode value is passed through unchecked. Values outside the three TakePictureMode
        // constants go to PacePreview as they are.
        if(preview != null)
            preview.setFocusMode(takePictureMode);
    }

    /**
     * @brief preview에서 직접 이미지를 추출하고 싶을 때 사용 합니다.
     */
    public void takePicture() {
        if(preview != null)
            preview.triggerFocus();
    }

    /**
     * @brief 이미지를 추출한 다음 이벤트를 받기 위한 콜백을 등록합니다.
     * @param detectedResult PaceDetectionListener.DetectedResult 객체 생성후 \n
     * PaceDetectionListener.DetectedResult 객체를 인자로 전달합니다.
     */
    public void setOnDetectedResult(PaceDetectionListener.DetectedResult detectedResult) {
        if(preview != null) {
            preview.setDetectedListener(detectedResult);
        }
    }

    /**
     * @brief 이미지 추출에 에러가 발행되었을때 이벤트를 받기 위한 콜백을 등록합니다.
     * @param errorResult PaceDetectionListener.ErrorResult 객체 생성후 \n
     * PaceDetectionListener.ErrorResult 객체를 인자로 전달합니다.
     */
    public void setOnErrorResult(PaceDetectionListener.ErrorResult errorResult) {
        if(preview != null) {
            preview.setErrorListener(errorResult);
        }
    }

    /**
     * @brief 화면에 표시할 안내 메세지를 세팅합니다.
     * @param message 빈값을 세팅하면 화면에 문구가 표시되지 않습니다.
     */
    public void setGuideMessage(String message) {
        guideMessage = message;
        // A null or empty message clears the text but keeps the view in the layout.
        if(guideMessage != null && guideMessage.length() > 0) {
            guideMessageView.setText(guideMessage);
        } else {
            guideMessageView.setText("");
        }
        guideMessageView.invalidate();
    }

    /**
     * @brief Flash를 제어 하고 싶을 때 사용합니다.
     * @param isEnable Flash 기능의 On/OFF 여부입니다.
     */
    public void enableFlash(boolean isEnable) {
        if(preview != null)
            preview.setFlashEnabled(isEnable);
    }

    /**
     * @brief 부모 Layout이 존재하고 onResume()함수 가 호출이 되면 같이 호출 되야 합니다.
     */
    public void onResume() {
        if(preview != null) {
            // Captures the current preview so the delayed call acts on the instance that existed
            // when it was posted.
            final PacePreview tempPreview = preview;
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one. The preview's onResume runs 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempPreview.onResume();
                }
            }, 500 );
        }
    }

    /**
     * @brief 부모 Layout이 존재하고 onPause()함수 가 호출이 되면 같이 호출 되야 합니다.
     */
    public void onPause() {
        if(preview != null) {
            // Same 500 ms deferral as onResume. A pause and resume made less than 500 ms apart
            // still run in call order.
            final PacePreview tempPreview = preview;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempPreview.onPause();
                }
            }, 500 );
        }
    }

    /**
     * @brief 이미지를 성공적으로 추출하고 onCompleted(byte[] data) 함수에서 이미지를 사용하는 작업이 완료되면 호출해야 합니다.
     */
    public void restartCameraPreview() {
        if(preview != null) {
            preview.resumePreview();
        }
    }

    /**
     * @brief 안내선의 채우기 여부 및 두께를 세팅합니다.
     * @param anchorMarginXY 안내선의 채우기 실행 여부 및 두께 0이면 채우기 비활성화입니다.
     */
    public void setGuideAnchorMarginXY(int anchorMarginXY) {
        if(guideOverlay != null) {
            guideOverlay.setAnchorMarginXY(anchorMarginXY, true);
        }
    }

    /**
     * @brief 안내선의 채우기 여부 및 두께 값을 반환합니다.
     * @return 채우기를 실행한 여부 및 두께 값이며, 안내선이 없으면 0입니다.
     */
    public int getGuideAnchorMarginXY() {
        // Reports 0 when there is no overlay, which is the same value that means filling is off.
        int nAnchorMarginXY = 0;
        if(guideOverlay != null) {
            nAnchorMarginXY = guideOverlay.getAnchorMarginXY();
        }
        return nAnchorMarginXY;
    }

    /**
     * @brief 안내선의 색상을 변경해줍니다.
     * @param color 안내선에 적용할 color 값입니다.
     */
    public void setGuideAnchorColor(int color) {
        if(guideOverlay != null)
            guideOverlay.setAnchorColor(color);
    }

    /**
     * @brief 카메라 영역을 벗어난 나머지 마스크 영역의 색상과 투명도를 설정 합니다.
     * @param color 마스크 영역에 적용할 Argb값입니다.
     */
    public void setDetectionAreaColor(int color) {
        if(guideOverlay != null)
            guideOverlay.setDetectionAreaColor(color);
    }

    /**
     * @brief 카메라 영역 내에서 자동으로 검출 되어지는 영역의 크기를 설정합니다.
     * @param ratio 카메라 영역에서 오른쪽, 왼쪽, 위, 아래로 margin 값을 설정할 수 있습니다. \n
     * ex. 9 입력시 카메라 넓이 기준으로 오른쪽 부터 왼쪽까지 9등분 중에 1칸씩 영역 안쪽으로 들어온 값이 자동 검출 영역입니다. \n
     */
    public void setDetectionAreaRatio(int ratio) {
        // setDetectRatio is static on PacePreview, so the ratio is not tied to this view's preview
        // instance.
        if(preview != null)
            PacePreview.setDetectRatio(ratio);
    }

    private void initView(Context ctx)
    {
        context = ctx;
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setBackgroundColor(Color.WHITE);

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point realPoint = new Point();
        // getRealSize exists only from API 17. Earlier versions fall back to the deprecated
        // getWidth/getHeight.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            display.getRealSize(realPoint);
        }
        else
        {
            int win_size_w = display.getWidth();
            int win_size_h = display.getHeight();
            realPoint.x = win_size_w;
            realPoint.y = win_size_h;
        }

        int real_win_size_w = realPoint.x;
        int real_win_size_h = realPoint.y;

        // 4:3 비율로 preview 넓이를 계산합니다.
        if(realPoint.x > realPoint.y) {
            previewWidth = (int) (realPoint.y * (4.0 / 3.0));
        }
        else {
            previewWidth = (int) (realPoint.x * (4.0 / 3.0));
        }

        int win_size_w = realPoint.x;
        int win_size_h = realPoint.y;

        preview = new PacePreview(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        preview.setLayoutParams(params);
        // The preview is added first so it draws beneath the overlay and the message.
        this.addView(preview);

        guideOverlay = new GuideOverlay(context);
        FrameLayout.LayoutParams guideOverlayParams = new FrameLayout.LayoutParams(previewWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        guideOverlayParams.gravity = Gravity.CENTER;
        guideOverlay.setLayoutParams(guideOverlayParams);
        this.addView(guideOverlay);

        // The overlay receives warp callbacks from the preview. It must exist before this call.
        preview.setWarpListener(guideOverlay);

        guideMessageView = new TextView(context);
        FrameLayout.LayoutParams messageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        messageView.gravity = Gravity.BOTTOM;
        // Bottom margin and padding are raw pixels, not dp, while the text size is in sp.
        messageView.setMargins(0, 0, 0, 15);
        guideMessageView.setLayoutParams(messageView);
        guideMessageView.setText(guideMessage);
        guideMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        guideMessageView.setPadding(4, 0, 0, 4);
        guideMessageView.setTextColor(Color.WHITE);
        guideMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        guideMessageView.setShadowLayer(1, 1, 1, Color.BLACK);
        this.addView(guideMessageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams tempLayoutParams = this.getLayoutParams();
        // This replaces whatever size the parent or XML gave this view with fill-parent in both
        // directions, every time it is attached.
        tempLayoutParams.height = LayoutParams.FILL_PARENT;
        tempLayoutParams.width = LayoutParams.FILL_PARENT;
        this.setLayoutParams(tempLayoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
