package com.dalleria.cert;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
    final CertPasswordActivity activity;

    FinishClickListener2(CertPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
