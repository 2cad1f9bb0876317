package com.dalleria.cert;

import android.view.View;

/**
 * Simple click listener that opens a ConfirmDialog via the MainMenuActivity
 */
final class ShowDialogClickListener implements View.OnClickListener {
  final MainMenuActivity activity;

  @Override
  public void onClick(View view) {
    new ConfirmDialog(activity, activity).showDialog();
  }

  ShowDialogClickListener(MainMenuActivity activity) {
    this.activity = activity;
  }
}
