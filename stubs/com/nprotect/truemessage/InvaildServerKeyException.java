// Stand-in for nProtect's com.nprotect.truemessage.InvaildServerKeyException (not served): the server key given to
// IxLogMessage.setSeverKey is not a public key.
package com.nprotect.truemessage;

public class InvaildServerKeyException extends Exception {
    public InvaildServerKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
