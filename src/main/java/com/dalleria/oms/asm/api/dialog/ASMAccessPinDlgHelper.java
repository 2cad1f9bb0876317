package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.EncryptedBlob;

/**
 * User verification by PIN: starts NewPinActivity (a new PIN typed twice at enrollment, the PIN
 * checked otherwise) and turns its answer into the handler's user verification result.
 */
public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {
    // The PIN screen, NewPinActivity, and its requests: a new PIN, or the PIN checked against the stored
    // passcode. The request is its only intent extra whose key is not hidden ("req").
    private static final String PIN_SCREEN = "com.dalleria.oms.asm.api.dialog.ui.pin.NewPinActivity";
    static final int REQUEST_NEW_PIN = 1;
    static final int REQUEST_CHECK_PIN = 2;

    public ASMAccessPinDlgHelper(ASMProcessorActivity activity, AsmDatabase asmDb, AuthDatabase authDb, Handler handler) {
        super(activity, asmDb, authDb, handler);
    }

    @Override
    public boolean isEvaluate(Bundle extra) {
        return true;
    }

    /** A PIN is set when the authenticator's config holds a passcode. */
    @Override
    public boolean isEnrollment(Bundle extra) {
        String aaid = extra == null ? null : extra.getString(AsmConstants.KEY_AAID);
        EncryptedBlob config = aaid == null ? null : m_authDbHelper.loadConfig(aaid.getBytes());
        return config != null && config.getIv() != null;
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean err, Bundle extra) {
        return m_authDbHelper.resetConfig(aaid.getBytes());
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        if (userInfoBundle.size() == 0) {
            startPin(REQUEST_NEW_PIN);
            return;
        }
        byte[] wrapKey = userInfoBundle.getByteArray(AsmConstants.KEY_WRAP_KEY);
        if (userInfoBundle.getInt(AsmConstants.KEY_RESULT_CODE, -1) == AsmConstants.CODE_ZERO_HB && wrapKey != null) {
            userInfoBundle.putByteArray(AsmConstants.KEY_UV_TOKEN,
                    new TokenVerifier().generateVerificationToken(m_context, wrapKey, aaid));
        }
        answer(3, userInfoBundle);
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        if (userInfoBundle.size() == 0) {
            startPin(REQUEST_CHECK_PIN);
        } else {
            answer(5, userInfoBundle);
        }
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        if (userInfoBundle.size() == 0) {
            startPin(REQUEST_CHECK_PIN);
        } else {
            answer(AsmConstants.CODE_FOUR, userInfoBundle);
        }
    }

    private void startPin(int request) {
        Intent intent = new Intent().setClassName(m_context, PIN_SCREEN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("req", request);
        m_context.startActivity(intent);
    }

    // NewPinActivity's answer (resultCode 0 verified, 1 cancelled, 5 verification failed, 6 network
    // failure, else error) as the flags that the stage handlers read.
    private void answer(int stage, Bundle result) {
        Bundle data = new Bundle();
        int code = result.getInt(AsmConstants.KEY_RESULT_CODE, -1);
        if (code == AsmConstants.CODE_ZERO_HB && result.getByteArray(AsmConstants.KEY_UV_TOKEN) != null) {
            data.putByteArray(AsmConstants.KEY_UV_TOKEN, result.getByteArray(AsmConstants.KEY_UV_TOKEN));
            data.putByteArray(AsmConstants.KEY_WRAP_KEY, result.getByteArray(AsmConstants.KEY_WRAP_KEY));
        } else if (code == AsmConstants.CODE_1_TC) {
            data.putBoolean(AsmConstants.USER_CANCEL, true);
        } else if (code == AsmConstants.CODE_FIVE) {
            data.putBoolean(AsmConstants.VERIFY_FAIL, true);
            data.putString(AsmConstants.KEY_LOCK_STATUS_INFO, result.getString(AsmConstants.KEY_LOCK_STATUS_INFO));
        } else if (code == AsmConstants.CODE_SIX_HA) {
            data.putBoolean(AsmConstants.NETWORK_ERROR, true);
        } else {
            data.putBoolean(AsmConstants.INTERNAL_ERROR, true);
        }
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }
}
