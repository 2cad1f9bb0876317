package com.dalleria.cert;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainMenuActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DialogDismissListener(MainMenuActivity activity) {
        owner = activity;
    }
}
