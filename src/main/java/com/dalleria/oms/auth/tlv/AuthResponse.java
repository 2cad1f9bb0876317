/*
 * Holds an authenticator response and converts it to and from a nested tag-length-value layout.
 * The layout is an outer tag 13827 whose length covers the rest, then a status element with tag
 * 10248 and a two-byte value, then, only when the status is zero, either a run of tag-14338 key
 * entries or one tag-10255 assertion. parse walks the bytes with a cursor and fills the fields
 * through the setters. encode sizes a buffer with computeLength, which first runs validate, and
 * writes the same layout back. Every header is four bytes: a two-byte tag followed by a two-byte
 * length.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.auth.utility.crypto.SignedBlob;

import etri.fido.auth.assertion.AuthAssertion;
import etri.fido.auth.assertion.AuthAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.ArrayList;
import java.util.Arrays;

import shared.strings.format.MessageText;

import setting.RaonLog;

public class AuthResponse {
    private static final String logTag = "";
    /**
     * Filled by parse when the body holds key entries; validate rejects a response that has both
     * this and an assertion.
     */
    private KeyMessage[] entries;
    private AuthAssertion assertion;
    /**
     * Boxed so that null can mean unset, which validate rejects.
     */
    private Short status;
    /**
     * Undecoded assertion bytes, kept by parse alongside the decoded form.
     */
    private byte[] rawAssertion;

    public AuthResponse() {
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setEntries(KeyMessage[] entries) {
        this.entries = entries;
    }

    public void setAssertion(AuthAssertion assertion) {
        this.assertion = assertion;
    }

    void setRawAssertion(byte[] rawAssertion) {
        this.rawAssertion = rawAssertion;
    }

    public short getStatus() {
        // Unboxes the status, so calling this before any status is set throws
        // NullPointerException.
        return this.status.shortValue();
    }

    public KeyMessage[] getEntries() {
        return this.entries;
    }

    public AuthAssertion getAssertion() {
        return this.assertion;
    }

    public byte[] getRawAssertion() {
        return this.rawAssertion;
    }

    // Size of the payload: status, then either the entries or the encoded assertion
    public short encodedSize() {
        // Starts from the 2-byte status value. Entries add a 4-byte header, and each key and nonce
        // adds its length plus a 2-byte prefix. For example, one entry with a 32-byte key and a
        // 16-byte nonce gives 2 + 4 + 34 + 18 = 58.
        int size = 2;
        if(this.entries != null) {
            size += 4;

            for(int i = 0; i < this.entries.length; ++i) {
                size += this.entries[i].getKeyData().length + 2;
                size += this.entries[i].getNonce().length + 2;
            }
        }

        if(this.assertion != null) {
            byte[] e;
            try {
                e = this.assertion.encode();
            } catch (AuthException ex) {
                // A failing assertion encoding is reported as size 0 instead of being thrown.
                return 0;
            }

            size += e.length + 4;
        }

        // Sizes above 32767 wrap to negative values when cast to short.
        return (short)size;
    }

    public static AuthResponse parse(byte[] rawResponseNoHeader) throws AuthException {
        AuthResponse retval = null;

        try {
            retval = new AuthResponse();
            if(rawResponseNoHeader == null){
                RaonLog.e(logTag, MessageText.decode(""));
                throw new AuthException();
            }
            // The first two bytes must carry the outer tag 13827.
            int responseTag = TLVHelper.getTag(rawResponseNoHeader, 0);
            if(responseTag != 13827) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            }

            short responseLength = TLVHelper.getLength(rawResponseNoHeader, 2);
            // The outer length must cover exactly the bytes after the 4-byte header, so a 20-byte
            // input needs a length of 16.
            if(responseLength + 4 != rawResponseNoHeader.length) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            }

            int cursor = 4;
            responseTag = TLVHelper.getTag(rawResponseNoHeader, cursor);
            if(responseTag != 10248) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            }

            // The status element must declare a length of exactly 2.
            int statusLength = TLVHelper.getLength(rawResponseNoHeader, cursor + 2);
            if(statusLength != 2) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            }

            cursor += 4;
            short status = TLVHelper.getShortValue(rawResponseNoHeader, cursor);
            retval.setStatus(status);
            cursor += statusLength;
            // A nonzero status ends parsing here, leaving entries and assertion null; any bytes
            // after the status are not checked.
            if(status != 0) {
                return retval;
            }

            responseTag = TLVHelper.getTag(rawResponseNoHeader, cursor);
            if(responseTag == 14338) {
                ArrayList entryListTemp = new ArrayList();

                // Each entry is copied together with its own 4-byte header and handed to
                // KeyMessage.parse. Entries start at offset 10, so two entries with value length
                // 10 move the cursor from 10 to 24 to 38. The loop stops at the end of input or at
                // the first tag other than 14338.
                do {
                    int entryLength = TLVHelper.getLength(rawResponseNoHeader, cursor + 2);
                    KeyMessage currentEntry = KeyMessage.parse(ByteHelper.copyByteArray(rawResponseNoHeader, cursor, entryLength + 4));
                    entryListTemp.add(currentEntry);
                    cursor += 4 + entryLength;
                    // Stopping at the exact end avoids reading a tag beyond the array.
                    if(cursor == rawResponseNoHeader.length) {
                        break;
                    }
                } while(TLVHelper.getTag(rawResponseNoHeader, cursor) == 14338);

                retval.setEntries((KeyMessage[])entryListTemp.toArray(new KeyMessage[0]));
            } else {
                // Without entries, the only accepted body is a single assertion element.
                if(responseTag != 10255) {
                    RaonLog.e(logTag, SignedBlob.decode(""));
                    throw new AuthException(MessageText.decode(""));
                }

                int assertionLength = TLVHelper.getLength(rawResponseNoHeader, cursor + 2);
                byte[] rawAssertion = ByteHelper.copyByteArray(rawResponseNoHeader, cursor + 4, assertionLength);
                // Both the decoded assertion and its raw bytes are stored.
                retval.setAssertion((new AuthAssertionDecoder()).decode(rawAssertion));
                retval.setRawAssertion(rawAssertion);
                cursor += 4 + rawAssertion.length;
            }

            // Leftover bytes after the entries or the assertion are rejected.
            if(cursor != rawResponseNoHeader.length) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            }
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, SignedBlob.decode(""));
            throw new AuthException(MessageText.decode(""));
        }

        return retval;
    }

    /**
     * Returns true for a nonzero status whatever the body holds. With a zero status it returns
     * true only when exactly one of entries and assertion is set. A missing status, both set, or
     * neither set throws AuthException.
     */
    boolean validate() throws AuthException {
        if(this.status == null) {
            RaonLog.e(logTag, SignedBlob.decode(""));
            throw new AuthException(MessageText.decode(""));
        } else if(this.status.shortValue() != 0) {
            return true;
        } else if(this.entries != null && this.assertion != null) {
            RaonLog.e(logTag, SignedBlob.decode(""));
            throw new AuthException(MessageText.decode(""));
        } else if(this.entries != null || this.assertion != null) {
            return true;
        } else {
            RaonLog.e(logTag, SignedBlob.decode(""));
            throw new AuthException(MessageText.decode(""));
        }
    }

    private short computeLength() throws AuthException {
        try {
            this.validate();
        } catch (AuthException e) {
            throw e;
        }

        // Ten bytes cover the outer header, the status header and the 2-byte status value. With
        // status zero, each entry adds its size(), or the assertion adds calcTLVSize() plus its
        // own 4-byte header.
        short ret = 10;
        if(this.status.shortValue() != 0) {
            return ret;
        } else {
            int i;
            if(this.entries != null) {
                for(i = 0; i < this.entries.length; ++i) {
                    ret += this.entries[i].size();
                }
            } else {
                ret = (short)(ret + (this.assertion.calcTLVSize() + 4));
            }

            return ret;
        }
    }

    public byte[] encode() throws AuthException {
        try {
            // computeLength validates first, so encoding does not proceed with an unset status or
            // a body holding both or neither part.
            short encodeSize = this.computeLength();
            byte[] output = new byte[encodeSize];
            TLVHelper.setTag((short)13827, output, 0);
            // The outer length excludes its own 4 header bytes.
            TLVHelper.setLength((short)(encodeSize - 4), output, 2);
            int cursor = 4;
            TLVHelper.setTag((short)10248, output, cursor);
            TLVHelper.setLength((short)2, output, cursor + 2);
            cursor += 4;
            TLVHelper.setShortValue(this.status, output, cursor);
            cursor += 2;
            if(this.status.shortValue() != 0) {
                return output;
            }

            int assertionBytes;
            if(this.entries != null) {
                for(assertionBytes = 0; assertionBytes < this.entries.length; ++assertionBytes) {
                    byte[] current = this.entries[assertionBytes].toBytes();
                    // Each entry's toBytes output is copied as it is, so it must include the
                    // entry's own tag and length, just as parse passes entries along with their
                    // headers.
                    TLVHelper.setValue(current, output, cursor);
                    cursor += current.length;
                }
            } else {
                byte[] encodedAssertion = this.assertion.encode();
                TLVHelper.setTag((short)10255, output, cursor);
                TLVHelper.setLength((short)encodedAssertion.length, output, cursor + 2);
                cursor += 4;
                TLVHelper.setValue(encodedAssertion, output, cursor);
                cursor += encodedAssertion.length;
            }

            // The written byte count must equal the computed size, which catches any mismatch
            // between size() or calcTLVSize() and the actual encodings.
            if(cursor != encodeSize) {
                RaonLog.e(logTag, SignedBlob.decode(""));
                throw new AuthException(MessageText.decode(""));
            } else {
                return output;
            }
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, SignedBlob.decode(""));
            throw new AuthException(MessageText.decode(""));
        }
    }

    /**
     * A null argument gives false. Otherwise compares status, then entries when this side has
     * entries, otherwise the assertion; rawAssertion is not compared. getStatus on the argument
     * unboxes, so an argument without a status throws NullPointerException.
     */
    public boolean matches(AuthResponse newValue) {
        if(newValue == null) {
            return false;
        } else if(!FIDODebug.equal(this.status, Short.valueOf(newValue.getStatus()))) {
            return false;
        } else {
            if(this.entries != null) {
                if(!FIDODebug.equal(this.entries, newValue.getEntries())) {
                    return false;
                }
            } else if(this.assertion == null ? newValue.getAssertion() != null : !this.assertion.equal(newValue.getAssertion())) {
                return false;
            }

            return true;
        }
    }

    @Override
    public String toString() {
        // Includes all four fields, with arrays rendered element by element.
        return SignedBlob.decode("") + this.status + MessageText.decode("") + Arrays.toString(this.entries) + SignedBlob.decode("") + this.assertion + MessageText.decode("") + Arrays.toString(this.rawAssertion) + SignedBlob.decode("");
    }
}
