/*
 * Pairs an application ID with an array of key IDs and converts the pair to and from JSON with
 * Gson. toString wraps both values in decoded text fragments.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.XorCodec;

import java.util.Arrays;

import shared.support.format.MessageText;

public class AppRegistration {

    private String appID;

    private String[] keyIDs;

    /**
     * A JSON syntax error becomes a plain Exception. Fields missing from the JSON stay null.
     */
    public static AppRegistration fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        AppRegistration appRegistration;
        try {
            appRegistration = gson.fromJson(json, AppRegistration.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(MessageText.decodeString(""));
        }
        return appRegistration;
    }

    /**
     * Leaves both fields null, so the object can be filled through the setters.
     */
    public AppRegistration() {

    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up in this object.
     */
    public AppRegistration(String appID, String[] keyIDs) {
        this.appID = appID;
        this.keyIDs = keyIDs;
    }

    public String getAppID() {
        return appID;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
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

        // Arrays.toString prints a null keyIDs as "null".
        buff.append(XorCodec.xorDecode(""))
                .append(appID)
                .append(MessageText.decodeString(""))
                .append(Arrays.toString(keyIDs))
                .append(XorCodec.xorDecode(""));

        return buff.toString();
    }

}
