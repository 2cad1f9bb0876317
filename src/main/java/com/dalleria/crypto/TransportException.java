package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** A failure of the socket transport (TokenSocket). */
public class TransportException extends RSKSWException {
    public TransportException(String message) {
        super(RSKSWException.RSKSW_ERR_SOCK_RECV_FAILED, message);
    }
}
