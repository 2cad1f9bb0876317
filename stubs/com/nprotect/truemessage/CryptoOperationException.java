// Stand-in for nProtect's com.nprotect.truemessage.CryptoOperationException (not served): the log could not be
// encrypted.
package com.nprotect.truemessage;

public class CryptoOperationException extends Exception {
    public CryptoOperationException(Throwable cause) {
        super(cause);
    }
}
