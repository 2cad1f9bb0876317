/*
 * Runnable that asks RSKSWCertManager for its instance using the activity as context and posts the
 * outcome to the activity's handler: what=1 when an instance came back, what=-1 when it was null.
 * Posting through the handler moves the result onto the handler's thread, where the activity can
 * update its views.
 */
package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertManager;

/**
 * Background task that reports whether the certificate manager could be obtained
 */
final class CertCheckTask implements Runnable {
  final CertTestActivity activity;

  @Override
  public void run() {
    Object certManager = RSKSWCertManager.getInstance(activity);
    if (certManager != null) {
      activity.handler.sendMessage(activity.handler.obtainMessage(1));
    } else {
      activity.handler.sendMessage(activity.handler.obtainMessage(-1));
    }
  }

  CertCheckTask(CertTestActivity activity) {
    this.activity = activity;
  }
}
