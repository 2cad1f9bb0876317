package com.dalleria.ksw;

/** Base of the certificate relays (ICRP, QR): the hash that keys their transfers. */
public abstract class RSKSWCertRelay {
    public static final int RSKSWConstCRSecLevel_SHA1 = 1;
    public static final int RSKSWConstCRSecLevel_SHA256 = 2;

    protected int securityLevel = RSKSWConstCRSecLevel_SHA256;
}
