package com.dalleria.oms.support;

/**
 * The error texts of the TLV messages and the HSM channel, which the first commit hid: each method
 * returns its argument.
 */
public class ErrorText {

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String getText(String s) {
        return s;
    }
}
