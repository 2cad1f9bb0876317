package com.quarira.transkey;

import android.content.Context;
import android.widget.Button;

/**
 * One key of a keypad. Its code is the index of its character in the keypad's table (TransKeyActivity), or a
 * control: -1 re-arrange, -2 symbols, -3 back from the symbols, -4 space, -5 done, -6 shift, -8 delete, -9 empty,
 * -10 cancel. It knows its column in its row and where it stands in the window, for the key's popup.
 */
public class KeyButton extends Button {
    public final int keyCode;
    /** TransKeyDialog's name for keyCode. */
    public final int code;
    public int column;
    public int align;
    public int leftX;
    public int rightX;
    public int centerX;
    public int topY;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        this.code = keyCode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        getLocationInWindow(location);
        leftX = location[0];
        rightX = leftX + getWidth();
        centerX = (leftX + rightX) / 2;
        topY = location[1];
    }
}
