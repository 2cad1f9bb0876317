package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The image of a character shown again in TransKeyDialog's input line. */
class InputImageView extends ImageView {
    InputImageView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
