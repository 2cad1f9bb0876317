package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;

/** Changes the selected certificate's password: current, new and repeated new password. */
final class PasswordConfirmClickListener implements View.OnClickListener {
    final CertPasswordActivity activity;

    PasswordConfirmClickListener(CertPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String current = activity.statusView.getText().toString();
        String changed = activity.titleView.getText().toString();
        int rc = RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED;
        if (changed.equals(activity.detailView.getText().toString())) {
            RSKSWCertManager certManager = RSKSWCertManager.getInstance(activity.getApplicationContext());
            rc = certManager.checkComplexity(changed.getBytes());
            if (rc == 0) {
                rc = certManager.changePassword(activity.certificate, current.getBytes(), changed.getBytes());
            }
        }
        activity.showDialog(activity.getTitle().toString(), rc == 0 ? "OK" : new RSKSWException(rc).getMessage());
    }
}
