/*
 * Holds the inputs of an authenticate operation: final challenge, application ID, key IDs and
 * transactions. Gson converts them to and from JSON. Like ASMRequest, it also has its own two-key
 * XOR routine and string helpers that return their input unchanged.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.auth.database.KeyInfoColumns;

import java.util.Arrays;

public class AuthenticateIn {

    private String finalChallenge;

    private String appID;

    private String[] keyIDs;

    private Transaction[] transaction;

    /**
     * Only JSON syntax errors are rethrown, as a plain Exception. The challenge and the IDs are
     * not checked.
     */
    public static AuthenticateIn fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        AuthenticateIn authenticateIn;
        try {
            authenticateIn = gson.fromJson(json, AuthenticateIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(DbSchema.decodeString(""));
        }
        return authenticateIn;
    }

    public String getAppID() {
        return appID;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public Transaction[] getTransaction() {
        return transaction;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

    public void setTransaction(Transaction[] transaction) {
        this.transaction = transaction;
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

        // Arrays.toString prints a null keyIDs or transaction array as "null", and a null
        // finalChallenge also appends as "null".
        buff.append(KeyInfoColumns.decodeString(""))
                .append(appID)
                .append(DbSchema.decodeString(""))
                .append(Arrays.toString(keyIDs))
                .append(KeyInfoColumns.decodeString(""))
                .append(finalChallenge)
                .append(DbSchema.decodeString(""))
                .append(Arrays.toString(transaction))
                .append(KeyInfoColumns.decodeString(""));

        return buff.toString();
    }

    // XORs the characters from the end, alternating between two keys
    public static String xorTransform(String ss) {
        final int xorKey = 0x65;
        final int xorKey2 = 0x38;

        final int size = ss.length();
        final char[] cc = new char[size];

        // The index drops by two on each pass. For a four-character string, index 3 takes 0x65,
        // index 2 takes 0x38, index 1 takes 0x65 and index 0 takes 0x38. These keys differ from
        // the pair in ASMRequest, so the two routines give different output for the same input.
        for (int ii = size - 1; ii >= 0; --ii) {
            cc[ii] = (char) (ss.charAt(ii) ^ xorKey);

            // This break is reached only for an odd length, after index 0 has taken 0x65.
            if (--ii < 0) {
                break;
            }

            cc[ii] = (char) (ss.charAt(ii) ^ xorKey2);
        }

        return new String(cc);
    }

    /**
     * Returns its argument as is, as do the three helpers below.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decryptString(String s) {
        return s;
    }

    public static String decodeAuthText(String s) {
        return s;
    }

    public static String decodeAuthenticateInText(String s) {
        return s;
    }
}
