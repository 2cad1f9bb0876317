/*
 * Runnable that runs the certificate update for the activity's certificate and password, then
 * hands the outcome back through the activity's handler. Success and failure end in the same path:
 * either way a result code and message are read from activity.resultMap under the same two keys,
 * copied into resultCode and resultMessage, and what=1 is posted.
 */
package com.dalleria.cert;

import android.content.Context;

import com.dalleria.crypto.CertificatePolicies;
import com.dalleria.crypto.CryptoModule;
import com.dalleria.crypto.CryptoStrings;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;

/**
 * Background task that runs the certificate update and reports the result
 */
final class CertUpdateTask implements Runnable {
  final CertUpdateActivity activity;

  CertUpdateTask(CertUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    new CryptoModule();
    Context context = activity.getApplicationContext();
    RSKSWCertManager certManager = RSKSWCertManager.getInstance(context);
    try {
      // The password text is converted with the platform default charset, and the map returned by
      // update replaces activity.resultMap.
      activity.resultMap = certManager.update(activity.certificate, activity.passwordField.getText().toString().getBytes(), "", 4512, 200);
    } catch (RSKSWException e) {
      // On failure the error code and message go into the current resultMap under the same keys
      // read below, so the handler sees failures the same way it sees results.
      activity.resultMap.put(CryptoStrings.decode(""), "" + e.errorCode);
      activity.resultMap.put(CertificatePolicies.decode(""), e.getMessage());
      e.printStackTrace();
    }
    activity.resultCode = (String) activity.resultMap.get(CryptoStrings.decode(""));
    activity.resultMessage = (String) activity.resultMap.get(CertificatePolicies.decode(""));
    // what=1 is posted even after an exception, so the handler must use resultCode and
    // resultMessage to tell success from failure.
    activity.handler.sendMessage(activity.handler.obtainMessage(1));
  }
}
