package com.dalleria.oms.auth.utility.crypto;

/**
 * The error of this package's ciphers, codecs and certificate readers.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
