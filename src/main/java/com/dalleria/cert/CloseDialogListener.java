package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener for CertInputActivity
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
  final CertInputActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.dialog.dismiss();
  }

  CloseDialogListener(CertInputActivity activity) {
    this.activity = activity;
  }
}
