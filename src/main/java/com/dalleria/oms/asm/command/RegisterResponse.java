/*
 * Wraps a RegisterOut as the responseData of an ASMResponse and adds JSON conversion and a
 * toString that nests the parent's text. Gson writes responseData as a nested object. Because
 * reflection covers superclass fields, it also writes any fields inherited from ASMResponse.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;

public class RegisterResponse extends ASMResponse {

    private RegisterOut responseData;

    /**
     * A syntax error is rethrown as a checked Exception, and a missing responseData key leaves
     * that field null.
     */
    public static RegisterResponse fromJSON(String json)
            throws Exception {
        Gson gson = new GsonBuilder().create();
        RegisterResponse ret = null;
        try {
            ret = gson.fromJson(json, RegisterResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(Extension.decryptString(""));
        }
        return ret;
    }

    public RegisterOut getResponseData() {
        return responseData;
    }

    public void setResponseData(RegisterOut responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        // super.toString() supplies the parent's part first; responseData then adds its own
        // toString, or the text null.
        return new StringBuilder().insert(0, GetInfoOut.decodeGetInfoOutText("")).append(super.toString())
                .append(Extension.decryptString("")).append(responseData)
                .append(GetInfoOut.decodeGetInfoOutText("")).toString();
    }

}
