package com.dalleria.ksw;

/** Certificate modes of a CMP issue or update: the low four bits say new or renewed, the next ones how the key is kept. */
public final class RSKSWDefine {
    private RSKSWDefine() {
    }

    public static final int CERT_NEW = 0x01;
    public static final int RSKSWConstCertMode_DEFAULT = CERT_NEW;
    public static final int RSKSWConstCertMode_BIO_FINGERPRINT = 0x10 | CERT_NEW;
}
