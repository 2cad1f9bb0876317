package com.quarira.transkey;

/**
 * The state of one keypad controller (TransKeyWebCtrl, TransKeyDialog): the options read from the mTK_* extras
 * and the typed text (its encrypted blocks, their count and the dummy characters shown for them). The two
 * controllers name some fields differently; each reads the fields it writes.
 */
public class KeypadSettings {
    public int initialKeypadType;
    public int keypadType;
    public int keypadKind;
    public int savedKeypadType;
    public int inputType;
    public String label;
    public int maxLength;
    public int minLength;
    public int extraMode;
    public boolean disableSymbol;
    public String disableSymbolMessage;
    public boolean disableSpace;
    public boolean sequentialKey;
    public String hint;
    public int hintTextSize;
    public String maxLengthMessage;
    public String minLengthMessage;
    public int keypadMargin;
    public int keypadTopMargin;
    public int keypadHighestTopMargin;
    public int editCharReduceRate;
    public boolean showCursor;
    public boolean maskImmediately;
    public boolean playResButtonSound;
    public boolean playButtonSound;
    public int buttonEventType;
    public int buttonEventListenerType;
    public int leftRightMargin;
    public boolean useTalkBack;
    public boolean supportSpeakPassword;
    public boolean useShiftOption;
    public boolean shiftLatched;
    public boolean shifted;
    public int language;
    public boolean useClearButton;
    public String alertTitle;

    public int inputLength;
    public byte[] cipherBytes;
    public byte[] cipherData;
    public String dummyData = "";
    public KeyButton[][] keypadRefs = new KeyButton[5][];
    public KeyButton[][] cachedKeys = new KeyButton[5][];
}
