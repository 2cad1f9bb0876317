/*
 * Encodes and decodes a result message as nested tag-length-value records. An outer 0x3601 record
 * holds a 0x2808 status record with a 2-byte value. Only when the status is zero does it continue
 * with a 0x280E record holding one code byte, then zero or more 0x3811 authenticator-info records.
 * parse reads this with a running index and passes each 0x3811 slice to
 * AuthenticatorInfoMessage.parse. toBytes writes the same layout into a buffer sized by size(),
 * which validates first, and both directions share status, code and items.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.text.ErrorText;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;

import setting.RaonLog;

public class ResultMessage {
    private static final String LOG_TAG = "";

    private Byte code;
    /**
     * Boxed so that validate() can tell an unset status (null) apart from a zero status.
     */
    private Short status;
    private AuthenticatorInfoMessage[] items;

    public static ResultMessage parse(byte[] data) throws AuthException {
        try {
            ResultMessage msg = new ResultMessage();
            if (data == null) {
                RaonLog.e(LOG_TAG, Transaction.decodeString(""));
                throw new AuthException();
            }
            int index = 0;
            if (TLVHelper.getTag(data, index) != (short) 0x3601) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            short tlvlen = TLVHelper.getLength(data, index);
            // The outer length excludes its own 4-byte header, as toBytes writes it.
            if (tlvlen + 4 != data.length) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            if (TLVHelper.getTag(data, index) != (short) 0x2808) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            short length = TLVHelper.getLength(data, index);
            // The status value must be exactly 2 bytes long.
            if (length != 2) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 2;
            short statusValue = TLVHelper.getShortValue(data, index);
            msg.setStatus(statusValue);
            // a non-zero status carries no further fields
            if (statusValue != 0) {
                return msg;
            }
            index += length;
            if (TLVHelper.getTag(data, index) != (short) 0x280E) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            // The two bytes after the 0x280E tag must read as 1, the size of the single code byte
            // read next.
            if (TLVHelper.getTag(data, index + 2) != 1) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            index += 4;
            msg.setCode(data[index]);
            index += 1;
            // Ending right after the code is valid and leaves items null.
            if (index == data.length) {
                return msg;
            }
            if (TLVHelper.getTag(data, index) != (short) 0x3811) {
                RaonLog.e(LOG_TAG, ErrorText.decode(""));
                throw new AuthException(Transaction.decodeString(""));
            }
            ArrayList<AuthenticatorInfoMessage> list = new ArrayList<>();
            // Each item's size is its 4-byte header plus the 2-byte field after its tag, so a
            // field of 20 gives a 24-byte slice. The loop stops at the end of data or at the first
            // tag that is not 0x3811.
            do {
                int itemLen = 4 + TLVHelper.getTag(data, index + 2);
                list.add(AuthenticatorInfoMessage.parse(ByteHelper.copyByteArray(data, index, itemLen)));
                index += itemLen;
                if (index == data.length) {
                    break;
                }
            } while (TLVHelper.getTag(data, index) == (short) 0x3811);
            msg.setItems(list.toArray(new AuthenticatorInfoMessage[0]));
            // Catches the loop stopping on a foreign tag before the end of data.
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

    /**
     * Example: a non-zero status gives 4 + 6 = 10 bytes, and status 0 with no items gives 10 + 5 =
     * 15. Each item then adds its own computeLength().
     */
    private short size() throws AuthException {
        try {
            validate();
        } catch (AuthException e) {
            throw e;
        }
        short size = 0;
        size += 4; // tag len
        size += 2 + 2 + 2; // status tag, len, value
        if (status != 0) return size;
        size += 2 + 2 + 1; // code tag, len, value
        if (items == null) return size;
        for (short i = 0; i < items.length; i++)
            size += items[i].computeLength();
        return size;
    }

    /**
     * A non-zero status skips every other check, matching parse and size, which stop after the
     * status record. With status zero the code must be 1, and each item must be non-null and pass
     * its own validate(). An item error is rethrown with the item's index placed before the
     * message.
     */
    boolean validate() throws AuthException {
        if (status == null) {
            RaonLog.e(LOG_TAG, Transaction.decodeString(""));
            throw new AuthException(ErrorText.decode(""));
        }
        if (status != 0) {
            return true;
        }
        if (code != 1) {
            RaonLog.e(LOG_TAG, Transaction.decodeString(""));
            throw new AuthException(ErrorText.decode(""));
        }
        if (items != null) {
            for (short i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    RaonLog.e(LOG_TAG, i + Transaction.decodeString(""));
                    throw new AuthException(i + ErrorText.decode(""));
                }

                try {
                    items[i].validate();
                } catch (AuthException e) {
                    RaonLog.e(LOG_TAG, i + Transaction.decodeString(""));
                    throw new AuthException(i + ErrorText.decode("") + e.getMessage());
                }
            }
        }
        return true;
    }

    public byte[] toBytes() throws AuthException {
        byte[] buffer;
        try {
            buffer = new byte[size()];
            short len = (short) buffer.length;
            int index = 0;
            TLVHelper.setTag((short) 0x3601, buffer, index);
            index += 2;
            // Writes the body length without the 4-byte header, matching the check in parse.
            TLVHelper.setLength((short) (len - 4), buffer, index);
            index += 2;
            TLVHelper.setTag((short) 0x2808, buffer, index);
            index += 2;
            TLVHelper.setLength((short) 2, buffer, index);
            index += 2;
            TLVHelper.setShortValue(status, buffer, index);
            index += 2;
            // A non-zero status ends the message after the status record, as size() allowed for.
            if (status != 0) {
                return buffer;
            }
            TLVHelper.setTag((short) 0x280E, buffer, index);
            index += 2;
            TLVHelper.setLength((short) 1, buffer, index);
            index += 2;
            buffer[index] = code;
            index += 1;
            // When items is null, size() stopped after the code, so this return is reached before
            // the loop reads items.
            if (index == len) {
                return buffer;
            }
            // The items' encoded lengths must add up to what size() summed from computeLength();
            // the index check below rejects a shortfall.
            for (int i = 0; i < items.length; i++) {
                byte[] itemBytes = items[i].toBytes();
                TLVHelper.setValue(itemBytes, buffer, index);
                index += itemBytes.length;
            }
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

    public Byte getCode() {
        return code;
    }

    public AuthenticatorInfoMessage[] getItems() {
        return items;
    }

    public Short getStatus() {
        return status;
    }

    public void setCode(Byte code) {
        this.code = code;
    }

    public void setItems(AuthenticatorInfoMessage[] items) {
        this.items = items;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Arrays.toString calls each item's toString and prints a null array or a null item as "null".
     */
    @Override
    public String toString() {
        return Transaction.decodeString("") +
                status +
                ErrorText.decode("") +
                code +
                Transaction.decodeString("") +
                Arrays.toString(items) +
                ErrorText.decode("");
    }
}
