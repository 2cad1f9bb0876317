/*
 * Moves a registration request through numbered stages in handleMessage and keeps the stage
 * reached in mCurrentStage. Stage 1 builds the request, looks up the chosen authenticator and then
 * sends stage 2. A failure at either step sets response code 1 and sends stage 10, which passes
 * that code to the activity.
 */
package com.dalleria.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.database.AuthDatabase;

public class ASMRegProcTZ extends ASMRegProc {

    public ASMRegProcTZ(ASMProcessorActivity processorActivity, String st, AsmDatabase asmStorageHelper, AuthDatabase authStorageHelper) {
        super(processorActivity, st, asmStorageHelper, authStorageHelper);
    }

    @Override
    public void handleMessage(Message msg) {

        // A message without a stage continues the current stage
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }

        // Stages 2 to 5 only record themselves as current here, so a later message with what 0
        // re-enters that stage.
        switch (msg.what) {
            case 5: {
                mCurrentStage = 5;
            }
            break;
            case 4: {
                mCurrentStage = 4;

            }
            break;
            case 2: {
                mCurrentStage = 2;

            }
            break;
            case 3: {
                mCurrentStage = 3;

            }
            break;
            case 1: {

                mCurrentStage = 1;

                mASMRequest = createRegisterRequest();
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    // Returning here stops stage 1 from also sending stage 2.
                    return;
                }

                // getAuthenticatorIndex returns a Short that is unboxed here, so the request must
                // carry an index.
                short authenticatorIndex = mASMRequest.getAuthenticatorIndex();
                mSelectedAuthenticator = mASMDbHelper.getAuthenticatorInfoByIndex(authenticatorIndex);
                if (mSelectedAuthenticator == null) {
                    // 선택한 인증장치의 정보를 찾을 수 없습니다.
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    return;
                }
                sendEmptyMessage(2);
            }
            break;
            case 10: {
                mCurrentStage = 10;
                mActivity.returnErrorResponseFromHelper(mASMResponseCode);
            }
            break;
        }
    }

}
