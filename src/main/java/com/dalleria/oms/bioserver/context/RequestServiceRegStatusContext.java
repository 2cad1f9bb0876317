/*
 * Request asking the server for the registration status of a key on a device, identified by device
 * id and key id plus an OS field that has no setter. Its command name, requestServiceRegStatus,
 * goes into the packet built by the inherited toJSON.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.command.GetInfoOut;

public class RequestServiceRegStatusContext extends BaseRequestContext {

    public static final String COMMAND_STATUS = "requestServiceRegStatus";
    private String deviceId;
    private String keyId;
    private String os = "";

    public RequestServiceRegStatusContext() {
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

    public String getOs() {
        return os;
    }


    /**
     * Only deviceId, keyId and os appear, each followed by a quote; ids that were never set print
     * as "null".
     */
    @Override
    public String toString() {
        return GetInfoOut.decryptString("") +
                deviceId + '\'' +
                Extension.decodeString("") + keyId + '\'' +
                GetInfoOut.decryptString("") + os + '\'' +
                '}';
    }

    @Override
    public String getCommand() {
        return COMMAND_STATUS;
    }
}
