package com.dalleria.cert;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final CertPasswordActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.alertDialog.dismiss();
    }

    DismissDialogListener(CertPasswordActivity activity) {
        this.activity = activity;
    }
}
