/*
 * Produces byte streams of any requested length. It SHA-1 hashes a four-character hex form of
 * counter, six fixed bytes and seed, then copies the 20-byte digests into the output. The static
 * zeroFill flag is shared by every instance and makes generate return ASCII '0' bytes instead.
 */
package com.dalleria.oms.auth.utility.crypto;

// ================================================================
// 키 스트림 생성기
// ================================================================
public class KeyStreamGenerator {

    public short counter;
    public byte[] seed;
    public int blockSize;
    public byte[] block;
    public static boolean zeroFill;

    static {
        KeyStreamGenerator.zeroFill = false;
    }

    public KeyStreamGenerator() {
        // blockSize matches the 20-byte SHA-1 output that advance writes into block.
        this.blockSize = 20;
        this.seed = new byte[0];
        this.block = new byte[this.blockSize];
        this.counter = 0;
    }

    public KeyStreamGenerator(short n) {
        this.blockSize = 20;
        this.seed = new byte[0];
        this.block = new byte[this.blockSize];
        this.counter = 0;
        this.counter = n;
    }

    public byte[] generate(int n) {
        if (KeyStreamGenerator.zeroFill) {
            final byte[] array = new byte[n];
            for (int i = 0; i < n; ++i) {
                array[i] = 48;
            }
            return array;
        }
        final byte[] array2 = new byte[n];
        int n3 = 0;
        int n4;
        // Full blocks are copied while more than blockSize bytes remain, then a remainder of 1 to
        // 20 bytes. For example, n = 45 gives 20 + 20 + 5, n = 40 gives 20 + 20, and n = 0 never
        // calls advance and returns an empty array.
        for (n4 = n - n3; n4 > this.blockSize; n4 = n - n3) {
            this.advance();
            System.arraycopy(this.block, 0, array2, n3, this.blockSize);
            n3 += this.blockSize;
        }
        if (n4 > 0) {
            this.advance();
            System.arraycopy(this.block, 0, array2, n3, n4);
        }

        return array2;
    }

    void advance() {
        // 카운터를 16진수 문자 4자리로 변환한 뒤 고정 바이트를 붙여 해시 입력을 만든다
        final byte[] digest = new byte[10];
        digest[0] = (byte) (this.counter >> 12 & 0xF);
        digest[1] = (byte) (this.counter >> 8 & 0xF);
        digest[2] = (byte) (this.counter >> 4 & 0xF);
        digest[3] = (byte) (this.counter & 0xF);
        // Each nibble becomes an uppercase hex digit: values 0–9 add 48 ('0') and 10–15 add 55
        // ('A' is 65). For example, counter 0x1A2F gives "1A2F".
        digest[0] += (byte) (digest[0] < 10 ? 48 : 55);
        digest[1] += (byte) (digest[1] < 10 ? 48 : 55);
        digest[2] += (byte) (digest[2] < 10 ? 48 : 55);
        digest[3] += (byte) (digest[3] < 10 ? 48 : 55);
        digest[4] = 14;
        digest[5] = 2;
        digest[6] = 5;
        digest[7] = 10;
        digest[8] = 12;
        digest[9] = 13;
        final Sha1Digest sha1 = new Sha1Digest();
        sha1.update(digest, 0, 10);
        // seed is empty unless a caller replaces it, so by default only the 10 bytes above are
        // hashed.
        sha1.update(this.seed, 0, this.seed.length);
        sha1.doFinal(this.block, 0);
    }
}
