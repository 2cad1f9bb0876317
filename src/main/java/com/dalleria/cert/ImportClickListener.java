/*
 * Button listener that forwards each click to IcrpActivity.import2Start, keeping no state besides
 * the activity it was built with.
 */
package com.dalleria.cert;

import android.view.View;

/**
 * Import button click listener
 */
final class ImportClickListener implements View.OnClickListener {
  final IcrpActivity activity;

  ImportClickListener(IcrpActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.import2Start();
  }
}
