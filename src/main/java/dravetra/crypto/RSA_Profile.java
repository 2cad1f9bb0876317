/*
 * Holds a profile made of an identifier, n, p, an optional r and a version, and converts it to and
 * from a hex string. The string constructor reads exactly the layout toString writes: identifier
 * length and bytes, then n and p each behind a length byte offset by 64. After those come an r
 * length byte that is 0 when r is absent, and two big-endian version bytes.
 */
package dravetra.crypto;

import dravetra.util.Convert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Objects;

public class RSA_Profile {
    protected String    identifier = null;
    protected BigInteger    n = null;
    protected BigInteger    p = null;
    protected BigInteger    r = null;
    
    protected short     version = 0;
    
    public RSA_Profile(String profileString) throws NullPointerException {
        Objects.requireNonNull(profileString, "invalid args: profile string is null");
        
        byte[]  sBuf = Convert.unhexify(profileString);
        
        int i = 0;
        int l = 0;
        
        l = sBuf[i++] & 0xff;
        // Decoded with the platform charset, matching identifier.getBytes in toString.
        identifier = new String(sBuf, i, l);
        i += l;
        
        l = (sBuf[i++] & 0xff) + 64;
        n = Convert.bytes2BigInteger(sBuf, i, l);
        i += l;
        
        l = (sBuf[i++] & 0xff) + 64;
        p = Convert.bytes2BigInteger(sBuf, i, l);
        i += l;
        
        l = (sBuf[i++] & 0xff);
        // A zero length byte means no r, so r stays null; any other value k stands for k + 64
        // bytes, which is why toString pads r to at least 65 bytes.
        if (l > 0) {
            l += 64;
            r = Convert.bytes2BigInteger(sBuf, i, l);
            i += l;
        }
        
        // The version takes the two bytes after the last field.
        version = Convert.bytes2Short(sBuf, i);
    }

    public RSA_Profile(String identifier, BigInteger n, BigInteger p, BigInteger r, short version) {
        this.identifier = identifier;
        this.n = n;
        this.p = p;
        this.r = r;
        this.version = version;
    }
    
    /**
     * Profile without r; toString writes a single 0 length byte for it.
     */
    public RSA_Profile(String identifier, BigInteger n, BigInteger p, short version) {
        this.identifier = identifier;
        this.n = n;
        this.p = p;
        
        this.r = null;
        this.version = version;
    }

    public String identifier() {
        return identifier;
    }
    
    public BigInteger n() {
        return n;
    }
    
    protected BigInteger p() {
        return p;
    }
    
    protected BigInteger r() {
        return r;
    }
    
    @Override
    public String toString() throws NullPointerException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[]  aBuf = null;
        
        try {
            // identifier
            aBuf = identifier.getBytes();
            // Keeps only the low 8 bits, so identifiers must be at most 255 bytes to read back.
            baos.write(aBuf.length & 0xff);
            baos.write(aBuf, 0, aBuf.length);
            // n
            aBuf = Convert.bigInteger2Bytes(n);
            // e.g. a 128-byte n is written as 64, and the reader adds 64 back.
            baos.write((aBuf.length - 64) & 0xff);
            baos.write(aBuf, 0, aBuf.length);
            // p
            aBuf = Convert.bigInteger2Bytes(p);
            baos.write((aBuf.length - 64) & 0xff);
            baos.write(aBuf, 0, aBuf.length);
            // r
            if (r == null) {
                baos.write(0);
            } else {
                // at least 65 bytes (zeros in front), so that the length byte is not the no-r 0
                byte[] rBuf = Convert.bigInteger2Bytes(r);
                aBuf = new byte[Math.max(rBuf.length, 65)];
                // Right-aligns r, so e.g. a 40-byte r becomes 65 bytes with 25 leading zeros,
                // written with length byte 1.
                System.arraycopy(rBuf, 0, aBuf, aBuf.length - rBuf.length, rBuf.length);
                baos.write((aBuf.length - 64) & 0xff);
                baos.write(aBuf, 0, aBuf.length);
            }
            // version        
            baos.write((version >> 8) & 0xff);  // high byte
            baos.write((version >> 0) & 0xff);  // low byte

            return Convert.hexify(baos.toByteArray());
        } finally {
            try {
                baos.close();
            } catch (Exception e) {;}
        }
    }
    
    public short version() {
        return version;
    }
}
