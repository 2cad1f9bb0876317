/*
 * Reads and writes a TLV record with tag 10251: a 2-byte tag, a 2-byte body length, then a body of
 * two ints, five single bytes and zero or more triples of shorts. parse walks the bytes in a fixed
 * order and fills the fields through the setters. toBytes writes the same fields in the same
 * order, and getBodyLength supplies the length it writes. Both methods turn index overruns into
 * AuthException, so callers only need to handle that one exception.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class PolicyMessage {

    /**
     * Works out the entry count from the declared body length rather than from raw.length. For
     * example, a length of 25 leaves 25 - 13 = 12 bytes, which gives 2 triples.
     */
    public static PolicyMessage parse(byte[] raw) throws AuthException {
        try {
            PolicyMessage msg = new PolicyMessage();
            if (raw == null) {
                throw new AuthException();
            }
            // index always points at the next unread byte and moves forward by the width of each
            // field it reads.
            int index = 0;
            {
                int tag = TLVHelper.getTag(raw, index);
                if (tag != 10251) {
                    throw new AuthException();
                }
                index += 2;
            }
            short length;
            {
                // The declared length counts only the body; it does not include the 4 header bytes
                // already consumed.
                length = TLVHelper.getLength(raw, index);
                index += 2;
            }
            {
                Integer timestamp = TLVHelper.getIntValue(raw, index);
                msg.setTimestamp(timestamp);
                index += 4;
            }
            {
                Integer sequence = TLVHelper.getIntValue(raw, index);
                msg.setSequence(sequence);
                index += 4;
            }
            {
                // The byte order here (kind, subType, code, option, level) must match the write
                // order in toBytes, or a round trip would mix up the fields.
                msg.setKind(raw[index]);
                index += 1;
            }
            {
                msg.setSubType(raw[index]);
                index += 1;
            }
            {
                msg.setCode(raw[index]);
                index += 1;
            }
            {
                msg.setOption(raw[index]);
                index += 1;
            }
            {
                msg.setLevel(raw[index]);
                index += 1;
            }

            // two ints followed by five single-byte fields
            short lengthExceptEntries = (short) (4 + 4 + 1 + 1 + 1 + 1 + 1);

            // A body with no triples leaves entries null rather than an empty array, and toBytes
            // treats null as "no triples".
            if (length == lengthExceptEntries) {
                msg.setEntries(null);
                return msg;
            }

            int remainingLength = length - lengthExceptEntries;

            // A negative remainder means the declared length is under 13. A remainder that is not
            // a multiple of 6 would end partway through a triple.
            if (remainingLength < 0 || remainingLength % 6 != 0) {
                throw new AuthException();
            }

            // Each triple is three 2-byte shorts, so it takes 6 bytes.
            int numberOfEntries = remainingLength / 6;

            ShortTriple[] entries = new ShortTriple[numberOfEntries];
            for (int i = 0; i < numberOfEntries; i++) {
                ShortTriple entry = new ShortTriple();
                {
                    Short first = TLVHelper.getShortValue(raw, index);
                    index += 2;
                    entry.setFirst(first);
                }
                {
                    Short second = TLVHelper.getShortValue(raw, index);
                    index += 2;
                    entry.setSecond(second);
                }
                {
                    Short third = TLVHelper.getShortValue(raw, index);
                    index += 2;
                    entry.setThird(third);
                }

                entries[i] = entry;
            }

            msg.setEntries(entries);
            return msg;
        } catch (IndexOutOfBoundsException ex) {
            throw new AuthException();
        }
    }

    /**
     * The output is the body plus 4 header bytes. With 2 entries the body is 25 bytes and the
     * array is 29. The length field is cast to short.
     */
    public byte[] toBytes() throws AuthException {
        try {
            int length = getBodyLength();
            byte[] encoded = new byte[length + 4];
            int cnt = 0;

            TLVHelper.setTag((short) 10251, encoded, cnt);
            cnt += 2;
            TLVHelper.setLength((short)length, encoded, cnt);
            cnt += 2;
            TLVHelper.setIntValue(timestamp, encoded, cnt);
            cnt += 4;
            TLVHelper.setIntValue(sequence, encoded, cnt);
            cnt += 4;
            encoded[cnt] = kind;
            cnt += 1;
            encoded[cnt] = subType;
            cnt += 1;
            encoded[cnt] = code;
            cnt += 1;
            encoded[cnt] = option;
            cnt += 1;
            encoded[cnt] = level;
            cnt += 1;
            if (entries == null) {
                return encoded;
            }

            for (int i = 0; i < entries.length; i++) {
                TLVHelper.setShortValue(entries[i].getFirst(), encoded, cnt);
                cnt += 2;

                TLVHelper.setShortValue(entries[i].getSecond(), encoded, cnt);
                cnt += 2;

                TLVHelper.setShortValue(entries[i].getThird(), encoded, cnt);
                cnt += 2;
            }

            return encoded;
        } catch (IndexOutOfBoundsException ex) {
            throw new AuthException();
        }
    }

    /**
     * The body is 13 fixed bytes plus 6 bytes for each triple. A null array and an empty array
     * both give 13, and parse turns either one back into null.
     */
    int getBodyLength() {
        int bodyLength = 4 + 4 + 1 + 1 + 1 + 1 + 1;

        if (entries != null) {
            bodyLength += entries.length * 3 * 2;
        }

        return bodyLength;
    }

    private byte code, kind, subType, option, level;

    private int timestamp, sequence;

    /**
     * Null means the record carries no triples.
     */
    private ShortTriple[] entries;

    public byte getKind() { return kind; }

    public byte getSubType() { return subType; }

    public byte getCode() { return code; }

    public byte getOption() { return option; }

    public int getSequence() { return sequence; }

    public byte getLevel() { return level; }

    public ShortTriple[] getEntries() { return entries; }

    public int getTimestamp() { return timestamp; }

    public void setKind(byte kind) { this.kind = kind; }

    public void setSubType(byte subType) { this.subType = subType; }

    public void setCode(byte code) { this.code = code; }

    public void setOption(byte option) { this.option = option; }

    public void setSequence(int sequence) { this.sequence = sequence; }

    public void setLevel(byte level) { this.level = level; }

    public void setEntries(ShortTriple[] entries) { this.entries = entries; }

    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }

    /**
     * Prints each field in encoding order. Arrays.toString prints "null" when entries is null.
     */
    @Override
    public String toString() {
        return BaseRequestContext.decodeString("") + timestamp
                + AuthenticateIn.decodeString("") + sequence
                + BaseRequestContext.decodeString("") + kind
                + AuthenticateIn.decodeString("") + subType
                + BaseRequestContext.decodeString("") + code
                + AuthenticateIn.decodeString("") + option
                + BaseRequestContext.decodeString("") + level
                + AuthenticateIn.decodeString("") + Arrays.toString(entries)
                + BaseRequestContext.decodeString("");
    }
}
