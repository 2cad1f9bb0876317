/*
 * Dialog button listener whose onClick does nothing; because AlertDialog closes itself after a
 * button click, the button simply dismisses the dialog.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * No-op dialog listener for CertificateViewActivity
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
  final CertificateViewActivity activity;

  NoOpDialogListener(CertificateViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
