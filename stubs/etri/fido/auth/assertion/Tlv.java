// Part of the ETRI FIDO library stand-in (etri.fido.auth.assertion): the TLV writing and reading that
// its assertion encoders and decoders share.
package etri.fido.auth.assertion;

import etri.fido.auth.common.AuthException;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

final class Tlv {
    private Tlv() {
    }

    static void write(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(tag >> 8);
        out.write(value.length);
        out.write(value.length >> 8);
        out.writeBytes(value);
    }

    static byte[] wrap(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, tag, value);
        return out.toByteArray();
    }

    static byte[] int32(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static short readShort(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
    }

    // The value of a TLV that must fill the whole input and carry the given tag.
    static byte[] unwrap(byte[] in, int tag) throws AuthException {
        if (in == null || in.length < 4 || (readShort(in, 0) & 0xffff) != tag
                || (readShort(in, 2) & 0xffff) + 4 != in.length) {
            throw new AuthException("bad TLV " + Integer.toHexString(tag));
        }
        byte[] out = new byte[in.length - 4];
        System.arraycopy(in, 4, out, 0, out.length);
        return out;
    }

    // The TLVs in sequence, by tag; a tag seen twice keeps its first value.
    static Map<Integer, byte[]> children(byte[] in) throws AuthException {
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        int pos = 0;
        while (pos < in.length) {
            if (pos + 4 > in.length) {
                throw new AuthException("truncated TLV");
            }
            int tag = readShort(in, pos) & 0xffff;
            int len = readShort(in, pos + 2) & 0xffff;
            if (pos + 4 + len > in.length) {
                throw new AuthException("truncated TLV");
            }
            byte[] v = new byte[len];
            System.arraycopy(in, pos + 4, v, 0, len);
            map.putIfAbsent(tag, v);
            pos += 4 + len;
        }
        return map;
    }

    static byte[] need(Map<Integer, byte[]> map, int tag) throws AuthException {
        byte[] v = map.get(tag);
        if (v == null) {
            throw new AuthException("missing TLV " + Integer.toHexString(tag));
        }
        return v;
    }
}
