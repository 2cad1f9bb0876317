package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/**
 * DER decoding at an offset. For a SEQUENCE, ret is the header length (the caller steps into it);
 * for a primitive, ret is the whole element (the caller steps over it) and dest holds its content.
 */
public final class DerDecoder {
    private DerDecoder() {
    }

    private static DerElement header(byte[] buf, int offset, int tag) throws RSKSWException {
        if (buf == null || offset + 1 >= buf.length) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
        }
        if ((buf[offset] & 0xFF) != tag) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_TAG);
        }
        DerElement x = new DerElement();
        int first = buf[offset + 1] & 0xFF;
        x.ret = 2;
        if (first < 0x80) {
            x.len = first;
        } else {
            int count = first & 0x7F;
            if (count == 0 || count > 3 || offset + 2 + count > buf.length) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
            }
            for (int i = 0; i < count; i++) {
                x.len = (x.len << 8) | (buf[offset + 2 + i] & 0xFF);
            }
            x.ret += count;
        }
        if (offset + x.ret + x.len > buf.length) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
        }
        return x;
    }

    private static DerElement primitive(byte[] buf, int offset, int tag) throws RSKSWException {
        DerElement x = header(buf, offset, tag);
        x.dest = new byte[x.len];
        System.arraycopy(buf, offset + x.ret, x.dest, 0, x.len);
        x.ret += x.len;
        return x;
    }

    public static DerElement dSEQUENCE(byte[] buf, int offset) throws RSKSWException {
        return header(buf, offset, 0x30);
    }

    public static DerElement dINTEGER(byte[] buf, int offset) throws RSKSWException {
        return primitive(buf, offset, 0x02);
    }

    public static DerElement dOCTETSTRING(byte[] buf, int offset) throws RSKSWException {
        return primitive(buf, offset, 0x04);
    }

    public static DerElement dBOOLEAN(byte[] buf, int offset) throws RSKSWException {
        return primitive(buf, offset, 0x01);
    }

    /** Compares len bytes of a from aOff with b from bOff: 0 when equal, as memcmp. */
    public static int byteCompare(byte[] a, int aOff, byte[] b, int bOff, int len) {
        for (int i = 0; i < len; i++) {
            if (bOff + i >= b.length) {
                return -1;
            }
            int d = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
