package com.quarira.transkey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The hash behind the device key (ITranskeyCommon.deriveDeviceKey): SHA-1 of the SIM serial and the device id. */
public class DeviceKeyHash {
    public static void compute(byte[] out, byte[] simNumber, byte[] deviceId, int length) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(simNumber);
            System.arraycopy(sha1.digest(deviceId), 0, out, 0, length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
