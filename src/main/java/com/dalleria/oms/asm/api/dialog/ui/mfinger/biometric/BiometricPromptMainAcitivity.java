package com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric;

import android.hardware.biometrics.BiometricPrompt;

import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;

/**
 * FingerMainActivity on the platform's BiometricPrompt (Android 9 and later).
 */
public class BiometricPromptMainAcitivity extends FingerMainActivity {

    @Override
    protected void authenticate() {
        String title = getIntent().getStringExtra("title");
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle(title == null ? getApplicationInfo().loadLabel(getPackageManager()) : title)
                .setNegativeButton(getString(android.R.string.cancel), getMainExecutor(),
                        (dialog, which) -> answer(AsmConstants.CODE_1_TC))
                .build();
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                answer(AsmConstants.CODE_ZERO_HB);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                answer(errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        ? AsmConstants.CODE_1_TC : AsmConstants.CODE_MINUS_ONE);
            }
        };
        if (mSignature != null) {
            prompt.authenticate(new BiometricPrompt.CryptoObject(mSignature), mCancel, getMainExecutor(), callback);
        } else {
            prompt.authenticate(mCancel, getMainExecutor(), callback);
        }
    }
}
