package com.quarira.transkey;

import android.content.Context;

import java.util.Arrays;

/** Helpers of the keypad: hex, byte ranges, dp and pixels, and whether the keypads re-arrange their keys. */
public class Utils {
    /** Whether a keypad puts its keys at new random places when it is shown again (KeypadView). */
    static boolean reArrangeKeypad = true;

    public static void setReArrangeKeypad(Context context, boolean reArrange) {
        reArrangeKeypad = reArrange;
    }

    public static String byteArrayToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public static float convertPixelsToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
