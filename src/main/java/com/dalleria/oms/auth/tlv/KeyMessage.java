/*
 * Encodes and decodes a key message as nested tag-length-value records, each with a 2-byte tag and
 * a 2-byte length before its value. An outer 0x3802 record holds a 0x2806 key-data record followed
 * by a 0x2801 nonce record. parse walks the bytes with a running index and checks each tag, the
 * outer length and the end position. toBytes sizes its buffer through size(), which runs
 * validate() first, so both fields must be set before encoding.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.text.ErrorText;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.Arrays;

import setting.RaonLog;

public class KeyMessage {
    private static final String LOG_TAG = "";

    private byte[] nonce;
    private byte[] keyData;

    /**
     * Null input throws a message-less AuthException, while every other rejection carries a
     * message; a read past the end of data is caught below and reported the same way as a bad tag.
     */
    public static KeyMessage parse(byte[] data) throws AuthException {
        try {
            KeyMessage msg = new KeyMessage();
            if (data == null) {
                RaonLog.e(LOG_TAG, Transaction.decodeString(""));
                throw new AuthException();
            }
            int index = 0;
            if (TLVHelper.getTag(data, index) != (short) 0x3802) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            short tlvlen = TLVHelper.getLength(data, index);
            // The outer length counts only the body, so a 60-byte message must declare 56.
            if (tlvlen + 4 != data.length) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            if (TLVHelper.getTag(data, index) != (short) 0x2806) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;

            // The key-data length is trusted as read; a wrong value shows up only as a mismatched
            // nonce tag, an out-of-range read or the final end check.
            short length = TLVHelper.getLength(data, index);
            msg.setKeyData(TLVHelper.getValue(data, index + 2, length));
            index += 2 + length;

            if (TLVHelper.getTag(data, index) != (short) 0x2801) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            short nonceLen = TLVHelper.getLength(data, index + 2);
            msg.setNonce(TLVHelper.getValue(data, index + 4, nonceLen));
            index += 2 + 2 + nonceLen;

            // Bytes left after the nonce are rejected, so the nonce must end exactly at the end of
            // the array.
            if (index != data.length) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            return msg;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(LOG_TAG, ErrorText.decode(""));
            throw new AuthException(Transaction.decodeString(""));
        }
    }

    public KeyMessage() {
        super();
    }

    public KeyMessage(byte[] keyData, byte[] nonce) {
        super();
        this.keyData = keyData;
        this.nonce = nonce;
    }

    /**
     * Example: 32 key bytes and a 16-byte nonce give 4 + (4 + 32) + (4 + 16) = 60 bytes.
     */
    short size() throws AuthException {
        short len;
        try {
            validate();
        } catch (AuthException e) {
            throw e;
        }

        len = 0;
        len += 4; // tag len

        // KEY_DATA len
        len += 2 + 2; // tag len
        len += keyData.length; // key data len

        // NONCE len
        len += 2 + 2;
        len += nonce.length;

        return len;
    }

    boolean validate() throws AuthException {
        if (keyData == null) {
            RaonLog.e(LOG_TAG, Transaction.decodeString(""));
            throw new AuthException(ErrorText.decode(""));
        }
        if (nonce == null) {
            RaonLog.e(LOG_TAG, Transaction.decodeString(""));
            throw new AuthException(ErrorText.decode(""));
        }
        return true;
    }

    public byte[] toBytes() throws AuthException {
        byte[] buffer;
        try {
            // size() calls validate(), so a null key or nonce throws here, before anything is
            // written.
            buffer = new byte[size()];
            short len = (short) buffer.length;

            int index = 0;
            // H0 Tag
            TLVHelper.setTag((short) 0x3802, buffer, index);
            index += 2;
            // Writes the body length without the 4-byte header, matching the check that parse
            // applies.
            TLVHelper.setLength((short) (len - 4), buffer, index);
            index += 2;

            TLVHelper.setTag((short) 0x2806, buffer, index);
            index += 2;
            TLVHelper.setLength((short) keyData.length, buffer, index);
            index += 2;
            TLVHelper.setValue(keyData, buffer, index);
            index += keyData.length;

            TLVHelper.setTag((short) 0x2801, buffer, index);
            index += 2;
            TLVHelper.setLength((short) nonce.length, buffer, index);
            index += 2;
            TLVHelper.setValue(nonce, buffer, index);
            index += nonce.length;

            // Confirms that the bytes written line up with the total computed by size().
            if (index != len) {
                RaonLog.e(LOG_TAG, Transaction.decodeString(""));
                throw new AuthException(ErrorText.decode(""));
            }
            return buffer;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(LOG_TAG, Transaction.decodeString(""));
            throw new AuthException(ErrorText.decode(""));
        }
    }

    /**
     * Returns false for null; otherwise compares key data first and then the nonce through
     * FIDODebug.equal.
     */
    public boolean isEqualTo(KeyMessage other) {
        if (other == null)
            return false;
        if (!FIDODebug.equal(keyData, other.getKeyData()))
            return false;
        if (!FIDODebug.equal(nonce, other.getNonce()))
            return false;
        return true;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    @Override
    public String toString() {
        return ErrorText.decode("") +
                Arrays.toString(keyData) +
                Transaction.decodeString("") +
                Arrays.toString(nonce) +
                ErrorText.decode("");
    }
}
