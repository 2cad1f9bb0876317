package com.priretec.fido.sw.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.auth.database.AuthDatabase;

/**
 * The user verification of an authenticator that is not among the pre-set dialog helpers' AAIDs: the
 * dialog helper is chosen by the user verification method that the ASM lists for it (UAF: 2
 * fingerprint, 4 passcode; any other needs no dialog).
 */
public class ASMAccessDlgSDKHelper {
    private static final int USER_VERIFY_FINGERPRINT = 0x02;
    private static final int USER_VERIFY_PASSCODE = 0x04;

    private final ASMAccessDlgHelper mHelper;
    private final Handler mHandler;
    private final String mAaid;

    private ASMAccessDlgSDKHelper(ASMAccessDlgHelper helper, Handler handler, String aaid) {
        mHelper = helper;
        mHandler = handler;
        mAaid = aaid;
    }

    public static ASMAccessDlgSDKHelper getInstance(Context context, AsmDatabase asmDb, AuthDatabase authDb,
            Handler handler, String aaid, ASMProcessorActivity activity) {
        AuthInfoRecord info = asmDb.getAuthenticatorInfoByAaid(aaid);
        int userVerification = info == null ? 0 : info.getCount();
        ASMAccessDlgHelper helper;
        if ((userVerification & USER_VERIFY_PASSCODE) != 0) {
            helper = new ASMAccessPinDlgHelper(activity, asmDb, authDb, handler);
        } else if ((userVerification & USER_VERIFY_FINGERPRINT) != 0) {
            helper = new ASMAccessOSFingerDlgHelper(activity, asmDb, authDb, handler);
        } else {
            helper = new ASMAccessSilentDlgHelper(activity, asmDb, authDb, handler);
        }
        helper.setContext(context);
        return new ASMAccessDlgSDKHelper(helper, handler, aaid);
    }

    private Bundle withAaid(Bundle addInfo) {
        Bundle options = addInfo == null ? new Bundle() : addInfo;
        options.putString(AsmConstants.KEY_AAID, mAaid);
        return options;
    }

    public boolean isEnrollment(Bundle addInfo) {
        return mHelper.isEnrollment(withAaid(addInfo));
    }

    /** Clears the enrollment, then lets the handler go on with its current stage. */
    public void resetEnrollment(Bundle data, Bundle addInfo) {
        mHelper.resetEnrollment(mAaid, false, withAaid(addInfo));
        mHandler.sendMessage(mHandler.obtainMessage(0));
    }

    /**
     * Opens the dialog for the requesting stage: a Register's enrollment or verification stage, any
     * other for authentication. A non-empty data bundle is the dialog's answer, handed back to it.
     */
    public void openAuthDlg(Bundle data, int stage, Bundle addInfo) {
        byte[] aaid = mAaid.getBytes();
        if (stage == ASMRegProc.Stage02_Enrollment) {
            mHelper.openSetupDialog(aaid, data, withAaid(addInfo));
        } else if (stage == ASMRegProc.Stage04_Verification) {
            mHelper.openRegisterInputDialog(aaid, data, withAaid(addInfo));
        } else {
            mHelper.openAuthenticateInputDialog(aaid, data, withAaid(addInfo));
        }
    }
}
