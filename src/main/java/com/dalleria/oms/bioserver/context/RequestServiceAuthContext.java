/*
 * Request for a biometric authentication, carrying a device id, key id, biometric data, a
 * transaction id, an AAID and an OS field, with its command name held in COMMAND_AUTH. Callers
 * fill it through setters and then call the inherited toJSON, which serializes these fields into
 * the encrypted payload.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.auth.database.AuthPayload;

public class RequestServiceAuthContext extends BaseRequestContext {

    public static final String COMMAND_AUTH = "";
    private String deviceId;
    private String keyId;
    private String bioData;
    private String trId;
    private String aaid;
    /**
     * No setter exists for os, so it keeps its initializer value.
     */
    private String os = "";

    /**
     * Every field except os stays null until its setter runs.
     */
    public RequestServiceAuthContext() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setBioData(String bioData) {
        this.bioData = bioData;
    }

    public String getBioData() {
        return bioData;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getTrId() {
        return trId;
    }

    public String getOs() { return os; }

    public void setAaid(String aaid) { this.aaid = aaid; }

    public String getAaid() { return aaid; }


    @Override
    public String toString() {
        // Builds a debug string of label and value pairs, each value followed by a quote and the
        // whole closed by a brace; unset fields print as "null", and bioData appears as stored.
        return AuthPayload.decodeString("") +
                deviceId + '\'' +
                CustomChallengeContext.decodeChallengeText("") + keyId + '\'' +
                AuthPayload.decodeString("") + bioData + '\'' +
                CustomChallengeContext.decodeChallengeText("") + trId + '\'' +
                AuthPayload.decodeString("") + os + '\'' +
                CustomChallengeContext.decodeChallengeText("") + aaid + '\'' +
                '}';
    }

    /**
     * Supplies the command entry that toJSON places in the packet beside the encrypted data.
     */
    @Override
    public String getCommand() {
        return COMMAND_AUTH;
    }
}
