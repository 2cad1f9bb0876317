package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyDialog's alert that the text is shorter than its minimum: closes the alert. */
class MinLengthOkListener implements DialogInterface.OnClickListener {
    MinLengthOkListener(TransKeyDialog owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
