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
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;

/**
 * Fingerprint user verification for authenticators whose keys live in the TEE (FingerKeyChain): the
 * fingerprint dialog unlocks the key of the KeyID that the sign stage found, and the answer tells the
 * sign stage to sign (final_result), or why not.
 */
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessDlgHelper {

    public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity activity, AsmDatabase asmDb, AuthDatabase authDb, Handler handler) {
        super(activity, asmDb, authDb, handler);
    }

    @Override
    public boolean isEvaluate(Bundle extra) {
        FingerprintManager manager = m_context.getSystemService(FingerprintManager.class);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isEnrollment(Bundle extra) {
        return isEvaluate(extra);
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean err, Bundle extra) {
        return true;
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        verify(3, aaid, userInfoBundle, null);
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        verify(5, aaid, userInfoBundle, null);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        verify(ASMAuthenticateHandler.Stage08_CallAuthSign, aaid, userInfoBundle,
                userInfoBundle.getByteArray(AsmConstants.KEY_KEY_ID));
    }

    private void verify(int stage, byte[] aaid, Bundle result, byte[] keyId) {
        if (!result.containsKey(AsmConstants.KEY_RESULT_CODE)) {
            boolean biometric = Build.VERSION.SDK_INT >= 28 && OMSFingerPrintManager.IsUseBiometric();
            Intent intent = new Intent(m_context, biometric ? BiometricPromptMainAcitivity.class : FingerMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FingerMainActivity.EXTRA_TEE_KEY_ID, keyId);
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);
            return;
        }
        Bundle data = new Bundle();
        switch (result.getInt(AsmConstants.KEY_RESULT_CODE)) {
            case AsmConstants.CODE_ZERO_HB:
                if (stage == ASMAuthenticateHandler.Stage08_CallAuthSign) {
                    data.putBoolean(AsmConstants.KEY_FINAL_RESULT, true);
                } else {
                    data.putByteArray(AsmConstants.KEY_UV_TOKEN, new TokenVerifier().generateVerificationToken(m_context, null, aaid));
                }
                break;
            case AsmConstants.CODE_1_TC:
                data.putBoolean(AsmConstants.USER_CANCEL, true);
                break;
            case AsmConstants.CODE_MINUS_TWO:
                data.putBoolean(AsmConstants.WRAP_FAIL, true);
                break;
            default:
                data.putBoolean(AsmConstants.VERIFY_FAIL, true);
                break;
        }
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }
}
