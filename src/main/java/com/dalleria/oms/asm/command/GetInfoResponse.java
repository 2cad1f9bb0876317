/*
 * Defines the get-info response as an ASMResponse whose responseData holds a GetInfoOut. Gson
 * builds the whole tree from one JSON call, from the response down to the GetInfoOut and its
 * AuthenticatorInfo array, and writes it back the same way. Fields declared in ASMResponse are
 * included in both directions.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.AsnParser;

import common.support.text.strings.AsmStrings;

public class GetInfoResponse extends ASMResponse {

    /**
     * This field stays null when the JSON has no responseData member, so callers must check it
     * before reading the authenticators.
     */
    private GetInfoOut responseData;

    public static GetInfoResponse fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetInfoResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AsnParser.xorDecode(""));
        }
    }

    public GetInfoResponse() {
    }

    public GetInfoOut getResponseData() {
        return this.responseData;
    }

    public void setResponseData(GetInfoOut responseData2) {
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
     * The inherited fields are printed first, followed by responseData through
     * GetInfoOut.toString. A null responseData is appended as the word null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AsmStrings.decodeString(""));
        sb.append(super.toString());
        sb.append(AsnParser.xorDecode(""));
        sb.append(this.responseData);
        sb.append(AsmStrings.decodeString(""));
        return sb.toString();
    }
}
