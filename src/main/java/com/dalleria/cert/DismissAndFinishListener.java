/*
 * Positive-button listener for CertSelectActivity that closes the activity's alertDialog and then
 * finishes the activity itself.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Dialog positive listener for CertSelectActivity (dismiss and finish)
 */
final class DismissAndFinishListener implements DialogInterface.OnClickListener {
  final CertSelectActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Dismissing before finish keeps the dialog window from outliving its activity.
    activity.alertDialog.dismiss();
    activity.finish();
  }

  DismissAndFinishListener(CertSelectActivity activity) {
    this.activity = activity;
  }
}
