package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.command.AuthenticatorInfo;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.command.GetInfoResponse;
import com.dalleria.oms.asm.command.Version;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.asm.utility.JsonHelper;
import com.priretec.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GetInfo request: the authenticators that the ASM keeps (those in ALLOWED_AAID_LIST when the
 * client gives one), as the GetInfoResponse's AuthenticatorInfo list.
 */
public class ASMGetInfoHandler extends Handler {
    private Context mContext;
    private final String mRequest;
    private final AsmDatabase mAsmDb;
    private ASMProcessorActivity mActivity;

    public ASMGetInfoHandler(Context context, String request, AsmDatabase asmDb) {
        mContext = context;
        mRequest = request;
        mAsmDb = asmDb;
    }

    public void setActivity(ASMProcessorActivity activity) {
        mActivity = activity;
    }

    public void release() {
        mActivity = null;
        mContext = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && mActivity != null) {
            mActivity.responseToFidoClient(getInfo().getExtras(), Activity.RESULT_OK);
        }
    }

    public Intent getInfo() {
        GetInfoResponse response = new GetInfoResponse();
        AuthInfoRecord[] records = mAsmDb == null ? null : mAsmDb.getAuthenticatorInfos();
        if (records == null) {
            response.setStatusCode((short) 1);
        } else {
            List<AuthenticatorInfo> infos = new ArrayList<>();
            for (AuthInfoRecord record : records) {
                if (ASMProcessorActivity.ALLOWED_AAID_LIST == null
                        || Arrays.asList(ASMProcessorActivity.ALLOWED_AAID_LIST).contains(record.getTrId())) {
                    infos.add(toAuthenticatorInfo(record));
                }
            }
            GetInfoOut out = new GetInfoOut();
            out.setAuthenticators(infos.toArray(new AuthenticatorInfo[0]));
            response.setStatusCode((short) 0);
            response.setResponseData(out);
        }
        Intent intent = new Intent();
        intent.putExtra(AsmConstants.KEY_MESSAGE, response.toJson());
        return intent;
    }

    // The ASM record's fields name the columns they hold (see AsmDatabase.insertAuthenticatorInfo).
    static AuthenticatorInfo toAuthenticatorInfo(AuthInfoRecord record) {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.setAaid(record.getTrId());
        info.setAuthenticatorIndex(record.getErrorCode());
        info.setAsmVersions(fromJson(record.getDeviceId(), Version[].class));
        info.setUserEnrolled(record.isActive());
        info.setHasSettings(record.isLocked());
        info.setAssertionScheme(record.getPackageName());
        info.setAuthenticationAlgorithm(record.getStatus());
        info.setAttestationTypes(fromJson(record.getMessage(), Short[].class));
        info.setUserVerification(record.getCount());
        info.setKeyProtection(record.getVersion());
        info.setMatcherProtection(record.getAuthIndex());
        info.setAttachmentHint(record.getResultCode());
        info.setSecondFactorOnly(record.isValid());
        info.setRoamingAuthenticator(record.isEnabled());
        info.setSupportedExtensionIDs(fromJson(record.getAaid(), String[].class));
        info.setTcDisplay(record.getKeyIndex());
        info.setTcDisplayContentType(record.getKeyHandle());
        info.setTitle(record.getTimestamp());
        info.setDescription(record.getName());
        info.setIcon(record.getSubjectDN());
        return info;
    }

    private static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : JsonHelper.gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
