package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's alert that the text is shorter than its minimum: closes the alert. */
class MinPlainDialogOkListener implements DialogInterface.OnClickListener {
    MinPlainDialogOkListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
