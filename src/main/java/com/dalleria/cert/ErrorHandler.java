package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWSidManager;

final class ErrorHandler extends Handler {
    final CertificateViewActivity owner;

    ErrorHandler(CertificateViewActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.showError(RSKSWException.anyValidIdentifierName(""),
                    RSKSWSidManager.anyValidIdentifierName(""));
            owner.finish();
        }
    }
}
