package com.quarira.transkey;

import android.view.View;

/** Told when the keypad dialog has made its views. */
public interface TransKeyDialogListener {
    void onDialogCreated(TransKeyDialog dialog, View view);
}
