package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyWebCtrl's titled alert that the symbol keypad is off: closes the alert. */
class SymbolTitledAlertListener implements DialogInterface.OnClickListener {
    SymbolTitledAlertListener(TransKeyWebCtrl owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
