package com.dalleria.cert;

import android.app.AlertDialog;
import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;

/** Asks before the selected certificate is deleted; deleting closes the certificate's menu. */
final class ConfirmDialog {
    private final Context context;
    private final MainMenuActivity owner;

    ConfirmDialog(Context context, MainMenuActivity owner) {
        this.context = context;
        this.owner = owner;
    }

    void showDialog() {
        new AlertDialogHelper(context, owner.certificate.getSubjectDn(), "Delete?").getAlertDialog()
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    RSKSWCertManager.getInstance(context).delCert(owner.certificate);
                    owner.finish();
                })
                .setNegativeButton(android.R.string.cancel, new DialogDismissListener(owner))
                .show();
    }
}
