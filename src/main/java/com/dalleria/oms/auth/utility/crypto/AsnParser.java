/*
 * Walks a DER-encoded structure. parseSequence reads an outer SEQUENCE and hands each element to
 * parseConstructed. parseConstructed reads an OBJECT IDENTIFIER into idBytes and, if bytes remain,
 * an inner SEQUENCE whose items go through parseItem. Each item yields another identifier in
 * valueBytes, then either an IA5String captured in algorithmBytes or a SEQUENCE that is skipped.
 * The fields are overwritten as parsing proceeds, so after the constructor they hold the last
 * element and item seen, and length holds the total bytes consumed.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.RegisterIn;

/**
 * ASN.1 파서 — DER 인코딩된 데이터의 구조를 파싱
 */
public class AsnParser {

    public BerCodec tlvReader;
    byte[] idBytes;
    byte[] valueBytes;
    byte[] algorithmBytes;
    int length;

    public AsnParser(byte[] data) throws CryptoException {
        this.tlvReader = new BerCodec();
        this.idBytes = null;
        this.valueBytes = null;
        this.algorithmBytes = null;
        // Parsing starts at offset 0, so data must begin with the outer SEQUENCE; if no item
        // carries an IA5String, algorithmBytes stays null.
        this.length = parseSequence(data, 0);
    }

    /** Sequence 파싱 */
    public int parseSequence(byte[] data, final int offset) throws CryptoException {
        final TlvInfo seq = tlvReader.decodeSequence(data, offset);
        final int valueEnd = seq.valueLength;
        int pos = offset + seq.headerLength;
        while (true) {
            pos += this.parseConstructed(data, pos);
            if (pos < 0) {
                throw new CryptoException(CryptoText.decodeCryptoText(""));
            }
            final int relativeEnd = pos - offset;
            // The loop ends once the bytes consumed since offset cover the header plus the
            // declared value length; with a 2-byte header and a 30-byte value it stops at 32 or
            // beyond.
            if (relativeEnd >= seq.headerLength + valueEnd) {
                return relativeEnd;
            }
        }
    }

    /** Constructed 파싱 */
    public int parseConstructed(byte[] data, final int offset) throws CryptoException {
        final TlvInfo seq = tlvReader.decodeSequence(data, offset);
        final int valueEnd = seq.valueLength;
        int pos = offset + seq.headerLength;
        pos += this.readIdentifier(data, pos);
        final int relativeEnd = pos - offset;
        // An element holding only its identifier returns here and leaves valueBytes and
        // algorithmBytes from earlier elements untouched.
        if (relativeEnd >= seq.headerLength + valueEnd) {
            return relativeEnd;
        }
        final TlvInfo inner = tlvReader.decodeSequence(data, pos);
        pos += inner.headerLength;
        while (true) {
            // Each item overwrites valueBytes and algorithmBytes, so only the last item's values
            // remain.
            pos += this.parseItem(data, pos);
            if (pos < 0) {
                throw new CryptoException(RegisterIn.decodeRegisterInText(""));
            }
            final int relEnd = pos - offset;
            if (relEnd >= inner.headerLength + valueEnd) {
                return relEnd;
            }
        }
    }

    /** Identifier 읽기 */
    public int readIdentifier(byte[] data, final int offset) throws CryptoException {
        final TlvInfo oid = tlvReader.decodeOid(data, offset);
        idBytes = new byte[oid.valueLength];
        System.arraycopy(oid.value, 0, this.idBytes, 0, oid.valueLength);
        // Returns the headerLength that decodeOid reports, which the caller adds to its position
        // to step past the identifier.
        return oid.headerLength;
    }

    /** Item 파싱 */
    public int parseItem(byte[] data, final int offset) throws CryptoException {
        final TlvInfo seq = tlvReader.decodeSequence(data, offset);
        int pos = offset + seq.headerLength;
        pos += this.readValueField(data, pos);
        pos += this.parseSubfield(data, pos);
        return pos - offset;
    }

    /** Value 필드 읽기 */
    public int readValueField(byte[] data, final int offset) throws CryptoException {
        final TlvInfo oid = tlvReader.decodeOid(data, offset);
        valueBytes = new byte[oid.valueLength];
        System.arraycopy(oid.value, 0, this.valueBytes, 0, oid.valueLength);
        return oid.headerLength;
    }

    /** Subfield 파싱 */
    public int parseSubfield(byte[] data, final int offset) throws CryptoException {
        // The tag byte picks the branch: 22 is the DER IA5String tag and 48 the SEQUENCE tag; any
        // other tag throws.
        final int b = tlvReader.toUnsigned(data[offset]);
        int endOffset;
        if (b == 22) {
            final TlvInfo ia5 = tlvReader.decodeIa5String(data, offset);
            algorithmBytes = new byte[ia5.valueLength];
            System.arraycopy(ia5.value, 0, this.algorithmBytes, 0, ia5.valueLength);
            endOffset = offset + ia5.headerLength;
        } else {
            if (b != 48) {
                throw new CryptoException(RegisterIn.decodeRegisterInText(""));
            }
            final TlvInfo seq = tlvReader.decodeSequence(data, offset);
            // A SEQUENCE subfield is skipped whole, header plus value.
            endOffset = offset + seq.headerLength + seq.valueLength;
        }
        return endOffset - offset;
    }

    /**
     * Walks from the last character back, XORing alternately with '+' and '7' and keeping each
     * position. In a 3-character string, indexes 2 and 0 use '+' and index 1 uses '7'.
     */
    public static String xorDecode(final String s) {
        final int n = s.length();
        final char[] buf = new char[n];
        int i = n - 1;
        while (i >= 0) {
            final char c = s.charAt(i);
            --i;
            buf[i + 1] = (char) (c ^ '+');
            if (i < 0) {
                break;
            }
            --i;
            buf[i + 1] = (char) (s.charAt(i + 1) ^ '7');
        }
        return new String(buf);
    }

        /**
         * Returns its argument unchanged.
         */
        public static String decode(String s) {
                return s;
        }
}
