package com.dalleria.oms.auth.utility.crypto;

/**
 * ServerConnection's error: the socket could not be opened, read, written or closed.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
