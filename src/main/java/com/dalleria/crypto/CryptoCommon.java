package com.dalleria.crypto;

/** Marks the crypto facades of the module. */
public interface CryptoCommon {
}
