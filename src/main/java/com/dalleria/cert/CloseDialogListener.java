/*
 * Button listener that dismisses the dialog held in CertPasswordActivity.dialog, which showDialog
 * sets, rather than the DialogInterface it receives.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener for CertPasswordActivity
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
  final CertPasswordActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.dialog.dismiss();
  }

  CloseDialogListener(CertPasswordActivity activity) {
    this.activity = activity;
  }
}
