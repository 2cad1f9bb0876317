/*
 * Carries an ASM response status code and its extensions, with Gson conversion to and from JSON
 * and a text form built by toString.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.FidoMessageNames;

import java.util.Arrays;

public class ASMResponse {

    /**
     * A primitive short, so it reads 0 until it is set or parsed from JSON.
     */
    private short statusCode;

    private Extension[] exts;

    /**
     * Only JSON syntax errors are caught and rethrown as a plain Exception. Subclasses declare
     * their own fromJson so that they parse into their own type.
     */
    public static ASMResponse fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        ASMResponse response;
        try {
            response = gson.fromJson(json, ASMResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(FidoMessageNames.decodeString(""));
        }
        return response;
    }

    public Extension[] getExts() {
        return exts;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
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

        // Decoded fragments frame the status code and the extensions, and a null exts prints as
        // "null".
        buff.append(RegisterIn.decodeRegisterInText(""))
                .append(statusCode)
                .append(FidoMessageNames.decodeString(""))
                .append(Arrays.toString(exts))
                .append(RegisterIn.decodeRegisterInText(""));

        return buff.toString();
    }
}
