package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The keypad controller under the name that the PIN screen and the in-page keypad use: TransKeyWebCtrl, with
 * the init that is also handed the caller's input line (its text, scroll view, image row and clear button),
 * which stays the caller's to show (the caller hears of each change through ITransKeyActionListenerEx).
 */
public class TransKeyCtrl extends TransKeyWebCtrl {
    public TransKeyCtrl(Context context) throws Exception {
        super(context);
    }

    public void init(Intent intent, FrameLayout keypadFrame, EditText editText, HorizontalScrollView scrollView,
            LinearLayout inputLayout, ImageButton clearButton, RelativeLayout balloonLayout) {
        init(intent, keypadFrame, balloonLayout);
    }
}
