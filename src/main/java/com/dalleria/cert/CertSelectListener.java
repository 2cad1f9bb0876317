package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

/** Opens the certificate list. */
final class CertSelectListener implements View.OnClickListener {
    final CertTestActivity activity;

    CertSelectListener(CertTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CertSelectActivity.class));
    }
}
