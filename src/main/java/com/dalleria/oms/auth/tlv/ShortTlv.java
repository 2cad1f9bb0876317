/*
 * Converts one short value to and from a 10-byte nested TLV record: an outer element tagged 0x3606
 * that wraps a single inner element tagged 0x2808, whose two-byte value is the short. parse checks
 * each tag and length in turn before it reads the value. encode sizes its buffer through
 * encodedLength, which first requires a value to be set, and then writes the same layout back.
 * Every malformed input or missing value is logged and surfaced as AuthException, and both
 * directions convert index overruns the same way.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.auth.utility.AuthenticatorChecker;
import com.dalleria.oms.bioserver.BioServerManager;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import setting.RaonLog;

/**
 * Holds at most one value; a fresh instance has none until setValue or parse fills it.
 */
public class ShortTlv {
    private static final String logTag = "";
    private Short value;

    /**
     * Expects this layout: bytes 0-1 outer tag, 2-3 outer length, 4-5 inner tag, 6-7 inner length,
     * 8-9 the short, so a well-formed record declares an outer length of 6 in 10 bytes.
     */
    public static ShortTlv parse(byte[] bytes) throws AuthException {
        try {
            ShortTlv ret = new ShortTlv();

            if (bytes == null) {
                RaonLog.e(logTag, AuthenticatorChecker.decodeString(""));
                throw new AuthException();
            }

            if (TLVHelper.getTag(bytes, 0) != (short) 0x3606) {
                RaonLog.e(logTag, BioServerManager.decodeString(""));
                throw new AuthException(AuthenticatorChecker.decodeString(""));
            }

            // The outer length counts only the bytes after its own 4-byte header, so a 10-byte
            // array must declare 6.
            if (TLVHelper.getLength(bytes, 2) + 4 != bytes.length) {
                RaonLog.e(logTag, BioServerManager.decodeString(""));
                throw new AuthException(AuthenticatorChecker.decodeString(""));
            }

            if (TLVHelper.getTag(bytes, 4) != (short) 0x2808) {
                RaonLog.e(logTag, BioServerManager.decodeString(""));
                throw new AuthException(AuthenticatorChecker.decodeString(""));
            }

            // The inner length must be exactly 2, the size of a short, so the read at offset 8
            // covers just the value bytes.
            if (TLVHelper.getLength(bytes, 6) != 2) {
                RaonLog.e(logTag, BioServerManager.decodeString(""));
                throw new AuthException(AuthenticatorChecker.decodeString(""));
            }

            ret.setValue(Short.valueOf(TLVHelper.getShortValue(bytes, 8)));
            return ret;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, BioServerManager.decodeString(""));
            throw new AuthException(AuthenticatorChecker.decodeString(""));
        }
    }

    /**
     * Always 10 once a value is present: 4 outer header bytes, 4 inner header bytes and 2 value
     * bytes; with no value it throws instead of sizing.
     */
    private short encodedLength() throws AuthException {
        try {
            checkValue();
        } catch (AuthException e) {
            throw e;
        }

        short len = 0;
        len += 4; // tag + length is always 4 bytes
        len += 4; // the inner value's tag + length
        len += 2; // size of short is always 2 bytes
        return len;
    }

    boolean checkValue() throws AuthException {
        if (value == null) {
            RaonLog.e(logTag, AuthenticatorChecker.decodeString(""));
            throw new AuthException(BioServerManager.decodeString(""));
        }
        return true;
    }

    public byte[] encode() throws AuthException {
        try {
            short len = encodedLength();
            byte[] bytes = new byte[len];
            int pos = 0;

            TLVHelper.setTag((short) 0x3606, bytes, pos);
            // The outer length is 10 - 4 = 6 and covers only the inner element.
            TLVHelper.setLength((short) (len - 4), bytes, pos + 2);
            pos += 4; // tag + length

            TLVHelper.setTag((short) 0x2808, bytes, pos);
            TLVHelper.setLength((short) 2, bytes, pos + 2);
            TLVHelper.setShortValue(value, bytes, pos + 4);
            pos += 6;

            // Confirms that the 4 outer header bytes plus the 6 inner bytes filled the buffer
            // exactly.
            if (pos != len) {
                RaonLog.e(logTag, BioServerManager.decodeString(""));
                throw new AuthException(AuthenticatorChecker.decodeString(""));
            }

            return bytes;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, BioServerManager.decodeString(""));
            throw new AuthException(AuthenticatorChecker.decodeString(""));
        }
    }

    public Short getValue() {
        return value;
    }

    public void setValue(Short value) {
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder()

.append(BioServerManager.decodeString(""))
                .append(value)
                .append(AuthenticatorChecker.decodeString(""));

        return res.toString();
    }
}
