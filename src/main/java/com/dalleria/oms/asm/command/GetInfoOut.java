/*
 * Wraps the list of authenticators that a get-info call returns, so GetInfoResponse can nest it as
 * its responseData. Gson converts the AuthenticatorInfo array recursively in both directions.
 * toString prints each element through AuthenticatorInfo.toString. The class also has a static
 * decodeString that XOR-decodes text and three helpers that return their input unchanged.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.bioserver.BioServerManager;

import java.util.Arrays;

public class GetInfoOut {

    /**
     * The capital letter is the JSON key itself, because Gson reads and writes the member under
     * the name Authenticators.
     */
    private AuthenticatorInfo[] Authenticators;

    public static GetInfoOut fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetInfoOut.class);
        } catch (JsonSyntaxException e) {
            // Syntax errors inside any nested AuthenticatorInfo also end up here, because the
            // whole tree is parsed in one call.
            throw new Exception(BioServerManager.decodeString(""));
        }
    }

    public GetInfoOut() {
    }

    public AuthenticatorInfo[] getAuthenticators() {
        return this.Authenticators;
    }

    public void setAuthenticators(AuthenticatorInfo[] Authenticators2) {
        this.Authenticators = Authenticators2;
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
        sb.append(BioServerManager.decodeString(""));
        // Arrays.toString prints null for a null array and calls toString on each
        // AuthenticatorInfo element.
        sb.append(Arrays.toString(this.Authenticators));
        sb.append(AuthenticateIn.decodeString(""));
        return sb.toString();
    }

    // Decodes from the last character backwards, XOR-ing alternately with 0x42 and 0x30.
    public static String decodeString(String encoded) {
        // This follows the same scheme as Extension.decryptString with different keys. For length
        // 3, positions 2 and 0 use 0x42 and position 1 uses 0x30. For length 4, positions 3 and 1
        // use 0x42 and positions 2 and 0 use 0x30.
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ 0x42);
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ 0x30);
        }
        return new String(decoded);
    }

    /**
     * decryptString, decode and decodeGetInfoOutText return their argument without changing it.
     */
    public static String decryptString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeGetInfoOutText(String s) {
        return s;
    }
}
