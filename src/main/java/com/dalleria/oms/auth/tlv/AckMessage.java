/*
 * Builds and checks a fixed 4-byte acknowledgement: a 2-byte tag 0x3401 followed by a 2-byte
 * length of zero, with no value.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.auth.utility.crypto.XorCodec;

import common.support.text.strings.AsmStrings;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import setting.RaonLog;

public class AckMessage {
    private static final String LOG_TAG = "";

    /**
     * The length is zero, so the buffer holds only the tag and length fields.
     */
    public static byte[] build() throws AuthException {
        byte[] buffer = new byte[4];
        TLVHelper.setTag((short) 0x3401, buffer, 0);
        TLVHelper.setLength((short) 0, buffer, 2);
        return buffer;
    }

    /**
     * Input must be exactly 4 bytes, carry tag 0x3401 and declare length zero. Any failure is
     * logged and thrown as AuthException, and the catch block logs once more before rethrowing.
     */
    public static boolean isValid(byte[] data) throws AuthException {
        if (data.length != 4) {
            RaonLog.e(LOG_TAG, XorCodec.decode(""));
            throw new AuthException(AsmStrings.decode(""));
        }

        try {
            // H0 TAG
            if (TLVHelper.getTag(data, 0) != (short) 0x3401) {
                RaonLog.e(LOG_TAG, XorCodec.decode(""));
                throw new AuthException(AsmStrings.decode(""));
            }

            // H0 Len
            if (TLVHelper.getLength(data, 2) != 0) {
                RaonLog.e(LOG_TAG, XorCodec.decode(""));
                throw new AuthException(AsmStrings.decode(""));
            }
            return true;
        } catch (AuthException e) {
            RaonLog.e(LOG_TAG, XorCodec.decode(""));
            throw e;
        }
    }
}
