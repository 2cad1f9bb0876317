package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;

/** Chooses the keypad screen's layout: the large one on large and extra large screens. */
public class LayoutSelector {
    private boolean large;

    public void init(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        large = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isLargeLayout() {
        return large;
    }
}
