package com.dalleria.oms.strings;

public class ErrorText {
    // Walks from the last character backwards, alternating XOR keys 0x24 and 0x3d
    public static String xorString(String input) {
        int length = input.length();
        char[] a = new char[length];
        int i = length - 1;
        while (i >= 0) {
            a[i] = (char) (input.charAt(i) ^ 0x24);
            i--;
            if (i < 0) {
                break;
            }
            a[i] = (char) (input.charAt(i) ^ 0x3d);
            i--;
        }
        return new String(a);
    }
}
