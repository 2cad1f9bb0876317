package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A character shown again (masked) in TransKeyDialog's text input line. */
class PlaceholderTextView extends TextView {
    PlaceholderTextView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
