/*
 * Holds the output of a register command: an assertion string and the name of its assertion
 * scheme. It round-trips through Gson with fromJSON and toJSON and has a labelled toString. Each
 * Gson call builds its own default instance, so no configuration is shared between calls.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.storage.PayloadRecord;
import com.dalleria.oms.bioserver.BioServerManager;

public class RegisterOut {

    private String assertion;
    private String assertionScheme;

    /**
     * Missing keys leave the fields null. A JSON syntax error becomes a checked Exception whose
     * message comes from a PayloadRecord decode helper.
     */
    public static RegisterOut fromJSON(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        RegisterOut ret = null;
        try {
            ret = gson.fromJson(json, RegisterOut.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(PayloadRecord.decodeString(""));
        }
        return ret;
    }

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toPrettyJSON() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        // Labels are produced by decode helpers each time this runs, and null fields appear as the
        // text null.
        return new StringBuilder().insert(0, BioServerManager.decodeBioServerManagerText("")).append(assertion)
                .append(PayloadRecord.decodeString("")).append(assertionScheme)
                .append(BioServerManager.decodeBioServerManagerText("")).toString();
    }
}
