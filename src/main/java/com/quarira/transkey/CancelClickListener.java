package com.quarira.transkey;

import android.view.View;

/** TransKeyDialog's cancel button: the same as its keypad's cancel key. */
class CancelClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    CancelClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onKey(new KeyButton(v.getContext(), -10));
    }
}
