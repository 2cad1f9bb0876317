/*
 * Dialog button listener that dismisses IcrpActivity.dialog rather than the DialogInterface it
 * receives, so that field must be set before any click.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Simple dismiss-only dialog listener for IcrpActivity
 */
final class SimpleDismissListener implements DialogInterface.OnClickListener {
  final IcrpActivity activity;

  SimpleDismissListener(IcrpActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.dialog.dismiss();
  }
}
