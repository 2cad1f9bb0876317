/*
 * Decodes and encodes a tag-length-value message: an outer tag 0x3402 with a 2-byte length wraps,
 * in a fixed order, a one-byte type, an optional preamble, three blocks with a 2-byte state code
 * between the second and third, and an optional trailer. fromBytes walks the input with a running
 * offset, checks every required tag and the total length, and turns any failed read into
 * AuthException. toBytes works in reverse: computeSize runs validate, sizes the buffer, and the
 * fields are written in the same order. Setters store the given arrays directly, so a message is
 * built up field by field before toBytes.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.storage.ConfigDb;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

import setting.RaonLog;

/**
 * Holds one message's fields; null in any field means not set, and validate decides which nulls
 * are allowed.
 */
public class AuthMessage
{
    private static final String TAG = "";

    private byte[] firstBlock;
    private byte[] secondBlock;
    /**
     * Optional; null means the trailer element is left out when encoding.
     */
    private byte[] trailer;
    private byte[] thirdBlock;
    /**
     * Optional; null means the preamble element is left out when encoding.
     */
    private byte[] preamble;
    /**
     * Boxed so that null can mark an unset code, which validate rejects.
     */
    private Short stateCode;
    /**
     * Boxed for the same reason as stateCode: validate throws while it is null.
     */
    private Byte type;

    /**
     * Each element's header is 4 bytes: a 2-byte tag followed by a 2-byte length. pos always
     * points at the next header.
     */
    public static AuthMessage fromBytes(byte[] dataBytes) throws AuthException
    {
        AuthMessage msg = new AuthMessage();

        try {
            // Rejects null up front with AuthException, so the helper is never called on a null
            // buffer.
            if (dataBytes == null) {
                RaonLog.e(TAG, ASMRequest.decodeString(""));
                throw new AuthException();
            }

            /*
             - tag : 0x3402
             - length : 2Byte
             */
            short tlvTag = TLVHelper.getTag(dataBytes, 0);
            if (tlvTag != 0x3402) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            int totalLen = TLVHelper.getLength(dataBytes, 2);

            // The declared length covers everything after the 4-byte outer header, so a 36-byte
            // input must declare 32; both trailing bytes and truncation are refused.
            if (totalLen + 4 != dataBytes.length) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            /*
            - type
            name: type
            tag: 0x280d
            length: 2
            value: 1 byte
             */
            tlvTag = TLVHelper.getTag(dataBytes, 4);
            if (tlvTag != 0x280d) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            // the 2-byte length fields are read with getTag
            short typeValue = TLVHelper.getTag(dataBytes, 6);
            // The type element's length must be exactly 1, which lets the following line take the
            // single value byte at offset 8.
            if (typeValue != 1) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }
            msg.setType(dataBytes[8]);
            // With typeValue fixed at 1 this gives 1 + 4 + 4 = 9: the outer header, the type
            // header and the one value byte.
            int pos = typeValue + 4 + 4;

            /*
            - preamble
            name: preamble
            tag: 0x2804
            length: 2
            value: var size
             */
            tlvTag = TLVHelper.getTag(dataBytes, pos);
            // The preamble is optional. If the tag does not match, tlvTag keeps the value read at
            // the same pos and is tested again as the first-block tag.
            if (tlvTag == 0x2804) {
                typeValue = TLVHelper.getTag(dataBytes, pos + 2);
                msg.setPreamble(TLVHelper.getValue(dataBytes, pos + 4, typeValue));
                pos += typeValue + 4;
                // Reads the tag that follows the preamble, so the first-block check below looks at
                // the right element.
                tlvTag = TLVHelper.getTag(dataBytes, pos);
            }

            /*
            - first block
            name: firstBlock
            tag: 0x2e0a,
            required
            length: 2
            value: var size
             */
            if (tlvTag == 0x2e0a)
            {
                // Each variable-size element moves pos by its declared length plus 4, so a wrong
                // length shifts every later tag read and makes it fail.
                typeValue = TLVHelper.getTag(dataBytes, pos + 2);
                msg.setFirstBlock(TLVHelper.getValue(dataBytes, pos + 4, typeValue));
                pos += typeValue + 4;
            }
            else {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            /*
            - second block
            name: secondBlock
            tag: 0x2806
            length: 2
            value: var size
             */
            tlvTag = TLVHelper.getTag(dataBytes, pos);
            if (tlvTag == 0x2806) {
                typeValue = TLVHelper.getTag(dataBytes, pos + 2);
                msg.setSecondBlock(TLVHelper.getValue(dataBytes, pos + 4, typeValue));
                pos += typeValue + 4;
            }
            else {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            /*
            - stateCode
            name: stateCode
            tag: 0x2807,
            required
            length: 2
            value: 2 bytes
             */
            tlvTag = TLVHelper.getTag(dataBytes, pos);
            if (tlvTag == 0x2807) {
                typeValue = TLVHelper.getTag(dataBytes, pos + 2);
                // The value is read as a short at pos + 4, while pos moves on by the declared
                // length, whatever that length is.
                msg.setStateCode(TLVHelper.getShortValue(dataBytes, pos + 4));
                pos += typeValue + 4;
            }
            else {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            /*
            - third block
            name: thirdBlock
            tag: 0x2805
            required
            length: 2
            value: var size
             */
            tlvTag = TLVHelper.getTag(dataBytes, pos);
            if (tlvTag == 0x2805) {
                typeValue = TLVHelper.getTag(dataBytes, pos + 2);
                msg.setThirdBlock(TLVHelper.getValue(dataBytes, pos + 4, typeValue));
                pos += typeValue + 4;
            } else {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            /*
            - trailer
            name: trailer
            tag: 0x2803
            optional
            length: 2
            value: var size
             */
            if (pos == dataBytes.length) {
                msg.setTrailer(null);
                return msg;
            }

            tlvTag = TLVHelper.getTag(dataBytes, pos);
            if (tlvTag != 0x2803) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }

            typeValue = TLVHelper.getTag(dataBytes, pos + 2);
            msg.setTrailer(TLVHelper.getValue(dataBytes, pos + 4, typeValue));
            pos += typeValue + 4;

            // After the trailer, no bytes may be left over.
            if (pos != dataBytes.length) {
                RaonLog.e(TAG, ConfigDb.decodeString(""));
                throw new AuthException(ASMRequest.decodeString(""));
            }
        }
        catch (IndexOutOfBoundsException e) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }
        return msg;
    }

    /**
     * Total encoded size: the outer header 4, the type 5 (header plus one byte), each present
     * block 4 plus its length, and 6 for the state code. For blocks of 3, 2 and 4 bytes with no
     * preamble or trailer: 4 + 5 + 7 + 6 + 6 + 8 = 36. The sum is kept in a short, so the message
     * must fit in 32767 bytes.
     */
    short computeSize() throws AuthException {

        try {
            // Validation comes first, so a missing required block raises AuthException here rather
            // than failing on .length below.
            this.validate();
        }
        catch (AuthException e) {
            throw e;
        }

        short totalSize = 4;
        totalSize += 5;

        if (this.preamble != null) totalSize += 4 + this.preamble.length;

        totalSize += (4 + this.firstBlock.length);
        totalSize += (4 + this.secondBlock.length);
        totalSize += 6;
        totalSize += (4 + this.thirdBlock.length);

        if (this.trailer != null) totalSize += (4 + this.trailer.length);

        return totalSize;
    }

    /**
     * Checks that every required field is set; the preamble and trailer are not checked. Returns
     * true, or throws on the first failing check.
     */
    boolean validate() throws AuthException {

        if (this.type == null) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }

        if (this.firstBlock == null) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }

        if (this.secondBlock == null) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }

        if (this.stateCode == null) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }

        // Only these two state code values are accepted, so a message holding any other code can
        // be decoded but not encoded.
        if ((this.stateCode != 15879) &&
                (this.stateCode != 15880)) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }

        if (this.thirdBlock == null) {
            RaonLog.e(TAG, ConfigDb.decodeString(""));
            throw new AuthException(ASMRequest.decodeString(""));
        }
        return true;
    }

    public byte[] toBytes() throws AuthException {

        try {
            // computeSize also runs validate, so every required field below is known to be
            // non-null.
            short totalLength = this.computeSize();
            byte[] buffer = new byte[totalLength];
            int pos;

            /*
            - tag : 0x3402
             - length : 2Byte
             */
            TLVHelper.setTag((short) 0x3402, buffer, 0);
            // The outer length excludes its own 4-byte header, matching the check in fromBytes; in
            // the 36-byte example it writes 32.
            TLVHelper.setLength(((short)(totalLength - 4)), buffer, 2);

            /*
            - type
            name: type
            tag: 0x280d
            length: 2
            value: 1 byte
             */
            TLVHelper.setTag((short) 0x280d, buffer, 4);
            TLVHelper.setLength((short)1, buffer, 6);
            buffer[8] = this.type;
            // The same offset 9 that fromBytes derives after the type element.
            pos = 9;

            /*
            - preamble
            name: preamble
            tag: 0x2804
            length: 2
            value: var size
             */
            if (this.preamble != null) {
                TLVHelper.setTag((short) 0x2804, buffer, pos);
                TLVHelper.setLength((short)this.preamble.length, buffer, pos + 2);
                TLVHelper.setValue(this.preamble, buffer, pos + 4);

                pos += (4 + this.preamble.length);
            }

            /*
            - first block
            name: firstBlock
            tag: 0x2e0a,
            required
            length: 2
            value: var size
             */
            TLVHelper.setTag((short) 0x2e0a, buffer, pos);
            TLVHelper.setLength((short)this.firstBlock.length, buffer, pos + 2);
            TLVHelper.setValue(this.firstBlock, buffer, pos + 4);
            pos += (4 + this.firstBlock.length);

            /*
            - second block
            name: secondBlock
            tag: 0x2806
            length: 2
            value: var size
             */
            TLVHelper.setTag((short) 0x2806, buffer, pos);
            TLVHelper.setLength((short)this.secondBlock.length, buffer, pos + 2);
            TLVHelper.setValue(this.secondBlock, buffer, pos + 4);
            pos += (4 + this.secondBlock.length);

            /*
            - stateCode
            name: stateCode
            tag: 0x2807,
            required
            length: 2
            value: 2 bytes
             */
            TLVHelper.setTag((short) 0x2807, buffer, pos);
            // The state code is always written with length 2, matching the 6 bytes that
            // computeSize counts for it.
            TLVHelper.setLength((short)2, buffer, pos + 2);
            TLVHelper.setShortValue(this.stateCode, buffer, pos + 4);
            pos += (4 + 2);

            /*
            - third block
            name: thirdBlock
            tag: 0x2805
            required
            length: 2
            value: var size
             */
            TLVHelper.setTag((short) 0x2805, buffer, pos);
            TLVHelper.setLength((short)this.thirdBlock.length, buffer, pos + 2);
            TLVHelper.setValue(this.thirdBlock, buffer, pos + 4);
            pos += (4 + this.thirdBlock.length);

            /*
            - trailer
            name: trailer
            tag: 0x2803
            optional
            length: 2
            value: var size
             */
            if (this.trailer != null) {
                TLVHelper.setTag((short) 0x2803, buffer, pos);
                TLVHelper.setLength((short)this.trailer.length, buffer, pos + 2);
                TLVHelper.setValue(this.trailer, buffer, pos + 4);
                pos += (4 + this.trailer.length);

            }

            // A final cross-check between the offsets written and computeSize; a mismatch means
            // the two disagree about the layout.
            if (pos != buffer.length) {
                RaonLog.e(TAG, ASMRequest.decodeString(""));
                throw new AuthException(ConfigDb.decodeString(""));
            }
            return buffer;
        }
        catch (IndexOutOfBoundsException e) {
            RaonLog.e(TAG, ASMRequest.decodeString(""));
            throw new AuthException(ConfigDb.decodeString(""));
        }
    }

    public byte[] getPreamble() {
        return this.preamble;
    }

    public Short getStateCode() {
        return this.stateCode;
    }

    public Byte getType() {
        return this.type;
    }

    public byte[] getFirstBlock() {
        return this.firstBlock;
    }

    public byte[] getThirdBlock() {
        return this.thirdBlock;
    }

    public short getBodyLength() {
        short len = 0;

        if (this.firstBlock != null) {
            len += 2 + this.firstBlock.length;
        }

        if (this.thirdBlock != null) {
            len += 2 + this.thirdBlock.length;
        }

        if (this.secondBlock != null) {
            len += 2 + this.secondBlock.length;
        }

        if (this.trailer != null) {
            len += 4 + this.trailer.length;
        }

        if (this.preamble != null) {
            len += 4 + this.preamble.length;
        }
        return len;
    }

    public byte[] getSecondBlock() {
        return this.secondBlock;
    }

    public byte[] getTrailer() {
        return this.trailer;
    }

    /**
     * Stores the reference as given; passing null leaves the preamble out of toBytes and
     * computeSize.
     */
    public void setPreamble(byte[] preamble) {
        this.preamble = preamble;
    }

    public void setStateCode(Short stateCode) {
        this.stateCode = stateCode;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setFirstBlock(byte[] firstBlock) {
        this.firstBlock = firstBlock;
    }

    public void setThirdBlock(byte[] thirdBlock) {
        this.thirdBlock = thirdBlock;
    }

    public void setSecondBlock(byte[] secondBlock) {
        this.secondBlock = secondBlock;
    }

    /**
     * Null leaves the trailer out of the encoded form; fromBytes also sets null when the input
     * ends after the third block.
     */
    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    @Override
    public String toString() {
        // Joins a decoded label with each field; Arrays.toString renders an unset block as "null"
        // instead of throwing.
        return ASMRequest.decodeString("") + this.type +
                ConfigDb.decodeString("") + Arrays.toString(this.firstBlock) +
                ASMRequest.decodeString("") + Arrays.toString(this.thirdBlock) +
                ConfigDb.decodeString("") + Arrays.toString(this.secondBlock) +
                ASMRequest.decodeString("") + Arrays.toString(this.trailer) +
                ConfigDb.decodeString("") + Arrays.toString(this.preamble) +
                ASMRequest.decodeString("") + this.stateCode +
                ConfigDb.decodeString("");
    }
}
