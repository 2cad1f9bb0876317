package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Ends CertTestActivity's progress once the certificate manager was checked (1) or could not be had (-1). */
final class CertTestResultHandler extends Handler {
    final CertTestActivity activity;

    CertTestResultHandler(CertTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (msg.what == -1) {
            Toast.makeText(activity, "RSKSWCertManager", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
