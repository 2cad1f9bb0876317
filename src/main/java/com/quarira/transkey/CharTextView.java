package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed character (masked) in TransKeyDialog's text input line. */
class CharTextView extends TextView {
    CharTextView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
