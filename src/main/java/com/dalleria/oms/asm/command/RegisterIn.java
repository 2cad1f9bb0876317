/*
 * Carries the four inputs of a register command (appID, username, attestationType and
 * finalChallenge) and converts them to and from JSON with a fresh default Gson on each call.
 * fromJSON reads what toJSON and toPrettyJSON write for these fields. toString builds a readable
 * dump from label pieces supplied by decode helpers in other classes. decodeRegisterInText is a
 * standalone XOR transform that no other member of this class calls.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.support.ErrorText;

public class RegisterIn {

    private String appID;
    private String username;
    private short attestationType;
    private String finalChallenge;

    /**
     * Gson fills fields by name, so keys absent from the JSON leave the String fields null and
     * attestationType at 0. A malformed document is rethrown as a checked Exception instead of
     * Gson's unchecked JsonSyntaxException, so callers must catch Exception.
     */
    public static RegisterIn fromJSON(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        RegisterIn ret = null;
        try {
            ret = gson.fromJson(json, RegisterIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(DbSchema.decodeString(""));
        }
        return ret;
    }

    public String getAppID() {
        return appID;
    }

    public short getAttestationType() {
        return attestationType;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public String getUsername() {
        return username;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAttestationType(short attestationType) {
        this.attestationType = attestationType;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Default Gson leaves out null fields, so an unset username is omitted from the output rather
     * than written as null.
     */
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toPrettyJSON() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and insert at index 0 on an empty builder acts like
        // append.
        return new StringBuilder().insert(0, ErrorText.decodeString("")).append(appID)
                .append(DbSchema.decodeString("")).append(username)
                .append(ErrorText.decodeString("")).append(attestationType)
                .append(DbSchema.decodeString("")).append(finalChallenge)
                .append(ErrorText.decodeString("")).toString();
    }

    // Undoes the alternating two-key XOR applied to obfuscated literals, working from the end.
    public static String decodeRegisterInText(String text) {
        char[] buffer = new char[text.length()];
        // The loop starts at the last index and handles two characters per pass. The last
        // character is XORed with 0x53 and the one before it with 0x1B, alternating toward the
        // start. For a three-character input, indexes 2, 1 and 0 get 0x53, 0x1B and 0x53, so the
        // key pattern is anchored at the end.
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = (char)(text.charAt(i) ^ 0x53);
            // For an odd-length input this stops once index 0 is done, because no earlier
            // character is left to pair with.
            if (i == 0) {
                break;
            }
            char c = text.charAt(i - 1);
            buffer[i-1] = (char)(c ^ 0x1B);
            i--;
        }
        return new String(buffer);
    }

    public static String decodeText(String s) {
        return s;
    }
}
