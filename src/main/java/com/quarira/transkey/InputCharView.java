package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed character (masked) in TransKeyView's text input line. */
class InputCharView extends TextView {
    InputCharView(TransKeyView owner, Context context) {
        super(context);
    }
}
