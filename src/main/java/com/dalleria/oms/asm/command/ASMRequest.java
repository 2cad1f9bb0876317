/*
 * Holds the fields shared by ASM requests: request type, ASM version, authenticator index and
 * extensions. Gson converts them to and from JSON. The class also has a two-key XOR routine and
 * three string helpers that return their input unchanged.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.bioserver.BioServerManager;

import java.util.Arrays;

public class ASMRequest {

    private String requestType;

    private Version asmVersion;

    private Short authenticatorIndex;

    private Extension[] exts;

    /**
     * Only JSON syntax errors are rethrown, as a plain Exception. Fields of the parsed object are
     * not checked.
     */
    public static ASMRequest fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        ASMRequest request;
        try {
            request = gson.fromJson(json, ASMRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(BioServerManager.decodeString(""));
        }
        return request;
    }

    public ASMRequest() {
        // Every request built here starts at ASM version 1.0. No setter replaces it, so only
        // parsed JSON can carry another version.
        asmVersion = new Version();
        asmVersion.setMajor((short) 1);
        asmVersion.setMinor((short) 0);
    }

    public Version getAsmVersion() {
        return asmVersion;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Extension[] getExts() {
        return exts;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {

        StringBuffer buff = new StringBuffer();

        // A null exts prints as "null" through Arrays.toString, so toString works on a request
        // whose fields are not yet filled.
        buff.append(RegisterIn.decodeRegisterInText(""))
                .append(requestType)
                .append(BioServerManager.decodeString(""))
                .append(asmVersion)
                .append(RegisterIn.decodeRegisterInText(""))
                .append(authenticatorIndex)
                .append(BioServerManager.decodeString(""))
                .append(Arrays.toString(exts))
                .append(RegisterIn.decodeRegisterInText(""));

        return buff.toString();
    }

    // XORs the characters from the end, alternating between two keys
    public static String xorTransform(String ss) {
        final int xorKey = 0x21;
        final int xorKey2 = 0x0e;
        final int size = ss.length();
        final char[] cc = new char[size];

        // The index drops by two on each pass, once here and once in the inner decrement. For a
        // three-character string, index 2 takes 0x21, index 1 takes 0x0e and index 0 takes 0x21.
        // An empty string comes back empty, and XOR with the same key pattern twice restores the
        // input.
        for (int ii = size - 1; ii >= 0; --ii) {
            cc[ii] = (char) (ss.charAt(ii) ^ xorKey);

            // This break is reached only for an odd length, after the first character has taken
            // 0x21.
            if (--ii < 0) {
                break;
            }

            cc[ii] = (char) (ss.charAt(ii) ^ xorKey2);
        }
        return new String(cc);
    }

    /**
     * Returns its argument as is, as do decryptString and decodeASMRequestText below.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decryptString(String s) {
        return s;
    }

    public static String decodeASMRequestText(String s) {
        return s;
    }
}
