package com.quarira.transkey;

import java.io.Serializable;

/** The options and the typed text of a TransKeyView, kept whole so that the view can be made again from it. */
public class TransKeyViewData implements Serializable {
    public int keypadType;
    public int currentKeypadType;
    public int previousKeypadType;
    public int inputType;
    public String title;
    public int maxLength;
    public int minLength;
    public int cipherMode;
    public boolean randomKeypad;
    public boolean disableSpace;
    public boolean useSymbolKeypad;
    public String hint;
    public String maxLengthMessage;
    public String minLengthMessage;
    public int line3Padding;
    public int topPadding;
    public int highestTopPadding;
    public int inputSizeReduceRate;
    public boolean useCursor;
    public String randomMessage;
    public int inputFontSize;
    public boolean useSound;
    public int keypadTransparency;
    public int scale;
    public boolean useKeypadPadding;
    public boolean qwertyUpperFix;
    public boolean useShiftLock;
    public boolean upperFixMode;
    public int buttonStyle;
    public boolean useClearButton;
    public boolean useNumpadCancelButton;
    public boolean sameKeyEncrypt;
    public String popupTitle;
    public boolean disableButtonEffect;
    public boolean useCustomCursor;
    public String publicKey;
    public boolean hideImmediately;
    public StringBuffer[] indexBuffers = new StringBuffer[5];

    public int inputCount;
    public byte[] encryptedData;
    public String dummyText = "";
}
