/*
 * Collects arbitrary command objects as JSON trees in a single JsonArray. The whole context can be
 * serialized as JSON text or as Base64URL of that text.
 */
package com.dalleria.oms.asm.context;

import com.priretec.gson.JsonArray;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonHelper;

public class CustomCmdsContext {

    private JsonArray customCmds = null;

    public CustomCmdsContext() {
        // Starts with an empty array, so addCommand works without first calling the setter.
        customCmds = new JsonArray();
    }

    public void setCustomCmds(JsonArray customCmds) {
        this.customCmds = customCmds;
    }

    public JsonArray getCustomCmds() {
        return this.customCmds;
    }

    /**
     * Requires a non-null array. Null commands are skipped, and each other command is turned into
     * a tree by JsonHelper.gson when it is added, so later changes to the object do not show up
     * here.
     */
    public void addCommand(Object possibleCommand) {
        if(possibleCommand != null) {
            customCmds.add(JsonHelper.gson.toJsonTree(possibleCommand));
        }
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public String toJSONB64() {
        // The JSON is converted to bytes with the platform default charset before Base64URL
        // encoding.
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }
}
