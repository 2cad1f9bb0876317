package com.dalleria.cert;

import android.view.View;

/**
 * Import button click listener
 */
final class ImportClickListener implements View.OnClickListener {
  final CertImportActivity activity;

  ImportClickListener(CertImportActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.import2Start();
  }
}
