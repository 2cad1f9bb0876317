/*
 * Checks the typed PIN against the screen's certificate through the shared certificate manager and
 * shows a dialog for the outcome.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWSidManager;
import com.dalleria.ksw.RSKSWUtils;

final class PasswordCheckClickListener implements View.OnClickListener {
    final CertPasswordActivity activity;

    PasswordCheckClickListener(CertPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        byte[] password = null;

        String pwdString = activity.pinField.getText().toString();

        // For a bio-PIN certificate the password is the encoded PIN followed directly by the E2
        // value, with no separator between them. Other certificates use the typed text as it is.
        if (activity.certificate.isBioPin()) {
            String cryptPassword = null;
            try {
                cryptPassword = RSKSWUtils.encode(pwdString.getBytes(), 2);
            } catch (RSKSWException e) {
                RSKSWLog.printStackTrace(e);
            }
            String imeiString = KeyHelper.getE2();
            pwdString = cryptPassword + "" + imeiString;
        }
        password = pwdString.getBytes();
        RSKSWCertManager certManager = RSKSWCertManager.getInstance(activity.getApplicationContext());
        // checkPassword returns a boolean, and that result picks which of the two dialog calls
        // runs.
        boolean result = certManager.checkPassword(activity.certificate, password);
        if (result) {
            activity.showErrorDialog(com.dalleria.crypto.RsaPublicKey.keyName(""), RSKSWSidManager.decode(""));
        } else {
            activity.showErrorDialog(com.dalleria.crypto.RsaPublicKey.keyName(""), RSKSWSidManager.decode(""));
        }
    }
}
