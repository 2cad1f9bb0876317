/*
 * Wraps the AppRegistration array that a get-registrations call returns and converts it to and
 * from JSON through Gson. GetRegistrationsResponse nests an instance as its responseData. The
 * setter also writes a log entry through RaonLog.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import java.util.Arrays;

import setting.RaonLog;

public class GetRegistrationsOut {

    /**
     * Gson skips static fields, so this tag never appears in the JSON.
     */
    private static final String TAG = "";
    private AppRegistration[] appRegs;

    public static GetRegistrationsOut fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, GetRegistrationsOut.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RsaCipher.unscrambleString(""));
        }
    }

    public GetRegistrationsOut() {
    }

    public AppRegistration[] getAppRegs() {
        return this.appRegs;
    }

    /**
     * RaonLog.e logs toString before the assignment, so the entry shows the array held before the
     * new one. Gson fills appRegs directly and never calls this setter, so fromJson writes no log.
     */
    public void setAppRegs(AppRegistration[] appRegs2) {
        RaonLog.e(TAG, toString());
        this.appRegs = appRegs2;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toJsonPretty() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Request.decodeRequestText(""));
        // Arrays.toString prints null for a null array and calls toString on each AppRegistration
        // element.
        sb.append(Arrays.toString(this.appRegs));
        sb.append(RsaCipher.unscrambleString(""));
        return sb.toString();
    }
}
