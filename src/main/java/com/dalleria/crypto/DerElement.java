package com.dalleria.crypto;

/** One decoded DER element: ret is the number of bytes the decoder steps over, len the content length, dest the content. */
public final class DerElement {
    public int ret;
    public int len;
    public byte[] dest;
}
