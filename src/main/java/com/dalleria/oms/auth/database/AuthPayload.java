/*
 * Carries a challenge, a signature and an int counter as a mutable holder, and offers a static
 * string decoder that other classes call to build their labels. The decoder and the identity
 * decode method use no instance state.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.auth.utility.AuthenticatorChecker;

import java.util.Arrays;

import support.shared.format.MessageText;

public class AuthPayload {
    private byte[] challenge;
    private byte[] signature;
    private int counter;

    public AuthPayload() {
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    public String toString() {
        // Each byte array is rendered by Arrays.toString as signed decimals, or as null when it
        // was never set.
        return new StringBuilder().insert(0, MessageText.decodeString("")).append(Arrays.toString(this.challenge)).append(AuthenticatorChecker.decodeString("")).append(this.counter).append(MessageText.decodeString("")).append(Arrays.toString(this.signature)).append(AuthenticatorChecker.decodeString("")).toString();
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(String encoded) {
        // A null argument throws NullPointerException here. The key sequence is anchored at the
        // last character: for three characters, index 2 uses 125, index 1 uses 50 and index 0 uses
        // 125 again. Applying the method twice restores the input, since XOR with the same key
        // cancels.
        char[] chars = new char[encoded.length()];
        int index = encoded.length() - 1;

        while(index >= 0) {
            chars[index] = (char)(encoded.charAt(index--) ^ 125);
            // Stops an odd-length input before the second read would use index -1.
            if (index < 0) {
                break;
            }

            chars[index] = (char)(encoded.charAt(index--) ^ 50);
        }

        return new String(chars);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
