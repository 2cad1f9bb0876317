package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The image of the character just typed in TransKeyView's input line. */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyView owner, Context context) {
        super(context);
    }
}
