package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ErrorDialogOwner owner;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.dialog.dismiss();
    }

    DismissDialogListener(ErrorDialogOwner dialogOwner) {
        owner = dialogOwner;
    }
}
