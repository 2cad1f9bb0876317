/*
 * Click listener that starts CertMenuActivity with an explicit intent and no extras; startActivity
 * is used, so no result comes back to CertTestActivity.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

/**
 * Click listener that opens the CertMenuActivity
 */
final class OpenCertMenuListener implements View.OnClickListener {
  final CertTestActivity activity;

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(activity, CertMenuActivity.class);
    activity.startActivity(intent);
  }

  OpenCertMenuListener(CertTestActivity activity) {
    this.activity = activity;
  }
}
