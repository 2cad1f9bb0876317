package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import java.security.SignatureException;

/**
 * A key store in the device's trusted execution environment: signs with the key that the user's
 * fingerprint unlocked, and removes a key by its KeyID.
 */
public interface TEE {
    byte[] Sign(byte[] data) throws SignatureException;

    void removeKey(byte[] keyId);
}
