package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The cursor in an input line: a black bar, or the caller's own background when isCustom. */
class CursorView extends View {
    boolean isCustom;

    CursorView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isCustom) {
            setBackgroundColor(Color.BLACK);
        }
    }
}
