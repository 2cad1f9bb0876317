package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The masked image of a typed character in TransKeyView's input line. */
class AsteriskImageView extends ImageView {
    AsteriskImageView(TransKeyView owner, Context context) {
        super(context);
    }
}
