package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyWebCtrl's alert that the symbol keypad is off: closes the alert. */
class SymbolAlertListener implements DialogInterface.OnClickListener {
    SymbolAlertListener(TransKeyWebCtrl owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
