package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.OpenSettingsResponse;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;

/**
 * The OpenSettings request. No authenticator here has a settings screen of its own: the answer is Ok
 * for an authenticator that the ASM lists with settings, Error otherwise.
 */
public class ASMOpenSettingsHandler extends Handler {
    private final ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDatabase mAsmDb;

    public ASMOpenSettingsHandler(ASMProcessorActivity activity, String request, AsmDatabase asmDb) {
        mActivity = activity;
        mRequest = request;
        mAsmDb = asmDb;
    }

    public void setContext(Context context) {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        AuthInfoRecord authenticator = null;
        try {
            ASMRequest request = ASMRequest.fromJson(mRequest);
            if (request != null && request.getAuthenticatorIndex() != null) {
                authenticator = mAsmDb.getAuthenticatorInfoByIndex(request.getAuthenticatorIndex());
            }
        } catch (Exception e) {
            authenticator = null;
        }
        OpenSettingsResponse response = new OpenSettingsResponse();
        response.setStatusCode(authenticator != null && authenticator.isLocked() ? (short) 0 : (short) 1);
        Bundle result = new Bundle();
        result.putString(AsmConstants.KEY_MESSAGE, response.toJson());
        mActivity.responseToFidoClient(result, Activity.RESULT_OK);
    }
}
