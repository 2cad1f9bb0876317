/*
 * Implements the dialog helper using the platform fingerprint or biometric prompt. Each open
 * method has two branches. With an empty userInfoBundle, it starts the finger activity and hands
 * it the activity's result receiver. With a non-empty bundle, treated as that result, it reads
 * resultCode. On success it derives a wrap key, stores or checks a value encrypted with that key
 * as the config IV, gets a token from TokenVerifier, and posts both to the handler. Failures
 * become boolean flags in a Bundle posted through backToHandler.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.EncryptedBlob;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.PasswordCipher;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;

import java.util.Arrays;

import app.common.text.strings.AsmStrings;

import setting.RaonLog;

public class ASMAccessOSFingerDlgHelper extends ASMAccessDlgHelper {
    private static final String	TAG = "ASMAccessOSFingerDlgHelper";

    /**
     * Request code placed in the "req" intent extra by all three open methods.
     */
    public static final int RequestUserFingerForInit = 1;
    public static final int RequestUserFingerForAuth = 2;
    
    /**
     * Refreshed from m_context by isEvaluate and isEnrollment on API 23 and later; it stays null
     * on older versions.
     */
    FingerprintManager mFingerprintManager;

    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity nowActivity, AsmDatabase asmDbHelper, AuthDatabase authDbHelper, Handler handler)
	{
		super(nowActivity, asmDbHelper, authDbHelper, handler);
	}
    
    /**
     * Below API 23 there is no FingerprintManager, so this returns true without checking. From API
     * 23 on, it is true only when the service exists and at least one fingerprint is enrolled.
     */
    @Override
    public boolean isEvaluate(Bundle options) {
        boolean ret = true;

        if (Build.VERSION.SDK_INT < 23) {
            return ret;
        }

        mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
        ret = mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();

        return ret;
	}

    /**
     * True only on API 23 or later, with fingerprints enrolled and a stored config whose IV is
     * non-null. The setup and register success paths write that IV, and
     * openAuthenticateInputDialog clears it on a mismatch. A failed wrap check therefore makes
     * this method return false afterward.
     */
    @Override
    public boolean isEnrollment(Bundle options) {
        boolean ret = false;

        if (Build.VERSION.SDK_INT < 23) {
            return ret;
        }

        mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
        if (mFingerprintManager == null || mFingerprintManager.hasEnrolledFingerprints() == false) {
            return ret;
        }

        // The config is loaded up to twice; the second attempt happens only when the first returns
        // null. If there is no config or no IV, ret stays false.
        EncryptedBlob data = m_authDbHelper.loadConfig("".getBytes());
        if (data == null) {
            data = m_authDbHelper.loadConfig("".getBytes());
        }
        byte[] iv = data == null ? null : data.getIv();

        if (iv != null)
            ret = true;

        return ret;
	}
    

    /**
     * Posts tmpData to the helper's Handler as a Message whose what is resultInfo. Delivery runs
     * on the handler's looper, so this method returns before the result is processed.
     */
    public void backToHandler(int resultInfo, Bundle tmpData)
    {
		Handler	localHandler = m_handler;

		Message msg = m_handler.obtainMessage();
		msg.what = resultInfo;
		msg.setData(tmpData);
		localHandler.sendMessage(msg);
    }


    /**
     * Setup path. On success it writes the encrypted check value as the config IV and posts what 3
     * with the UV token and wrap key. Cancel and every failure are also posted with what 3. A null
     * token returns without posting anything.
     */
    @Override
    public void openSetupDialog(byte[] passcodeKey, Bundle userInfoBundle,
                                Bundle uiStringsBundle) {
        // 생체인증모듈에서 결과가 넘어 왔을경우 결과값으로 분기한다.
        if (userInfoBundle.size() == 0) {
            RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));

            // 생체인증창을 오픈한다.
            Intent intent = null;
            // On API 28 and later, the BiometricPrompt activity is used when
            // OMSFingerPrintManager.IsUseBiometric returns true. All other cases use
            // FingerMainActivity.
            if (Build.VERSION.SDK_INT >= 28) {
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            intent.putExtra("title", "reg");

            // The receiver carries the activity's outcome back. A non-empty bundle passed to this
            // method is read as that outcome.
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

        } else {
            int resultCode = 0;
            String resultMsg = "";

            // 생체인증 모듈에서 결과를 넘어왔을때..
            resultCode = userInfoBundle.getInt("resultCode");
            RaonLog.i(TAG, AsmStrings.decode("") + resultCode);

            // Result codes: 0 is success, 1 is user cancel, -1 is verify failure, -2 is wrap
            // failure, -3 is custom-key failure, and any other value is an internal error.
            switch (resultCode) {
                case AsmConstants.CODE_ZERO_HB: // 생체인증 성공
                    EncryptedBlob data = m_authDbHelper.loadConfig(passcodeKey);

                    // 결과 번들에서 랜덤 키를 가져온다.
                    resultMsg = CustomChallengeContext.decodeChallengeText("");
                    byte[] realWrapKey = new byte[0];
                    byte[] randomKey = null;

                    {
                        // If the entry is missing, randomKey is null, because Bundle.getByteArray
                        // returns null for absent keys.
                        randomKey = userInfoBundle.getByteArray(resultMsg);
                        realWrapKey = getRealWrapKey(passcodeKey, randomKey);
                    }
                    // The wrap key encrypts a fixed byte string, and the resulting ciphertext
                    // becomes the config IV. The authenticate path later recomputes this value and
                    // compares it with the stored IV.
                    byte[] iv = getRealPassCode(realWrapKey);
                    data.setIv(iv);
                    m_authDbHelper.updateConfig(data);

                    TokenVerifier tokenVerifier = new TokenVerifier();
                    byte[] verifyToken = tokenVerifier.generateVerificationToken(m_context, realWrapKey, passcodeKey);

                    if (verifyToken == null) {
                        return;
                    }

                    // USER_CANCEL is stored explicitly as false, so a reader of the bundle sees a
                    // non-cancel result on success.
                    Bundle bundleData = new Bundle();
                    bundleData.putBoolean(AsmConstants.USER_CANCEL, false);
                    bundleData.putByteArray(AsmConstants.KEY_UV_TOKEN, verifyToken);
                    bundleData.putByteArray(AsmStrings.decode(""), realWrapKey);

                    backToHandler(3, bundleData);
                    break;

                case AsmConstants.CODE_1_TC:
                    Bundle bundleCancel = new Bundle();
                    bundleCancel.putBoolean(AsmConstants.USER_CANCEL, true);

                    backToHandler(3, bundleCancel);
                    break;

                case AsmConstants.CODE_MINUS_ONE:
                    Bundle bundleVerify = new Bundle();
                    bundleVerify.putBoolean(AsmConstants.VERIFY_FAIL, true);
                    backToHandler(3, bundleVerify);
                    break;

                case AsmConstants.CODE_MINUS_TWO:
                    Bundle bundleWrap = new Bundle();
                    bundleWrap.putBoolean(AsmConstants.WRAP_FAIL, true);
                    backToHandler(3, bundleWrap);
                    break;

                case AsmConstants.CODE_THREE_MINUS:
                    Bundle bundleCustomKey = new Bundle();
                    bundleCustomKey.putBoolean(AsmConstants.CUSTOM_KEY_FAIL, true);
                    backToHandler(3, bundleCustomKey);
                    break;

                default: {
                    Bundle bundleError = new Bundle();
                    bundleError.putBoolean(AsmConstants.INTERNAL_ERROR, true);
                    // The code is negated and narrowed to short. For example, -7 becomes 7 and 2
                    // becomes -2. Values outside the short range wrap: -70000 negates to 70000,
                    // which casts to 4464.
                    bundleError.putShort(AsmConstants.KEY_INTERNAL_ERROR_CODE, (short) (resultCode * -1));

                    backToHandler(3, bundleError);
                    break;
                }
            }
        }
    }


	/**
	 * Registration path, with the same launch branch as setup. On success the IV is written only
	 * when it differs from the recomputed check value. The token is generated without a wrap key,
	 * the wrong-count is cleared, and the result is posted with what 5. Cancel and failures use
	 * what 3.
	 */
	@Override
	public void openRegisterInputDialog(byte[] passcodeKey, Bundle userInfoBundle, Bundle uiStringsBundle)
    {
        // 생체인증모듈에서 결과가 넘어 왔을경우 결과값으로 분기한다.
        if (userInfoBundle.size() == 0) {
            RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));
            String title = "reg";

            // 생체인증창을 오픈한다.
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= 28) {
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            intent.putExtra("title", title);
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

        } else {
            int resultCode = 0;
            String resultMsg = "";

            // 생체인증 모듈에서 결과를 넘어왔을때..
            resultCode = userInfoBundle.getInt("resultCode");
            RaonLog.i(TAG, new StringBuilder().insert(0, AsmStrings.decode("")).append(resultCode).toString());

            switch (resultCode) {
                case AsmConstants.CODE_ZERO_HB: // 생체인증 성공
                    // 결과 번들에서 랜덤 키를 가져온다.
                    resultMsg = CustomChallengeContext.decodeChallengeText("");
                    byte[] randomKey = userInfoBundle.getByteArray(resultMsg);

                    // pbkdf2 함수를 이용해서 wrap key를 생성한다.
                    byte[] realWrapKey = getRealWrapKey(passcodeKey, randomKey);

                    EncryptedBlob data = m_authDbHelper.loadConfig(passcodeKey);
                    // Unlike openAuthenticateInputDialog, a mismatch here does not fail. Instead,
                    // registration replaces the stored IV with the value computed from the new
                    // wrap key.
                    if (Arrays.equals(data.getIv(), getRealPassCode(realWrapKey))) {
                    } else {
                        byte[] iv = getRealPassCode(realWrapKey);
                        data.setIv(iv);
                        m_authDbHelper.updateConfig(data);
                    }

                    TokenVerifier tokenVerifier = new TokenVerifier();
                    // Passes null for the wrap key, whereas openSetupDialog passes realWrapKey.
                    byte[] verifyToken = tokenVerifier.generateVerificationToken(m_context, null, passcodeKey);

                    m_wrongPasscodeCnt = 0;

                    Bundle bundleData = new Bundle();
                    bundleData.putBoolean(AsmConstants.USER_CANCEL, false);
                    bundleData.putBoolean(AsmConstants.INTERNAL_ERROR, false);
                    bundleData.putByteArray(AsmConstants.KEY_UV_TOKEN, verifyToken);
                    bundleData.putByteArray(AsmStrings.decode(""), realWrapKey);

                    // What 5 equals ASMRegProc.Stage05_VerificationUVTokenWrapKey; the cancel and
                    // failure cases below use 3.
                    backToHandler(5, bundleData);
                    break;

                case AsmConstants.CODE_1_TC:
                    Bundle bundleCancel = new Bundle();
                    bundleCancel.putBoolean(AsmConstants.USER_CANCEL, true);

                    backToHandler(3, bundleCancel);
                    break;

                case AsmConstants.CODE_MINUS_ONE:
                    Bundle bundleVerify = new Bundle();
                    bundleVerify.putBoolean(AsmConstants.VERIFY_FAIL, true);

                    backToHandler(3, bundleVerify);
                    break;

                case AsmConstants.CODE_MINUS_TWO:
                    Bundle bundleWrap = new Bundle();
                    bundleWrap.putBoolean(AsmConstants.WRAP_FAIL, true);

                    backToHandler(3, bundleWrap);
                    break;

                case AsmConstants.CODE_THREE_MINUS:
                    Bundle bundleCustomKey = new Bundle();
                    bundleCustomKey.putBoolean(AsmConstants.CUSTOM_KEY_FAIL, true);

                    backToHandler(3, bundleCustomKey);
                    break;

                default: {
                    Bundle bundleError = new Bundle();
                    bundleError.putBoolean(AsmConstants.INTERNAL_ERROR, true);
                    bundleError.putShort(AsmConstants.KEY_INTERNAL_ERROR_CODE, (short) (resultCode * -1));

                    backToHandler(3, bundleError);
                    break;
                }
            }
        }
	}


    /**
     * Authentication path; every message posted here uses AsmConstants.CODE_FOUR. On success the
     * recomputed check value must equal the stored IV. A mismatch clears the IV and posts
     * WRAP_FAIL. A null token calls returnErrorResponse instead of posting to the handler.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] passcodeKey, Bundle userInfoBundle, Bundle uiStringsBundle) {
        // 생체인증모듈에서 결과가 넘어 왔을경우 결과값으로 분기한다.
        if (userInfoBundle.size() == 0) {
            String title = AsmStrings.decode("");
            RaonLog.i(TAG, title);

            Intent intent = null;
            if (Build.VERSION.SDK_INT >= 28) {
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            // The title extra is replaced with another decoded text before the intent is sent; the
            // first decoded text is only logged.
            title = CustomChallengeContext.decodeChallengeText("");
            intent.putExtra("title",title);

            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

        } else {
            int resultCode = 0;
            String resultMsg = "";

            // 생체인증 모듈에서 결과를 넘어왔을때..
            resultCode = userInfoBundle.getInt("resultCode");
            RaonLog.i(TAG, new StringBuilder()
                    .insert(0, AsmStrings.decode("")).append(resultCode).toString());

            switch (resultCode) {
                case AsmConstants.CODE_ZERO_HB: // 생체인증 성공

                    // 결과 번들에서 랜덤 키를 가져온다.
                    resultMsg = CustomChallengeContext.decodeChallengeText("");
                    byte[] randomKey = userInfoBundle.getByteArray(resultMsg);
                    byte[] realWrapKey = getRealWrapKey(passcodeKey, randomKey);

                    EncryptedBlob data = m_authDbHelper.loadConfig(passcodeKey);
                    // Example: if the finger result returns a different random key than the one
                    // used at setup, the derived wrap key and its encrypted value differ from the
                    // stored IV, and the else branch runs.
                    if (Arrays.equals(data.getIv(), getRealPassCode(realWrapKey))) {

                    } else {
                        // With the IV set to null, isEnrollment returns false until setup or
                        // registration stores a new IV.
                        data.setIv(null);
                        m_authDbHelper.updateConfig(data);

                        Bundle wrapBundle = new Bundle();
                        wrapBundle.putBoolean(AsmConstants.WRAP_FAIL, true);

                        backToHandler(AsmConstants.CODE_FOUR, wrapBundle);
                        return;
                    }

                    TokenVerifier tokenVerifier = new TokenVerifier();
                    byte[] verifyToken = tokenVerifier.generateVerificationToken(m_context, null, passcodeKey);

                    if (verifyToken == null) {
                        returnErrorResponse();
                    } else {
                        m_wrongPasscodeCnt = 0;

                        // This path requires m_handler to be an ASMAuthenticateHandler; any other
                        // Handler type throws ClassCastException.
                        ASMAuthenticateHandler authenticateHandler = (ASMAuthenticateHandler) m_handler;

                        // All four flags are set explicitly to false, so the handler can read any
                        // of them and see a definite value.
                        Bundle bundleData = new Bundle();
                        bundleData.putBoolean(AsmConstants.USER_CANCEL, false);
                        bundleData.putBoolean(AsmConstants.VERIFY_FAIL, false);
                        bundleData.putBoolean(AsmConstants.WRAP_FAIL, false);
                        bundleData.putBoolean(AsmConstants.INTERNAL_ERROR, false);
                        bundleData.putByteArray(AsmConstants.KEY_UV_TOKEN, verifyToken);
                        bundleData.putByteArray(AsmStrings.decode(""), realWrapKey);

                        backToHandler(AsmConstants.CODE_FOUR, bundleData);
                    }
                    break;

                case AsmConstants.CODE_1_TC:
                    Bundle bundleCancel = new Bundle();
                    bundleCancel.putBoolean(AsmConstants.USER_CANCEL, true);

                    backToHandler(AsmConstants.CODE_FOUR, bundleCancel);
                    break;

                case AsmConstants.CODE_MINUS_ONE:
                    Bundle bundleVerify = new Bundle();
                    bundleVerify.putBoolean(AsmConstants.VERIFY_FAIL, true);

                    backToHandler(AsmConstants.CODE_FOUR, bundleVerify);
                    break;

                case AsmConstants.CODE_MINUS_TWO:
                    Bundle bundleWrap = new Bundle();
                    bundleWrap.putBoolean(AsmConstants.WRAP_FAIL, true);

                    backToHandler(AsmConstants.CODE_FOUR, bundleWrap);
                    break;

                case AsmConstants.CODE_THREE_MINUS:
                    Bundle bundleCustomKey = new Bundle();
                    bundleCustomKey.putBoolean(AsmConstants.CUSTOM_KEY_FAIL, true);

                    backToHandler(AsmConstants.CODE_FOUR, bundleCustomKey);
                    break;

                default: {
                    Bundle bundleError = new Bundle();
                    bundleError.putBoolean(AsmConstants.INTERNAL_ERROR, true);
                    bundleError.putShort(AsmConstants.KEY_INTERNAL_ERROR_CODE, (short) (resultCode * -1));

                    backToHandler(AsmConstants.CODE_FOUR, bundleError);
                    break;
                }
            }
        }
    }


    /**
     * Derives the wrap key with PBKDF2 from randomKey alone, using a fixed salt, 1024 iterations
     * and a length argument of 32; passcodeKey takes no part. On CryptoException it reports an
     * error through the activity and returns null.
     */
    private byte[] getRealWrapKey(byte[] passcodeKey, byte[] randomKey) {
        byte[] realWrapKey = null;
        PasswordCipher passwordCipher = new PasswordCipher();
        try {
            realWrapKey = passwordCipher.pbkdf2(randomKey, "acmecorp".getBytes(), 1024, 32);
            return realWrapKey;

        } catch (CryptoException e) {
            e.printStackTrace();
            super.returnErrorResponse();
        }
        return null;
    }

    /**
     * Encrypts the same fixed salt bytes with the wrap key through CryptoHelper. On AuthException
     * it reports an error through the activity and returns null.
     */
    private byte[] getRealPassCode(byte[] realWrapKey) {
        byte[] realPassCode = null;
        try {
            realPassCode = CryptoHelper.encryptwithWrapKey(realWrapKey, "acmecorp".getBytes());
            return realPassCode;

        } catch (AuthException e) {
            e.printStackTrace();
            super.returnErrorResponse();
        }
        return null;
    }

    /**
     * Looks up a resource id by name and type in the app's own package. Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public int getResourceId(String type, String name) {
        int resourceId = 0;

        resourceId = m_context.getResources().getIdentifier(name, type, m_context.getPackageName());

        return resourceId;
    }

	/**
	 * Returns true and changes no state.
	 */
	@Override
	public boolean resetEnrollment(String temp, boolean b, Bundle addInfo) {
        return true;
	}
}
