package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's titled alert that the symbol keypad is off: closes the alert. */
class TitledDialogOkListener implements DialogInterface.OnClickListener {
    TitledDialogOkListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
