package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's alert that the symbol keypad is off: closes the alert. */
class PlainDialogOkListener implements DialogInterface.OnClickListener {
    PlainDialogOkListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
