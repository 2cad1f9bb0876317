/*
 * Defines an extension entry made of an id, a data string and a fail_if_unknown flag, which maps
 * to and from JSON through Gson. The class also provides static string helpers that other classes
 * call to build their messages. decryptString really transforms its input, while decodeText,
 * decode and decodeString return their argument unchanged.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.FidoMessageNames;

import common.support.text.strings.AsmStrings;

public class Extension {

    private String id;
    private String data;
    /**
     * Because this field is a primitive, a JSON object without the member yields false, not null.
     * The JSON key is fail_if_unknown exactly as written, even though the accessors use camel
     * case.
     */
    private boolean fail_if_unknown;

    public static Extension fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, Extension.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AsmStrings.decodeString(""));
        }
    }

    public Extension() {
    }

    public String getData() {
        return this.data;
    }

    public String getId() {
        return this.id;
    }

    public boolean isFailIfUnknown() {
        return this.fail_if_unknown;
    }

    public void setData(String data2) {
        this.data = data2;
    }

    public void setFailIfUnknown(boolean fail_if_unknown2) {
        this.fail_if_unknown = fail_if_unknown2;
    }

    public void setId(String id2) {
        this.id = id2;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toJsonPretty() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AsmStrings.decodeString(""));
        sb.append(this.id);
        sb.append(FidoMessageNames.decodeString(""));
        sb.append(this.data);
        sb.append(AsmStrings.decodeString(""));
        sb.append(this.fail_if_unknown);
        sb.append(FidoMessageNames.decodeString(""));
        return sb.toString();
    }

    // Decodes from the last character backwards, XOR-ing alternately with 0x17 and 0x32.
    public static String decryptString(String encoded) {
        // A worked example shows how the key depends on position. For length 3, positions 2 and 0
        // use 0x17 and position 1 uses 0x32. For length 4, positions 3 and 1 use 0x17 and
        // positions 2 and 0 use 0x32. Each position's key therefore depends on its distance from
        // the end, not from the start.
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ 0x17);
            // When the length is odd, the last pass ends at index 0 with previous at -1. This
            // break stops the loop before charAt(-1) is read.
            if (previous < 0) {
                break;
            }
            // Two characters are handled on each pass, so index moves back by two.
            index = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ 0x32);
        }
        return new String(decoded);
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
