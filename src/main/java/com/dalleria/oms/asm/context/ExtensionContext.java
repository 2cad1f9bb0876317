/*
 * Holds a command with its signed data and certificate as strings. It exposes them as JSON text,
 * as Base64URL of that text, or as a Gson tree, all built with JsonHelper.gson.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonHelper;

public class ExtensionContext {

    private String command;

    private String signedData;

    private String certificate;

    public void setCommand(String command) {
        this.command = command;
    }
    public String getCommand() {
        return this.command;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
    public String getSignedData() {
        return this.signedData;
    }
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
    public String getCertificate() {
        return this.certificate;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public String toJSONB64() {
        // The JSON is converted to bytes with the platform default charset, then
        // Base64URL-encoded.
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }

    /**
     * Returns a new JsonElement tree typed as Object, so changing the tree does not change this
     * context.
     */
    public Object getObject() {
        return JsonHelper.gson.toJsonTree(this);
    }
}
