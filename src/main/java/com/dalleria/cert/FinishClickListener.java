package com.dalleria.cert;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final CertDetailActivity owner;

    @Override
    public void onClick(View v) {
        owner.finish();
    }

    FinishClickListener(CertDetailActivity activity) {
        owner = activity;
    }
}
