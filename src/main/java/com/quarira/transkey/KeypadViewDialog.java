package com.quarira.transkey;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The keypad of TransKeyDialog: a KeypadView of the dialog's width. */
public class KeypadViewDialog extends FrameLayout {
    public int keypadType;
    public KeyButton[] keys;
    public ViewGroup.LayoutParams keypadLayout;
    private final KeypadView keypad;
    private final int keypadWidth;

    /** The number keypad. */
    public KeypadViewDialog(Context context, int keypadType, int rowKind, int inputLength, boolean sequentialKey,
            int keypadWidth, boolean playSound, int buttonEventType, int topMargin, int highestTopMargin,
            boolean useTalkBack, boolean supportSpeakPassword, int language) {
        this(context, keypadType, rowKind, inputLength, sequentialKey, 0, topMargin, highestTopMargin, false,
                keypadWidth, playSound, buttonEventType, useTalkBack, supportSpeakPassword, false, language);
    }

    public KeypadViewDialog(Context context, int keypadType, int rowKind, int inputLength, boolean sequentialKey,
            int keypadMargin, int topMargin, int highestTopMargin, boolean disableSymbol, int keypadWidth,
            boolean playSound, int buttonEventType, boolean useTalkBack, boolean supportSpeakPassword,
            boolean shiftOn, int language) {
        super(context);
        this.keypadWidth = keypadWidth;
        keypad = new KeypadView(context, keypadType, rowKind, null, inputLength, sequentialKey, keypadMargin,
                highestTopMargin, topMargin, disableSymbol, playSound, buttonEventType, 0, useTalkBack,
                supportSpeakPassword, language, shiftOn, false, false, false, false);
        addView(keypad, new LayoutParams(keypadWidth > 0 ? keypadWidth : LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.keypadType = keypadType;
        this.keys = keypad.keyButtons;
        this.keypadLayout = keypad.frame;
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        keypad.setKeypadActionListener(listener);
    }

    public float getKeypadWidth() {
        return keypadWidth;
    }

    /** Whether the keypad has a width to lay its keys out in. */
    public boolean isSupported() {
        return keypadWidth > 0;
    }

    public float getScaleRate() {
        return keypad.getScaleRate();
    }

    /** The scale of the typed characters' images: the keypad's, narrowed as the dialog is to the screen. */
    public float getEditCharScaleRate() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return keypadWidth > 0 && keypadWidth < screenWidth ? getScaleRate() * keypadWidth / screenWidth : getScaleRate();
    }

    public KeyButton getSpaceKey() {
        return keypad.getSpaceKey();
    }
}
