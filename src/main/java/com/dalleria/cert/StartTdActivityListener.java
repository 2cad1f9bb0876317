package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

/** Opens the certificate transfer (ICRP) screen. */
final class StartTdActivityListener implements View.OnClickListener {
    final CertTestActivity activity;

    StartTdActivityListener(CertTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, IcrpActivity.class));
    }
}
