package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A character shown again (masked) in TransKeyView's text input line. */
class InputTextView extends TextView {
    InputTextView(TransKeyView owner, Context context) {
        super(context);
    }
}
