package com.dalleria.cert;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final CertInputActivity owner;

    NoOpClickListener(CertInputActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
