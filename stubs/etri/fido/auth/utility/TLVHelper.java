// Stand-in for the ETRI FIDO library's etri.fido.auth.utility.TLVHelper: reads and writes the UAF TLV
// fields (2-byte tag, 2-byte length, value), numbers little-endian as UAF encodes them.
package etri.fido.auth.utility;

import etri.fido.auth.common.AuthException;

public final class TLVHelper {
    private TLVHelper() {
    }

    public static short getTag(byte[] buf, int offset) {
        return (short) ((buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8);
    }

    public static short getLength(byte[] buf, int offset) {
        return getTag(buf, offset);
    }

    public static byte[] getValue(byte[] buf, int offset, short length) {
        return ByteHelper.copyByteArray(buf, offset, length);
    }

    public static short getShortValue(byte[] buf, int offset) throws AuthException {
        if (buf == null || offset < 0 || offset + 2 > buf.length) {
            throw new AuthException("short value out of range");
        }
        return getTag(buf, offset);
    }

    public static int getIntValue(byte[] buf, int offset) throws AuthException {
        if (buf == null || offset < 0 || offset + 4 > buf.length) {
            throw new AuthException("int value out of range");
        }
        return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8
                | (buf[offset + 2] & 0xff) << 16 | (buf[offset + 3] & 0xff) << 24;
    }

    public static void setTag(short tag, byte[] buf, int offset) {
        buf[offset] = (byte) tag;
        buf[offset + 1] = (byte) (tag >> 8);
    }

    public static void setLength(short length, byte[] buf, int offset) {
        setTag(length, buf, offset);
    }

    public static void setValue(byte[] value, byte[] buf, int offset) {
        System.arraycopy(value, 0, buf, offset, value.length);
    }

    public static void setShortValue(short value, byte[] buf, int offset) {
        setTag(value, buf, offset);
    }

    public static void setIntValue(int value, byte[] buf, int offset) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
        buf[offset + 2] = (byte) (value >> 16);
        buf[offset + 3] = (byte) (value >> 24);
    }

    public static byte[] convertBytes(short value) {
        byte[] out = new byte[2];
        setShortValue(value, out, 0);
        return out;
    }
}
