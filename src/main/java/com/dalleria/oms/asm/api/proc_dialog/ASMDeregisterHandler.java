package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.assertion.KeyDeregisterHandler;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.tlv.KeyAuthMessage;
import com.dalleria.oms.auth.tlv.ShortValueMessage;

import etri.fido.auth.common.AuthException;
import etri.fido.utility.Base64URLHelper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The Deregister request: builds the deregister command for the key (authenticator index, AppID, KeyID,
 * KHAccessToken), lets the software authenticator delete it, drops the ASM's registration and answers
 * the FIDO client.
 */
public class ASMDeregisterHandler extends Handler {
    public static final int Stage01_Start = 1;
    public static final int Stage02_ReturnResponse = 2;

    private ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDatabase mAsmDb;
    private final AuthDatabase mAuthDb;
    private Context mContext;
    private int mCurrentStage;
    private short mStatusCode;

    public ASMDeregisterHandler(ASMProcessorActivity activity, String request, AsmDatabase asmDb, AuthDatabase authDb) {
        mActivity = activity;
        mRequest = request;
        mAsmDb = asmDb;
        mAuthDb = authDb;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
    }

    public int getCurrentStage() {
        return mCurrentStage;
    }

    public void startStage() {
        Message msg = new Message();
        msg.what = Stage01_Start;
        handleMessage(msg);
    }

    public void release() {
        mActivity = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }
        switch (msg.what) {
            case Stage01_Start:
                mCurrentStage = Stage01_Start;
                mAuthDb.beginTransaction();
                mAsmDb.beginTransaction();
                mStatusCode = deregister();
                sendEmptyMessage(Stage02_ReturnResponse);
                break;
            case Stage02_ReturnResponse:
                mCurrentStage = Stage02_ReturnResponse;
                if (mStatusCode == 0) {
                    mAuthDb.commitTransaction();
                    mAsmDb.setTransactionSuccessful();
                }
                mAuthDb.endTransaction();
                mAsmDb.endTransaction();
                ASMResponse response = new ASMResponse();
                response.setStatusCode(mStatusCode);
                Bundle result = new Bundle();
                result.putString(AsmConstants.KEY_MESSAGE, response.toJson());
                mActivity.responseToFidoClient(result, Activity.RESULT_OK);
                break;
        }
    }

    private short deregister() {
        try {
            ASMRequest request = ASMRequest.fromJson(mRequest);
            DeregisterIn args = DeregisterIn.fromJson(new JSONObject(mRequest).getJSONObject("args").toString());
            if (request == null || request.getAuthenticatorIndex() == null || args == null
                    || args.getAppID() == null || args.getKeyID() == null) {
                return 1;
            }
            AuthInfoRecord authenticator = mAsmDb.getAuthenticatorInfoByIndex(request.getAuthenticatorIndex());
            if (authenticator == null) {
                return 1;
            }
            byte[] appId = args.getAppID().getBytes(StandardCharsets.UTF_8);
            KeyAuthMessage cmd = new KeyAuthMessage();
            cmd.setMode((byte) authenticator.getErrorCode());
            cmd.setOptionalData(appId);
            cmd.setDataBlock(Base64URLHelper.decode(args.getKeyID()));
            cmd.setTrailer(ASMUtility.generateKHAccessToken(appId, mAsmDb.getAsmTokenBytes(authenticator.getTrId()),
                    ASMUtility.getPersonaId(mContext), ASMUtility.getCallerID(mContext)));
            ShortValueMessage answer = ShortValueMessage.parse(new KeyDeregisterHandler().deregisterKey(mContext, cmd.encode()));
            if (answer.getStatus() != 0) {
                return answer.getStatus() == 2 ? (short) 2 : (short) 1;
            }
            return mAsmDb.deleteRegisterInfo(args.getAppID(), args.getKeyID()) ? (short) 0 : (short) 1;
        } catch (AuthException e) {
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }
}
