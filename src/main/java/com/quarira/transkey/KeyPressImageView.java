package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The image of the character just typed in TransKeyDialog's input line. */
class KeyPressImageView extends ImageView {
    KeyPressImageView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
