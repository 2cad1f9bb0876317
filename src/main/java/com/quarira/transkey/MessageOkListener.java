package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyDialog's alert that the symbol keypad is off: closes the alert. */
class MessageOkListener implements DialogInterface.OnClickListener {
    MessageOkListener(TransKeyDialog owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
