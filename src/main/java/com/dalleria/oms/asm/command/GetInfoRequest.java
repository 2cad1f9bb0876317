/*
 * Defines the get-info request as an ASMRequest that sets its request type when constructed and
 * adds no fields of its own. Its JSON and string forms cover the inherited fields.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.XorCodec;

public class GetInfoRequest extends ASMRequest {


    public static GetInfoRequest fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetInfoRequest.class);
        } catch (JsonSyntaxException e) {
            // The exception message comes from RegisterIn.decodeRegisterInText, and the parse
            // error is not kept as a cause.
            throw new Exception(RegisterIn.decodeRegisterInText(""));
        }
    }

    /**
     * Gson runs this no-argument constructor before filling fields. A requestType in the JSON
     * therefore replaces the value set here, and a JSON without it keeps this one.
     */
    public GetInfoRequest() {
        setRequestType("");
    }

    @Override
    public String toJson() {
        // Gson's reflective serialization includes the fields declared in ASMRequest, so the
        // inherited request type appears in the output.
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * The inherited fields are printed through super.toString, wrapped by separators from
     * RegisterIn and XorCodec.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(RegisterIn.decodeRegisterInText(""));
        sb.append(super.toString());
        sb.append(XorCodec.xorDecode(""));
        return sb.toString();
    }
}
