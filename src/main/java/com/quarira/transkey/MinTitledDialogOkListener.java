package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's titled alert that the text is shorter than its minimum: closes the alert. */
class MinTitledDialogOkListener implements DialogInterface.OnClickListener {
    MinTitledDialogOkListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
