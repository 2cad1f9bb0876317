package com.dalleria.crypto;

/** Loads the crypto module (KSNative) before a task uses it. */
public final class CryptoModule {
    public CryptoModule() {
        KSNative.getInstance();
    }
}
