/*
 * Holds the result of an authenticate operation, an assertion string and the name of its scheme.
 * Gson converts it to and from JSON, and toString wraps both values in decoded text fragments.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.database.KeyInfoColumns;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

public class AuthenticateOut {

    private String assertion;

    private String assertionScheme;

    /**
     * A JSON syntax error becomes a plain Exception. A field missing from the JSON stays null.
     */
    public static AuthenticateOut fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        AuthenticateOut authenticateOut;
        try {
            authenticateOut = gson.fromJson(json, AuthenticateOut.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(KeyInfoColumns.decodeString(""));
        }
        return authenticateOut;
    }

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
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

        // A null assertion or assertionScheme appends as "null".
        buff.append(CryptoBox.xorDecode(""))
                .append(assertion)
                .append(KeyInfoColumns.decodeString(""))
                .append(assertionScheme)
                .append(CryptoBox.xorDecode(""));

        return buff.toString();
    }
}
