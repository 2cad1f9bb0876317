/*
 * Parses and builds a sign command message: an outer TLV tagged 0x3403 whose body is a fixed
 * sequence of child TLVs, namely a one-byte mode, optional extra, mandatory payload, optional aux,
 * mandatory signature, optional trailer and any number of repeated entries. parse walks the buffer
 * with a single cursor. It takes an optional field only when that field's tag sits at the cursor,
 * and it rejects the message unless the cursor lands exactly on the end. encode relies on
 * encodedLength, which runs checkFields first, to size the buffer, writes the fields in the same
 * order and cross-checks the final cursor against that size. Errors, including index overruns, are
 * logged and rethrown as AuthException.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.auth.utility.crypto.XorCodec;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import setting.RaonLog;

/*

 SignCommand ::= 0x3403 <length: 2 bytes> AuthMode Extra Payload Aux Signature Trailer Entries
 AuthMode ::== 0x280d <length: 2 bytes, always 1> AuthModeValue (1 byte)
 Extra ::== 0x2804 <length: 2 bytes> extraValue
 Payload ::== 0x2e0a <length: 2 bytes> payloadValue
 Aux ::== 0x2810 <length: 2 bytes> auxValue
 Signature ::== 0x2805 <length: 2 bytes> signatureValue
 Trailer ::== 0x2803 <length: 2 bytes> trailerValue
 Entries ::== [Entry] list*
 Entry ::== 0x2801 <length: 2 bytes> entryValue

 */
public class SignCommand {
    private static final String logTag = "";
    private Byte mode; // mandatory
    private byte[] extra; // optional
    private byte[] payload; // mandatory
    /**
     * Each element is one entry's value without its 4-byte header; null when the message carries
     * no entries.
     */
    private byte[][] entries; // optional
    private byte[] signature; // mandatory
    private byte[] aux; // optional
    private byte[] trailer; // optional

    /**
     * Requires the outer length to equal data.length - 4, then moves pos through the children in
     * fixed order; an absent optional child leaves its field null and the same position is tested
     * for the next tag. Example with no optional fields, a 32-byte payload and a 64-byte
     * signature: the mode occupies 4..8, the payload starts at 9, the signature at 45, and pos
     * ends at 113, which matches a declared outer length of 109.
     */
    public static SignCommand parse(byte[] data) throws AuthException {

        try {
            SignCommand ret = new SignCommand();
            int pos = 0;

            if (data == null) {
                RaonLog.e(logTag, XorCodec.xorDecode(""));
                throw new AuthException();
            }

            if (TLVHelper.getTag(data, pos) != (short) 0x3403) {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            if (TLVHelper.getLength(data, pos + 2) + 4 != data.length) {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            pos += 4;

            if (TLVHelper.getTag(data, pos) != (short) 0x280d) {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            // The two bytes after the mode tag are its length, which must be exactly 1: the single
            // mode byte at pos + 4.
            short length = TLVHelper.getTag(data, pos + 2);

            if (length != 0x0001) {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            ret.setMode(Byte.valueOf(data[pos + 4]));
            // Skips 5 bytes in all: the tag, the length and the one value byte.
            pos += (length + 4); // length + tag + msg length

            // Extra is optional; when its tag is absent pos stays put and the payload tag is
            // expected at the same spot.
            if (TLVHelper.getTag(data, pos) == (short) 0x2804) {

                length = TLVHelper.getTag(data, pos + 2);
                ret.setExtra(TLVHelper.getValue(data, pos + 4, length));
                pos += (length + 4); // length + tag + msg length
            }

            // Payload is mandatory, so any other tag at this position rejects the message.
            if (TLVHelper.getTag(data, pos) == (short) 0x2e0a) {

                length = TLVHelper.getTag(data, pos + 2);
                ret.setPayload(TLVHelper.getValue(data, pos + 4, length));
                pos += (length + 4); // length + tag + msg length
            } else {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            if (TLVHelper.getTag(data, pos) == (short) 0x2810) {

                length = TLVHelper.getTag(data, pos + 2);
                ret.setAux(TLVHelper.getValue(data, pos + 4, length));
                pos += (length + 4); // length + tag + msg length
            }

            // Signature is mandatory as well, so any other tag here rejects the message.
            if (TLVHelper.getTag(data, pos) == (short) 0x2805) {

                length = TLVHelper.getTag(data, pos + 2);
                ret.setSignature(TLVHelper.getValue(data, pos + 4, length));
                pos += (length + 4); // length + tag + msg length
            } else {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            // A message may end right after the signature, with no trailer or entries following.
            if (pos == data.length) {
                ret.setTrailer(null);
                ret.setEntries(null);
                return ret;
            }

            // Trailer is optional; after it the data must either end or continue with entries
            // only.
            if (TLVHelper.getTag(data, pos) == (short) 0x2803) {

                length = TLVHelper.getTag(data, pos + 2);
                ret.setTrailer(TLVHelper.getValue(data, pos + 4, length));
                pos += (length + 4); // length + tag + msg length

                if (pos == data.length) {
                    ret.setEntries(null);
                    return ret;
                }
            }

            // Anything still left at this point must start with an entry tag, or the message is
            // rejected.
            if (TLVHelper.getTag(data, pos) == (short) 0x2801) {
                // Get entries
                List<byte[]> entries = new ArrayList<>();

                // Copies consecutive entry values into a list, stopping at the end of data or at
                // the first tag that is not an entry tag.
                do {
                    length = TLVHelper.getLength(data, pos + 2);
                    entries.add(ByteHelper.copyByteArray(data, pos + 4, length));
                    pos += 4;
                    pos += length;
                } while (pos != data.length
                        && TLVHelper.getTag(data, pos) == (short) 0x2801);

                // Turns the list into a byte[][] with one element per entry read.
                ret.setEntries(entries.toArray(new byte[0][]));
            } else {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            // A different tag after the entries leaves bytes unconsumed, and this final end check
            // then fails.
            if (pos == data.length) {
                return ret;
            } else {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(XorCodec.xorDecode(""));
        }
    }

    /**
     * Sums the header and value sizes: 4 for the outer header, 5 for the mode element, and 4 plus
     * the value length for each present field and each entry. Example: a 32-byte payload, a
     * 64-byte signature and one 3-byte entry give 4 + 5 + 36 + 68 + 7 = 120.
     */
    short encodedLength() throws AuthException {
        try {
            // Runs first so that payload and signature are known to be non-null before their
            // lengths are read below.
            checkFields();
        } catch (AuthException e) {
            throw e;
        }

        short len = 0;
        len += 4;
        len += 5;
        len += extra != null ?  4 + extra.length : 0;
        len += 4 + payload.length;
        len += aux != null ? 4 + aux.length : 0;
        len += 4 + signature.length;
        len += trailer != null ? 4 + trailer.length : 0;

        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                len += 4 + entries[i].length;
            }
        }

        return len;
    }

    /**
     * Mode, payload and signature are the mandatory fields; the first one found null is logged and
     * thrown, otherwise this returns true.
     */
    boolean checkFields() throws AuthException {
        if (mode == null) {
            RaonLog.e(logTag, XorCodec.xorDecode(""));
            throw new AuthException(DbSchema.decodeString(""));
        }

        if (payload == null) {
            RaonLog.e(logTag, XorCodec.xorDecode(""));
            throw new AuthException(DbSchema.decodeString(""));
        }

        if (signature == null) {
            RaonLog.e(logTag, XorCodec.xorDecode(""));
            throw new AuthException(DbSchema.decodeString(""));
        }

        return true;
    }

    public byte[] encode() throws AuthException {
        try {
            // Sizing comes first, so a missing mandatory field throws before any buffer is
            // allocated.
            short len = encodedLength();
            byte[] data = new byte[len];
            int pos = 0;

            // Setting Message Tag
            TLVHelper.setTag((short) 0x3403, data, pos);

            // Setting Length
            TLVHelper.setLength((short) (len - 4), data, pos + 2);
            pos += 4; // Tag + Length

            // Setting AuthMode Field
            TLVHelper.setTag((short) 0x280d, data, pos);
            // The mode element always carries a 1-byte value, matching the length check in parse.
            TLVHelper.setLength((short) 1, data, pos + 2);

            Byte tmp = mode;
            data[pos + 4] = tmp.byteValue();
            pos += 5; // Tag + Length + 1byte of value

            // Setting Extra field
            if (extra != null) {

                TLVHelper.setTag((short) 0x2804, data, pos);
                // Each field's value size is cast to short and written after its tag; the value
                // itself starts 4 bytes past the tag.
                TLVHelper.setLength((short) extra.length, data, pos + 2);
                TLVHelper.setValue(extra, data, pos + 4);
                pos += (4 + extra.length);
            }

            // Setting Payload Field
            TLVHelper.setTag((short) 0x2e0a, data, pos);
            TLVHelper.setLength((short) payload.length, data, pos + 2);
            TLVHelper.setValue(payload, data, pos + 4);
            pos += (4 + payload.length);

            // Setting Aux field
            if (aux != null) {

                TLVHelper.setTag((short) 0x2810, data, pos);
                TLVHelper.setLength((short) aux.length, data, pos + 2);
                TLVHelper.setValue(aux, data, pos + 4);
                pos += (4 + aux.length);
            }

            // Setting Signature Field
            TLVHelper.setTag((short) 0x2805, data, pos);
            TLVHelper.setLength((short) signature.length, data, pos + 2);
            TLVHelper.setValue(signature, data, pos + 4);
            pos += (4 + signature.length);

            // Setting Trailer Field
            if (trailer != null) {

                TLVHelper.setTag((short) 0x2803, data, pos);
                TLVHelper.setLength((short) trailer.length, data, pos + 2);
                TLVHelper.setValue(trailer, data, pos + 4);
                pos += (4 + trailer.length);
            }

            // Setting Entry field
            if (entries != null) {
                // Entries are written in array order, each with its own tag and length header,
                // mirroring the loop in parse.
                for (int i = 0; i < entries.length; ++i) {
                    TLVHelper.setTag((short) 0x2801, data, pos);
                    TLVHelper.setLength((short) entries[i].length, data, pos + 2);
                    TLVHelper.setValue(entries[i], data, pos + 4);
                    pos += (4 + entries[i].length);
                }
            }

            // Check if position is the same as length number we have calculated. These
            // values should always match.
            if (pos != len) {
                RaonLog.e(logTag, DbSchema.decodeString(""));
                throw new AuthException(XorCodec.xorDecode(""));
            }

            return data;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(XorCodec.xorDecode(""));
        }
    }

    /**
     * Compares field by field in a fixed order and returns false at the first field that differs;
     * a null argument never matches.
     */
    public boolean matches(SignCommand m) {
        if (m == null)
            return false;

        if (!FIDODebug.equal(extra, m.getExtra()))
            return false;
        if (!FIDODebug.equal(mode, m.getMode()))
            return false;
        if (!FIDODebug.equal(payload, m.getPayload()))
            return false;
        if (!FIDODebug.equal(signature, m.getSignature()))
            return false;
        if (!FIDODebug.equal(aux, m.getAux()))
            return false;
        if (!FIDODebug.equal(trailer, m.getTrailer()))
            return false;
        if (!FIDODebug.equal(entries, m.getEntries()))
            return false;

        return true;
    }

    /**
     * Adds 2 plus the value length for each entry and returns 0 when there are none. For example,
     * entries of 3 and 5 bytes give 5 + 7 = 12.
     */
    public short entriesLength() {
        short len = 0;
        if (entries != null) {
            for (int i = 0; i < entries.length; ++i)
                len += 2 + entries[i].length;
        }

        return len;
    }

    public byte[] getExtra() {
        return extra;
    }

    public Byte getMode() {
        return mode;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[][] getEntries() {
        return entries;
    }

    public byte[] getSignature() {
        return signature;
    }



    public byte[] getAux() {
        return aux;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * A null array means no entries, so encodedLength adds nothing for them and encode writes
     * none.
     */
    public void setEntries(byte[][] entries) {
        this.entries = entries;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }



    public void setAux(byte[] aux) {
        this.aux = aux;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    /**
     * Lists every field and renders the byte arrays with Arrays.toString, so absent fields show as
     * null.
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder()

.append(DbSchema.decodeString(""))
                .append(mode)
                .append(XorCodec.xorDecode(""))
                .append(Arrays.toString(extra))
                .append(DbSchema.decodeString(""))
                .append(Arrays.toString(payload))
                .append(XorCodec.xorDecode(""))
                .append(Arrays.toString(aux))
                .append(DbSchema.decodeString(""))
                .append(Arrays.toString(signature))
                .append(XorCodec.xorDecode(""))
                .append(Arrays.toString(trailer))

.append(DbSchema.decodeString(""))
                .append(Arrays.toString(entries))
                .append(XorCodec.xorDecode(""));

        return res.toString();
    }
}
