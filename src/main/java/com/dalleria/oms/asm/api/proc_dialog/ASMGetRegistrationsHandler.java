package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.GetRegistrationsOut;
import com.dalleria.oms.asm.command.GetRegistrationsResponse;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.asm.utility.ASMUtility;

import etri.fido.utility.Base64URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetRegistrations request: for the authenticator of the request's index, the AppIDs that this
 * caller and persona registered, each with its KeyIDs.
 */
public class ASMGetRegistrationsHandler extends Handler {
    private ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDatabase mAsmDb;
    private Context mContext;

    public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String request, AsmDatabase asmDb) {
        mActivity = activity;
        mRequest = request;
        mAsmDb = asmDb;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            mActivity.responseToFidoClient(getRegistrations(null).getExtras(), Activity.RESULT_OK);
        }
    }

    public Intent getRegistrations(Intent data) {
        GetRegistrationsResponse response = new GetRegistrationsResponse();
        AuthInfoRecord authenticator = null;
        try {
            ASMRequest request = ASMRequest.fromJson(mRequest);
            if (request != null && request.getAuthenticatorIndex() != null) {
                authenticator = mAsmDb.getAuthenticatorInfoByIndex(request.getAuthenticatorIndex());
            }
        } catch (Exception e) {
            authenticator = null;
        }
        if (authenticator == null) {
            response.setStatusCode((short) 1);
        } else {
            String aaid = authenticator.getTrId();
            String[] appIds = mAsmDb.getAppIds(aaid, Base64URLHelper.encodeToString(ASMUtility.getCallerID(mContext)),
                    Base64URLHelper.encodeToString(ASMUtility.getPersonaId(mContext)));
            List<AppRegistration> registrations = new ArrayList<>();
            if (appIds != null) {
                for (String appId : appIds) {
                    registrations.add(new AppRegistration(appId, mAsmDb.getKeyHandles(aaid, appId)));
                }
            }
            GetRegistrationsOut out = new GetRegistrationsOut();
            out.setAppRegs(registrations.toArray(new AppRegistration[0]));
            response.setStatusCode((short) 0);
            response.setResponseData(out);
        }
        Intent intent = new Intent();
        intent.putExtra(AsmConstants.KEY_MESSAGE, response.toJson());
        return intent;
    }
}
