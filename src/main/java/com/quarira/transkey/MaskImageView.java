package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The masked image of a typed character in TransKeyDialog's input line. */
class MaskImageView extends ImageView {
    MaskImageView(TransKeyDialog owner, Context context) {
        super(context);
    }
}
