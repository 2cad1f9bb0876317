package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyWebCtrl's titled alert that the text is shorter than its minimum: closes the alert. */
class MinLengthTitledAlertListener implements DialogInterface.OnClickListener {
    MinLengthTitledAlertListener(TransKeyWebCtrl owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
