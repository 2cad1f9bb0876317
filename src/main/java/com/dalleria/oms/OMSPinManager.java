package com.dalleria.oms;

import android.os.Bundle;

import com.dalleria.oms.validator.IOnePassPinValidator;

/**
 * The FIDO client's settings for the PIN screen (NewPinActivity). Nothing in this app sets the texts,
 * layout or images, so the screen uses its own; the rules: a 6-digit PIN, no run of 3 consecutive or
 * equal digits, screenshots blocked, 5 tries, errors shown as a toast.
 */
public class OMSPinManager {
    public static boolean mIsPINConfFinish = true;
    public static boolean mIsPINCancelFinish = true;
    public static boolean mIsPwSeq = false;
    public static boolean mIsPwSame = false;

    private static int sVerifyCount = 5;

    public static int GetPinMaxLength() {
        return 6;
    }

    public static int getPwSeqLength() {
        return 3;
    }

    public static int getPwSameLength() {
        return 3;
    }

    public static boolean IsPreventCapture() {
        return true;
    }

    public static int GetVerifyCount() {
        return sVerifyCount;
    }

    public static void SetVerifyCount(int count) {
        sVerifyCount = count;
    }

    /** 1 shows errors in the screen's error line, any other value as a toast. */
    public static int GetShowErrorMsgType() {
        return 0;
    }

    public static int GetPinLayoutResId() {
        return 0;
    }

    public static int GetPinCheckResId() {
        return 0;
    }

    public static int GetPinUncheckResId() {
        return 0;
    }

    public static Bundle GetMTKParams() {
        return null;
    }

    public static IOnePassPinValidator GetValidator() {
        return null;
    }

    public static String GetPinInputStr() {
        return null;
    }

    public static String GetPinReInputStr() {
        return null;
    }

    public static String GetPinMinSizeStr() {
        return null;
    }

    public static String GetPinNotSameStr() {
        return null;
    }

    public static String GetPinConsecutiveStr() {
        return null;
    }

    public static String GetPinSameStr() {
        return null;
    }
}
