/*
 * An ASM response carrying AuthenticateOut data. It inherits the status code and extensions from
 * ASMResponse, and its JSON and text forms include responseData.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

import shared.support.text.strings.AsmStrings;

public class AuthenticateResponse extends ASMResponse {

    private AuthenticateOut responseData;

    /**
     * Parses into this subclass, so statusCode, exts and responseData are filled together. Only
     * syntax errors are rethrown.
     */
    public static AuthenticateResponse fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        AuthenticateResponse authenticateResponse;
        try {
            authenticateResponse = gson.fromJson(json, AuthenticateResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AsmStrings.decodeString(""));
        }
        return authenticateResponse;
    }

    public AuthenticateOut getResponseData() {
        return responseData;
    }

    public void setResponseData(AuthenticateOut responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();

        // The ASMResponse text comes first and responseData follows, so a null responseData
        // appends as "null".
        buff.append(CryptoBox.xorDecode(""))
                .append(super.toString())
                .append(AsmStrings.decodeString(""))
                .append(responseData)
                .append(CryptoBox.xorDecode(""));

        return buff.toString();
    }
}
