/*
 * Closes the password screen on click by finishing its activity, without reading or checking any
 * input.
 */
package com.dalleria.cert;

import android.view.View;

final class PasswordCancelClickListener implements View.OnClickListener {
    final CertPasswordActivity activity;

    PasswordCancelClickListener(CertPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
