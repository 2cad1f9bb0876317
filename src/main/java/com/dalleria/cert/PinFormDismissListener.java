/*
 * Dialog button listener that dismisses the dialog stored in PinForm.alertDialog rather than the
 * DialogInterface it receives, so that field must be set before the click.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Simple dialog dismiss listener for PinForm
 */
final class PinFormDismissListener implements DialogInterface.OnClickListener {
  final PinForm activity;

  PinFormDismissListener(PinForm activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.alertDialog.dismiss();
  }
}
