/*
 * Reads and writes a fixed 9-byte nested TLV: an outer tag 13318 whose length covers everything
 * after its 4-byte header, wrapping an inner tag 10253 with a length of 1 and a single value byte.
 * parse checks each part in order, and any mismatch or overrun is logged through RaonLog and
 * raised as AuthException. toBytes calls getEncodedLength, which calls validate, so encoding fails
 * before any allocation while value is still null.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.Request;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import setting.RaonLog;

public class ServiceInfoRequest {

    private static final String logTag = "";

    public static ServiceInfoRequest parse(byte[] raw) throws AuthException {
        try {
            ServiceInfoRequest msg = new ServiceInfoRequest();
            if (raw == null) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException();
            }
            int index = 0;

            {
                int tag = TLVHelper.getTag(raw, index);
                if (tag != 13318) {
                    RaonLog.e(logTag, Request.decodeRequestText(""));
                    throw new AuthException(RsaCipher.unscrambleString(""));
                }
                index += 2;
            }
            {
                short bodyLength = TLVHelper.getLength(raw, index);
                // The outer length must cover exactly the rest of the input. A 9-byte message must
                // declare 5.
                if (raw.length != bodyLength + 4) {
                    RaonLog.e(logTag, Request.decodeRequestText(""));
                    throw new AuthException(RsaCipher.unscrambleString(""));
                }
                index += 2;
            }
            {
                int tag = TLVHelper.getTag(raw, index);
                if (tag != 10253) {
                    RaonLog.e(logTag, Request.decodeRequestText(""));
                    throw new AuthException(RsaCipher.unscrambleString(""));
                }
                index += 2;
            }
            short resultLength;
            {
                // The inner length, at offset 6, must be exactly 1.
                resultLength = TLVHelper.getTag(raw, index);
                if (resultLength != 1) {
                    RaonLog.e(logTag, Request.decodeRequestText(""));
                    throw new AuthException(RsaCipher.unscrambleString(""));
                }
                index += 2;
            }

            // The value is at offset 8. Adding resultLength must land exactly at the end of raw,
            // so any trailing bytes are rejected.
            byte value = raw[index];
            msg.setValue(value);
            if ((index += resultLength) != raw.length) {
                RaonLog.e(logTag, Request.decodeRequestText(""));
                throw new AuthException(RsaCipher.unscrambleString(""));
            }

            return msg;
        } catch (IndexOutOfBoundsException ex) {
            RaonLog.e(logTag, Request.decodeRequestText(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
    }

    public byte[] toBytes() throws AuthException {
        try {
            // This call throws when value is unset. Otherwise it returns 9.
            short length = getEncodedLength();
            byte[] encoded = new byte[length];
            int cnt = 0;

            TLVHelper.setTag((short) 13318, encoded, cnt);
            cnt += 2;
            // The outer length excludes its own tag and length, giving 9 - 4 = 5.
            TLVHelper.setLength((short)(length - 4), encoded, cnt);
            cnt += 2;
            TLVHelper.setTag((short) 10253, encoded, cnt);
            cnt += 2;
            short resultLength = (short) 1;
            TLVHelper.setLength(resultLength, encoded, cnt);
            cnt += 2;
            // Unboxing is safe here because validate has already confirmed that value is non-null.
            encoded[cnt] = value;
            cnt += 1;

            // This confirms that the bytes written match the computed size.
            if (cnt != length) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(Request.decodeRequestText(""));
            }
            return encoded;
        } catch (IndexOutOfBoundsException ex) {
            RaonLog.e(logTag, RsaCipher.unscrambleString(""));
            throw new AuthException(Request.decodeRequestText(""));
        }
    }

    short getEncodedLength() throws AuthException {
        int len = 0;
        try {
            validate();
        } catch (AuthException e) {
            throw e;
        }
        // outer tag and length, then the result TLV (tag, length, one-byte value)
        len += 4 + 5;
        return (short)len;
    }

    /**
     * Either returns true or throws; it never returns false.
     */
    boolean validate() throws AuthException {
        if (value == null) {
            RaonLog.e(logTag, RsaCipher.unscrambleString(""));
            throw new AuthException(Request.decodeRequestText(""));
        }
        return true;
    }

    /**
     * Null until setValue or parse assigns it, and toBytes refuses to encode it while it is null.
     */
    private Byte value;

    public Byte getValue() { return value; }

    public void setValue(Byte value) { this.value = value; }

    @Override
    public String toString() {
        return Request.decodeRequestText("") + value + RsaCipher.unscrambleString("");
    }
}
