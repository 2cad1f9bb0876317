/*
 * Defines the get-registrations response as an ASMResponse that adds a GetRegistrationsOut as its
 * responseData. Gson parses and writes the response, the nested registrations and the inherited
 * ASMResponse fields together in one pass.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.SignedBlob;

public class GetRegistrationsResponse extends ASMResponse {

    /**
     * This field is null when the JSON omits responseData. Gson fills the nested appRegs array
     * without calling GetRegistrationsOut.setAppRegs, so parsing writes no log.
     */
    private GetRegistrationsOut responseData;

    public static GetRegistrationsResponse fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetRegistrationsResponse.class);
        } catch (JsonSyntaxException e) {
            // Errors anywhere in the nested registration data are also caught here, because the
            // whole tree is parsed in one call.
            throw new Exception(Request.decodeRequestText(""));
        }
    }

    public GetRegistrationsResponse() {
    }

    public GetRegistrationsOut getResponseData() {
        return this.responseData;
    }

    public void setResponseData(GetRegistrationsOut responseData2) {
        this.responseData = responseData2;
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
     * Separators from SignedBlob and Request wrap the inherited fields and then
     * GetRegistrationsOut.toString. A null responseData is printed as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(SignedBlob.xorDecode(""));
        sb.append(super.toString());
        sb.append(Request.decodeRequestText(""));
        sb.append(this.responseData);
        sb.append(SignedBlob.xorDecode(""));
        return sb.toString();
    }
}
