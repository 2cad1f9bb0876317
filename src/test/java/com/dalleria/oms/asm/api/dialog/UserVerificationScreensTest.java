package com.dalleria.oms.asm.api.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

// The user verification screens answer ASMProcessorActivity's receiver: DIALOG_RESULT with the result
// bundle under the key that the receiver reads ("data") and its "resultCode".
@RunWith(RobolectricTestRunner.class)
public class UserVerificationScreensTest {
    private final List<Bundle> answers = new ArrayList<>();

    private ResultReceiver receiver() {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(ASMProcessorActivity.DIALOG_RESULT, resultCode);
                answers.add(resultData.getBundle("data"));
            }
        };
    }

    @Test
    public void fingerprintScreenAnswersTheAppKeyOrTheCancel() {
        Intent intent = new Intent().putExtra("receiver", receiver());
        Robolectric.buildActivity(BiometricPromptMainAcitivity.class, intent).setup();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(BiometricPromptMainAcitivity.class, intent).setup();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        ShadowLooper.idleMainLooper();

        assertEquals(2, answers.size());
        assertEquals(0, answers.get(0).getInt("resultCode", -9));
        assertNotNull(answers.get(0).getByteArray(FingerMainActivity.KEY_RANDOM_KEY));
        assertEquals(32, answers.get(0).getByteArray(FingerMainActivity.KEY_RANDOM_KEY).length);
        assertEquals(1, answers.get(1).getInt("resultCode", -9));
    }

    // Samsung Pass's screen is given no service IDs (their intent keys are hidden): it answers at once, with
    // no Samsung Pass call. Its result bundle is written under a hidden key, so the receiver finds none.
    @Test
    public void samsungPassScreenAnswersWithoutServiceIds() {
        Intent intent = new Intent().putExtra("", receiver());
        Robolectric.buildActivity(SPassManagerActivitry.class, intent).create();
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    // A device without fingerprint hardware has no FingerprintManager: the fingerprint helper answers false.
    @Test
    public void fingerprintHelperAnswersFalseWithoutFingerprintHardware() {
        ASMAccessOSFingerDlgHelper helper = new ASMAccessOSFingerDlgHelper(null, null, null, null);
        helper.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.FINGERPRINT_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        });

        assertFalse(helper.isEvaluate(new Bundle()));
        assertFalse(helper.isEnrollment(new Bundle()));
    }

    // The fingerprint screen destroyed before an answer (as on a rotation) cancels its request: no request is left for a touch.
    @Test
    public void fingerprintScreenDestroyedUnansweredCancelsItsRequest() {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Robolectric.buildActivity(FingerMainActivity.class, new Intent().putExtra("receiver", receiver())).setup().destroy();
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        ShadowLooper.idleMainLooper();

        assertEquals(0, answers.size());
    }
}
