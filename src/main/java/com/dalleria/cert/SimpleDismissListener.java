package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Simple dismiss-only dialog listener for CertImportActivity
 */
final class SimpleDismissListener implements DialogInterface.OnClickListener {
  final CertImportActivity activity;

  SimpleDismissListener(CertImportActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.dialog.dismiss();
  }
}
