/*
 * Click listener that opens ConfirmDialog2 with a sign-type extra set to 4.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.CertificatePolicies;

/**
 * Click listener for brief sign (type 4)
 */
final class OpenBriefSignListener implements View.OnClickListener {
  final MainMenuActivity activity;

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(activity, ConfirmDialog2.class);
    // The value 4 equals ServerConfig.TYPE_BRIEF_SIGN and the signType that SignHandler routes to
    // Signer.briefSign.
    intent.putExtra(CertificatePolicies.decode(""), 4);
    activity.startActivity(intent);
  }

  OpenBriefSignListener(MainMenuActivity activity) {
    this.activity = activity;
  }
}
