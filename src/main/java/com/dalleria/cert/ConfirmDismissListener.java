package com.dalleria.cert;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final ConfirmDialog2 owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialog.dismiss();
    }

    ConfirmDismissListener(ConfirmDialog2 dialogOwner) {
        owner = dialogOwner;
    }
}
