package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import etri.fido.auth.utility.ByteHelper;

/**
 * The fingerprint-bound EC keys in the Android key store, one per KeyID (alias: the KeyID in hex).
 * select() readies the signature that the fingerprint dialog unlocks; Sign() then signs with it.
 */
public class FingerKeyChain implements TEE {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static FingerKeyChain instance;

    private Signature mSignature;

    public static synchronized FingerKeyChain getInstance() {
        if (instance == null) {
            instance = new FingerKeyChain();
        }
        return instance;
    }

    String signatureAlgorithm() {
        return "SHA256withECDSA";
    }

    /** The signature over the key of the KeyID, for the fingerprint dialog to unlock. */
    public Signature select(byte[] keyId) throws GeneralSecurityException {
        try {
            KeyStore store = KeyStore.getInstance(KEY_STORE);
            store.load(null);
            PrivateKey key = (PrivateKey) store.getKey(ByteHelper.byteArrayToHexString(keyId), null);
            if (key == null) {
                throw new GeneralSecurityException("no key");
            }
            mSignature = Signature.getInstance(signatureAlgorithm());
            mSignature.initSign(key);
            return mSignature;
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    @Override
    public byte[] Sign(byte[] data) throws SignatureException {
        if (mSignature == null) {
            throw new SignatureException("no key selected");
        }
        mSignature.update(data);
        return mSignature.sign();
    }

    @Override
    public void removeKey(byte[] keyId) {
        try {
            KeyStore store = KeyStore.getInstance(KEY_STORE);
            store.load(null);
            store.deleteEntry(ByteHelper.byteArrayToHexString(keyId));
        } catch (GeneralSecurityException | java.io.IOException e) {
            // no key store, or no such key: nothing to remove
        }
    }
}
