/*
 * Click listener that cancels the dialog it is attached to; cancel() rather than dismiss() also
 * fires any cancel listener set on that dialog.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for ConfirmDialogActivity
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
  final ConfirmDialogActivity activity;

  CancelDialogListener(ConfirmDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
