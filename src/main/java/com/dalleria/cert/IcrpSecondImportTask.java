package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertManager;

import java.util.Hashtable;

/** The second ICRP step: fetches the exported certificate and keys and saves them. */
final class IcrpSecondImportTask implements Runnable {
    final IcrpActivity activity;

    IcrpSecondImportTask(IcrpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Hashtable<String, String> ret = activity.protocol.import2();
        activity.resultCode = ret.get("CODE");
        activity.resultDetail = ret.get("MESSAGE");
        activity.certData = activity.protocol.getCert();
        activity.keyData = activity.protocol.getKey();
        activity.protocol.close();
        try {
            if (activity.certData != null && RSKSWCertManager.getInstance(activity.getApplicationContext())
                    .saveCert(activity.certData, activity.keyData)) {
                activity.handler.sendMessage(activity.handler.obtainMessage(5));
                return;
            }
        } catch (Exception e) {
            activity.resultDetail = e.getMessage();
        }
        activity.handler.sendMessage(activity.handler.obtainMessage(2));
    }
}
