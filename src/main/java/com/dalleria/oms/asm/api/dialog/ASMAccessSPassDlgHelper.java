package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.database.AuthDatabase;

/**
 * User verification by Samsung Pass (fingerprint or iris, by bioType): starts SPassManagerActivitry
 * and turns its answer into the handler's result.
 */
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper {
    private final int mBioType;

    public ASMAccessSPassDlgHelper(ASMProcessorActivity activity, AsmDatabase asmDb, AuthDatabase authDb, Handler handler,
            int bioType, AdditionalInfoContext additionalInfo, String appId) {
        super(activity, asmDb, authDb, handler);
        mBioType = bioType;
    }

    @Override
    public boolean isEvaluate(Bundle extra) {
        return new SPassManagerActivitry().isPassEvaluate(m_context);
    }

    @Override
    public boolean isEnrollment(Bundle extra) {
        return mBioType == 2 ? new SPassManagerActivitry().isPassEnrollmentIrisPrint(m_context)
                : new SPassManagerActivitry().isPassEnrollmentFingerPrint(m_context);
    }

    @Override
    public boolean resetEnrollment(String aaid, boolean err, Bundle extra) {
        return true;
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        open(3, userInfoBundle, "reg");
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        open(5, userInfoBundle, "reg");
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle userInfoBundle, Bundle uiStringsBundle) {
        open(AsmConstants.CODE_FOUR, userInfoBundle, null);
    }

    private void open(int stage, Bundle result, String reg) {
        if (result.size() == 0) {
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reg", reg);
            m_context.startActivity(intent);
            return;
        }
        Bundle data = new Bundle();
        int code = result.getInt(AsmConstants.KEY_RESULT_CODE, -1);
        if (code == AsmConstants.CODE_ZERO_HB) {
            data.putByteArray(AsmConstants.KEY_UV_TOKEN, result.getByteArray(AsmConstants.KEY_UV_TOKEN));
        } else if (code == AsmConstants.CODE_1_TC) {
            data.putBoolean(AsmConstants.USER_CANCEL, true);
        } else {
            data.putBoolean(AsmConstants.SAMSUNG_FAIL, true);
            data.putShort(AsmConstants.KEY_SAMSUNG_FAIL_CODE, result.getShort(AsmConstants.KEY_SAMSUNG_FAIL_CODE));
        }
        Message msg = m_handler.obtainMessage(stage);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }
}
