package com.garrara.oksavingbank.push.support;

/**
 * String checks for the push values.
 */
public class XString {

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
