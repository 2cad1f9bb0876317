package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Simple dialog listener that dismisses the clicked dialog
 */
final class DialogDismissListener2 implements DialogInterface.OnClickListener {
  final MainMenuActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  DialogDismissListener2(MainMenuActivity activity) {
    this.activity = activity;
  }
}
