package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyWebCtrl's alert that the text is shorter than its minimum: closes the alert. */
class MinLengthAlertListener implements DialogInterface.OnClickListener {
    MinLengthAlertListener(TransKeyWebCtrl owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
