package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.command.RegisterIn;
import com.dalleria.oms.asm.command.Request;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.asm.storage.PayloadRecord;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.database.AuthPayload;
import com.dalleria.oms.auth.database.KeyInfoColumns;
import com.dalleria.oms.auth.database.PaletteColumns;
import com.dalleria.oms.auth.utility.crypto.CertInfo;
import com.dalleria.oms.auth.utility.crypto.TlvInfo;
import com.dalleria.oms.auth.utility.crypto.BigNumber;
import com.dalleria.oms.auth.utility.AuthenticatorChecker;
import com.dalleria.oms.bioserver.context.BaseRequestContext;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassCertificateException;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import support.text.resource.ResourceStrings;
import support.text.message.MessageText;
import support.text.format.MessageStrings;
import support.text.asm.strings.AsmStrings;

import setting.RaonLog;

/**
 * The activity also handles clicks on its own views. A result Bundle carries a status int: 0 for
 * success, 1 for cancel, -1 for a failed fingerprint match, and -2 for an error, which also
 * carries a short error code.
 */
public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {
    private static final String TAG = "";

    /**
     * Static, so it is shared by every instance and keeps its value after this activity finishes.
     * p7sign stores the caller-supplied Base64 certificate here, and the issue and update
     * listeners store the NO_WRAP Base64 encoding of the matched stored certificate.
     */
    public static String CERTIFICATE = null;
    /**
     * Static NO_WRAP Base64 encoding of the last signature that p7sign produced.
     */
    public static String SIGN_DATA = null;

    /**
     * Diagnostic text appended at most steps of the flow; it is only ever logged and is never
     * placed in a result bundle.
     */
    private String mResultText = null;

    /**
     * Created in startIdentifyWithFinger and dismissed on success, on close, in onPause and in
     * onDestroy.
     */
    private SPassFingerDialog mSPassFingerDialog = null;
    /**
     * Used only when the layout shows a visible cancel button; otherwise iris capture runs
     * directly inside mIrisView.
     */
    private SPassIrisDialog mSPassIrisDialog = null;

    private SPassProgressbarDialog mSPassProgressbarDialog;

    /**
     * Set only by isPassEnrollmentFingerPrint, so the fingerprint dialog depends on doExcute
     * having run that check first.
     */
    private FingerprintManager mFingerPrint = null;
    /**
     * Assigned by InitializePass, or lazily by registAuthenticator; every prepare, bind,
     * authenticate, unbind and certificate call goes through this instance.
     */
    private PassService mPassService = null;
    /**
     * Set only by isPassEnrollmentIrisPrint once the SDK reports the checked authenticator as
     * supported and enabled; doExcute, onPause and doFinish test it for null before use.
     */
    private IrisManager mIris = null;
    int current_Request = -1;

    /**
     * Authenticator type chosen by InitializePass from mVerifyType. It is sent in the authenticate
     * arguments, selects the finger or iris branch in each prepare listener and s-method, and
     * filters stored certificates in getSpecifiedCertificate.
     */
    private String USE_AUTHENTICATOR = "";

    /**
     * Service identity taken from the additional-info context in onCreate; a missing event id,
     * user id or app id stops the activity with 1001, 1002 or 1003.
     */
    private String APP_ID;
    private String SERVICE_USER_ID;
    private String SERVICE_EVENT_ID;
    /**
     * Reset by bind, authenticate and unBind before the arguments are built.
     */
    private String SERVICE_BIZ_CODE = "";
    private String APP_VERSION = "";
    /**
     * Bytes of an intent extra, passed unchanged to the certificate issue, revoke, update and
     * delete calls; stays null when the extra is absent.
     */
    private byte[] MAGIC_CODE;
    private String ADDITIONAL_DATA = "";

    /**
     * Set by bind, authenticate or unBind. The biometric success callbacks read it to choose
     * sBind, sAuthenticate or sUnBind, so it must be set before identification starts.
     */
    private int currentType = -1;

    /**
     * Values for both currentType and mVerifyType. As mVerifyType, only AUTH and UNBIND are acted
     * on: AUTH leads to the fingerprint checks and UNBIND to the iris checks. The operation itself
     * comes from the service-type extra.
     */
    public static final int BIND = 0;
    public static final int AUTH = 1;
    public static final int UNBIND = 2;

    /**
     * Service token from the last successful SDK result; success bundles carry it next to the MAC
     * bytes.
     */
    public String AUTH_TOKEN = null;

    /**
     * When this extra equals "reg", startPassService only registers the authenticator and shows no
     * layout.
     */
    private String mReg = null;
    
    /**
     * Biometric type from the intent, defaulting to AUTH. It picks the authenticator, the AAID
     * used to find the caller's certificate and the branch taken in doFinish.
     */
    private int mVerifyType;

    private int mStateCode = -1;
    private static final String MESSAGE = "";
    /**
     * Job type from the context. When it is null, the operation result is returned directly; any
     * other value lets the SDK listeners chain into issue, p7sign, revoke or updateCert.
     */
    private String mJob;
    /**
     * Parsed once in onCreate and read again by issue, updateCert, p7sign and
     * getSpecifiedCertInfo.
     */
    private AdditionalInfoContext mAdditionalInfoContext;
    /**
     * Service-type extra read in doExcute; it selects bind, authenticate or unBind.
     */
    private String mServiceType;
    /**
     * Iris preview view looked up in doExcute, sized by setIrisPreviewHeight, and used as the
     * capture surface when no iris dialog is shown.
     */
    private View mIrisView = null;

    /**
     * True while the user has been sent to register an authenticator. In that state onPause skips
     * its cancel, and onStart, when the user returns, reports 1026 and clears the flag.
     */
    private boolean isActivateAuthencator = false;

    /**
     * Set at the start of doFinish. Afterwards onSPassError returns at once and onPause no longer
     * cancels.
     */
    private boolean isFinish = false;

    /**
     * Output of a successful iris capture, passed as-is to bind, authenticate or unbind; the
     * fingerprint success path does not set it.
     */
    byte[] mWrappedData;
    /**
     * Static and shared across instances: createKeyStore fills the keystore, createKey the
     * generator, and initCipher initialises the Mac with the stored key.
     */
    static KeyStore  mKeyStore;
    static KeyGenerator mKeyGenerator;
    static Mac mac;
    /**
     * Alias of the MAC key in the keystore, used by both createKey and initCipher.
     */
    private static final String KEY_NAME = "";
    /**
     * MAC over the bytes of MESSAGE, computed just before each success bundle is built and put
     * into the bundle as a byte array.
     */
    byte[] encryptedMessage;

    private int mFingerVerifyCount = 0;
    private final int MAX_COUNT = 5;

    /**
     * Copy of the last signature that p7sign obtained.
     */
    private byte[] mSignature;

    /**
     * Destination of the result; doFinish clears it after the first send, so each instance
     * delivers at most one result.
     */
    private ResultReceiver mResultReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is converted to bytes with the platform default charset.
        String magicCode = getIntent().getStringExtra("");
        RaonLog.e(TAG, DbSchema.decode("")+magicCode);
        if(magicCode != null) {
            MAGIC_CODE = magicCode.getBytes();
        }

        // The parsed context is null-checked before use; with no context all three identity fields
        // stay null, and the first check below reports 1001.
        mAdditionalInfoContext = AdditionalInfoContext.fromJSON(getIntent().getStringExtra(""));
        if(mAdditionalInfoContext != null){
            mJob = mAdditionalInfoContext.getJobType();
        }

        // Without the extra the activity behaves as AUTH.
        mVerifyType = getIntent().getIntExtra("", AUTH);
        mReg = getIntent().getStringExtra("reg");
        // A missing receiver is accepted here; doFinish then delivers nothing.
        mResultReceiver = getIntent().getParcelableExtra("");

        if(mAdditionalInfoContext != null) {
            RaonLog.e(TAG, AuthPayload.decode(""));

            SERVICE_EVENT_ID = mAdditionalInfoContext.getServiceEventId();
            SERVICE_USER_ID = mAdditionalInfoContext.getServiceUserId();
            APP_ID = mAdditionalInfoContext.getServiceAppId();
        }

        // The checks run in order, so only the first missing value is reported. For example, a
        // present event id with an absent user id gives 1002.
        if(SERVICE_EVENT_ID == null){
            RaonLog.e(TAG, DbSchema.decode(""));
            onSPassError(1001);
            return;
        }else if(SERVICE_USER_ID == null){
            RaonLog.e(TAG, AuthPayload.decode(""));
            onSPassError(1002);
            return;
        }else if(APP_ID == null){
            RaonLog.e(TAG, DbSchema.decode(""));
            onSPassError(1003);
            return;
        }

        // Each false return from InitializePass has already reported its own code through
        // doFinish, which set isFinish, so the guard in onSPassError drops this 1012.
        if (!InitializePass(mVerifyType)) {
            onSPassError(1012);
        }
    }

    /**
     * Entered once the SDK state allows work. The MAC key is prepared first so that any later
     * success path can call mac.doFinal.
     */
    private void startPassService(){
        createKeyStore();

        // With "reg", only the authenticator registration is started. That may take the user out
        // of the app, and onStart then ends the flow.
        if(mReg != null) {
            if (mReg.equals("reg"))
                registAuthenticator(mVerifyType);
        } else {
            // Both branches below show the same layout and wire the same views; mVerifyType is
            // only acted on later, in doExcute.
            if(mVerifyType == UNBIND) {
                // A layout id supplied through OMSManager overrides the packaged one;
                // getIdentifier returns 0 for an unknown name, so only a positive id is used.
                if (OMSManager.GetViewCertficateInfoViewResID("") > 0) {
                    setContentView(OMSManager.GetViewCertficateInfoViewResID(""));
                } else {
                    // Falls back to the packaged layout, looked up by type and name in this
                    // package.
                    setContentView(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                }
                // Fills or hides the certificate panel before the user is asked to act.
                setCertificateInfo();
                TextView msgGuide = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                Button cancel = (Button) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                // A visible cancel button means the flow waits for a click, which onClick turns
                // into doExcute. Otherwise the guide text is hidden and the operation starts at
                // once.
                if(cancel != null && cancel.getVisibility() == View.VISIBLE) {
                    cancel.setOnClickListener(this);
                } else {
                    if(msgGuide != null && msgGuide.getVisibility() == View.VISIBLE)
                        msgGuide.setVisibility(View.INVISIBLE);
                    doExcute();
                }
            } else {
                if(OMSManager.GetViewCertficateInfoViewResID("") > 0) {
                    setContentView(OMSManager.GetViewCertficateInfoViewResID(""));
                } else {
                    setContentView(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                }
                setCertificateInfo();
                TextView msgGuide = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                Button cancel = (Button) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                if(cancel != null && cancel.getVisibility() == View.VISIBLE) {
                    cancel.setOnClickListener(this);
                } else {
                    if(msgGuide != null && msgGuide.getVisibility() == View.VISIBLE)
                        msgGuide.setVisibility(View.INVISIBLE);
                    doExcute();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the registration screen ends the flow with 1026 instead of continuing.
        // The flag is cleared afterwards, by which time doFinish has already set isFinish.
        if(isActivateAuthencator) {
            onSPassError(1026);
            isActivateAuthencator = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs are dismissed here so that none outlives the activity window.
        if (mSPassFingerDialog != null) {
            mSPassFingerDialog.dismiss();
        }
        if (mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }
        dismissLodingView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while the fingerprint dialog is on screen counts as a cancel, unless the user
        // left to register an authenticator or a result was already sent.
        if (mSPassFingerDialog != null && mSPassFingerDialog.isShowing()) {
            if(!isActivateAuthencator && !isFinish) {
                RaonLog.i(TAG, DbSchema.decode("")+isActivateAuthencator);
                onCancel();
            }
            mSPassFingerDialog.dismiss();
        }
        // The same rule applies to iris while the iris manager reports itself enabled.
        if (mIris != null) {
            RaonLog.i(TAG, AuthPayload.decode("")+mIris.isEnabled());
            if(mIris.isEnabled()) {
                if(!isActivateAuthencator && !isFinish) {
                    RaonLog.i(TAG, DbSchema.decode("")+isActivateAuthencator);
                    onCancel();
                }
            }
        }

        // The iris dialog is dismissed regardless of state, and that dismissal sends no extra
        // result.
        if (mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }

        dismissLodingView();
        RaonLog.e(TAG, AuthPayload.decode(""));
    }

    /**
     * Runs the chosen operation; it is reached from startPassService, or from a start button
     * through onClick.
     */
    private void doExcute(){
        // registAuthenticator may send the user off to register. The enrollment checks are run for
        // their side effect of setting mFingerPrint or mIris, and their return values are ignored.
        if(mVerifyType == AUTH) {
            registAuthenticator(AUTH);
            isPassEnrollmentFingerPrint(this); // fingerprint 등록여부 확인
        } else if(mVerifyType == UNBIND) {
            registAuthenticator(UNBIND);
            isPassEnrollmentIrisPrint(this); // iris 등록여부 확인
        }
        // The iris preview view is looked up on every path, but it is resized only when mIris
        // exists.
        mIrisView = findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
        if (mIris != null) {
            Size iVS = mIris.getMinimumIrisViewSize();
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // android.util.Size exists only from API 21, so the sizing runs only on those
            // versions.
            if (sdkVersion >= 21) {
                RaonLog.e(TAG, DbSchema.decode("")+iVS.getWidth()+AuthPayload.decode("")+iVS.getHeight());
                testDisplay();
                int height = iVS.getHeight();
                // The preview gets the full screen width and the minimum height that the iris
                // manager reports.
                setIrisPreviewHeight(height);
            }
        }

        // An unknown or missing service type starts nothing, so the activity stays open showing
        // its layout.
        mServiceType = getIntent().getStringExtra("");
        if(mServiceType != null) {
            if(mServiceType.equals(DbSchema.decode(""))) {
                bind();
            } else if(mServiceType.equals(AuthPayload.decode(""))) {
                authenticate();
            } else if(mServiceType.equals(DbSchema.decode(""))) {
                unBind();
            }
        }
    }

    private void testDisplay(){
        Display display = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        int mx = mPoint.x;
        int my = mPoint.y;
        RaonLog.e(TAG, DbSchema.decode("")+mx+AuthPayload.decode("")+my);
    }

    /**
     * Assumes mIrisView was found. The width is the display's pixel width taken from the resource
     * metrics.
     */
    private void setIrisPreviewHeight(int height){
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        ViewGroup.LayoutParams params = mIrisView.getLayoutParams();
        params.width = width;
        params.height = height;

        mIrisView.setLayoutParams(params);
        mIrisView.invalidate();

        // The parent is invalidated too, so that its layout reflects the new size.
        ViewParent viewParent = mIrisView.getParent();
        if(viewParent != null){
            View vp = (View)viewParent;
            RaonLog.e(TAG, DbSchema.decode("")+vp.getClass().getName());
            vp.invalidate();
        }
    }

    /**
     * Generates the MAC key under KEY_NAME. KeyGenParameterSpec exists only from API 23;
     * createKeyStore calls this only after initCipher returned 1, which never happens below API
     * 23.
     */
    public boolean createKey(){
        try {
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(DbSchema.decode(""), AuthPayload.decode(""));
            // The key is usable without user authentication. From Android N it is also invalidated
            // when a new biometric is enrolled.
            KeyGenParameterSpec.Builder k = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                k.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.init(k.build());
            mKeyGenerator.generateKey();
            return true;
        } catch(Exception e) {
            RaonLog.e(TAG, DbSchema.decode("")+e.getMessage());

            dismissLodingView();

            Intent resultIntent = new Intent();
            Bundle resultReceiverValue = new Bundle();
            resultReceiverValue.putInt("", 244);
            resultIntent.putExtra("", resultReceiverValue);
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

            doFinish(resultIntent);
        }
        return false;
    }

    /**
     * Returns 0 when mac is ready, 1 when no key exists under KEY_NAME, -1 below API 23 and 255 on
     * other exceptions. The listed checked exceptions leave state at 1, so a failed load or init
     * is treated like a missing key and makes createKeyStore generate one.
     */
    private int initCipher(){
        int state = 1;
        if (Build.VERSION.SDK_INT < 23)
            return -1;
        try {
            // The keystore must be loaded before getKey; loading with null supplies no input
            // stream.
            mKeyStore.load(null);
            mac = Mac.getInstance(AuthPayload.decode(""), DbSchema.decode(""));

            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            if (key == null) {
                state = 1;
                return state;
            }
            mac.init(key);
            return 0;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
        } catch(Exception e){
            state = 255;
        }
        return state;
    }

    /**
     * Builds a new argument object on each call. It uses the identity fields, the current biz code
     * and USE_AUTHENTICATOR, plus an additional-data JSON block built from the app id and version.
     */
    private AuthenticateArgs getAuthenticateArgs() {
        AdditionalData additionalData = AdditionalData.newBuilder(APP_ID, APP_VERSION)
                                                    .setVersionSpecificData("")
                                                    .setKeyScheme("")
                                                    .setCertificateScheme(AuthPayload.decode(""))
                                                    .build();
        final AuthenticateArgs args = AuthenticateArgs.newBuilder(
                APP_ID,
                APP_VERSION,
                SERVICE_USER_ID,
                SERVICE_EVENT_ID,
                SERVICE_BIZ_CODE,
                USE_AUTHENTICATOR
        ).setAdditionalData(additionalData.toJson()).build();

        return args;
    }

    /**
     * Each entry point records its operation in currentType, resets the biz code and shows the
     * loading dialog. If the activity is finishing, createLodingView has already cancelled, so
     * nothing is prepared.
     */
    public void bind() {
        currentType = BIND;
        SERVICE_BIZ_CODE = "";

        if(!createLodingView()) return;

        prepareBind();
    }

    public void authenticate() {
        currentType = AUTH;
        SERVICE_BIZ_CODE = "";

        if(!createLodingView()) return;

        prepareAuthenticate();
    }

    public void unBind() {
        currentType = UNBIND;
        SERVICE_BIZ_CODE = "";

        if(!createLodingView()) return;

        prepareUnBind();
    }

    private void methodLogStart(String methodName) {
        RaonLog.i(TAG, AuthPayload.decode("") + methodName);
    }

    private void methodLogEnd(String methodName) {
        RaonLog.i(TAG, AuthPayload.decode("") + methodName);
    }

    /**
     * The prepare call is asynchronous and continues in the listener. The arguments are built
     * twice, once only for the log line.
     */
    private void prepareBind() {
        methodLogStart(DbSchema.decode(""));
        RaonLog.i(TAG, AuthPayload.decode("") + getAuthenticateArgs().toString());
        mPassService.prepareForBind(this.getAuthenticateArgs(), getPrepareForBindListener());
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * On state 0 the listener starts the biometric step for the configured authenticator, whose
     * success callback then calls sBind because currentType is BIND. Any other state is passed on
     * unchanged as the error code.
     */
    private PrepareForBindListener getPrepareForBindListener() {
        PrepareForBindListener listener = new PrepareForBindListener() {
            @Override
            public void onFinished(int state) {
                methodLogStart(BaseRequestContext.decode(""));
                // The loading dialog is removed before the biometric UI appears.
                dismissLodingView();
                mResultText += MessageText.decode("") + state + BaseRequestContext.decode("");
                mResultText += MessageText.decode("") + ErrorCode.stringValueOf(state) + BaseRequestContext.decode("");
                RaonLog.e(TAG, mResultText);

                if (state == 0) {
                    if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += MessageText.decode("");
                        startIdentifyWithFinger();
                    } else if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += BaseRequestContext.decode("");
                        startIdentifyWithIris();
                    }
                    methodLogEnd(MessageText.decode(""));
                } else {
                    onSPassError(state);
                }
            }
        };
        return listener;
    }

    /**
     * Second half of bind, called from a biometric success callback. The iris branch logs and
     * checks the wrapped data captured by the iris listener.
     */
    private void sBind() {
        methodLogStart(AuthPayload.decode(""));

        if (USE_AUTHENTICATOR.equals("")) {
            mPassService.bind(getBindListener(), mWrappedData);
        } else if (USE_AUTHENTICATOR.equals("")) {
            if(mWrappedData != null) {
                RaonLog.v(TAG, DbSchema.decode("")+ Base64.encodeToString(mWrappedData, Base64.DEFAULT));
            } else{
                RaonLog.v(TAG, AuthPayload.decode(""));
                onSPassError(1004);
            }
            mPassService.bind(getBindListener(), mWrappedData);
        }
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * Handles the bind result. With a job set, a matching job stores the token and issues a
     * certificate, and any other job ends with 1006. Without a job, a token is required and the
     * result is returned directly.
     */
    private BindListener getBindListener() {
        BindListener listener = new BindListener() {
            @Override
            public void onFinished(int state, AuthenticateResult info) {
                mResultText += BigNumber.decode("") + state + AsmStrings.decode("") + ErrorCode.stringValueOf(state) + BigNumber.decode("");
                RaonLog.v(TAG, mResultText);

                methodLogStart(AsmStrings.decode(""));
                if (state == 0) {
                    if(mJob != null) {
                        if (mJob.equals("")) {
                            if (info != null) {
                                mResultText += BigNumber.decode("") + info.toString() + AsmStrings.decode("");
                                RaonLog.d(TAG, BigNumber.decode("") + info.toString() + AsmStrings.decode(""));
                                //receive auth_token
                                if (info.getSvcAuthToken() == null) {
                                    // A success without a service token cannot be reported, so the
                                    // flow ends with 1005.
                                    onSPassError(1005);
                                    return;
                                }
                                AUTH_TOKEN = info.getSvcAuthToken();
                            }

                            // issue continues asynchronously and sends the result from its own
                            // listener.
                            issue();

                        } else{
                            onSPassError(1006);
                        }
                    } else {
                        if(info != null) {
                            mResultText += BigNumber.decode("") + info.toString() + AsmStrings.decode("");
                            RaonLog.d(TAG, BigNumber.decode("") + info.toString() + AsmStrings.decode(""));
                            //receive auth_token
                            if (info.getSvcAuthToken() == null) {
                                onSPassError(1005);
                                return;
                            }

                            AUTH_TOKEN = info.getSvcAuthToken();

                            Intent resultIntent = new Intent();
                            Bundle resultReceiverValue = new Bundle();
                            // A failure while computing the MAC ends the flow with 1005 on this
                            // path.
                            try {
                                encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                                onSPassError(1005);
                                return;
                            }

                            dismissLodingView();

                            // Status 0, the MAC bytes and the token form the success payload. The
                            // later success paths build a bundle of the same shape.
                            resultReceiverValue.putInt("", 0);
                            resultReceiverValue.putByteArray(BigNumber.decode(""), encryptedMessage);
                            resultReceiverValue.putString(AsmStrings.decode(""), AUTH_TOKEN);

                            resultIntent.putExtra("", resultReceiverValue);
                            if (mVerifyType == AUTH) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            } else if (mVerifyType == UNBIND) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            }
                            // Sends the bundle to the receiver once and finishes the activity.
                            doFinish(resultIntent);
                        }
                    }
                } else {
                    // Any non-zero bind state is forwarded as the error code.
                    onSPassError(state);
                    return;
                }
                methodLogEnd(BigNumber.decode(""));
            }
        };
        return listener;
    }

    /**
     * Same pattern as prepareBind, but with the authenticate prepare call; the listener continues
     * into sAuthenticate after biometric success.
     */
    private void prepareAuthenticate() {
        methodLogStart(DbSchema.decode(""));
        mResultText += AuthPayload.decode("");
        mResultText += DbSchema.decode("") + getAuthenticateArgs().toString() + AuthPayload.decode("");
        mPassService.prepareForAuthenticate(this.getAuthenticateArgs(), getPrepareForAuthenticateListener());
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * On state 0 it starts the configured biometric step; otherwise it forwards the state as the
     * error code.
     */
    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        PrepareForAuthenticateListener listener = new PrepareForAuthenticateListener() {
            public void onFinished(int state) {
                methodLogStart(RegisterIn.decodeText(""));
                // The loading dialog is removed before the biometric UI appears.
                dismissLodingView();
                mResultText += DbSchema.decode("") + state + RegisterIn.decodeText("");
                mResultText += DbSchema.decode("") + ErrorCode.stringValueOf(state) + RegisterIn.decodeText("");

                if (state == 0) {
                    if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += DbSchema.decode("");
                        startIdentifyWithFinger();
                    } else if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += RegisterIn.decodeText("");
                        startIdentifyWithIris();
                    }
                    methodLogEnd(DbSchema.decode(""));
                }else{
                    onSPassError(state);
                }
            }
        };
        return listener;
    }

    /**
     * Called after biometric success when currentType is AUTH; the authenticate listener decides
     * what the job requires next.
     */
    private void sAuthenticate() {
        methodLogStart(AuthPayload.decode(""));
        mResultText += DbSchema.decode("");
        mResultText += AuthPayload.decode("") + USE_AUTHENTICATOR + DbSchema.decode("");

        if (USE_AUTHENTICATOR.equals("")) {
            // mWrappedData is passed as held; only the iris success callback sets it.
            mPassService.authenticate("", getAuthenticateListener(), mWrappedData);
        } else if (USE_AUTHENTICATOR.equals("")) {
            if(mWrappedData != null) {
                RaonLog.i(TAG, AuthPayload.decode("")+ Base64.encodeToString(mWrappedData, Base64.DEFAULT));
            } else {
                RaonLog.i(TAG, DbSchema.decode(""));
                onSPassError(1004);
            }
            mPassService.authenticate("", getAuthenticateListener(), mWrappedData);
            methodLogEnd(AuthPayload.decode(""));
        }

    }

    /**
     * After a successful authenticate, mJob selects the next step: one job signs with p7sign, one
     * issues a certificate, one revokes and one updates, each after storing the token. Without a
     * job the result goes straight back, and a MAC failure there gives 1007.
     */
    private AuthenticateListener getAuthenticateListener() {
        AuthenticateListener listener = new AuthenticateListener() {
            @Override
            public void onFinished(int state, AuthenticateResult info) {
                methodLogStart(Request.decode(""));
                mResultText += AuthenticatorChecker.decode("") + state + Request.decode("");
                mResultText += AuthenticatorChecker.decode("") + state + Request.decode("") + ErrorCode.stringValueOf(state) + AuthenticatorChecker.decode("");

                if (state == 0) {
                    if (mJob != null) {
                        if (mJob.equals("")) {
                            if (info != null) {
                                mResultText += Request.decode("") + info.toString() + AuthenticatorChecker.decode("");

                                // Each job branch refuses to continue without a service token and
                                // reports 1005.
                                if (info.getSvcAuthToken() == null) {
                                    onSPassError(1005);
                                    return;
                                }
                                AUTH_TOKEN = info.getSvcAuthToken();

                                // p7sign sends the final result itself.
                                p7sign();
                            }
                        } else if (mJob.equals("")) {
                            if (info != null) {
                                mResultText += Request.decode("") + info.toString() + AuthenticatorChecker.decode("");
                                RaonLog.e(TAG, Request.decode(""));

                                if (info.getSvcAuthToken() == null) {
                                    onSPassError(1005);
                                    return;
                                }
                                AUTH_TOKEN = info.getSvcAuthToken();
                            }

                            // issue is called even when info is null; in that case AUTH_TOKEN
                            // keeps any earlier value.
                            issue();
                        } else if (mJob.equals("")) {
                            mResultText += AuthenticatorChecker.decode("") + info.toString() + Request.decode("");
                            if (info.getSvcAuthToken() == null) {
                                onSPassError(1005);
                                return;
                            }
                            AUTH_TOKEN = info.getSvcAuthToken();

                            // revoke continues in its own listener, which also deletes the local
                            // copy of the certificate.
                            revoke();
                        } else if(mJob.equals("")) {
                            if (info.getSvcAuthToken() == null) {
                                onSPassError(1005);
                                return;
                            }
                            AUTH_TOKEN = info.getSvcAuthToken();
                            // updateCert continues in the update listener, which returns the
                            // renewed certificate.
                            updateCert();
                        }
                    } else {
                        if (info != null) {
                            mResultText += AuthenticatorChecker.decode("") + info.toString() + Request.decode("");
                            if (info.getSvcAuthToken() == null) {
                                onSPassError(1005);
                                return;
                            }
                            AUTH_TOKEN = info.getSvcAuthToken();

                            Intent resultIntent = new Intent();
                            Bundle resultReceiverValue = new Bundle();

                            try {
                                encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                                onSPassError(1007);
                                return;
                            }

                            dismissLodingView();

                            resultReceiverValue.putInt("", 0);
                            resultReceiverValue.putByteArray(AuthenticatorChecker.decode(""), encryptedMessage);
                            resultReceiverValue.putString(Request.decode(""), AUTH_TOKEN);

                            resultIntent.putExtra("", resultReceiverValue);
                            if (mVerifyType == AUTH) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            } else if (mVerifyType == UNBIND) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            }
                            doFinish(resultIntent);
                        }
                    }
                } else {
                    // Any non-zero authenticate state is forwarded as the error code.
                    onSPassError(state);
                    return;
                }
                methodLogEnd(AuthenticatorChecker.decode(""));
            }
        };
        return listener;
    }

    /**
     * Same pattern as prepareBind, but with the unbind prepare call; the listener continues into
     * sUnBind after biometric success.
     */
    private void prepareUnBind() {
        methodLogStart(DbSchema.decode(""));
        mResultText += AuthPayload.decode("");
        mResultText += DbSchema.decode("") + getAuthenticateArgs().toString() + AuthPayload.decode("");
        mPassService.prepareForUnbind(this.getAuthenticateArgs(), getPrepareForUnbindListener());
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * On state 0 it starts the configured biometric step; otherwise it forwards the state as the
     * error code.
     */
    private PrepareForUnbindListener getPrepareForUnbindListener() {
        PrepareForUnbindListener listener = new PrepareForUnbindListener() {
            @Override
            public void onFinished(int state) {
                methodLogStart(Extension.decodeText(""));
                dismissLodingView();
                mResultText += AuthPayload.decode("") + state + Extension.decodeText("");
                mResultText += AuthPayload.decode("") + ErrorCode.stringValueOf(state) + Extension.decodeText("");

                if (state == 0) {
                    if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += AuthPayload.decode("");
                        startIdentifyWithFinger();
                    } else if (USE_AUTHENTICATOR.equals("")) {
                        mResultText += Extension.decodeText("");
                        startIdentifyWithIris();
                    }
                    methodLogEnd(AuthPayload.decode(""));
                } else {
                    onSPassError(state);
                }
            }
        };

        return listener;
    }

    /**
     * Called after biometric success when currentType is UNBIND; the arguments are built here only
     * for logging.
     */
    private void sUnBind() {
        methodLogStart(AuthPayload.decode(""));
        mResultText += DbSchema.decode("");
        mResultText += AuthPayload.decode("") + getAuthenticateArgs().toString() + DbSchema.decode("");
        if (USE_AUTHENTICATOR.equals("")) {
            mPassService.unbind(getUnbindListener(), mWrappedData);
        } else if (USE_AUTHENTICATOR.equals("")) {
            if(mWrappedData != null) {
                RaonLog.v(TAG, AuthPayload.decode("")+ Base64.encodeToString(mWrappedData, Base64.DEFAULT));
            } else {
                RaonLog.v(TAG, DbSchema.decode(""));
                onSPassError(1004);
            }
            mPassService.unbind(getUnbindListener(), mWrappedData);
            methodLogEnd(AuthPayload.decode(""));
        }
    }

    /**
     * With a job set, only a matching job value leads to revoke, which then deletes the local
     * certificate. Without a job, the result returns directly, with 1005 for a missing token and
     * 1007 for a MAC failure.
     */
    private UnbindListener getUnbindListener() {
        UnbindListener listener = new UnbindListener() {
            @Override
            public void onFinished(int state, AuthenticateResult info) {
                methodLogStart(KeyInfoColumns.decode(""));
                mResultText += DbSchema.decode("") + state + KeyInfoColumns.decode("");
                mResultText += DbSchema.decode("") + state + KeyInfoColumns.decode("") + ErrorCode.stringValueOf(state) + DbSchema.decode("");

                if (state == 0) {
                    if (mJob != null) {
                        if (mJob.equals("")) {
                            if (info != null) {
                                mResultText += KeyInfoColumns.decode("") + info.toString() + DbSchema.decode("");
                                //receive auth_token
                                if (info.getSvcAuthToken() == null) {
                                    onSPassError(1005);
                                    return;
                                }
                                AUTH_TOKEN = info.getSvcAuthToken();

                                revoke();
                            }
                        }
                    } else {
                        if (info != null) {
                            mResultText += KeyInfoColumns.decode("") + info.toString() + DbSchema.decode("");
                            if (info.getSvcAuthToken() == null) {
                                onSPassError(1005);
                                return;
                            }
                            AUTH_TOKEN = info.getSvcAuthToken();

                            Intent resultIntent = new Intent();
                            Bundle resultReceiverValue = new Bundle();

                            try {
                                encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                                onSPassError(1007);
                                return;
                            }

                            dismissLodingView();

                            resultReceiverValue.putInt("", 0);
                            resultReceiverValue.putByteArray(KeyInfoColumns.decode(""), encryptedMessage);
                            resultReceiverValue.putString(DbSchema.decode(""), AUTH_TOKEN);

                            resultIntent.putExtra("", resultReceiverValue);
                            if (mVerifyType == AUTH) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            } else if (mVerifyType == UNBIND) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                            }
                            doFinish(resultIntent);
                        }
                    }
                } else {
                    // Any non-zero unbind state is forwarded as the error code.
                    onSPassError(state);
                    return;
                }
                methodLogEnd(KeyInfoColumns.decode(""));
            }
        };
        return listener;
    }

    /**
     * Shows the dialog that drives the SDK fingerprint manager; if the activity is already
     * finishing, it cancels instead.
     */
    private void startIdentifyWithFinger() {
        methodLogStart(AuthPayload.decode(""));
        mResultText += DbSchema.decode("");
        if (this.isFinishing()) {
            onCancel();
            return;
        }
        // Uses mFingerPrint, which isPassEnrollmentFingerPrint set during doExcute.
        mSPassFingerDialog = new SPassFingerDialog(SPassManagerActivitry.this, mFingerPrint, getFingerPrintListener(),
                getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
        // Not cancelable, so the dialog closes only through its close button, a result, or
        // onPause.
        mSPassFingerDialog.setCancelable(false);
        // A close counts as a cancel (status 1), and running out of tries counts as a verify error
        // (status -1).
        mSPassFingerDialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
            @Override
            public void onClickClose() {
                mSPassFingerDialog.dismiss();
                onCancel();
            }

            @Override
            public void onTryOver() {
                mSPassFingerDialog.dismiss();
                onSPassVerifyError();
            }
        });
        mSPassFingerDialog.show();
        methodLogEnd(AuthPayload.decode(""));
    }

    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        FingerprintManager.FingerprintAuthenticateListener listener = new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                RaonLog.v(TAG, PayloadRecord.decodeText(""));
                RaonLog.i(TAG, AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("") + errString.toString());
                // Errors are reported only from API 23; below that this callback does nothing and
                // the dialog stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorTypeCode = errorCode;
                    // Codes 2, 3 and 12 are mapped by getErrorCodeChange and reported as the
                    // mapped value plus 2000: 2 gives 2007, 3 gives 2004 and 12 gives 2051. Code 7
                    // becomes a verify error and 10 a cancel; any other code becomes the code plus
                    // 12000, so 5 gives 12005.
                    switch (errorCode) {
                        case 1:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 2:
                            errorTypeCode = getErrorCodeChange(errorCode);
                            onSPassError(errorTypeCode+2000);
                            mResultText += AsmStrings.decode("") + errorTypeCode + PayloadRecord.decodeText("");
                            break;
                        case 3:
                            errorTypeCode = getErrorCodeChange(errorCode);
                            onSPassError(errorTypeCode+2000);
                            mResultText += AsmStrings.decode("") + errorTypeCode + PayloadRecord.decodeText("");
                            break;
                        case 4:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 1001:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 7:
                            onSPassVerifyError();
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 8:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 9:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 10:
                            onCancel();
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 11:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                        case 12:
                            errorTypeCode = getErrorCodeChange(errorCode);
                            onSPassError(errorTypeCode+2000);
                            mResultText += AsmStrings.decode("") + errorTypeCode + PayloadRecord.decodeText("");
                            break;
                        default:
                            onSPassError(errorCode+2000+10000);
                            mResultText += AsmStrings.decode("") + errorCode + PayloadRecord.decodeText("");
                            break;
                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                RaonLog.v(TAG, PayloadRecord.decodeText(""));
            }

            @Override
            public void onAuthenticationSucceeded() {
                mResultText += AsmStrings.decode("");
                RaonLog.v(TAG, PayloadRecord.decodeText(""));
                RaonLog.v(TAG, AsmStrings.decode("") + currentType);
                if (mSPassFingerDialog != null) {
                    mSPassFingerDialog.dismiss();
                }
                // If the activity is finishing, createLodingView has already cancelled, so the
                // operation is not continued.
                if(!createLodingView()) return;
                if (currentType == BIND) {
                    sBind();
                } else if (currentType == AUTH) {
                    sAuthenticate();
                } else if (currentType == UNBIND) {
                    sUnBind();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                RaonLog.v(TAG, AsmStrings.decode(""));
                onSPassVerifyError();
                mResultText += PayloadRecord.decodeText("");
            }
        };
        return listener;
    }

    /**
     * Maps 2 to 7, 3 to 4 and 12 to 51 on API 23 and above. Other codes, and every code below API
     * 23, come back unchanged.
     */
    private int getErrorCodeChange(int errorCode) {
        RaonLog.i(TAG, DbSchema.decode("") + errorCode);
        int errorTypeCode = errorCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (errorCode) {
                case 2:
                    errorTypeCode = 7;
                    break;
                case 3:
                    errorTypeCode = 4;
                    break;
                case 12:
                    errorTypeCode = 51;
                    break;
            }
        }

        RaonLog.i(TAG, AuthPayload.decode("")+errorTypeCode);
        return errorTypeCode;
    }

    /**
     * Shows the iris preview, requires an SDK challenge (1008 when it is null), then captures
     * either in a dialog or directly in mIrisView.
     */
    private void startIdentifyWithIris() {
        methodLogStart(DbSchema.decode(""));
        mResultText += AuthPayload.decode("");

        CancellationSignal mCancellationSignal = new CancellationSignal();

        setIrisViewVisible(true);

        // The challenge is only logged here; its absence stops the flow.
        byte[] challenge = mPassService.getChallenge();
        if (challenge == null) {
            RaonLog.v(TAG, DbSchema.decode(""));
            onSPassError(1008);
            return;
        }
        RaonLog.v(TAG, AuthPayload.decode("")+ Base64.encodeToString(challenge, Base64.DEFAULT)+DbSchema.decode(""));


        final Button cancel = (Button) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
        // The same visible-cancel-button test as in startPassService decides between the dialog
        // and the inline preview.
        if(cancel != null && cancel.getVisibility() == View.VISIBLE) {
            if (this.isFinishing()) {
                onCancel();
                return;
            }
            mSPassIrisDialog = new SPassIrisDialog(SPassManagerActivitry.this, mIris, getIrisListener(),
                    getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            mSPassIrisDialog.setCancelable(false);
            mSPassIrisDialog.onClickCloseIrisListener(new SPassIrisDialog.setOnCloseIrisListener() {
                @Override
                public void onClickClose() {
                    mSPassIrisDialog.dismiss();
                    onCancel();
                }
            });

            mSPassIrisDialog.show();
        } else{
            // Inline capture draws into mIrisView, so doExcute must already have found it and
            // sized it.
            mIris.startIdentify(mIrisView, getIrisListener());
        }
        methodLogEnd(AuthPayload.decode(""));
    }

    private IrisManager.IrisAuthenticateListener getIrisListener() {
        IrisManager.IrisAuthenticateListener listener = new IrisManager.IrisAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                RaonLog.v(TAG, AuthenticatorChecker.decode(""));
                RaonLog.i(TAG, TlvInfo.decode("") + errorCode + AuthenticatorChecker.decode("") + errString.toString());
                if(mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }
                // Iris errors are reported as the code plus 3000; for example, 4 gives 3004.
                onSPassError(errorCode + 3000);
                mResultText += TlvInfo.decode("") + errorCode + AuthenticatorChecker.decode("") + errString + TlvInfo.decode("");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                mResultText += TlvInfo.decode("") + helpCode + AuthenticatorChecker.decode("") + helpString + TlvInfo.decode("");
                RaonLog.v(TAG, AuthenticatorChecker.decode(""));
                RaonLog.i(TAG, TlvInfo.decode("")+helpCode+AuthenticatorChecker.decode("")+helpString.toString());

                // The guide text is updated only while the dialog is on screen.
                if(mSPassIrisDialog == null || !mSPassIrisDialog.isShowing()) return;
                mSPassIrisDialog.setIrisGuideText(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(byte[] wrappedData) {
                RaonLog.v(TAG, TlvInfo.decode(""));
                methodLogStart(AuthenticatorChecker.decode(""));
                if(mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }

                // If the activity is finishing, createLodingView has already cancelled, and the
                // captured data is dropped.
                if(!createLodingView()) return;

                mResultText += TlvInfo.decode("");

                // Stored for the s-method that follows, which reads it when it makes its SDK call.
                mWrappedData = wrappedData;

                if (currentType == BIND) {
                    sBind();
                } else if (currentType == AUTH) {
                    sAuthenticate();
                } else if (currentType == UNBIND) {
                    sUnBind();
                }
                methodLogEnd(AuthenticatorChecker.decode(""));
            }

            @Override
            public void onAuthenticationFailed() {
                RaonLog.v(TAG, TlvInfo.decode(""));
                if(mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }

                // A failed iris match ends with error code 3009, rather than the verify-error
                // status used for fingerprint.
                onSPassError(3009);
            }
        };
        return listener;
    }

    /**
     * Issues a certificate from the issue-info context. Values missing from the context stay null,
     * and caCode stays -1.
     */
    public void issue(){
        methodLogStart(AuthPayload.decode(""));
        String  refNumber = null;
        String  authCode  = null;
        int     caCode = -1;
        String  caAddress = null;

        if(mAdditionalInfoContext != null && mAdditionalInfoContext.getIssueInfoContext() != null) {
            AdditionalIssueInfoContext additionalInfoContext = mAdditionalInfoContext.getIssueInfoContext();

            refNumber = additionalInfoContext.getRefNumber();

            String svrCode = additionalInfoContext.getCaCode();
            if (svrCode != null) {
                // A non-numeric CA code makes Integer.parseInt throw NumberFormatException out of
                // this method.
                caCode = Integer.parseInt(svrCode);
            }

            caAddress = additionalInfoContext.getCaAddress();
            authCode = additionalInfoContext.getAuthCode();
        }

        RaonLog.d("", DbSchema.decode("") + refNumber + AuthPayload.decode("") + caCode + DbSchema.decode("") + caAddress + AuthPayload.decode("") + authCode);
        // The result continues asynchronously in the issue listener.
        mPassService.issueCertificate(getIssueCertListener(), DbSchema.decode(""), refNumber, authCode, caCode, caAddress, MAGIC_CODE);
        methodLogEnd(AuthPayload.decode(""));
    }

    /**
     * On success the listener reads the subject DN from the JSON additional data and looks up the
     * single stored certificate with that DN for the current authenticator. An empty or missing DN
     * gives 1020.
     */
    private CmpIssueCertListener getIssueCertListener() {
        CmpIssueCertListener listener = new CmpIssueCertListener() {
            @Override
            public void onFinished(int state, AuthenticateResult info) {
                methodLogStart(ResourceStrings.decode(""));
                mResultText += CustomChallengeContext.decode("") + state + ResourceStrings.decode("");
                mResultText += CustomChallengeContext.decode("") + state + ResourceStrings.decode("") + ErrorCode.stringValueOf(state) + CustomChallengeContext.decode("");
                RaonLog.v("", mResultText);

                if (state == 0) {
                    if (info != null) {
                        String subjectDN = SPassAdditionalDataContext.fromJSON(info.getAdditionalData()).getSubjectDN();
                        RaonLog.e("", CustomChallengeContext.decode("")+subjectDN);

                        if(subjectDN == null || subjectDN.isEmpty()) {
                            onSPassError(1020);
                            return;
                        }

                        // With zero or several matches, getSpecifiedCertificate has already sent
                        // 1019 or 1018. The success bundle built afterwards still reaches
                        // doFinish, which finds the receiver cleared.
                        SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);
                        if (cert == null) {
                            RaonLog.e("", ResourceStrings.decode(""));
                        } else {
                            CERTIFICATE   = getCertToString(cert.getCertificate());
                        }

                        Intent resultIntent = new Intent();
                        Bundle resultReceiverValue = new Bundle();

                        try {
                            encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onSPassError(1007);
                            return;
                        }

                        dismissLodingView();

                        resultReceiverValue.putInt("", 0);
                        resultReceiverValue.putByteArray(CustomChallengeContext.decode(""), encryptedMessage);
                        resultReceiverValue.putString(ResourceStrings.decode(""), AUTH_TOKEN);

                        resultIntent.putExtra("", resultReceiverValue);
                        if (mVerifyType == AUTH) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        } else if (mVerifyType == UNBIND) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        }
                        doFinish(resultIntent);
                    }
                }else{
                    // A non-zero issue state is forwarded as the error code.
                    RaonLog.v("", ResourceStrings.decode("") + state);
                    onSPassError(state);
                    return;
                }
                methodLogEnd(CustomChallengeContext.decode(""));
            }
        };
        return listener;
    }

    /**
     * Returns the NO_WRAP Base64 of the DER encoding, or null for a null certificate or an
     * encoding failure; an encoding failure also dismisses the loader.
     */
    private String getCertToString(X509Certificate cert){
        methodLogStart(AuthPayload.decode(""));

        if (cert == null){
            return null;
        }

        String certStr = null;
        try {
            RaonLog.e("", DbSchema.decode("")+cert.getSubjectDN().getName());
            certStr = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            dismissLodingView();
            e.printStackTrace();
        }
        methodLogEnd(AuthPayload.decode(""));
        return certStr;
    }

    /**
     * Signs the context's transaction with the caller's certificate for the current AAID. Missing
     * certificate info gives 1011, an empty transaction 1027, and an SDK certificate exception or
     * a null signature 1010.
     */
    private void p7sign() {
        methodLogStart(DbSchema.decode(""));
        byte[] signature = null;
        mResultText += AuthPayload.decode("");

        AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
        if (selectCert == null) {
            onSPassError(1011);
            return;
        }

        String transactionStr = mAdditionalInfoContext.getTransaction();
        if (transactionStr == null || transactionStr.isEmpty()) {
            RaonLog.e("", DbSchema.decode(""));
            onSPassError(1027);
            return;
        }

        // The transaction arrives Base64URL-encoded and is signed as the decoded bytes.
        byte[] transaction = Base64URLHelper.decode(transactionStr);

        String cert = selectCert.getCertificate();
        if (cert==null) {
            onSPassError(1011);
        }

        try {
            // CERTIFICATE is set before signing, so it holds the certificate even when signing
            // fails.
            CERTIFICATE = cert;
            signature = mPassService.p7Sign(transaction, convertToX509Certificate(cert));
        } catch (PassCertificateException e) {
            e.printStackTrace();
            onSPassError(1010);

        }
        if(signature != null) {
            mSignature = signature;
            mResultText += AuthPayload.decode("");
            // Encoded without line breaks so the signature travels as a single string.
            SIGN_DATA = getSignatureToString(signature);
            RaonLog.e(TAG, DbSchema.decode("")+SIGN_DATA);

            Intent resultIntent = new Intent();
            Bundle resultReceiverValue = new Bundle();

            try {
                encryptedMessage = mac.doFinal(MESSAGE.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                onSPassError(1007);
                return;
            }

            dismissLodingView();

            resultReceiverValue.putInt("", 0);
            resultReceiverValue.putByteArray(AuthPayload.decode(""), encryptedMessage);
            resultReceiverValue.putString(DbSchema.decode(""), AUTH_TOKEN);

            resultIntent.putExtra("", resultReceiverValue);
            if (mVerifyType == AUTH) {
                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
            } else if (mVerifyType == UNBIND) {
                setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
            }
            doFinish(resultIntent);
        } else {
            mResultText += AuthPayload.decode("");
            onSPassError(1010);
        }
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * Parses a NO_WRAP Base64 certificate string. When parsing fails it dismisses the loader and
     * returns null.
     */
    private X509Certificate convertToX509Certificate(String cert){
        methodLogStart(DbSchema.decode(""));
        X509Certificate x509Cert = null;
        byte[] certByte = Base64.decode(cert, Base64.NO_WRAP);

        try {
            CertificateFactory cf = CertificateFactory.getInstance(AuthPayload.decode(""));
            ByteArrayInputStream is1 = new ByteArrayInputStream(certByte);
            x509Cert = (X509Certificate) cf.generateCertificate(is1);

            RaonLog.v(TAG, DbSchema.decode("") + x509Cert.getSubjectDN().getName());
        } catch (CertificateException e) {
            dismissLodingView();
            e.printStackTrace();
        }
        methodLogEnd(AuthPayload.decode(""));
        return x509Cert;
    }

    private String getSignatureToString(byte[] sign){
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }

    /**
     * Revokes the caller's certificate through the CA, using the fixed code and
     * SPassConfig.CA_INFO_ADDRESS; the result continues in the revoke listener.
     */
    private void revoke() {
        methodLogStart(AuthPayload.decode(""));
        AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
        if (selectCert == null) {
            onSPassError(1011);
            return;
        }

        X509Certificate targetCert = null;
        String cert = selectCert.getCertificate();
        if (cert!=null) {
            targetCert = convertToX509Certificate(cert);
        } else {
            onSPassError(1011);
        }

        mPassService.revokeCertificate(getRevokeCertListener(), targetCert, 1301, SPassConfig.CA_INFO_ADDRESS, MAGIC_CODE);
        methodLogEnd(DbSchema.decode(""));
    }

    /**
     * After a successful revoke, the listener looks up the same certificate info again and deletes
     * the local copy. It reports 1016 when the info is gone or the delete returns false, and 1011
     * when the info has no certificate.
     */
    private CmpRevokeCertListener getRevokeCertListener() {
        CmpRevokeCertListener listener = new CmpRevokeCertListener() {
            @Override
            public void onFinished(int state, AuthenticateResult info) {
                methodLogStart(ResourceStrings.decode(""));
                mResultText += PaletteColumns.decode("") + state + ResourceStrings.decode("");
                mResultText += PaletteColumns.decode("") + state + ResourceStrings.decode("") + ErrorCode.stringValueOf(state) + PaletteColumns.decode("");

                RaonLog.v(TAG, ResourceStrings.decode("")+mResultText);

                if (state != 0) {
                    onSPassError(state);
                    return;
                }

                AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
                if (selectCert == null) {
                    onSPassError(1016);
                    return;
                }

                String cert = selectCert.getCertificate();
                if (cert!=null) {
                    // The delete passes MAGIC_CODE, the same bytes used for the revoke call.
                    boolean bDeleted = mPassService.deleteCertificate(convertToX509Certificate(cert),MAGIC_CODE);
                    if(bDeleted) {
                        Intent resultIntent = new Intent();
                        Bundle resultReceiverValue = new Bundle();

                        try {
                            encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onSPassError(1007);
                            return;
                        }

                        dismissLodingView();

                        resultReceiverValue.putInt("", 0);
                        resultReceiverValue.putByteArray(ResourceStrings.decode(""), encryptedMessage);
                        resultReceiverValue.putString(PaletteColumns.decode(""), AUTH_TOKEN);

                        resultIntent.putExtra("", resultReceiverValue);
                        if (mVerifyType == AUTH) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        } else if (mVerifyType == UNBIND) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        }
                        doFinish(resultIntent);
                    } else {
                        onSPassError(1016);
                    }
                }else{
                    onSPassError(1011);
                }

                methodLogEnd(ResourceStrings.decode(""));
            }
        };
        return listener;
    }

    private void deleteCert() {
        AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
        if (selectCert == null) {
            onSPassError(1011);
            return;
        }
        String cert = selectCert.getCertificate();
        if (cert!=null) {
            mPassService.deleteCertificate(convertToX509Certificate(cert));
        }
    }

    /**
     * Renews the caller's certificate through the CA address from the issue-info context; the
     * address is null when that context is missing.
     */
    private void updateCert() {
        methodLogStart("");

        String ca = null;
        if(mAdditionalInfoContext != null && mAdditionalInfoContext.getIssueInfoContext() != null) {
            AdditionalIssueInfoContext additionalInfoContext = mAdditionalInfoContext.getIssueInfoContext();
            ca = additionalInfoContext.getCaAddress();
            additionalInfoContext.getCaCode();
        }
        AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
        if (selectCert == null) {
            onSPassError(1011);
            return;
        }

        X509Certificate targetCert = null;
        String cert = selectCert.getCertificate();
        if (cert!=null) {
            targetCert = convertToX509Certificate(cert);
        } else {
            onSPassError(1011);
        }

        // The result continues asynchronously in the update listener.
        mPassService.updateCertificate(getCmpUpdateCertListener(), DbSchema.decode(""), targetCert, ca, MAGIC_CODE);
        methodLogEnd("");
    }

    /**
     * Handles success like the issue listener: it checks the DN, looks up the stored certificate,
     * computes the MAC and sends the result bundle. A non-zero state is forwarded as the error
     * code.
     */
    private CmpUpdateCertListener getCmpUpdateCertListener() {
        CmpUpdateCertListener listener = new CmpUpdateCertListener() {
            @Override
            public void onFinished(int state, AuthenticateResult authenticateResult) {
                mResultText += Extension.decodeText("") + state + MessageStrings.decode("");
                mResultText += Extension.decodeText("") + state + MessageStrings.decode("") + ErrorCode.stringValueOf(state) + Extension.decodeText("");

                RaonLog.v("", mResultText);

                if (state == 0) {
                    if (authenticateResult != null) {
                        String subjectDN = SPassAdditionalDataContext.fromJSON(authenticateResult.getAdditionalData()).getSubjectDN();
                        RaonLog.e("", Extension.decodeText("")+subjectDN);

                        if(subjectDN == null || subjectDN.isEmpty()) {
                            onSPassError(1020);
                            return;
                        }

                        SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);
                        if (cert == null) {
                            RaonLog.e("", MessageStrings.decode(""));
                        } else {
                            CERTIFICATE   = getCertToString(cert.getCertificate());
                        }

                        Intent resultIntent = new Intent();
                        Bundle resultReceiverValue = new Bundle();

                        try {
                            encryptedMessage = mac.doFinal(MESSAGE.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onSPassError(1007);
                            return;
                        }

                        dismissLodingView();

                        resultReceiverValue.putInt("", 0);
                        resultReceiverValue.putByteArray(Extension.decodeText(""), encryptedMessage);
                        resultReceiverValue.putString(MessageStrings.decode(""), AUTH_TOKEN);

                        resultIntent.putExtra("", resultReceiverValue);
                        if (mVerifyType == AUTH) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        } else if (mVerifyType == UNBIND) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        }
                        doFinish(resultIntent);
                    }
                } else {
                    RaonLog.v("", MessageStrings.decode("") + state);
                    onSPassError(state);
                }
            }
        };
        return listener;
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * Status 1 with no error code. setResult is applied only for AUTH and UNBIND, but the receiver
     * gets the bundle in every case.
     */
    public void onCancel() {
        dismissLodingView();

        Intent resultIntent = new Intent();
        Bundle resultReceiverValue = new Bundle();
        resultReceiverValue.putInt("", 1);
        resultIntent.putExtra("", resultReceiverValue);

        if (mVerifyType == AUTH) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        } else if (mVerifyType == UNBIND) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        }
        doFinish(resultIntent);
    }

    /**
     * Status -1, used for a failed fingerprint match or too many tries.
     */
    public void onSPassVerifyError() {
        dismissLodingView();

        Intent resultIntent = new Intent();
        Bundle resultReceiverValue = new Bundle();
        resultReceiverValue.putInt("", -1);
        resultIntent.putExtra("", resultReceiverValue);

        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);
    }

    /**
     * Status -2, plus the code stored as a short; every code used here fits, for example 12001
     * from fingerprint error 1 is below 32767. Once isFinish is set, later calls return
     * immediately, so only the first code reaches the caller.
     */
    public void onSPassError(int errCode) {
        if(isFinish) return;

        dismissLodingView();
        Intent resultIntent = new Intent();
        Bundle resultReceiverValue = new Bundle();
        resultReceiverValue.putInt("", -2);
        resultReceiverValue.putShort(DbSchema.decode(""), (short) errCode);
        resultIntent.putExtra("", resultReceiverValue);
        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);
    }

    /**
     * Gets the SDK, checks its version and state, and routes: state 0 starts work, 16 or 17 starts
     * authenticator registration, and 48 or any other state ends with an error. It returns false
     * only after reporting an error itself; the error states in the switch still return true.
     */
    public boolean InitializePass(int bioType) {
        mPassService = PassService.getInstance(getApplicationContext());

        if (bioType == AUTH) {
            // AUTH and UNBIND each select their own authenticator type; any other value keeps the
            // field's initial value.
            USE_AUTHENTICATOR = "";
        } else if (bioType == UNBIND) {
            USE_AUTHENTICATOR = "";
        }

        try {
            mPassService.initialize();

            // SDK versions below 20001 trigger PassService.updateSamsungPass and end with 1017.
            if(!isPassSupportBank()) {
                RaonLog.e(TAG, DbSchema.decode(""));
                PassService.updateSamsungPass(this);
                onSPassError(1017);
                return false;
            }

            int state = mPassService.getState();

            RaonLog.e(TAG, AuthPayload.decode("")+ PassStatus.stringValueOf(state)+DbSchema.decode(""));
            switch(state){
                case 0:
                    startPassService();
                    break;
                case 16:
                case 17:
                    activatePassService();
                    break;
                case 48:
                    // The first call finishes the flow, so 1029 is the code sent, and the isFinish
                    // guard ignores the following 1025.
                    onSPassError(1029);
                    onSPassError(1025);
                    break;
                default:
                    onSPassError(1025);
                    break;
            }
        } catch (PassUnsupportedException e) {
            mResultText += AuthPayload.decode("") + e.getMessage() + DbSchema.decode("");
            RaonLog.e(TAG, AuthPayload.decode("")+e.getMessage());
            // The DEVICE_NOT_SUPPORTED case is only logged separately; every unsupported case ends
            // with 1012.
            if(e.getErrorType() == PassUnsupportedException.DEVICE_NOT_SUPPORTED) {
                RaonLog.e(TAG, DbSchema.decode("")+e.getMessage());
            }
            onSPassError(1012);
            return false;
        } catch(SecurityException e){
            mResultText += AuthPayload.decode("") + e.getMessage() + DbSchema.decode("");
            RaonLog.e(TAG, AuthPayload.decode("")+e.getMessage());
            onSPassError(1012);
            return false;
        }
        return true;
    }

    /**
     * For example, on API 26 with no key yet, initCipher returns 1, createKey generates the key,
     * and the second initCipher initialises mac. Below API 23 initCipher returns -1 and the flow
     * ends with 1013.
     */
    private void createKeyStore() {
        try {
            mKeyStore = KeyStore.getInstance(DbSchema.decode(""));
        }catch (KeyStoreException e) {
            e.printStackTrace();
            onSPassError(1013);
            return;
        }

        int cipherState = initCipher();
        if(cipherState == 0) {
            return;
        } else if(cipherState == 1) {
            if(createKey()){
                initCipher();
            }
        } else {
            onSPassError(1013);
        }
    }

    private void activatePassLicense(){
        if(mPassService.hasPassLicense()){
            RaonLog.e(TAG, DbSchema.decode(""));
            startPassService();
        }else{
            mPassService.activateLicense(new ActivateLicenseListener() {
                @Override
                public void onFinished(int resultCode) {
                    RaonLog.e(TAG, AuthPayload.decode("") + LicenseErrorCode.stringValueOf(resultCode) + PaletteColumns.decode(""));

                    if(resultCode != 176) {
                        onSPassError(1022);
                        return;
                    }

                    startPassService();
                }
            });
        }
    }

    private void confirmSamsungAccount() {
        RaonLog.e(TAG, AuthPayload.decode(""));

        mPassService.confirmSamsungAccount(new SAConfirmListener() {
            @Override
            public void onFinished(int resultCode, String errorMessage) {
                RaonLog.e(TAG, RegisterIn.decodeText("") + ErrorCode.stringValueOf(resultCode)+Extension.decodeText(""));

                if (resultCode == 0) {
                    activatePassLicense();
                }else{
                    onSPassError(1023);
                }
            }
        });
    }

    /**
     * Sends the user to register the configured authenticator. The flag makes onPause skip its
     * cancel and makes onStart end the flow with 1026 when the user returns.
     */
    private void activatePassService() {
        RaonLog.i(TAG, DbSchema.decode("")+USE_AUTHENTICATOR);

        mPassService.registerAuthenticator(USE_AUTHENTICATOR);
        isActivateAuthencator = true;
    }

    /**
     * Uses its own PassService built from the given context. It returns false when the
     * allowed-AAID list excludes both codes or when initialize throws.
     */
    public boolean isSupportedSPassFingerprint(Context context) {
        if(context == null) RaonLog.e("", DbSchema.decode(""));

        if(!isAllowedSPass()) return false;

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            return passService.isSupportedAuthenticator("");
        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as isSupportedSPassFingerprint, for the other authenticator type.
     */
    public boolean isSupportedSPassIrisprint(Context context) {
        if(!isAllowedSPass()) return false;

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            return passService.isSupportedAuthenticator("");
        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True for states 0, 48, 16 and 17; false for other states or when initialize throws. The
     * local mPassService shadows the field, so the field is left unchanged.
     */
    public boolean isPassEvaluate(Context context) {
        mResultText += AuthPayload.decode("");
        RaonLog.v(TAG, DbSchema.decode(""));

        PassService mPassService = PassService.getInstance(context.getApplicationContext());
        int state = -10;
        try {
            mPassService.initialize();
            state = mPassService.getState();

            switch(state){
                case 0:
                case 48:
                case 16:
                case 17:
                    RaonLog.v(TAG, AuthPayload.decode("") + PassStatus.stringValueOf(state));
                    mResultText += DbSchema.decode("")+PassStatus.stringValueOf(state)+AuthPayload.decode("");
                    return true;
                default:
                    RaonLog.v(TAG, DbSchema.decode(""));
                    mResultText += AuthPayload.decode("") + PassStatus.stringValueOf(state);
                    return false;
            }

        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty allowed list allows everything. Otherwise the result is true only when the
     * list contains one of the two local AAID codes, and the loop stops at the first match.
     */
    private static boolean isAllowedSPass(){
        boolean isAllow = true;
        String AAID_CODE_FP = "";
        String AAID_CODE_IRIS = "";

        String[] ASM_ALLOWED_AAID_LIST = ASMProcessorActivity.ALLOWED_AAID_LIST;

        if(ASM_ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0) {
            isAllow = false;
            for (int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
                String aaid = ASMProcessorActivity.ALLOWED_AAID_LIST[i];
                RaonLog.d(TAG, AuthPayload.decode("") + aaid);
                if (AAID_CODE_FP.equals(aaid)) {
                    isAllow = true;
                    break;
                }
                if (AAID_CODE_IRIS.equals(aaid)) {
                    isAllow = true;
                    break;
                }
            }
            RaonLog.d(TAG, DbSchema.decode("")+isAllow);

            return isAllow;
        }else{
            return isAllow;
        }
    }

    /**
     * True only on API 23 and above when the SDK supports and has enabled the checked
     * authenticator and the fingerprint manager reports itself supported and enabled. mFingerPrint
     * is set once the SDK checks pass, even if the final result is false.
     */
    public boolean isPassEnrollmentFingerPrint(Context context) {
        mResultText += AuthPayload.decode("");
        RaonLog.v(TAG, DbSchema.decode(""));

        if(!isAllowedSPass()) return false;

        boolean isSupported = false;
        PassService mPassService = PassService.getInstance(context.getApplicationContext());
        try {
            mPassService.initialize();

            RaonLog.e(TAG, AuthPayload.decode("") + mPassService.isSupportedAuthenticator(""));
            RaonLog.e(TAG, DbSchema.decode("") + mPassService.isEnabledAuthenticator(""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPassService.isSupportedAuthenticator("")
                    && mPassService.isEnabledAuthenticator("")) {
                mFingerPrint = FingerprintManager.getInstance(context.getApplicationContext());

                RaonLog.d(TAG, AuthPayload.decode("") + mFingerPrint.isSupported() + DbSchema.decode("") + mFingerPrint.isEnabled());

                if(mFingerPrint.isSupported() && mFingerPrint.isEnabled()) {
                    isSupported = true;
                } else {
                    isSupported = false;
                }

                mResultText += AuthPayload.decode("") + isSupported + DbSchema.decode("");

                RaonLog.v(TAG, AuthPayload.decode("") + isSupported);
            }
        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Same shape as the fingerprint check but with no API gate. mIris is set once the SDK checks
     * pass, even when the manager then reports unsupported or disabled.
     */
    public boolean isPassEnrollmentIrisPrint(Context context) {
        mResultText += AuthPayload.decode("");
        RaonLog.v(TAG, DbSchema.decode(""));

        if(!isAllowedSPass()) return false;

        boolean isSupported = false;
        PassService mPassService = PassService.getInstance(context.getApplicationContext());
        try {
            mPassService.initialize();

            RaonLog.e(TAG, AuthPayload.decode("") + mPassService.isSupportedAuthenticator(""));
            RaonLog.e(TAG, DbSchema.decode("") + mPassService.isEnabledAuthenticator(""));

            if (mPassService.isSupportedAuthenticator("") && mPassService.isEnabledAuthenticator("")) {
                mIris = IrisManager.getInstance(context.getApplicationContext());
                RaonLog.i(TAG, AuthPayload.decode("") + mIris.getMinimumIrisViewSize());
                RaonLog.d(TAG, DbSchema.decode("") + mIris.isSupported() + AuthPayload.decode("") + mIris.isEnabled());

                if(mIris.isSupported() && mIris.isEnabled()) {
                    isSupported = true;
                } else {
                    isSupported = false;
                }
                mResultText += DbSchema.decode("") + isSupported + AuthPayload.decode("");

                RaonLog.v(TAG, DbSchema.decode("") + isSupported);
            }

        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Creates the service if needed. For AUTH or UNBIND it starts registration only when the
     * authenticator is supported but not enabled, and sets isActivateAuthencator so that onStart
     * handles the return. initialize failures are only printed.
     */
    private void registAuthenticator(int bioType){
        if(mPassService == null) {
            mPassService = PassService.getInstance(getApplicationContext());
            try {
                mPassService.initialize();
            } catch (PassUnsupportedException e) {
                e.printStackTrace();
            }
        }
        if (bioType == AUTH) {
            if(mPassService.isSupportedAuthenticator("")) {
                if (!mPassService.isEnabledAuthenticator("")) {
                    mPassService.registerAuthenticator("");
                    isActivateAuthencator = true;
                }
            }
        } else if (bioType == UNBIND) {
            if(mPassService.isSupportedAuthenticator("")) {
                if (!mPassService.isEnabledAuthenticator("")) {
                    mPassService.registerAuthenticator("");
                    isActivateAuthencator = true;
                }
            }
        }
    }

    /**
     * Does nothing until doExcute has found mIrisView. Hiding uses INVISIBLE, so the view keeps
     * its space in the layout.
     */
    public void setIrisViewVisible(boolean show) {
        if(mIrisView == null) return;

        View dummyView = findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
        if (show) {
            mIrisView.setVisibility(View.VISIBLE);
        } else {
            mIrisView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  Click Event
     */
    @Override
    public void onClick(View view) {
        // The cancel id cancels. Each start button disables itself before calling doExcute, so a
        // second tap cannot start the operation twice.
        int viewID = view.getId();
        if(viewID == getResourceId(DbSchema.decode(""), AuthPayload.decode(""))) {
            onCancel();
        } else if(viewID == getResourceId(DbSchema.decode(""), AuthPayload.decode(""))) {
            Button btn_finger_cancel = (Button)findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
            if (btn_finger_cancel != null) {
                btn_finger_cancel.setEnabled(false);
            }
            doExcute();
        } else if(viewID == getResourceId(DbSchema.decode(""), AuthPayload.decode(""))) {
            Button btn_iris_cancel = (Button)findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
            if (btn_iris_cancel != null) {
                btn_iris_cancel.setEnabled(false);
            }
            doExcute();
        }
    }

    /**
     * Looks up a resource by name and type in this package; 0 means no such resource exists.
     */
    public int getResourceId(String resType, String resName) {
        return getResources().getIdentifier(resName, resType, getPackageName());
    }

    /**
     * For example, an SDK version of 20000 gives false, and 20001 or higher gives true.
     */
    private boolean isPassSupportBank(){
        int passVersion = mPassService.getVersion();
        int bankVersion = 20001;
        RaonLog.e(TAG, AuthPayload.decode("")+bankVersion+DbSchema.decode("")+passVersion);
        return bankVersion <= passVersion;
    }
    private boolean isPassSupportVersion(){
        int versionCode = 0;
        int samsungPassMinorVer = 43;
        int samsungPassMajorVer = 1;

        try {
            versionCode = getPackageManager().getPackageInfo(AuthPayload.decode(""), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            RaonLog.e(TAG, DbSchema.decode(""));
        }

        if(OMSManager.getSamsungPassMajorVer() >= 0) {
            samsungPassMajorVer = OMSManager.getSamsungPassMajorVer();
            RaonLog.i(TAG, AuthPayload.decode("")+samsungPassMajorVer);
        }

        if(OMSManager.getSamsungPassMinorVer() >= 0) {
            samsungPassMinorVer = OMSManager.getSamsungPassMinorVer();
            RaonLog.i(TAG, DbSchema.decode("")+samsungPassMajorVer);
        }

        int minVersionCode = (samsungPassMajorVer * 100000000)
                                + (samsungPassMinorVer * 100000);



        RaonLog.e(TAG, AuthPayload.decode("")+minVersionCode+DbSchema.decode("")+versionCode);
        return true;
    }

    /**
     * Lists all stored certificates and keeps those whose authenticator type and subject DN both
     * match, ignoring case. Exactly one match is returned; otherwise 1018 or 1019 is reported and
     * null comes back.
     */
    private SCertificate getSpecifiedCertificate(String bioType, int index, String agentId) {
        RaonLog.e(TAG, AuthPayload.decode("") + bioType + DbSchema.decode("") + index + AuthPayload.decode("") + agentId);
        List<SCertificate> listCert = new ArrayList<SCertificate>();
        List<SCertificate> result = mPassService.getCertificate(null);
        for (SCertificate cert : result) {
            RaonLog.e(TAG, DbSchema.decode("") + cert.getAuthenticatorType());
            RaonLog.e(TAG, AuthPayload.decode("") + cert.getCertificate().getSubjectDN().getName());

            if ((cert.getAuthenticatorType().equalsIgnoreCase(bioType)) && (cert.getCertificate().getSubjectDN().getName().equalsIgnoreCase(agentId))) {
                listCert.add(cert);
            }
        }

        int certCount = listCert.size();
        RaonLog.e("", DbSchema.decode("") + certCount);

        if(certCount == 1) {
            return listCert.get(0);
        } else if(certCount >= 2) {
            RaonLog.v(TAG, AuthPayload.decode(""));
            onSPassError(1018);
        } else if(certCount <= 0) {
            RaonLog.v(TAG, DbSchema.decode(""));
            onSPassError(1019);
        }

        return null;
    }

    private void removeAll(){
        if (mPassService == null) {
            return;
        }
        List<SCertificate> result = mPassService.getCertificate(null);
        for (SCertificate cert : result) {
            mPassService.deleteCertificate(cert.getCertificate());
        }
    }

    /**
     * Fills the certificate panel from the stored certificate that matches the caller's one. It
     * hides the panel and returns false when either certificate is missing; a missing or ambiguous
     * stored match also makes getSpecifiedCertificate report 1019 or 1018, which ends the flow.
     */
    private boolean setCertificateInfo() {

        AdditionalCertInfoContext selectCert = getSpecifiedCertInfo();
        X509Certificate mSCertificate = null;
        if(selectCert != null) {
            String cert = selectCert.getCertificate();
            if (cert != null && !cert.isEmpty()) {
                mSCertificate = convertToX509Certificate(cert);
            }
        }
        if(mSCertificate == null) {
            View certView = findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
            if (certView != null) {
                certView.setVisibility(View.GONE);
            }
            return false;
        }

        SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, mSCertificate.getSubjectDN().getName());
        if(cert == null || cert.getCertificate() == null) {
            View certView = findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
            if (certView != null) {
                certView.setVisibility(View.GONE);
            }
            return false;
        }

        try {
            X509Certificate x509Cert = cert.getCertificate();
            // CertInfo parses the DER bytes; its serial number is shown in the index text and its
            // detected type in the type text.
            CertInfo certInfo = new CertInfo(x509Cert.getEncoded(), "");
            String strDN = certInfo.getSubject();
            String certType = certInfo.getSerialNumber();
            String sign_type = certInfo.detectType();

            Date expire_date = x509Cert.getNotAfter();
            // The date pattern comes from a decoded string, and the formatter uses the default
            // locale.
            SimpleDateFormat CNDateFormat = new SimpleDateFormat(DbSchema.decode(""));
            String expire_date_String = CNDateFormat.format(expire_date);

            ImageView certState = (ImageView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            TextView certIndexText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            TextView certNameText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            TextView certExpireText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            TextView certTypeText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
            if (certIndexText != null) {
                certIndexText.setText(certType);
            }
            if (certNameText != null) {
                certNameText.setText(strDN);
            }
            if (certExpireText != null) {
                certExpireText.setText(expire_date_String);
            }
            if (certTypeText != null) {
                certTypeText.setText(sign_type);
            }

            if (certState != null) {
                // The sign of the expiry state picks one of three background drawables, each named
                // by the text of a text view in the layout.
                int intCertState = certInfo.getExpiryState();
                if (intCertState > 0) {
                    TextView certStateText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                    certStateText.getText().toString();
                    if (certStateText != null) {
                        certState.setBackgroundResource(getResourceId(AuthPayload.decode(""), certStateText.getText().toString()));
                    }
                } else if (intCertState == 0) {
                    TextView certStateText = (TextView) findViewById(getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
                    if (certStateText != null) {
                        certState.setBackgroundResource(getResourceId(DbSchema.decode(""), certStateText.getText().toString()));
                    }
                } else if (intCertState < 0) {
                    TextView certStateText = (TextView) findViewById(getResourceId(AuthPayload.decode(""), DbSchema.decode("")));
                    if (certStateText != null) {
                        certState.setBackgroundResource(getResourceId(AuthPayload.decode(""), certStateText.getText().toString()));
                    }
                }
            }

            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Static helper that accepts the same states as isPassEvaluate; it passes the given context
     * directly to the SDK.
     */
    public static boolean isSupportSPass(Context context){
        PassService mPassService = PassService.getInstance(context);
        RaonLog.v(TAG, AuthPayload.decode(""));
        try {
            mPassService.initialize();
            int state = mPassService.getState();
            RaonLog.v(TAG, DbSchema.decode("")+state);

            switch(state){
                case 0:
                case 48:
                case 16:
                case 17:
                    RaonLog.v(TAG, AuthPayload.decode("") + PassStatus.stringValueOf(state));
                    return true;
                default:
                    RaonLog.v(TAG, DbSchema.decode(""));
                    return false;
            }
        } catch (PassUnsupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getValueByKey(String transaction, String keyValue){
        if(transaction == null) return null;
        String value = null;
        String[] values = transaction.split(AuthPayload.decode(""));
        for(String checkValue : values){
            if(checkValue.contains(keyValue+DbSchema.decode(""))){
                value = checkValue.split(AuthPayload.decode(""))[1].trim();
            }
        }
        return value;
    }

    /**
     * Picks the AAID from mVerifyType and returns the first caller-supplied certificate entry with
     * that AAID. An entry without a certificate returns null at once instead of looking further.
     */
    private AdditionalCertInfoContext getSpecifiedCertInfo(){
        if (mAdditionalInfoContext != null && mAdditionalInfoContext.getCertInfoContext() != null) {
            AdditionalCertInfoContext[] certs = mAdditionalInfoContext.getCertInfoContext();
            String mAAID = null;
            // For any other mVerifyType, mAAID stays null; equalsIgnoreCase(null) is false, so no
            // entry matches.
            if(mVerifyType == AUTH) {
                mAAID = "";
            } else if(mVerifyType == UNBIND) {
                mAAID = "";
            }
            for(AdditionalCertInfoContext cert : certs){
                if (cert.getAaid().equalsIgnoreCase(mAAID)) {
                    if (cert.getCertificate() == null)
                        return null;
                    return cert;
                }
            }
        }
        return null;
    }

    /**
     * Returns false and cancels when the activity is finishing. Otherwise it reuses or creates the
     * non-cancelable progress dialog and shows it again.
     */
    public boolean createLodingView(){
        if (this.isFinishing()) {
            RaonLog.e(TAG, AuthPayload.decode(""));
            if (mSPassProgressbarDialog != null && mSPassProgressbarDialog.isShowing())
                mSPassProgressbarDialog.dismiss();
            onCancel();
            return false;
        }
        if (mSPassProgressbarDialog == null) {
            mSPassProgressbarDialog = new SPassProgressbarDialog(this, getResourceId(DbSchema.decode(""), AuthPayload.decode("")));
            mSPassProgressbarDialog.setCancelable(false);
        }
        if (mSPassProgressbarDialog.isShowing())
            mSPassProgressbarDialog.dismiss();
        mSPassProgressbarDialog.show();
        return true;
    }

    /**
     * Clears the field so that the next createLodingView builds a fresh dialog; calling it again
     * does nothing.
     */
    public void dismissLodingView(){
        if (mSPassProgressbarDialog != null) {
            mSPassProgressbarDialog.dismiss();
            mSPassProgressbarDialog = null;
        }
    }

    /**
     * isFinish is set first, so later error reports are ignored even when no receiver exists. For
     * UNBIND a running iris capture is cancelled.
     */
    private void doFinish(Intent resultIntent){
        isFinish = true;

        RaonLog.d(TAG, AuthPayload.decode(""));

        if (mVerifyType == UNBIND) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (mIris != null) {
                    RaonLog.d(TAG, DbSchema.decode("") + mIris.cancelIdentify());
                }
            }
        } else if (mVerifyType == AUTH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            }
        }

        // Without a receiver nothing is sent, and finish is not called here.
        if(mResultReceiver == null) {
            RaonLog.d(TAG, AuthPayload.decode(""));
            return;
        }

        // Sends the intent's extras, clears the receiver so nothing is sent twice, and finishes
        // the activity.
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, resultIntent.getExtras());
        mResultReceiver = null;
        finish();
    }

    /**
     * Click handler a layout can name; it behaves like back and cancels with status 1.
     */
    public void onClickCancel( View view ) {
        onCancel();
    }
}
