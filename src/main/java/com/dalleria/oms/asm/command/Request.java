/*
 * Names the command requests as string constants whose values match their identifiers, and adds an
 * XOR text transform helper.
 */
package com.dalleria.oms.asm.command;

public class Request {

    /**
     * Each value spells its own constant name exactly, so the name in code and the text it carries
     * are the same.
     */
    public static final String Register = "Register";
    public static final String Authenticate = "Authenticate";
    public static final String Deregister = "Deregister";
    public static final String GetRegistrations = "GetRegistrations";
    public static final String GetInfo = "GetInfo";
    public static final String OpenSettings = "OpenSettings";
    
    
    // Undoes the alternating two-key XOR applied to obfuscated literals, working from the end.
    public static String decodeRequestText(String text) {
        char[] buffer = new char[text.length()];
        // This uses the same back-to-front pairing as the other helpers, but with key 0x02 for the
        // last character and 0x70 for the one before. A two-character input gives index 1 key 0x02
        // and index 0 key 0x70.
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = (char)(text.charAt(i) ^ 0x02);
            if (i == 0) {
                break;
            }
            char c = text.charAt(i - 1);
            buffer[i-1] = (char)(c ^ 0x70);
            i--;
        }
        return new String(buffer);
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
