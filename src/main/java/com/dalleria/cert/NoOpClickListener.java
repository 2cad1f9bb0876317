package com.dalleria.cert;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final CertPasswordActivity owner;

    NoOpClickListener(CertPasswordActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
