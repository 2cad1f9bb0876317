/*
 * Defines the get-registrations request as an ASMRequest with no fields of its own. The
 * constructor sets the request type through the inherited setter. fromJson, toJson and toString
 * work on the inherited fields only.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import common.support.text.strings.AsmStrings;

public class GetRegistrationsRequest extends ASMRequest {

    public static GetRegistrationsRequest fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetRegistrationsRequest.class);
        } catch (JsonSyntaxException e) {
            // A syntax error is rethrown as a plain Exception whose message comes from
            // RsaCipher.unscrambleString. The original error is not kept as its cause.
            throw new Exception(RsaCipher.unscrambleString(""));
        }
    }

    /**
     * Gson calls this constructor before applying the JSON, so a requestType present in the input
     * replaces the one set here.
     */
    public GetRegistrationsRequest() {
        setRequestType("");
    }

    /**
     * Reflection picks up the fields declared in ASMRequest, so they are written even though this
     * class declares none.
     */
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
        StringBuilder sb = new StringBuilder();
        sb.append(AsmStrings.decodeString(""));
        sb.append(super.toString());
        sb.append(RsaCipher.unscrambleString(""));
        return sb.toString();
    }
}
