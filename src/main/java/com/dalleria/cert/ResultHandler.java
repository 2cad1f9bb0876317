package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWSidManager;

final class ResultHandler extends Handler {
    final ConfirmDialogActivity owner;

    ResultHandler(ConfirmDialogActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.progressDialog.hide();
        if (msg.what == 0) {
            String sid = owner.channel.getSid();
            if (sid != null && !sid.isEmpty()) {
                owner.sidView.setText(sid);
            } else {
                owner.sidView.setText(com.dalleria.crypto.MessageStrings.decode( ""));
            }
        } else if (msg.what == 1) {
            byte[] serverCert = owner.channel.getServerCert();
            RSKSWChannelEncrypt.chainVerify(serverCert, null);
            if (serverCert != null && serverCert.length != 0) {
                owner.certView.setText(com.dalleria.crypto.MessageStrings.decode( ""));
            } else {
                owner.certView.setText(RSKSWSidManager.anyValidIdentifierName( ""));
            }
        } else if (msg.what == 2) {
            String resultStr = (String) msg.obj;
            owner.responseView.setText(resultStr);
            Log.e("", RSKSWSidManager.anyValidIdentifierName( "")
                    + resultStr);
            new Thread(new ResponseTask(this, resultStr)).start();
        }
    }
}
