package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The image of a character shown again in TransKeyView's input line. */
class PasswordImageView extends ImageView {
    PasswordImageView(TransKeyView owner, Context context) {
        super(context);
    }
}
