/*
 * Holds the state of one ASM registration run as an Android Handler. It keeps the raw request
 * string, the activity and both databases, plus stage numbers from ready through returning the
 * response. The parsed request is obtained by calling createRegisterRequest.
 */
package com.dalleria.oms.asm.api;

import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.auth.database.AuthDatabase;

public class ASMRegProc extends Handler {
    /**
     * The stage numbers run in processing order. Stage03 and Stage05 equal the message codes 3 and
     * 5 that the finger helper posts from its setup and register paths.
     */
    public static final int Stage00_Ready = 0;
    public static final int Stage01_Start = 1;
    public static final int Stage02_Enrollment = 2;
    public static final int Stage03_EnrollmentUVTokenWrapKey = 3;
    public static final int Stage04_Verification = 4;
    public static final int Stage05_VerificationUVTokenWrapKey = 5;
    public static final int Stage06_GenerateRegisterCmd = 6;
    public static final int Stage07_CallAuthRegister = 7;
    public static final int Stage08_CheckRegisterCmdResp = 8;
    public static final int Stage09_GenerateRegisterOut = 9;
    public static final int Stage10_ReturnRegisterResponse = 10;
    public static final int Stage11_ResetEnrollment = 11;

    protected ASMProcessorActivity mActivity;
    protected String mASMRequestString;
    protected RegisterRequest mASMRequest;
    protected short mASMResponseCode;
    protected AuthInfoRecord mSelectedAuthenticator;

    protected AsmDatabase mASMDbHelper;
    protected AuthDatabase mAuthDbHelper;
    protected int mCurrentStage;

    public ASMRegProc() {}

    public ASMRegProc(ASMProcessorActivity activity, String requestString, AsmDatabase asmDbHelper, AuthDatabase authDbHelper) {
        mActivity = activity;
        mASMRequestString = requestString;

        mASMDbHelper = asmDbHelper;
        mAuthDbHelper = authDbHelper;
    }

    /**
     * Parses mASMRequestString with RegisterRequest.parse. Any exception is printed and the method
     * returns null, so callers must check the result before using it.
     */
    public RegisterRequest createRegisterRequest() {
        try {
            return RegisterRequest.parse(mASMRequestString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
