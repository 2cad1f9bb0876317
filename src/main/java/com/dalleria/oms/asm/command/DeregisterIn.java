/*
 * Carries the appID and keyID for a deregistration call as a Gson-mapped bean. fromJson and toJson
 * convert it to and from JSON through reflection on the two field names. toString joins the two
 * values with separator strings from XorCodec and AsnParser.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.AsnParser;
import com.dalleria.oms.auth.utility.crypto.XorCodec;

public class DeregisterIn {

    private String appID;

    private String keyID;

    /**
     * Malformed JSON becomes a plain Exception that carries no cause. Fields missing from the JSON
     * remain null.
     */
    public static DeregisterIn fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, DeregisterIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(XorCodec.xorDecode(""));
        }
    }

    public String getAppID() {
        return this.appID;
    }

    public String getKeyID() {
        return this.keyID;
    }

    public void setAppID(String appID2) {
        this.appID = appID2;
    }

    public void setKeyID(String keyID2) {
        this.keyID = keyID2;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toJsonPretty() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * Either field may be null, and StringBuilder.append prints a null field as the word null
     * rather than failing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AsnParser.xorDecode(""));
        sb.append(this.appID);
        sb.append(XorCodec.xorDecode(""));
        sb.append(this.keyID);
        sb.append(AsnParser.xorDecode(""));
        return sb.toString();
    }
}
