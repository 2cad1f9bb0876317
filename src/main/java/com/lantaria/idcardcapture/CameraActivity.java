/*
 * Drives ID card capture: a CameraPreview delegate gets each preview frame off the UI thread,
 * measures focus with the native IDCardRcgn engine, finds card corners inside the guide rectangle
 * rCrop and, in auto mode, schedules a shot once three frames in a row pass the gap check. A taken
 * picture goes to ActivityHandler, which runs RecognizingThread on a worker thread. When the END
 * message comes back, the handler checks the recognized fields. It then either packs the resized
 * image, optionally encrypted, the face crop and the field rectangles into the result Intent, or
 * restarts preview and counts the attempt. The preview thread, the drawing methods and the handler
 * share plain fields such as rCrop, cornerPt, cornerPtNum, ippPreviewDet, setBase and saddleNum.
 * displayIDareaMark works out rCrop from the layout, and the preview thread reads it back on later
 * frames.
 */
package com.lantaria.idcardcapture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.cardcam.jni.IDCardRcgn;
import com.lantaria.idcardcapture.camera.CameraPreview;
import com.lantaria.idcardcapture.camera.CameraView;
import com.lantaria.idcardcapture.image.ImageController;
import com.lantaria.idcardcapture.screen.ScreenController;
import com.lantaria.idcardcapture.storage.StorageController;
import com.lantaria.idcardcapture.struct.ImageRecognition;
import com.lantaria.idcardcapture.struct.RecordItem;
import com.lantaria.idcardcapture.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle order matters: onCreate starts the engine and builds views and sound, onStart builds
 * the CameraPreview once, and onResume starts or stops burst detection by isAutoDetectMode;
 * onPause, onStop and onDestroy each stop the beeps, and onPause and onDestroy also drop pending
 * handler work.
 */
public class CameraActivity extends Activity {

    // Intent data
    public static final int TYPE_ID_CARD = 1; // 신분증
    /**
     * Codes for ActivityHandler: START carries the captured bitmap in obj, END carries the engine
     * result in arg1 (-1 opens the lighting error dialog), and CHECK_FILE_EXISTANCE carries the
     * saved file path and reposts itself every 200 ms.
     */
    private static final int HANDLER_MSG_RECOGNIZING_WORK_START = 1000; // 카메라 찍힌 내용 인식 시작.
    private static final int HANDLER_MSG_RECOGNIZING_WORK_END = 1001; // 인식된 내용  다음 화면으로 감.
    private static final int HANDLER_MSG_CHECK_FILE_EXISTANCE = 1002; // 파일이 있는지 확인.
    public static final int HANDLER_MSG_WAITINGDLG_TIMER = 1003; // 대기 다이얼로그 타이머.
    private static final int HANDLER_MSG_STEPSCAN = 1004;
    private static final int HANDLER_MSG_AUTODETECT = 1005;  // 자동 검출
    public static final int HANDLER_MSG_NOFORGERY = 1006;
    public static final  int HANDLER_MSG_TF_NEED_LIGHT = 1007;
    public static final  int HANDLER_MSG_TF_RESET = 1008;

    public static final String AUTO_MODE = "AUTOMODE";
    public static final String PRIVIEW_FULLSCREEN = "previewfullscreen";
    public static final String DOCUMENT_DETECTION_SOUND = "detectsound";
    public static final String SHOOT_COUNT = "shootcount";
    public static final String ORIENTATION_LANDSCAPE = "";
    public static final String ORIENTATION_PORTRAIT = "";
    public static final String SHUTTER_SWITCH = "shutterswitch";  // 촬영 시 전환버튼
    public static final String SHUTTER_SWITCH_THEME = "shutterswitchtheme";  // 전환버튼 테마
    public static final String DEV_DEBUG = "devdebug";
    public static final String DATA_MASKING_MODE = "ismasking";
    public static final String DATA_ENCRYPT_KEY = "encryptkey";
    /**
     * Static, so every instance in the process shares it; set true by onCamraOffTouch when a shot
     * starts and false by onCameraOnTouch when the controls return.
     */
    public static AtomicBoolean isOcr = new AtomicBoolean(false);
    public static final String DATA_IMAGE_BYTEARRAY = "imagebytearray";
    public static final String DATA_FACE_IMAGE_BYTE_ARRAY = "facebytearray";
    public static final String DATA_FACE_IMAGE_BASE64 = "facebase64";
    public static final String DATA_FACE_BITMAP = "facebitmap";
    public static final String DATA_DOCUMENT_TYPE = "documenttype_data";
    public static final String DATA_DOCUMENT_ORIENTATION = "documentorientation";
    // Camera_Activity -> Result data
    public static final String DATA_ALERT_MESSAGE = "alertmessage";
    public static final String DATA_ENCRYT_IMAGE_BYTE_ARRAY = "encryptbytearray";
    public static final String DATA_RESULT_TEXT = "resultstrings";
    public static final String DATA_ENCRYPT_PROCEED = "encryptmode";
    public static final String DATA_MASKING_PROCEED = "maskoption";
    public static final String DATA_BW_JUDGEMENT = "bwjudgement";
    public static final String DATA_RRN_RECT = "rrnrect";
    public static final String DATA_PWSN_RECT = "pwsnrect";
    public static final String DATA_PHOTO_RECT = "photorect";
    public static final String DATA_LICENSE_NUMBER_RECT = "licensenumberrect";
    public static final String DATA_TITLE_MESSAGE_AUTO = "titlemessageauto";
    public static final String DATA_TITLE_MESSAGE_MANUAL = "titlemessagemanual";
    public static final String DATA_TITLE_MESSAGE_GUIDELINE = "titlemessageguideline";

    /* ResultCode */
    public static final int RETURN_OK = 1;
    /**
     * Result codes for setResult: OK with the recognition extras, CANCEL from the back or close
     * button, OVERTIME after too many failed shots, OCR_FAIL when the result cannot be built.
     */
    public static final int RETURN_CANCEL = 2;
    public static final int RETURN_OVERTIME = 9;
    public static final int RETURN_OCR_FAIL = 11;
    /**
     * Static, so the masking option and key outlive one instance in the process; onCreate reads
     * the key from the Intent each time and the mask option only for ID cards.
     */
    private static int mMaskOption;
    private static String mEncryptKey;
    /**
     * Copied from isAutoMode in adjustLayout and read on the preview thread to decide whether a
     * finished gap-check streak fires an automatic shot.
     */
    boolean isAutoDetectMode;
    /**
     * adjustLayout sets this to false; when true, detection results are kept in manual mode too,
     * and in auto mode unfocused frames reset setBase.
     */
    boolean isForgeryEnable;

    private CameraView viewDraw;
    private TextView engineVersionText;
    /**
     * Filled by RecognizingThread on its worker thread and read by ActivityHandler once the END
     * message arrives; set to null after a failed field check or when the shoot limit is reached.
     */
    private IDCardRcgn.IDs_Data idRcgnResult;
    private ProgressDialog mDialog;
    private boolean isMasking;
    private boolean isEncrypt;
    private boolean isShowShutterSwitch;
    public View cameraWindow;  // 카메라 전체 크기(투명)
    public FrameLayout onDrawView;
    public boolean _LANDSCAPE = false;
    private int mTheme;
    /**
     * Tell which looping beep is playing, so repeated playSound requests do not start a second
     * stream of the same beep.
     */
    private boolean mFoundFlag;
    private boolean mNotFindFlag;
    private SoundPool soundPool;
    private int soundBeepFound;
    private int soundBeepNotfind;
    private int streamFound;
    private int streamNotfind;
    private int mDocumentOrientation = 1;
    public int onDrawScreening = 0;
    private boolean navigationBar = false;
    /**
     * IDs of every stream playSound started, so playSound(2) can stop them all whatever the flags
     * say.
     */
    private List<Integer> streams;
    /**
     * Shared with the drawing code: while true, displayCornerMark draws nothing and resets
     * conti_flag.
     */
    public boolean isCanvasClear = false;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, which
     * on Android is the main thread; all timers and results are handled there.
     */
    public Handler mHandler = new ActivityHandler();
    /**
     * moreLighting shows the hologram hint in displayIDareaMark; the TF_NEED_LIGHT timer sets it,
     * and TF_RESET or a mode change clears it.
     */
    private boolean moreLighting = false;
    private boolean startedNeedLightLoop = false;

    /**
     * False unless the Intent asks for it; while false, playSound returns at once, also when
     * onCreate returned before soundPool and streams were built.
     */
    private boolean isDetectSound;
    private ImageButton btn_shutter;
    private ImageButton btn_close;
    private CheckBox chk_select_autodetect;
    /**
     * Start times for the NOFORGERY, TF_NEED_LIGHT and TF_RESET polling messages, compared with
     * the current time on each 500 ms tick.
     */
    private long stmNoForgery;
    private long stmNeedTF;
    private long stmResetTF;
    /**
     * Set while an automatic shot is in progress and cleared when recognition ends or file polling
     * gives up; a checkbox toggle also sets it to the new mode.
     */
    private boolean isAutoDetecting = false;
    private boolean isAutoMode;
    /**
     * When file polling began; CHECK_FILE_EXISTANCE gives up once 1000 ms have passed since this
     * time.
     */
    private long stFileCheck = 0;
    /**
     * Start of the waiting-dialog timer, which hides the dialog once more than 20000 ms have
     * passed.
     */
    public long stDlg = 0;

    // Device size and positions
    private int shootCount;
    private int dsfineShootCnt;
    private Point realScreenSize;
    private ScreenController screen;
    /**
     * Screen-coordinate rect of cameraWindow, filled by mOnGlobalLayoutListener after layout; in
     * portrait it places the guide rectangle rCrop, and it stays all zero until the first layout
     * pass.
     */
    public Rect cameraWindowPosition = new Rect(0, 0, 0, 0);
    private int mDocumentType = 1;
    public boolean mDevDebug_ = false;
    String statusText = null;

    public int DEBUG_MODE = 0;
    private ProgressDialog waitingDialog = null;
    /**
     * 4 when the preview thread found all corners in its latest focused frame, 0 when it lost
     * them; displayCornerMark draws from this count.
     */
    public int cornerPtNum = 0;
    /**
     * Latest corners as x,y pairs in camera-image pixels, written by the preview thread and read
     * when drawing.
     */
    private int[] cornerPt = new int[8];
    /**
     * Corners last drawn, used to hold the marks steady and to bridge a single missed frame.
     */
    private int[] cornerPt_t = new int[8];
    /**
     * Number of frames in a row with corners found; the gap check runs only while it is above
     * zero.
     */
    public int ippPreviewDet = 0;

    // Camera
    private SurfaceView surfaceView;
    private CameraPreview mCameraPreview = null;
    /**
     * Captures the window rect once after a layout pass and then removes itself; adjustLayout adds
     * it again on each call, so the rect is refreshed after every mode switch.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            cameraWindow.getGlobalVisibleRect(cameraWindowPosition);
            cameraWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
    /**
     * Receives camera callbacks: a captured bitmap or a saved file leads into recognition through
     * the handler, and every preview frame runs the detection steps below.
     */
    CameraPreview.CameraPreviewDelegate mCameraPreviewDelegate = new CameraPreview.CameraPreviewDelegate() {
        @Override
        public void takePictureDone(Bitmap bitmap) {
            // The beeps stop before the null check, so a capture that returns no bitmap also
            // silences them.
            playSound(2);
            if (bitmap == null) {
                return;
            }
            if (mHandler != null) {
                // Recognition is started through the handler so the waiting dialog and the worker
                // thread are set up on the main thread.
                Message msg = Message.obtain(mHandler);
                msg.what = HANDLER_MSG_RECOGNIZING_WORK_START;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void fileSaveDone(RecordItem recordItem) {
            // Without a file name there is nothing to poll for.
            if (recordItem.getFileName() == null) {
                return;
            }
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = HANDLER_MSG_CHECK_FILE_EXISTANCE;
                msg.obj = Utils.getFilePath(CameraActivity.this, recordItem.getFileName());
                // Set before sending, so the 1000 ms polling limit counts from this callback.
                stFileCheck = System.currentTimeMillis();
                mHandler.sendMessage(msg);
            }
        }


        // Runs detection on each preview frame and keeps per-frame counters in fields shared with
        // drawing and the handler; it returns true only when it has just scheduled an automatic
        // shot.
        @Override
        public boolean previewProcInThread(byte[] _return, int w, int h, int orientation, boolean isIDcard) {

            // Stops every looping beep and then starts the not-found loop on the UI thread. When
            // detection sound is on, this happens only while that loop is not already playing.
            mHandler.post(notFindSound);

            // initialize
            if (w < h || _return == null) {
                // Frames taller than wide or without data are skipped and leave every counter
                // unchanged.
                return false;
            }

            // Stored for the drawing code, which draws nothing while either is zero and scales
            // corner points with them.
            cameraWidth = w;
            cameraHeight = h;
            // 1. 포커스값, 자동촬영 처리
            if (mDocumentType == TYPE_ID_CARD) {
                try {
                    // Focus is measured around the frame centre (w/2, h/2); an exception sets 100,
                    // below the 1000 threshold, so that frame counts as unfocused.
                    focusValue = IDCardRcgn.GetFocusValueYuv420(_return, w, h, (w / 2), (h / 2), 0);
                } catch (java.lang.RuntimeException e) {
                    focusValue = 100;

                } catch (Exception e) {
                    focusValue = 100;
                }

                // At 1000 or more the frame is searched for corners; below it the detection
                // counters are cleared and unvalidChk grows.
                if (focusValue >= 1000)  // 포커스값이 기준 이하면 걸점 검출하지 않음.
                {
                    int ippSt_ = 0;
                    int[] cornerPt_ = new int[8];

                    // 2. 신분증 확인(모서리 찾기 등)
                    if (rCrop[0] > 0) {
                        // rCrop[0] stays 0 until displayIDareaMark has worked out the guide in
                        // image pixels, so no detection runs before the first draw.
                        try {
                            // The engine gets the frame, screen direction, guide rect, darkMode
                            // and setBase, and writes four corner points into cornerPt_; a
                            // positive result means a card was found, and an exception leaves
                            // ippSt_ at 0, handled as not found.
                            ippSt_ = IDCardRcgn.PreviewIDChkPort(_return, w, h, screenDirection, 2, rCrop, cornerPt_, darkMode, setBase, 0);
                        } catch (Exception e) {
                            // 검출 실패로 처리
                        }

                        // 3. 좌우가 너무 접혔는지 확인
                        if (ippSt_ > 0 && ippPreviewDet > 0) {
                            // A quarter of the guide height in image pixels: rCrop[1] = 200 and
                            // rCrop[3] = 600 give gap = 100.
                            int gap = (rCrop[3] - rCrop[1]) / 4;

                            int mxGap = ScreenController.getMaxGap(rCrop, cornerPt_);
                            // A frame adds to the streak only when getMaxGap returns less than
                            // that quarter; any other detected frame breaks the streak.
                            if (mxGap < gap) {
                                saddleNum++;
                                // The equality test fires at exactly the third frame; in auto mode
                                // the counters are reset first, so the frames after the shot start
                                // from zero.
                                if (saddleNum == 3) {  // 3장 연속으로 좌우가 접히면
                                    if (isAutoDetectMode == true) {  // 자동 모드면
                                        saddleNum = 0;
                                        ippPreviewDet = 0;
                                        cornerPtNum = 0;
                                        setBase = 0;
                                        // The shot is taken 200 ms later on the main thread
                                        // through HANDLER_MSG_AUTODETECT; this is the only path
                                        // that returns true.
                                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_AUTODETECT, 200);  // 자동 촬영
                                        return true;
                                    }
                                }
                            } else {
                                saddleNum = 0;
                            }
                        } else {
                            // No card, or no earlier detection, breaks the streak; in auto mode a
                            // frame with no card also resets setBase.
                            saddleNum = 0;
                            if (ippSt_ == 0) {     // 신분증이 지속적으로 사라지면
                                if (isAutoDetectMode == true) {  // 자동 모드면
                                    setBase = 0;  // 기준 리셋
                                }
                            }
                        }
                    }


                    // 4. 신분증 위치 확인
                    if (ippSt_ > 0 && cornerPt_[0] > 0) {   // 신분증 위치 찾았으면
                        // A run of detections keeps the next frame's gap check armed.
                        ippPreviewDet++;

                        cornerPtNum = 4;   // 4구석 찾음
                        // Corners are copied only on success, so the drawing code keeps the last
                        // good points while cornerPtNum says whether they are current.
                        System.arraycopy(cornerPt_, 0, cornerPt, 0, 8);
                    } else if (ippSt_ == 0) {   // 신분증 위치 못찾았으면
                        // One miss after a long run drops the count to 3 rather than 0, so the gap
                        // check stays armed: 7 becomes 3, while 2 becomes 0.
                        if (ippPreviewDet > 3) {
                            ippPreviewDet = 3;
                        } else {
                            ippPreviewDet = 0;
                        }
                        cornerPtNum = 0;
                    }

                } else {
                    ippPreviewDet = 0;  // 신분증 검출 숫자 초기화
                    cornerPtNum = 0;  // 4구석 위치 갯수 초기화
                    unvalidChk++;  // 포커스 확인 회수 카운트
                    // Once three unfocused frames have been counted, each further unfocused frame
                    // resets setBase as well.
                    if (unvalidChk >= 3) {   // 계속 포커스 못잡으면
                        setBase = 0;  // 기준 리셋
                    }
                    if (isForgeryEnable == true) {
                        if (isAutoDetectMode == true) {  // 자동 모드면?
                            setBase = 0;  // 기준 리셋
                        }
                    }
                }
                // 5. 수동 모드면 검출 결과 초기화
                if (isAutoDetectMode == false && isForgeryEnable == false) {
                    // Manual mode without the forgery check clears the results on every frame, so
                    // no corners are drawn and the gap check never arms.
                    cornerPtNum = 0;
                    ippPreviewDet = 0;
                } else {  // 자동 촬영 모드
                    {
                        // 0. clear 캔버스
                        isCanvasClear = true;  // 캔버스 클리어 모드--> 반복문에 들어가지 않게
                        // The drawing stays cleared on unfocused frames and is turned on for
                        // focused ones; the invalidate is posted because views may only be redrawn
                        // from the UI thread.
                        if (focusValue >= 1000) isCanvasClear = false;
                        // 캔버스 실제 클리어
                        runOnUiThread(() -> viewDraw.invalidate());
                    }
                }
            }
            // false for every frame that did not schedule an automatic shot.
            return false;
        }
    };

    private final Runnable notFindSound = () -> {
        if (!mNotFindFlag) {
            playSound(2);
            playSound(0);
        }
    };

    /**
     * Counts draws in a row with four corners; after two or more, one missing frame is drawn from
     * the saved corners instead of going blank.
     */
    int conti_flag = 0;


    /**
     * Cleared on every mode switch and after the NOFORGERY timeout.
     */
    public boolean noForgery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on during capture, and FLAG_SECURE keeps the window out of screenshots
        // and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // A non-zero status means the engine did not start; -1 selects the package-not-allowed
        // message.
        int status = IDCardRcgn.initRcgn(this);

        if (status != 0) {  // 인식 엔진 초기화 실패
            String msg = "알 수 없는 오류가 발생했습니다.";
            if (status == -1)
                msg = "신분증 인식이 허용되지 않은 패키지입니다.";

            msg += "\n위의 이유로 이 앱은 신분증 인식을 할 수 없습니다. 앱을 종료하고 개발사로 문의 바랍니다.";


            // Returning here skips setContentView, so no views, preview or sound exist;
            // createPreview, setAutoDetection and onStop check for the missing views.
            Utils.showNoticeDialog(this, "오류", msg);
            return;
        }


        // Intent defaults: debug off, orientation 1, no detection sound, ID card type, shoot limit
        // 3, switch shown.
        shootCount = 0;

        streams = new ArrayList<Integer>();

        mFoundFlag = false;
        mNotFindFlag = false;
        isEncrypt = true;
        mDevDebug_ = getIntent().getBooleanExtra(DEV_DEBUG, false);
        mDocumentOrientation = getIntent().getIntExtra(DATA_DOCUMENT_ORIENTATION, 1);
        isDetectSound = getIntent().getBooleanExtra(DOCUMENT_DETECTION_SOUND, false);
        mDocumentType = getIntent().getIntExtra(DATA_DOCUMENT_TYPE, TYPE_ID_CARD);
        dsfineShootCnt = getIntent().getIntExtra(SHOOT_COUNT, 3);
        isShowShutterSwitch = getIntent().getBooleanExtra(SHUTTER_SWITCH, true);
        _LANDSCAPE = false;

        // _LANDSCAPE was just set to false, so the activity locks to portrait and
        // displayIDareaMark takes its portrait branch.
        setRequestedOrientation(_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 'Work-dir' => to create a folder for temporary image save,
        // NOTE - Private area
        StorageController mStorageController = new StorageController(this);

        // Holds device size and direction helpers; the drawing code uses its dpToPixel.
        screen = new ScreenController(this);  // 장비 사이즈/방향 관련
        realScreenSize = ScreenController.getRealScreenSize(this);

        // Views exist only from this call on, so initViews must come after it.
        setContentView(R.layout.activity_camera);
        mDialog = new ProgressDialog(this, R.style.mDialog);

        initViews(); // 뷰 초기화
        // Sound is loaded before onResume makes the first playSound call that can get past the
        // isDetectSound check.
        initSound();

        Intent intent = getIntent();
        mEncryptKey = intent.getStringExtra(DATA_ENCRYPT_KEY);

        // AES256 옵션 적용 시, 적용Key 입력
        intent.getIntExtra(DATA_ENCRYPT_PROCEED, 0);
        // Encryption stays on only when a key was supplied; moveToResultActivity encrypts the
        // image only in that case.
        if (mEncryptKey == null) isEncrypt = false;

        if (mDocumentType == TYPE_ID_CARD) {
            /* 외부 스토리지 설정 */
            String externalStorage = mStorageController.createWorkDir("IDRcgn");
            // The engine is pointed at a work directory that StorageController creates under the
            // name IDRcgn.
            IDCardRcgn.SetExternalStorage(externalStorage);

            // Defaults to 1; masking then defaults to on only when the option is above 1, e.g.
            // option 2 without the masking extra turns masking on, and RecognizingThread passes 2
            // to the engine.
            mMaskOption = intent.getIntExtra(DATA_MASKING_PROCEED, 1);

            isMasking = intent.getBooleanExtra(DATA_MASKING_MODE, mMaskOption > 1 ? true : false);
            /* 안드로이드 OCR 엔진 테스트 용 버전 확인 텍스트 */
            String engVer = IDCardRcgn.GetDescription();
            // The version label is shown only for engine descriptions containing "dev" and hidden
            // otherwise.
            if (engVer.toLowerCase().contains("dev")) {
                engineVersionText.setText(engVer);
            } else {
                engineVersionText.setVisibility(View.GONE);
            }
            if (mDevDebug_) {
                Log.d("RosisOCR", "Eng ver " + IDCardRcgn.GetDescription() + " lib ver " + getResources().getString(R.string.lib_ver));
            }
        }
    }

    private void initViews() {

        // Runs first so screenSize and screenDirection are set before the preview thread or the
        // drawing code reads them.
        getAppScreenInfo();

        onDrawView = (FrameLayout) findViewById(R.id.ondraw_view);

        // The overlay view is added on top of the preview inside ondraw_view.
        viewDraw = new CameraView(this);
        onDrawView.addView(viewDraw);

        btn_shutter = (ImageButton) findViewById(R.id.shutter_button); // 수동 카메라 버튼
        chk_select_autodetect = (CheckBox) findViewById(R.id.chk_select_autodetect); // 자동 수동 모드 변경
        // Auto mode is the default when the Intent does not say otherwise.
        isAutoMode = getIntent().getBooleanExtra(AUTO_MODE, true);
        mTheme = getIntent().getIntExtra(SHUTTER_SWITCH_THEME, 0);
        if (isAutoMode) {
            statusText = "자동 촬영";
        }

        // The description reads isAutoMode each time accessibility asks, so it follows later
        // toggles.
        ViewCompat.setAccessibilityDelegate(chk_select_autodetect, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                if (isAutoMode) {
                    info.setContentDescription("자동 촬영 상태");
                } else {
                    info.setContentDescription("수동 촬영 상태");
                }
                info.setRoleDescription("촬영 상태를 ");
                info.setClassName(CheckBox.class.getName());
            }
        });

        // Theme 1 uses the white drawable and any other non-zero theme the blue one; both shrink
        // the checkbox to 85% and set fixed margins.
        if (mTheme != 0) {
            chk_select_autodetect.setButtonDrawable((mTheme == 1 ? R.drawable.auto_check_wh : R.drawable.auto_check_blue));
            chk_select_autodetect.setScaleX(0.85f);
            chk_select_autodetect.setScaleY(0.85f);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chk_select_autodetect.getLayoutParams();
            lp.leftMargin = 20;
            lp.topMargin = 60;
            chk_select_autodetect.setLayoutParams(lp);
        }
        // When the switch is hidden, the mode still comes from the Intent but cannot be changed on
        // screen.
        if (isShowShutterSwitch) {
            if (!isAutoMode) {
                chk_select_autodetect.setChecked(false);
            } else {
                chk_select_autodetect.setChecked(true);
            }
        } else {
            chk_select_autodetect.setVisibility(View.INVISIBLE);
        }

        // The controls are hidden before the picture is taken, so the shutter cannot be tapped
        // twice during one capture.
        btn_shutter.setOnClickListener(v -> {
            if (v.getId() == R.id.shutter_button) {
                onCamraOffTouch();
                onClickShutter();
            }
        });

        chk_select_autodetect.setOnClickListener(v -> {

            // Checked means auto mode: the shutter is hidden and frames drive the shot; unchecked
            // shows the shutter.
            boolean checked = ((CheckBox) v).isChecked();
            Log.d("checked", "" + checked);

            if (checked) {
                statusText = "자동 상태입니다. 수동";
                isAutoMode = true;
                btn_shutter.setVisibility(View.INVISIBLE);
            } else {
                statusText = "수동 상태입니다. 자동";
                isAutoMode = false;
                btn_shutter.setVisibility(View.VISIBLE);
            }
            isAutoDetecting = isAutoMode;
            // adjustLayout(false) copies the new mode into isAutoDetectMode, sets the shutter to
            // GONE or VISIBLE and resumes preview and detection; setToPreviewMode(isAutoMode) then
            // clears the drawing in manual mode.
            adjustLayout(false);
            setToPreviewMode(isAutoMode);
        });

        btn_close = findViewById(R.id.btn_close);

        btn_close.setOnClickListener((v) -> {
            if (v.getId() == R.id.btn_close) {
                // Closing goes through onBackPressed, so it returns RETURN_CANCEL.
                onBackPressed();
            }
        });

        // Looked up before onCreate sets its text or hides it.
        engineVersionText = findViewById(R.id.engine_version_text); // 엔진 버전 체크용
        adjustLayout(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled here.
        if (requestCode != 100) {
            return;
        }

        // An empty result array counts as denied, and one denied permission is enough to fail.
        boolean status = grantResults.length > 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                status = false;
                break;
            }
        }

        if (status) {
            // With every permission granted, the app restarts into this activity.
            Utils.RestartApp(this, CameraActivity.class); // restart app
        } else {
            Toast.makeText(this, "앱 실행을 하기 위해서는 모든 허용이 필요합니다.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // createPreview returns at once if a preview already exists, so a later onStart reuses it.
        createPreview();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the not-found beep loop when sound is on, then starts burst detection in auto
        // mode or stops it in manual mode.
        playSound(0);
        setAutoDetection(isAutoDetectMode);
    }

    @Override
    protected void onPause() {

        // Timers and burst detection stop while paused.
        mHandler.removeMessages(HANDLER_MSG_WAITINGDLG_TIMER);
        mHandler.removeMessages(HANDLER_MSG_NOFORGERY);
        playSound(2);
        setAutoDetection(false);
        // Frames already posted notFindSound; removing it keeps the beep loop from starting again
        // after pause.
        mHandler.removeCallbacks(notFindSound);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops every looping beep when the activity is no longer visible.
        playSound(2);
        // Removes a listener that may still be pending from the last adjustLayout.
        // Without views (the engine refused in onCreate) there is none.
        if (cameraWindow != null) cameraWindow.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        playSound(2);
        setAutoDetection(false);
        // Passing null drops every pending message and runnable, including delayed restarts and
        // the delayed finish in reachLimitShootCount.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Returns an empty Intent with RETURN_CANCEL.
        setResult(RETURN_CANCEL, new Intent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns "" when the checked fields pass, otherwise the names of the failing fields followed
     * by a retry message; the handler shows the text and restarts.
     */
    private String verificationData() {

        String result = "";
        List<String> list = new ArrayList<>();

        byte[] strip;
        String strRRN;
        String str;


        try {

            strip = idRcgnResult.IDstr;
            // The ID number is decoded as EUC-KR and kept as digits only; it must be exactly 13
            // digits.
            strRRN = new String(strip, "euc-kr").replaceAll("[^\\d]", "");
            checkData(list, strRRN, 13, "주민등록번호", true);

            // Type 2 adds the licence number check and type 3 the country check; type 0 and other
            // types check only the ID number.
            switch (idRcgnResult.IDtype) {
                case 2: // 운전면허증
                    strip = idRcgnResult.IDLicense;
                    str = new String(strip, "euc-kr");
                    // Only digits and the Hangul range U+3131 to U+D7A3 are kept, and exactly 12
                    // must remain.
                    str = str.replaceAll("[^\\d\u3131-\uD7A3]", "");
                    checkData(list, str, 12, "운전면허번호", true);
                    break;
                case 3: // 국가정보

                    strip = idRcgnResult.IDcountry;
                    str = new String(strip, "euc-kr");
                    // The country text is not stripped and only needs at least 2 characters.
                    checkData(list, str, 2, "국가", false);
                    break;
                case 0:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any decoding error, including a null field, gives a single retry message instead of
            // the field list.
            return "신분증 인식에 실패하였습니다. 다시 촬영 해주세요.";
        }

        if (list.size() == 0) return result;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            if (i != 0) {
                value = ", " + value;
            }
            builder.append(value);
        }
        // For example, a 12-digit ID number and an 11-character licence give "주민등록번호, 운전면허번호"
        // followed by the retry sentence.
        return builder.toString().concat(" 항목이 오인식 되었습니다. 다시 촬영 해주세요.");
    }

    /**
     * Shows the controls again after a capture; the shutter comes back only when the checkbox is
     * unchecked (manual mode).
     */
    private void onCameraOnTouch() {
        isOcr.getAndSet(false);
        if (!chk_select_autodetect.isChecked()) {
            btn_shutter.setClickable(true);
            btn_shutter.setVisibility(View.VISIBLE);
        }

        chk_select_autodetect.setClickable(true);
        chk_select_autodetect.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_close).setClickable(true);
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
    }

    /**
     * Hides and disables the controls while a shot is processed; in auto mode the shutter stays as
     * adjustLayout left it.
     */
    private void onCamraOffTouch() {
        isOcr.getAndSet(true);
        if (!chk_select_autodetect.isChecked()) {
            btn_shutter.setClickable(false);
            btn_shutter.setVisibility(View.INVISIBLE);
        }
        chk_select_autodetect.setClickable(false);
        chk_select_autodetect.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_close).setClickable(false);
        findViewById(R.id.btn_close).setVisibility(View.INVISIBLE);
    }

    private void restart(final int delay) {
        adjustLayout(false);
    }


    /**
     * Always dismisses a showing dialog first; a new one is shown only when value is true and
     * context is not null, so calls with a null context only dismiss.
     */
    public void progressDialog(Context context, boolean value, String meg) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (value && context != null) {
            SpannableString span = new SpannableString(meg);
            span.setSpan(new RelativeSizeSpan(1.0f), 0, span.length(), 0);
            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), 0);
            mDialog.setMessage(span);
            mDialog.show();
        }
    }

    /**
     * Stops preview before releasing the camera, then sets the reference to null so later null
     * checks see no camera.
     */
    private void releaseCameraAndPreview() {
        if (mCameraPreview != null) {
            if (mCameraPreview.mCamera != null) {
                mCameraPreview.mCamera.stopPreview();
                mCameraPreview.mCamera.release();
            }
            mCameraPreview.destroyDrawingCache();
            mCameraPreview.mCamera = null;
        }
    }

    /**
     * With equal true the length must match cnt exactly, otherwise it must be at least cnt; for
     * "123" with cnt 13 either way the item is added, and a null value adds it through the catch.
     */
    private void checkData(List<String> list, String value, int cnt, String itemName, boolean equal) {
        try {
            if (equal ? value.length() != cnt : value.length() < cnt) {
                list.add(itemName);
            } else if (value.equals("")) {
                list.add(itemName);
            }
        } catch (Exception e) {
            list.add(itemName);
        }
    }

    /**
     * Writes the first indexEnd bytes as signed decimals joined by ", ", e.g. {1, 12} with
     * indexEnd 2 gives "1, 12"; an indexEnd past the array end throws.
     */
    private String getArraysToString(int indexEnd, byte[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < indexEnd; i++) {
            String value = String.valueOf(array[i]);
            if (i != 0) {
                value = ", " + value;
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Builds the success Intent from idRcgnResult, or finishes with RETURN_OCR_FAIL when the type
     * field reads "인식실패" or any step throws.
     */
    private void moveToResultActivity() {
        if (mDocumentType == TYPE_ID_CARD && idRcgnResult == null) {
            Utils.showNoticeDialog(CameraActivity.this, "에러", "내부 동작에 이상이 발생했습니다. 다시 실행해 주세요.");
            return;
        }

        Intent data = new Intent();
        data.putExtra("IS_DATA_ENCRYPT", isEncrypt);
        try {
            // The resized image is kept and the raw engine image set to null, so code after this
            // line must not read resImage.
            byte[] idImgResize = ImageController.resizedBitmap(idRcgnResult.resWidth, idRcgnResult.resHeight, idRcgnResult.resImage);
            idRcgnResult.resImage = null;
            // Each of the ten rect arrays is passed through Utils.splitInHalf for indices 0 to 3
            // before the face crop and the Rect extras use them, so both see the same converted
            // values.
            for (int i = 0; i < 4; i++) {
                idRcgnResult.r_IDstr[i] = Utils.splitInHalf(idRcgnResult.r_IDstr[i]);
                idRcgnResult.r_IDLicense[i] = Utils.splitInHalf(idRcgnResult.r_IDLicense[i]);
                idRcgnResult.r_IDname[i] = Utils.splitInHalf(idRcgnResult.r_IDname[i]);
                idRcgnResult.r_IDdate[i] = Utils.splitInHalf(idRcgnResult.r_IDdate[i]);
                idRcgnResult.r_Organ[i] = Utils.splitInHalf(idRcgnResult.r_Organ[i]);
                idRcgnResult.r_Address[i] = Utils.splitInHalf(idRcgnResult.r_Address[i]);
                idRcgnResult.r_chkstr[i] = Utils.splitInHalf(idRcgnResult.r_chkstr[i]);
                idRcgnResult.r_IDcountry[i] = Utils.splitInHalf(idRcgnResult.r_IDcountry[i]);
                idRcgnResult.r_IDarea[i] = Utils.splitInHalf(idRcgnResult.r_IDarea[i]);
                idRcgnResult.r_Photo[i] = Utils.splitInHalf(idRcgnResult.r_Photo[i]);
            }
            // Licence kind codes go out as their decimal text, e.g. "1, 12", in bytes.
            idRcgnResult.sDrvKinds = getArraysToString(idRcgnResult.DrvKindNum, idRcgnResult.DrvKinds).getBytes();
            // The key is handed to ImageRecognition along with the result; the strings it returns
            // go out as DATA_RESULT_TEXT.
            ImageRecognition imageRecognition = new ImageRecognition(idRcgnResult, mEncryptKey);
            ArrayList<String> strings = imageRecognition.getResultRecognized();

            // 인식 실패인지 확인
            String res = strings.get(ImageRecognition.RECOG_FIELD_IDCARD.TYPE.ordinal());
            // A recognition failure reported in the type field ends the activity with
            // RETURN_OCR_FAIL and alert code 10006.
            if (res.equals("인식실패")) {
                data.putExtra(DATA_ALERT_MESSAGE, "신분증 인식을 실패하였습니다.");
                data.putExtra("MSG_RESULT_FAILE", 10006);
                setResult(RETURN_OCR_FAIL, data);
                finish();
                return;
            }

            data.putExtra(DATA_DOCUMENT_ORIENTATION, 256);
            data.putStringArrayListExtra(DATA_RESULT_TEXT, strings);
            /* Face bitmap extraction, convert to byte array : user configuration */
            byte[] faceBytes = ImageController.createCropImage(idImgResize, idRcgnResult.r_Photo);


            // The face crop is sent twice: as raw bytes and as Base64 text.
            data.putExtra(DATA_FACE_IMAGE_BYTE_ARRAY, faceBytes);
            data.putExtra(DATA_FACE_IMAGE_BASE64, Base64.encodeToString(faceBytes, Base64.DEFAULT));

            byte[] encryptBytes = idImgResize;
            // Without a key the resized image is sent unencrypted under the same extra.
            if (isEncrypt) {
                encryptBytes = AES256Utill.AES_Encode(encryptBytes, mEncryptKey);
            }
            data.putExtra(DATA_ENCRYT_IMAGE_BYTE_ARRAY, encryptBytes);
            // DATA_BW_JUDGEMENT is true when the engine's isColor is 0.
            data.putExtra(DATA_BW_JUDGEMENT, idRcgnResult.isColor == 0);
            /* recog rect info */
            data.putExtra(DATA_RRN_RECT, new Rect(
                    idRcgnResult.r_IDstr[0], idRcgnResult.r_IDstr[1],
                    idRcgnResult.r_IDstr[2], idRcgnResult.r_IDstr[3]));
            // Each rect is built from entries 0 to 3 as left, top, right, bottom.
            data.putExtra(DATA_PHOTO_RECT, new Rect(
                    idRcgnResult.r_Photo[0], idRcgnResult.r_Photo[1],
                    idRcgnResult.r_Photo[2], idRcgnResult.r_Photo[3]));


            // A licence rect is set only for type 2; other types get an empty rect so the extra is
            // always present.
            if (idRcgnResult.IDtype == 2) {
                data.putExtra(DATA_LICENSE_NUMBER_RECT, new Rect(
                        idRcgnResult.r_IDLicense[0], idRcgnResult.r_IDLicense[1],
                        idRcgnResult.r_IDLicense[2], idRcgnResult.r_IDLicense[3]));
            } else {
                data.putExtra(DATA_LICENSE_NUMBER_RECT, new Rect(0, 0, 0, 0));
            }
        } catch (Exception e) {
            // Any exception on the way, e.g. a null result or bad rect data, ends the activity
            // with the same failure code.
            e.printStackTrace();
            data.putExtra(DATA_ALERT_MESSAGE, "신분증 인식을 실패하였습니다.");
            data.putExtra("MSG_RESULT_FAILE", 10006);
            setResult(RETURN_OCR_FAIL, data);
            finish();
            return;
        }

        // Only the path through every step above reaches RETURN_OK.
        setResult(RETURN_OK, data);
        finish();
    }

    /**
     * Up to 5 streams can play at once; the two beep samples are loaded by resource and their IDs
     * kept for play.
     */
    private void initSound() {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundBeepFound = soundPool.load(getApplicationContext(), R.raw.camera_beep_found, 1);
        soundBeepNotfind = soundPool.load(getApplicationContext(), R.raw.camera_beep_notfind, 1);
    }

    /**
     * 0 starts the looping not-found beep, 1 the looping found beep, 2 stops every started stream;
     * the flags make 0 and 1 do nothing while their loop already plays.
     */
    private void playSound(int what) {

        if (!isDetectSound) return;

        if (what == 0) {
            if (!mNotFindFlag) {
                // Loop -1 repeats until stopped; the other beep is stopped, so only one loop is
                // heard.
                streamNotfind = soundPool.play(soundBeepNotfind, 1, 1, 0, -1, 1.0f);
                soundPool.stop(streamFound);
                mNotFindFlag = true;
                mFoundFlag = false;
                streams.add(streamNotfind);
            }
            return;
        }

        if (what == 1) {
            if (!mFoundFlag) {
                // Rate 2.0 plays the found beep at double speed.
                streamFound = soundPool.play(soundBeepFound, 1, 1, 0, -1, 2.0f);
                soundPool.stop(streamNotfind);
                mFoundFlag = true;
                mNotFindFlag = false;
                streams.add(streamFound);
            }
            return;
        }

        if (what == 2) {
            // Stops by recorded ID and resets both flags, so the next 0 or 1 starts a fresh loop.
            for (int i = 0; i < streams.size(); i++) {
                soundPool.stop(streams.get(i));
            }
            streams.clear();
            mFoundFlag = mNotFindFlag = false;
        }
    }

    private void onClickShutter() {
        RecordItem recordItem = new RecordItem();
        recordItem.setType(1);
        // The file name is the IDIMG_ prefix plus a yyMMdd_HHmmss timestamp and .jpg.
        recordItem.setFileName(String.format(Locale.KOREA, "IDIMG_%s.jpg", Utils.getCurrentDateTime("yyMMdd_HHmmss")));
        // The delegate's takePictureDone or fileSaveDone continues the flow from here.
        mCameraPreview.takePicture(recordItem);
    }

    /**
     * Sizes the camera window on the first call, re-arms the layout listener, copies the mode into
     * isAutoDetectMode and always resumes preview and detection.
     */
    private void adjustLayout(boolean isFirst) {
        cameraWindow = findViewById(R.id.camera_window);

        if (isFirst) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraWindow.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int width = (int) (displayMetrics.widthPixels);
            if (_LANDSCAPE == false) {
                // 20 dp at density 3.0 gives a 60 px tall window as wide as the display; both
                // branches give the same size.
                int height = (int) (20 * displayMetrics.density);
                layoutParams.width = (int) (width);
                layoutParams.height = (int) (height);
            } else {
                int height = dpToPixel(20);
                layoutParams.width = (int) (width);
                layoutParams.height = (int) (height);
            }

            cameraWindow.setLayoutParams(layoutParams);
        }

        // Re-added on each call so cameraWindowPosition is refreshed after the next layout pass.
        cameraWindow.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        isForgeryEnable = false;   // 위조 방지 유무
        isAutoDetectMode = isAutoMode;   // 자동 촬영 유무
        btn_shutter.setVisibility(isAutoDetectMode ? View.GONE : View.VISIBLE);
        // Resumes detection whatever the mode; the checkbox handler follows with
        // setToPreviewMode(false) in manual mode.
        setToPreviewMode(true);
    }

    /**
     * After 2 s on the main thread this counts one more attempt in shootCount and resumes
     * preview and auto detection.
     */
    public void showErrorRestart(String alertMessage) {
        showWaitingDialog(alertMessage);
        mHandler.postDelayed(() -> {
            // Drops a queued END message so a stale result is not handled after the restart.
            mHandler.removeMessages(HANDLER_MSG_RECOGNIZING_WORK_END);
            shootCount++;
            mCameraPreview.previewStart();
            isCanvasClear = false;
            hideWaitingDialog();
            setAutoDetection(true);
        }, 2000);
    }

    /**
     * Shows the message and, 2.5 s later, finishes with RETURN_OVERTIME; the result is set to null
     * at once.
     */
    public void reachLimitShootCount(String alertMessage) {

        showWaitingDialog(alertMessage);
        idRcgnResult = null;
        mHandler.postDelayed(() -> {
            hideWaitingDialog();
            setResult(RETURN_OVERTIME, new Intent());
            finish();
        }, 2500);
    }


    /**
     * Auto restarts a stopped preview and turns drawing and burst detection on; manual clears the
     * drawing. Both cancel the forgery and light timers and reset their flags.
     */
    public void setToPreviewMode(boolean isAuto) {
        if (isAuto) {  // 자동 촬영 모드로..
            if (mCameraPreview != null && !mCameraPreview.previewing) {
                mCameraPreview.previewStart();
            }
            isCanvasClear = false;
            setAutoDetection(true);
        } else {  // 수동 촬영 모드로..
            if (mCameraPreview != null && !mCameraPreview.previewing) {
                mCameraPreview.previewStop();
            }
            isCanvasClear = true;
            viewDraw.invalidate();
        }
        noForgery = false;
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_MSG_NOFORGERY);
            mHandler.removeMessages(HANDLER_MSG_TF_NEED_LIGHT);
            mHandler.removeMessages(HANDLER_MSG_TF_RESET);
        }
        moreLighting = false;
        startedNeedLightLoop = false;


    }

    /**
     * Builds the preview once and wires the delegate, so frames and capture callbacks reach this
     * activity; it does nothing if the preview exists or the views are missing.
     */
    private void createPreview() {

        if (mCameraPreview != null) {
            return;
        }

        /* 1)  Surface View를 setup 하고 카메라 프리뷰에 이어 붙임. */
        if (surfaceView == null) surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        if (surfaceView == null) return;  // no views: the engine refused in onCreate
        mCameraPreview = new CameraPreview(this, surfaceView);

        mCameraPreview.delegate = mCameraPreviewDelegate;
    }

    /**
     * Same as the boolean overload but reads the flag through get() and does not dismiss the
     * progress dialog.
     */
    private void setAutoDetection(AtomicBoolean enable) {

        if (mCameraPreview == null) {
            createPreview();
        }

        if (enable.get()) {
            mCameraPreview.startBurstPhotos();
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_MSG_NOFORGERY);
                mHandler.removeMessages(HANDLER_MSG_TF_NEED_LIGHT);
                mHandler.removeMessages(HANDLER_MSG_TF_RESET);
            }
            moreLighting = false;
            startedNeedLightLoop = false;
        } else {
            mCameraPreview.stopBurstPhotos();
        }
    }

    /**
     * Starting cancels the forgery and light timers and resets the light flags; stopping only
     * stops the burst.
     */
    private void setAutoDetection(boolean enable) {

        if (mCameraPreview == null) {
            createPreview();
        }
        if (mCameraPreview == null) return;  // no views: the engine refused in onCreate

        if (enable) {
            mCameraPreview.startBurstPhotos();
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_MSG_NOFORGERY);
                mHandler.removeMessages(HANDLER_MSG_TF_NEED_LIGHT);
                mHandler.removeMessages(HANDLER_MSG_TF_RESET);
            }
            moreLighting = false;
            startedNeedLightLoop = false;
        } else {
            mCameraPreview.stopBurstPhotos();
        }


        // A null context makes progressDialog only dismiss mDialog.
        progressDialog(null, false, "신분증을 인식하지 못하였습니다. 재촬영해주세요.");
    }


    /**
     * Turns a captured bitmap into pixels, runs the engine on them and reports the result to the
     * handler as an END message.
     */
    private class RecognizingThread implements Runnable {
        private final Bitmap mBitmap;
        private int[] imgRGBA = null;
        private int width;
        private int height;

        public RecognizingThread(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public void run() {
            recognizeImage(mBitmap);
            // A null bitmap leaves no pixels, so the handler gets -1 and shows the lighting error.
            if (imgRGBA == null) { // 이미지 없음
                Message message = Message.obtain(mHandler);
                message.what = HANDLER_MSG_RECOGNIZING_WORK_END;
                message.arg1 = -1;
                mHandler.sendMessageDelayed(message, 200);
                return;
            }

            //--------------------------------------------------------Document Type.
            int recogResult = -1;
            // Only ID cards run the engine; other types report -1.
            if (mDocumentType == TYPE_ID_CARD) {
                idRcgnResult = new IDCardRcgn.IDs_Data();
                // The engine gets the caller's mask option only when it is 2 or more and masking
                // is on; option 3 with masking off sends 1.
                idRcgnResult.MaskOpt = (mMaskOption >= 2 && isMasking) ? mMaskOption : 1;
                idRcgnResult.ColorCheckOpt = 1;
                idRcgnResult.DrvKindOpt = 1;
                // The engine fills idRcgnResult in place; the handler reads it after the message
                // below arrives.
                recogResult = IDCardRcgn.idrcgnImageProc(imgRGBA, width, height, idRcgnResult);

            }
            Message message = Message.obtain(mHandler);
            message.what = HANDLER_MSG_RECOGNIZING_WORK_END;
            message.arg1 = recogResult;
            // Both the success and the no-pixel paths report after 200 ms.
            mHandler.sendMessageDelayed(message, 200);
        }

        private void recognizeImage(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // Above 1,200,000 pixels both sides are halved: 1600x1200 (1,920,000) becomes 800x600,
            // while 1280x720 (921,600) is kept.
            if (bitmap.getWidth() * bitmap.getHeight() > 1200000) {
                width = bitmap.getWidth() / 2;
                height = bitmap.getHeight() / 2;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } else {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            imgRGBA = new int[width * height];
            // getPixels fills one packed colour int per pixel, row by row with stride width.
            bitmap.getPixels(imgRGBA, 0, width, 0, 0, width, height);
        }
    }

    /**
     * Runs on the main thread and drives the capture flow: recognition start and end, file
     * polling, the automatic shot and the timeout timers.
     */
    class ActivityHandler extends Handler {


        @Override
        public void dispatchMessage(Message msg) {
            // There is no handleMessage override, so super only runs posted runnables; those
            // arrive with what 0, which matches no case below.
            super.dispatchMessage(msg);

            switch (msg.what) {
                case HANDLER_MSG_RECOGNIZING_WORK_START:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    showWaitingDialog("잠시 만 기다려 주세요....");
                    // Each capture gets a new thread; the result comes back as an END message.
                    new Thread(new RecognizingThread(bitmap)).start();
                    break;
                case HANDLER_MSG_RECOGNIZING_WORK_END:
                    hideWaitingDialog();
                    isAutoDetecting = false;

                    // -1 means no pixels or an engine failure: a dialog explains it, and its OK
                    // button counts the attempt and restarts detection.
                    if (msg.arg1 == -1) {  // 엔진 인식 결과가 "-1"이면
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CameraActivity.this);
                        alertDialog.setTitle(getString(R.string.error_title))
                                .setMessage(getString(R.string.error_ocr_fail_cuz_light))
                                .setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        shootCount++;
                                        dialog.cancel();
                                        mCameraPreview.previewStart();
                                        isCanvasClear = false;
                                        setAutoDetection(true);
                                        mHandler.removeMessages(HANDLER_MSG_RECOGNIZING_WORK_END);
                                    }
                                });

                        AlertDialog dialog = alertDialog.create();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        dialog.show();
                        // The controls and preview mode come back at once, and the detection
                        // counters are reset so the next streak starts from zero.
                        onCameraOnTouch();

                        setToPreviewMode(true);
                        saddleNum = 0;
                        ippPreviewDet = 0;
                        cornerPtNum = 0;
                        setBase = 0;   // 기준 리셋
                        return;
                    }
                    // A missing result image means nothing was recognized; the shoot count then
                    // decides between ending and retrying.
                    boolean isNull = idRcgnResult.resImage == null;
                    byte chk = idRcgnResult.IDstr[0];
                    if (isNull) {
                        //  인식된 결과가 없으면!!!
                        mHandler.removeMessages(HANDLER_MSG_RECOGNIZING_WORK_END);
                        // Strictly greater than the limit: with a limit of 3, a count of 3 still
                        // retries and 4 ends.
                        if (shootCount > dsfineShootCnt) { // 촬영 회수 초과
                            reachLimitShootCount("촬영횟수가 " + shootCount + "번을 초과하였습니다." + "이전 화면으로 되돌아갑니다.");

                        } else {
                            showErrorRestart("신분증 인식에 실패하였습니다. 다시 촬영해 주세요.");
                        }

                        onCameraOnTouch();
                    } else {

                        // An empty or zero-sized result image schedules a restart instead of
                        // verification.
                        boolean isImg = idRcgnResult.resWidth <= 0 || idRcgnResult.resHeight <= 0 || idRcgnResult.resImage[0] == 0;
                        // A zero or negative size or a zero first byte is handled as a failed
                        // image and restarts.
                        if (isImg) {
                            showErrorRestart("신분증 인식에 실패하였습니다. 다시 촬영해 주세요.3");
                            onCameraOnTouch();
                            break;
                        }
                        onCameraOnTouch();
                        hideWaitingDialog();

                        // Fields are checked before anything is returned; a failure sets the
                        // result to null and shows the field list while restarting.
                        String chkStr = verificationData();
                        if (chkStr.equals("")) {
                            moveToResultActivity();
                        } else {
                            idRcgnResult = null;
                            showErrorRestart(chkStr);
                            onCameraOnTouch();
                        }
                    }
                    break;
                case HANDLER_MSG_CHECK_FILE_EXISTANCE:
                    String path = (String) msg.obj;
                    long timeGap = System.currentTimeMillis() - stFileCheck;
                    // Gives up 1000 ms after fileSaveDone and reports the missing path.
                    if (timeGap >= 1000) {
                        Utils.showNoticeDialog(CameraActivity.this, "에러", path + " not found!");
                        isAutoDetecting = false;
                        break;
                    }
                    File file = new File(path);
                    boolean isExist = file.exists();
                    // Found files go back through START; otherwise the check repeats every 200 ms,
                    // so a file written at about 450 ms is usually seen on the 600 ms check.
                    if (isExist) {
                        showWaitingDialog("잠시 만 기다려 주세요....");
                        Message message = Message.obtain(this);
                        message.what = HANDLER_MSG_RECOGNIZING_WORK_START;
                        // decodeFile returns null for an unreadable file, and RecognizingThread
                        // then reports -1.
                        message.obj = BitmapFactory.decodeFile(path);
                        sendMessage(message);
                    } else {
                        Message message = Message.obtain(this);
                        message.what = HANDLER_MSG_CHECK_FILE_EXISTANCE;
                        message.obj = path;
                        sendMessageDelayed(message, 200);
                    }
                    break;
                case HANDLER_MSG_WAITINGDLG_TIMER:
                    long tDlg = System.currentTimeMillis() - stDlg;
                    // Polls every 500 ms and hides the dialog once more than 20 s have passed
                    // since stDlg.
                    if (tDlg > 20000) {
                        hideWaitingDialog();
                        break;
                    }
                    sendEmptyMessageDelayed(HANDLER_MSG_WAITINGDLG_TIMER, 500);
                    break;
                case HANDLER_MSG_AUTODETECT:  // 자동 촬영
                    // The controls are hidden and a shot is taken under the IDauto_ prefix; the
                    // capture callbacks continue from there.
                    onCamraOffTouch();
                    isAutoDetecting = true;

                    RecordItem recordItem = new RecordItem();
                    recordItem.setType(1);
                    recordItem.setFileName(String.format(Locale.KOREA, "IDauto_%s.jpg", Utils.getCurrentDateTime("yyMMdd_HHmmss")));
                    mCameraPreview.takePicture(recordItem);
                    break;
                case HANDLER_MSG_NOFORGERY:
                    long t_ = System.currentTimeMillis() - stmNoForgery;
                    // After 20 s from stmNoForgery the counters and setBase are reset, a toast is
                    // shown and detection restarts; until then it polls every 500 ms.
                    if (t_ > 20000) {
                        noForgery = false;
                        saddleNum = 0;
                        ippPreviewDet = 0;
                        cornerPtNum = 0;
                        setBase = 0;   // 기준 리셋
                        Toast.makeText(CameraActivity.this, "시간이 초과되었습니다. 재 인증 진행해 주세요.", Toast.LENGTH_SHORT).show();

                        setAutoDetection(true);
                        break;
                    }

                    sendEmptyMessageDelayed(HANDLER_MSG_NOFORGERY, 500);

                    break;

                case HANDLER_MSG_TF_NEED_LIGHT:
                    long tt_ = System.currentTimeMillis() - stmNeedTF;
                    // After 5 s without enough light, moreLighting turns on the hint and TF_RESET
                    // starts its own 5 s timer, which turns the hint off again.
                    if (tt_ > 5000) {
                        moreLighting = true;
                        stmResetTF = System.currentTimeMillis();
                        sendEmptyMessage(HANDLER_MSG_TF_RESET);

                        break;
                    }

                    sendEmptyMessageDelayed(HANDLER_MSG_TF_NEED_LIGHT, 500);

                    break;
                case HANDLER_MSG_TF_RESET:
                    long t__ = System.currentTimeMillis() - stmResetTF;
                    if (t__ > 5000) {
                        moreLighting = false;
                        startedNeedLightLoop = false;
                        break;
                    }
                    sendEmptyMessageDelayed(HANDLER_MSG_TF_RESET, 500);
                    break;
            }
        }


    }

    private void showWaitingDialog(String message) {
        // The message is set only when a dialog is created; a dialog that still exists keeps its
        // old text and is shown again.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage(message);
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(false);
        } else {
            if (waitingDialog.isShowing()) {
                waitingDialog.hide();
            }
        }
        waitingDialog.show();
    }

    /**
     * Dismisses and drops the dialog, so the next show builds a new one with the new message.
     */
    private void hideWaitingDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
        waitingDialog = null;
    }

    /**
     * Truncates toward zero: 20 dp at density 2.75 gives 55 px.
     */
    public int dpToPixel(float dp) {
        return (int) (dp * (getResources().getDisplayMetrics().density));
    }


    /**
     * screenSize comes from display metrics and screenDirection from ScreenController; the preview
     * thread passes screenDirection to the engine on every frame.
     */
    private void getAppScreenInfo() {
        screenSize.x = getResources().getDisplayMetrics().widthPixels;
        screenSize.y = getResources().getDisplayMetrics().heightPixels;

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenDirection = ScreenController.getScreenDirection(window);
    }

    /**
     * Draws the found corners as dots joined in a closed outline, scaled from camera-image pixels
     * to surface pixels.
     */
    public void displayCornerMark(Canvas g, Paint paint) {

        int fontSize = screen.dpToPixel(72);  // 폰트 사이즈

        if (isCanvasClear) {
            conti_flag = 0;
            return;
        }

        paint.setColor((0xFF66D3EC));  // 파란색 지정

        int ipp_ = cornerPtNum;
        // Two or more draws in a row with corners let one missing frame reuse the saved corners,
        // which sets conti_flag to 1, so a second miss in a row stops drawing: hit, hit, miss
        // draws; the next miss does not.
        if (ipp_ >= 4) {   // 4구석이 찾아졌으면...
            conti_flag++;
        } else if (ipp_ < 4) {    // 4구석 못찾음
            if (conti_flag < 2) {
                conti_flag = 0;
                return;
            } else {  // 이전 값으로 세팅
                paint.setColor((0xFF66D3EC));
                for (int i = 0; i < 4; i++) {
                    cornerPt[i * 2] = cornerPt_t[i * 2];
                    cornerPt[i * 2 + 1] = cornerPt_t[i * 2 + 1];
                }
                conti_flag = 1;
                ipp_ = 4;
            }
        }

        // Nothing is drawn before the first accepted frame or before the surface has a size.
        if (cameraWidth == 0 || cameraHeight == 0) {
            return;
        }

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;


        if (mCameraPreview == null) return;

        int surfaceWidth = mCameraPreview.surfaceSize.x;
        int surfaceHeight = mCameraPreview.surfaceSize.y;

        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        int imgWidth = cameraWidth;
        int imgHeight = cameraHeight;

        // Swaps the image sides when its orientation differs from the surface: a 1280x720 frame on
        // a 1080x1920 surface is treated as 720x1280.
        if ((surfaceWidth > surfaceHeight && imgWidth < imgHeight) || (surfaceWidth < surfaceHeight && imgWidth > imgHeight)) {
            int t_ = imgWidth;
            imgWidth = imgHeight;
            imgHeight = t_;
        }

        // 네비게이션 바 있을 때 compesate 값
        int prompt = statusBarHeight;
        // ADJUST by pixel ratio
        float widthRatio = surfaceWidth / (float) imgWidth;
        // With the swap above, 1080/720 and 1920/1280 both give 1.5.
        float heightRatio = (surfaceHeight) / (float) (imgHeight);

        // statusBarHeight is 0 here, so the ratio is 1 and heightRatio is unchanged; with 80 px on
        // a 1920 px surface it would be 1920/1840, about 1.043.
        adjSbarRat = (surfaceHeight) / (float) (surfaceHeight - prompt);
        // 높이 비율을 비트맵 높이에 맞춰 조정.
        heightRatio /= adjSbarRat;

        // Background line
        if (ipp_ > 0) {  // 네구석 모두 찾았으면...
            // corner dot display
            paint.setStyle(Paint.Style.FILL);
            // If no corner moved more than 10 image pixels since the last draw, the previous
            // points are kept, so small changes between frames do not shift the marks.
            int mov = 0;
            for (int i = 0; i < ipp_; i++) {
                int movx_ = Math.abs(cornerPt_t[i * 2] - cornerPt[i * 2]);
                int movy_ = Math.abs(cornerPt_t[i * 2 + 1] - cornerPt[i * 2 + 1]);
                if (movx_ > 10 || movy_ > 10) {
                    mov = 1;
                    break;
                }
            }
            // 이전 값과 움직임 없으면 기존 값으로...
            if (mov == 0) {
                for (int i = 0; i < ipp_; i++) {
                    cornerPt[i * 2] = cornerPt_t[i * 2];
                    cornerPt[i * 2 + 1] = cornerPt_t[i * 2 + 1];
                }
            }

            // The drawn points are saved for the next steadiness check and for bridging a missed
            // frame.
            for (int i = 0; i < ipp_; i++) {
                cornerPt_t[i * 2] = cornerPt[i * 2];
                cornerPt_t[i * 2 + 1] = cornerPt[i * 2 + 1];

                int x1 = (int) (cornerPt[i * 2] * widthRatio);
                int y1 = (int) (cornerPt[i * 2 + 1] * heightRatio);

                g.drawCircle(x1, y1, 4, paint);
            }

            // corner line display
            paint.setStrokeWidth(8);

            // Each corner is joined to the next, and the last one back to the first, closing the
            // outline.
            for (int i = 0; i < ipp_; i++) {
                int x1 = (int) (cornerPt[i * 2] * widthRatio);
                int y1 = (int) (cornerPt[i * 2 + 1] * heightRatio);
                int x2, y2;
                if (i < ipp_ - 1) {
                    x2 = (int) (cornerPt[(i + 1) * 2] * widthRatio);
                    y2 = (int) (cornerPt[(i + 1) * 2 + 1] * heightRatio);
                } else {
                    x2 = (int) (cornerPt[0] * widthRatio);
                    y2 = (int) (cornerPt[1] * heightRatio);
                }

                g.drawLine(x1, y1, x2, y2, paint);
            }
        }  // 네구석 모두 찾았으면...

        // Leaves the shared paint with this text size and colour after drawing.
        paint.setTextSize(fontSize);
        paint.setColor(0xA0E20040);
    }

    /**
     * Guide rectangle in camera-image pixels as left, top, right, bottom; written while drawing on
     * the UI thread and read by the preview thread.
     */
    public int[] rCrop = new int[]{0, 0, 0, 0};     // 신분증 자리
    /**
     * Set by the preview thread from each accepted frame; 0 until the first one, which keeps both
     * drawing methods idle.
     */
    public int cameraWidth = 0, cameraHeight = 0;
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Placeholder size until getAppScreenInfo replaces it with the display metrics.
     */
    public Point screenSize = new Point(1600, 1200);
    private int screenDirection = 90;
    private int statusBarHeight = 0;
    private float adjSbarRat = 0.0f;
    /**
     * Latest focus measurement; frames at 1000 or more are searched for corners.
     */
    private int focusValue;
    /**
     * Passed to the engine unchanged on every frame.
     */
    public int darkMode = 0;
    /**
     * Passed to the engine on every frame; the detection code sets it back to 0 when the card is
     * lost, focus fails repeatedly or a shot is scheduled.
     */
    public int setBase = 0;
    /**
     * Frames in a row that passed the gap check; three in auto mode fire a shot.
     */
    public int saddleNum = 0;
    /**
     * Counts unfocused frames; from three on, each unfocused frame resets setBase.
     */
    public int unvalidChk = 0;
    public long  tfStatus = 0;


    /* 사각형 */
    public void displayIDareaMark(Canvas g, Paint paint) {
        if (cameraWidth == 0 || cameraHeight == 0) {
            return;
        }

        // 12 dp is also used as the text size at the end.
        int padding = screen.dpToPixel(12);
        screen.dpToPixel(18);

        Rect cr = new Rect(0, 0, 0, 0);
        Rect face = new Rect(0, 0, 0, 0);
        Rect side = new Rect(0, 0, 0, 0);

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        if (mCameraPreview == null) return;

        int surfaceWidth = mCameraPreview.surfaceSize.x;
        int surfaceHeight = mCameraPreview.surfaceSize.y;

        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        int imgWidth = cameraWidth;
        int imgHeight = cameraHeight;

        if ((surfaceWidth > surfaceHeight && imgWidth < imgHeight) || (surfaceWidth < surfaceHeight && imgWidth > imgHeight)) {
            int t_ = imgWidth;
            imgWidth = imgHeight;
            imgHeight = t_;
        }

        //(으)로 네비게이션 바 있을 때 compesate 값
        int prompt = statusBarHeight;//

        // ADJUST by pixel ratio
        float widthRatio = surfaceWidth / (float) imgWidth;   // 스마트폰 width / pixel width
        float heightRatio = (surfaceHeight) / (float) (imgHeight);    // 스마트폰 height / pixel height

        adjSbarRat = (surfaceHeight) / (float) (surfaceHeight - prompt);
        heightRatio /= adjSbarRat;  // 높이 비율을 비트맵 높이에 맞춰 조정.

        if (_LANDSCAPE) {
            // Landscape guide is two-thirds of the image height with an 86:54 width, centred:
            // height 720 gives top 120, bottom 600, width 764, so left 258 on a 1280 px image.
            rCrop[1] = imgHeight / 6;
            rCrop[3] = imgHeight - rCrop[1];
            rCrop[0] = (imgWidth - (rCrop[3] - rCrop[1]) * 86 / 54) / 2;
            rCrop[2] = imgWidth - rCrop[0];
        } else {
            int mw = (int) cameraWindowPosition.width();
            int mh = (int) cameraWindowPosition.height();

            // Inset 4 dp from the window sides, with height width*54/86 centred on the window: at
            // density 3 a window spanning 0 to 1080 gives 12 to 1068, width 1056 and height 663.
            int mGap = dpToPixel(4);
            rCrop[0] = cameraWindowPosition.left + mGap;
            rCrop[2] = cameraWindowPosition.right - mGap;
            int imgHeightTemp = ((rCrop[2] - rCrop[0]) * 54 / 86);
            rCrop[1] = cameraWindowPosition.top + (mh - imgHeightTemp) / 2;  // 54은 신분증 세로, 86은 신분증 가로...
            rCrop[3] = rCrop[1] + imgHeightTemp;

            // Screen pixels are divided by the ratios to get image pixels, which the preview
            // thread needs: 1068 / 1.5 gives 712.
            rCrop[0] = (int) (rCrop[0] / widthRatio);
            rCrop[1] = (int) (rCrop[1] / heightRatio);
            rCrop[2] = (int) (rCrop[2] / widthRatio);
            rCrop[3] = (int) (rCrop[3] / heightRatio);

            Log.d("rCrop", rCrop[0] +" : " + rCrop[1] +" : " + rCrop[2] +" : " + rCrop[3]);
        }

        // Mapped back to surface pixels for drawing; the truncation on both ways can move an edge
        // by a pixel.
        cr.left = (int) (rCrop[0] * widthRatio);
        cr.top = (int) (rCrop[1] * heightRatio);
        cr.right = (int) (rCrop[2] * widthRatio);
        cr.bottom = (int) (rCrop[3] * heightRatio);

        /* 0. 음영처리 위, 아래, 왼쪽, 오른쪽 */
        paint.setColor((Color.BLACK));
        paint.setStyle(Paint.Style.FILL);

        // Fullscreen preview makes the shading transparent; otherwise it is black at alpha 100 of
        // 255.
        boolean isFullscreen = getIntent().getBooleanExtra(PRIVIEW_FULLSCREEN, false);
        paint.setAlpha(isFullscreen ? 0 : 100);
        // Four bands cover the surface above, below, left and right of the guide; the right band
        // starts 2 px past its edge.
        side.left = 0;
        side.top = 0;
        side.right = surfaceWidth;
        side.bottom = cr.top;
        g.drawRect(side, paint);

        side.left = 0;
        side.top = cr.bottom;
        side.right = surfaceWidth;
        side.bottom = surfaceHeight;
        g.drawRect(side, paint);

        side.left = 0;
        side.top = cr.top;
        side.right = cr.left;
        side.bottom = cr.bottom;
        g.drawRect(side, paint);

        side.left = cr.right + 2;
        side.top = cr.top;
        side.right = surfaceWidth;
        side.bottom = cr.bottom;
        g.drawRect(side, paint);

        /* 1. 사각형 -라인 ( 신분증 윤곽 ) */
        Paint rectPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPainter.setColor(Color.WHITE);
        rectPainter.setAlpha(250);
        rectPainter.setStrokeWidth(8);
        rectPainter.setStyle(Paint.Style.STROKE);
        rectPainter.setStrokeJoin(Paint.Join.ROUND);
        rectPainter.setStrokeCap(Paint.Cap.ROUND);
        rectPainter.setPathEffect(new CornerPathEffect(10));
        rectPainter.setAntiAlias(true);

        int[] faceRGBrect = new int[4];

        // Insets the outline by 1/20 of the guide height top and bottom, with an 86:54 width
        // centred: a 1056x663 guide gives insets of 33 vertical and 53 horizontal, which also
        // become the text padding.
        faceRGBrect[1] = cr.height() / 20;
        faceRGBrect[3] = cr.height() - faceRGBrect[1];
        faceRGBrect[0] = (int) (cr.width() - (faceRGBrect[3] - faceRGBrect[1]) * 86 / 54) / 2;
        faceRGBrect[2] = cr.width() - faceRGBrect[0];

        face.left = cr.left + faceRGBrect[0];
        face.top = cr.top + faceRGBrect[1];
        face.right = cr.right - faceRGBrect[0];
        face.bottom = cr.bottom - faceRGBrect[1];

        rectPainter.setColor(Color.WHITE);


        g.drawRect(face, rectPainter);

        paint.setColor(Color.WHITE);
        // Guide texts come from the Intent for the current mode, with built-in defaults when
        // missing.
        String extraMsg = isAutoMode ? getIntent().getStringExtra(DATA_TITLE_MESSAGE_AUTO) : getIntent().getStringExtra(DATA_TITLE_MESSAGE_MANUAL);
        String guideMsg = getIntent().getStringExtra(DATA_TITLE_MESSAGE_GUIDELINE);
        if (guideMsg == null) {
            guideMsg = "신분증을 가이드 라인에 맞춰주세요.";
        }
        if (extraMsg == null) {
            extraMsg = "신분증을 가이드에 맞춰 주세요. 배경이 어두우면 정확도가 높아집니다.";
        }
        String finalInnerGuideText = guideMsg;
        // Replaced on every draw, so accessibility always reads the current guide text for the
        // camera window.
        ViewCompat.setAccessibilityDelegate(cameraWindow, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setContentDescription(finalInnerGuideText.toString());
                info.setClassName(SurfaceView.class.getName());
            }
        });

        // The hologram hint is drawn near the outline's top-left only while the light timer has it
        // on.
        if (moreLighting) {
            paint.setTextSize(screen.dpToPixel(12));
            ScreenController.setTypeface(paint, 2);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor((Color.YELLOW & 0xFFFFFFFF));
            g.drawText("홀로그램이 나타나게 해주세요.", (face.left + screen.dpToPixel(10)), face.top + screen.dpToPixel(14), paint);
        }
        /* 안내 메시지 */

        paint.setTextSize(padding);
        paint.setColor((Color.WHITE));
        ScreenController.setTypeface(paint, 1);
        paint.setStyle(Paint.Style.FILL);
        // The guide text goes to the top info view at 14 sp, padded by the outline insets.
        textviewText(R.id.topinfo, extraMsg, 14.0f, paint, faceRGBrect);
    }


    public void displayIpp(Canvas g, Paint paint) {
        // runOnUiThread runs the draw at once when called on the UI thread and posts it otherwise.
        runOnUiThread(() -> {
            displayIDareaMark(g, paint);
        });
    }


    private void textviewText(int id, String msg, float size, Paint paint, int[] facdRGBrect) {
        // An empty message or negative id leaves the view unchanged.
        if (msg.equals("") || msg == null || id < 0) return;

        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        int sp = 0, ep = 0;

        boolean isStartIndex = msg.contains("배경이");
        boolean isStartIndex2 = msg.contains("(초점이 ");
        // The highlighted part runs from the last "배경이" through the end of the last "다.", e.g. the
        // default auto message highlights its second sentence; Math.max keeps the end from falling
        // before the start.
        if (isStartIndex) {
            sp = msg.lastIndexOf("배경이");
            ep = Math.max(sp, msg.lastIndexOf("다.") + 2);
        } else if (isStartIndex2) {
            sp = msg.lastIndexOf("(초점이");
            ep = Math.max(sp, msg.lastIndexOf("주세요.)") + 5);
        } else {
            // Without either phrase the span starts after the first newline and is empty; with no
            // newline both ends are 0.
            sp = (msg.indexOf("\n")) + 1;
            ep = sp;
        }

        final SpannableStringBuilder tv_spannable = new SpannableStringBuilder(msg);
        // The highlighted part is red and drawn at 70% size.
        tv_spannable.setSpan(new ForegroundColorSpan(Color.RED), sp, ep, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_spannable.setSpan(new RelativeSizeSpan(0.7f), sp, ep, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(id);
        textView.setText(tv_spannable);
        textView.setTextSize(size);
        // The rest of the text takes the paint's colour, white here.
        textView.setTextColor(color);
        textView.setPadding(facdRGBrect[0], facdRGBrect[1], facdRGBrect[0], facdRGBrect[1]);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

}
