/*
 * Defines the open-settings response as an ASMResponse with no fields of its own, so its JSON and
 * text forms contain only the inherited fields. Because no constructor is declared, Gson uses the
 * implicit default constructor.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.database.AuthPayload;

public class OpenSettingsResponse extends ASMResponse {

    public static OpenSettingsResponse fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, OpenSettingsResponse.class);
        } catch (JsonSyntaxException e) {
            // A syntax error becomes a plain Exception whose message comes from
            // AuthPayload.decodeString, and the original error is not kept as its cause.
            throw new Exception(AuthPayload.decodeString(""));
        }
    }

    @Override
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * The output is super.toString wrapped between separators from AuthPayload and AuthenticateIn.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AuthPayload.decodeString(""));
        sb.append(super.toString());
        sb.append(AuthenticateIn.decodeString(""));
        return sb.toString();
    }
}
