package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;

import etri.fido.auth.utility.ByteHelper;

/**
 * The fingerprint check of the OS finger dialog helpers: asks the platform's FingerprintManager for a
 * fingerprint (unlocking the TEE key of the "tee" KeyID when one is given) and answers through the
 * "receiver": resultCode 0 with the app's random key on success, 1 when cancelled, -1 when the
 * fingerprint is not recognised or cannot be read.
 */
public class FingerMainActivity extends Activity {
    public static final String EXTRA_TEE_KEY_ID = "tee";
    public static final String KEY_RANDOM_KEY = "randomkey";
    private static final String PREFS = "fingerkey";

    protected CancellationSignal mCancel;
    protected Signature mSignature;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] keyId = getIntent().getByteArrayExtra(EXTRA_TEE_KEY_ID);
        if (keyId != null) {
            try {
                mSignature = FingerKeyChain.getInstance().select(keyId);
            } catch (GeneralSecurityException e) {
                answer(AsmConstants.CODE_MINUS_TWO);
                return;
            }
        }
        mCancel = new CancellationSignal();
        authenticate();
    }

    protected void authenticate() {
        FingerprintManager manager = getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            answer(AsmConstants.CODE_MINUS_ONE);
            return;
        }
        FingerprintManager.CryptoObject crypto = mSignature == null ? null : new FingerprintManager.CryptoObject(mSignature);
        manager.authenticate(crypto, mCancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                answer(AsmConstants.CODE_ZERO_HB);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                answer(errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED
                        ? AsmConstants.CODE_1_TC : AsmConstants.CODE_MINUS_ONE);
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        mCancel.cancel();
        answer(AsmConstants.CODE_1_TC);
    }

    // Destroyed without an answer (a recreated screen asks again): cancel the request, and let its cancel answer nothing.
    @Override
    protected void onDestroy() {
        if (!mAnswered) {
            mAnswered = true;
            mCancel.cancel();
        }
        super.onDestroy();
    }

    /** Answers the ASM once, then closes. */
    protected void answer(int resultCode) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        Bundle data = new Bundle();
        data.putInt(AsmConstants.KEY_RESULT_CODE, resultCode);
        if (resultCode == AsmConstants.CODE_ZERO_HB) {
            data.putByteArray(KEY_RANDOM_KEY, randomKey());
        }
        ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putBundle("data", data);
            receiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
        }
        finish();
    }

    // The app's random key, made once and kept in the app's private preferences.
    private byte[] randomKey() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String hex = prefs.getString(KEY_RANDOM_KEY, null);
        if (hex == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            hex = ByteHelper.byteArrayToHexString(key);
            prefs.edit().putString(KEY_RANDOM_KEY, hex).apply();
        }
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }
}
