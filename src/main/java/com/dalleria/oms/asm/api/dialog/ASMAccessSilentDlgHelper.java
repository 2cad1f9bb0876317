package com.dalleria.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;

/**
 * An authenticator without user verification: no dialog, the user verification token is issued at
 * once.
 */
public class ASMAccessSilentDlgHelper extends ASMAccessDlgHelper {

    public ASMAccessSilentDlgHelper(ASMProcessorActivity activity, AsmDatabase asmDb, AuthDatabase authDb, Handler handler) {
        super(activity, asmDb, authDb, handler);
    }

    @Override
    public boolean isEvaluate(Bundle extra) {
        return true;
    }

    @Override
    public boolean isEnrollment(Bundle extra) {
        return true;
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean err, Bundle extra) {
        return true;
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        issue(3, aaid);
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        issue(5, aaid);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        issue(AsmConstants.CODE_FOUR, aaid);
    }

    private void issue(int stage, byte[] aaid) {
        Bundle data = new Bundle();
        byte[] token = new TokenVerifier().generateVerificationToken(m_context, null, aaid);
        if (token == null) {
            data.putBoolean(AsmConstants.INTERNAL_ERROR, true);
        } else {
            data.putByteArray(AsmConstants.KEY_UV_TOKEN, token);
        }
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }
}
