/*
 * Reads a SEQUENCE of SETs; each SET wraps a SEQUENCE that starts with one of four byte tags from
 * TagTable, followed by a short string. The constructor walks every SET through parseAll and
 * parseField, storing the strings as signerId, content, certificate or attributes. It records the
 * bytes consumed in totalLength, then builds encoded, a comma-separated text form of the fields.
 * SETs with unknown tags are skipped by their own length.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.RegisterIn;

/**
 * SET / SEQUENCE 로 이루어진 속성 구조를 파싱하는 클래스
 */
public class SignedDataParser {

    int totalLength;
    BerCodec asnReader;
    byte[] encoded;
    byte[] certificate;
    byte[][] attributes;
    public static final int maxSets = 10;
    byte[] content;
    byte[] signerId;
    int attributeCount;

    public SignedDataParser(final byte[] data, final int offset) throws CryptoException {
        this.asnReader = new BerCodec();
        this.encoded = null;
        this.certificate = null;
        this.attributes = new byte[10][];
        this.content = null;
        this.signerId = null;
        this.attributeCount = 0;
        final TlvInfo seq = asnReader.decodeSequence(data, offset);
        final int valueLen = seq.valueLength;
        final int valueOffset = offset + seq.headerLength;
        final int parsed = this.parseAll(data, valueOffset, valueLen);
        // totalLength counts from offset: the outer header plus the bytes parseAll consumed.
        this.setTotalLength(valueOffset + parsed - offset);
        this.encodeToBytes();
    }

    public int parseAll(final byte[] data, final int offset, final int length) throws CryptoException {
        // Fields are parsed until the consumed count reaches the SEQUENCE value length; the
        // do-while parses at least one field even when the value is empty.
        int pos = 0;
        do {
            pos += this.parseField(data, offset + pos);
        } while (pos < length && pos >= 0);
        return pos;
    }

    public int parseField(final byte[] data, final int offset) throws CryptoException {
        final TlvInfo set = asnReader.decodeSet(data, offset);
        int pos = offset + set.headerLength;
        // endPos is the whole SET size, returned for an unrecognised tag so the caller skips the
        // SET.
        final int endPos = set.headerLength + set.valueLength;
        final TlvInfo seq = asnReader.decodeSequence(data, pos);
        pos += seq.headerLength;
        if (asnReader.compareRange(TagTable.signerIdTag, 0, data, pos, TagTable.signerIdTag.length) == 0) {
            // Steps past the tag bytes, then past the string's tag and one-byte length (the +2)
            // and its value.
            pos += TagTable.signerIdTag.length;
            this.signerId = this.readOctets(data, pos);
            pos += this.signerId.length + 2;
        } else if (asnReader.compareRange(TagTable.contentTag, 0, data, pos, TagTable.contentTag.length) == 0) {
            pos += TagTable.contentTag.length;
            this.content = this.readOctets(data, pos);
            pos += this.content.length + 2;
        } else if (asnReader.compareRange(TagTable.attributeTag, 0, data, pos, TagTable.attributeTag.length) == 0) {
            pos += TagTable.attributeTag.length;
            this.attributes[this.attributeCount] = this.readOctets(data, pos);
            pos += this.attributes[this.attributeCount].length + 2;
            ++this.attributeCount;
            // The check comes after storing, so a tenth attribute is stored at index 9 and then
            // throws; nine is the most that parse.
            if (this.attributeCount >= 10) {
                throw new CryptoException(RegisterIn.decodeRegisterInText(""));
            }
        } else {
            if (asnReader.compareRange(TagTable.certificateTag, 0, data, pos, TagTable.certificateTag.length) != 0) {
                return endPos;
            }
            pos += TagTable.certificateTag.length;
            this.certificate = this.readOctets(data, pos);
            pos += this.certificate.length + 2;
        }
        return pos - offset;
    }

    public byte[] readOctets(final byte[] data, final int offset) throws CryptoException {
        int pos = offset;

        byte tag = data[pos];
        ++pos;
        // Accepts only tag 19 (PrintableString) or 12 (UTF8String) with a single-byte length;
        // bytes 19, 3, 'a', 'b', 'c' yield "abc".
        if (tag != 19 && tag != 12) {
            throw new CryptoException(SignedBlob.xorDecode(""));
        }

        final byte length = data[pos];
        ++pos;

        final byte[] octets = new byte[length];
        System.arraycopy(data, pos, octets, 0, length);
        return octets;
    }

    public void setTotalLength(final int totalLength) {
        this.totalLength = totalLength;
    }

    public int getTotalLength() {
        return this.totalLength;
    }

    public byte[] getEncoded() {
        return this.encoded;
    }

    public byte[] getCertificate() {
        return this.certificate;
    }

    public byte[][] getAttributes() {
        return this.attributes;
    }

    public byte[] getContent() {
        return this.content;
    }

    public byte[] getSignerId() {
        return this.signerId;
    }

    public void encodeToBytes() throws CryptoException {
        final StringBuffer sb = new StringBuffer();
        // Each field follows a decoded label; a null field comes out as the text "null" through
        // StringBuffer.append.
        sb.append(SignedBlob.xorDecode(""));
        sb.append(toText(this.certificate));
        sb.append(',');
        for (int i = 0; i < this.attributeCount; ++i) {
            sb.append(RegisterIn.decodeRegisterInText(""));
            sb.append(toText(this.attributes[i]));
            sb.append(',');
        }
        sb.append(SignedBlob.xorDecode(""));
        sb.append(toText(this.content));
        sb.append(',');
        sb.append(RegisterIn.decodeRegisterInText(""));
        sb.append(toText(this.signerId));
        // Converted to bytes with the platform default charset.
        this.encoded = sb.toString().getBytes();
    }

    // 바이트 배열 값을 문자열로 변환 (null 은 그대로 유지)
    private static String toText(final byte[] value) {
        return value == null ? null : new String(value);
    }
}
