/*
 * Holds a major and a minor version as shorts, with Gson conversion and a readable toString. Both
 * values are 0 when the no-arg constructor is used or when a key is missing from the JSON.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;

public class Version {

    private short major;
    private short minor;

    /**
     * Syntax errors become a checked Exception whose message comes from a decode helper in
     * AuthenticateIn.
     */
    public static Version fromJSON(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        Version ret = null;
        try {
            ret = gson.fromJson(json, Version.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AuthenticateIn.decodeAuthenticateInText(""));
        }
        return ret;
    }

    public Version() {}

    public Version(short major, short minor) {
        this.major = major;
        this.minor = minor;
    }

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    /**
     * The shorts are primitives, so they are always written as JSON numbers, even when 0.
     */
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toPrettyJSON() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        // Labels from the ASMRequest and AuthenticateIn decode helpers surround the two numbers.
        return new StringBuilder().insert(0, ASMRequest.decodeASMRequestText("")).append(major)
                .append(AuthenticateIn.decodeAuthenticateInText("")).append(minor)
                .append(ASMRequest.decodeASMRequestText("")).toString();
    }
}
