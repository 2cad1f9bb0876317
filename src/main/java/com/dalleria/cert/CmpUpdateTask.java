/*
 * Runs a certificate update for a bio-PIN certificate as a background job and reports the outcome
 * to the update screen. It reads the PIN from the screen's input and turns it into the update
 * password. It then calls the update client's init, main, final and save steps in that order,
 * since each step builds on the one before. A failing step stores a code and detail text on the
 * activity, posts message 1 to its handler and stops. Success posts the same message with an empty
 * detail.
 */
package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWDefine;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWSidManager;
import com.dalleria.ksw.RSKSWUtils;

final class CmpUpdateTask implements Runnable {
    final CertUpdateActivity activity;

    @Override
    public void run() {

        final CertUpdateActivity activity = this.activity;
        String pwdString = activity.pinInput.getText().toString();

        // Only bio-PIN certificates take this path; for any other certificate run posts no message
        // at all.
        if (activity.cert.isBioPin()) {
            RSKSWCmp updateCmp = new RSKSWCmp(activity.getApplicationContext(), "snoopy.yessign.or.kr", 4512, 200);
            final String imeiString = null;

            updateCmp.setCertPwdModeBioPin(imeiString);
            String e2ValueString = null;
            // The bio PIN password is the encoded PIN joined with the E2 value
            try {
                // The encoded PIN is kept in its own variable, apart from the joined password,
                // because updateFinal later needs the encoded PIN alone.
                e2ValueString = RSKSWUtils.encode(pwdString.getBytes(), 2);
                pwdString = e2ValueString + "|" + KeyHelper.getE2();
            } catch (RSKSWException e) {
                // The exception's error code becomes the result code the activity reads once
                // message 1 arrives.
                activity.resultCode = "" + e.errorCode;
                activity.resultDetail = "인증서 암호가 잘못됨.";
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
                return;
            }

            try {
                RSKSWLog.e("raon", RSKSWSidManager.decode(""));

                // updateInit can fail either by returning a negative number or by throwing, and
                // both cases end the task with message 1.
                int result = updateCmp.updateInit(activity.cert, pwdString.getBytes(), null);
                if (result < 0) {
                    activity.resultCode = "" + result;
                    activity.resultDetail = RSKSWException.decode("") + updateCmp.cmpErrMsg();
                    activity.handler.sendMessage(activity.handler.obtainMessage(1));
                    return;
                }

            } catch (RSKSWException e) {
                RSKSWLog.printStackTrace(e);
                activity.resultCode = "" + e.errorCode;
                activity.resultDetail = "updateInit fail.";
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
                return;

            }

            // A negative result such as -1 is stored as the string "-1" in resultCode before the
            // task stops.
            int result = updateCmp.updateMain();
            if (result < 0) {

                activity.resultCode = "" + result;
                activity.resultDetail = RSKSWSidManager.decode("") + updateCmp.getCmpError();
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
                return;
            }

            // updateFinal gets only the encoded PIN, not the joined password, along with the
            // fingerprint certificate mode.
            result = updateCmp.updateFinal(e2ValueString.getBytes(), activity.cert, RSKSWDefine.RSKSWConstCertMode_BIO_FINGERPRINT,
                    RSKSWException.decode(""));
            if (result < 0) {
                activity.resultCode = "" + result;
                activity.resultDetail = "cmpFinal fail.";
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
                return;
            }

            // Success and failure both post message 1 and both store cmpSave's result as
            // resultCode; they differ in its sign and in resultDetail, which is empty only on
            // success.
            result = updateCmp.cmpSave();
            RSKSWLog.e("raon", RSKSWSidManager.decode("") + result);
            if (result < 0) {
                activity.resultCode = "" + result;
                activity.resultDetail = "cmpFinal fail.";
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
            } else {
                activity.resultCode = "" + result;
                activity.resultDetail = "";
                activity.handler.sendMessage(activity.handler.obtainMessage(1));
            }

        }
    }

    /**
     * Holds the activity whose PIN input, certificate, result fields and handler run reads and
     * writes.
     */
    CmpUpdateTask(CertUpdateActivity activity) {
        this.activity = activity;
    }
}
