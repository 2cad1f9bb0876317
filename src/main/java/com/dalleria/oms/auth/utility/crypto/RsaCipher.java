/*
 * Implements RSA with PKCS#1 v1.5-style block layouts on little-endian int-limb integers.
 * Encryption pads data into a type 2 block, and signing builds a type 1 block of 0xFF bytes around
 * a SHA-1 digest record. bytesToInts turns each block into limbs, BigNumberMath raises it to the
 * key exponent, and intsToBytes writes the result back at a length taken from the modulus byte
 * size. Private-key operations use the CRT form when the key carries its CRT components. A native
 * verification path and a character XOR helper sit alongside.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.storage.PayloadRecord;

public class RsaCipher {
    public static final int BLOCK_SIZE = 64;

    public byte[] encryptWithPublicKey(BigNumber bigNumber, byte[] bArr) throws CryptoException {
        // Padding to keyByteLen - 1 keeps the block numerically below the modulus, and the output
        // is widened back to keyByteLen. For example, a 1024-bit modulus gives 128 bytes, so the
        // padded block is 127 bytes.
        int keyByteLen = BigNumberMath.byteLength(bigNumber.modulus, bigNumber.modulusLength);
        return intsToBytes(modExpPublic(bigNumber, bytesToInts(padEncryptionBlock(bArr, keyByteLen - 1))), keyByteLen);
    }

    public byte[] decryptWithPrivateKey(IntegerParser crtKey, byte[] bArr) throws CryptoException {
        int keyByteLen = BigNumberMath.byteLength(crtKey.modulusValues, crtKey.modulusLength);
        // Ciphertext must match the modulus byte length exactly. The decrypted value is written as
        // keyByteLen - 1 bytes, which drops the top byte before unpadding.
        if (keyByteLen != bArr.length) {
            throw new CryptoException(PayloadRecord.decodeString(""));
        }
        return unpadBlock(intsToBytes(modExpPrivateCrt(crtKey, bytesToInts(bArr)), keyByteLen - 1));
    }

    public byte[] signWithPrivateKey(IntegerParser crtKey, byte[] bArr) throws CryptoException {
        int keyByteLen = BigNumberMath.byteLength(crtKey.modulusValues, crtKey.modulusLength);
        // modExpPrivateChecked rejects inputs longer than the modulus limb count before doing the
        // CRT exponentiation.
        return intsToBytes(modExpPrivateChecked(crtKey, bytesToInts(padSignatureBlock(bArr, keyByteLen - 1))), keyByteLen);
    }

    public int verifySignature(BigNumber publicKeyObj, byte[] expectedHash, byte[] actualSig) throws CryptoException {
        int keyByteLen = BigNumberMath.byteLength(publicKeyObj.modulus, publicKeyObj.modulusLength);
        if (actualSig.length != keyByteLen) {
            throw new CryptoException(PayloadRecord.decodeString(""));
        }
        // The expected block is rebuilt by padding expectedHash, which padSignatureBlock hashes
        // with SHA-1, and the compareArrays result is returned unchanged.
        byte[] recoveredPadding = intsToBytes(modExpPublicChecked(publicKeyObj, bytesToInts(actualSig)), keyByteLen - 1);
        return new BerCodec().compareArrays(recoveredPadding, padSignatureBlock(expectedHash, keyByteLen - 1));
    }

    public byte[] padEncryptionBlock(byte[] bArr, int i) throws CryptoException {
        byte[] encBuf;
        int bLen = bArr.length;
        // At least 10 bytes of overhead are required: the type byte, the separator and at least 8
        // random bytes. With i = 127, at most 117 data bytes fit, leaving paddingLen = 127 - 117 -
        // 2 = 8.
        if (bLen > i - 10) {
            throw new CryptoException(PayloadRecord.decodeString("") + bLen + BigNumber.xorDecode("") + i);
        }

        int paddingLen = i - bLen - 2;

        KeyStreamGenerator kdf = new KeyStreamGenerator((short) 1);
        byte[] streamRaw = kdf.generate(paddingLen);

        // Random padding bytes must be non-zero, so zero bytes are regenerated
        byte[] padding = streamRaw;
        // Each zero byte is redrawn one byte at a time until it is non-zero, so the first zero in
        // the block is always the separator.
        for (int i2b = 0; i2b < paddingLen; i2b++) {
            if (padding[i2b] == 0) {
                do {
                    padding[i2b] = kdf.generate(1)[0];
                } while (padding[i2b] == 0);
            }
        }

        // Layout is [0x02][paddingLen non-zero bytes][0x00][data], which fills exactly i bytes.
        encBuf = new byte[i];
        encBuf[0] = (byte) 2;
        System.arraycopy(padding, 0, encBuf, 1, paddingLen);
        encBuf[1 + paddingLen] = 0;
        System.arraycopy(bArr, 0, encBuf, 1 + paddingLen + 1, bLen);

        return encBuf;
    }

    public byte[] unpadBlock(byte[] bArr) throws CryptoException {
        // A block shorter than 10 bytes cannot hold the type byte, the separator and the minimum
        // padding.
        if (bArr.length < 10) {
            throw new CryptoException(BigNumber.xorDecode(""));
        }

        int separatorIdx = 1;
        // If the first byte is not 2, the second byte must be zero and scanning starts at index 2
        // instead of 1.
        if (bArr[0] != 2) {
            if (bArr[1] != 0) {
                throw new CryptoException(PayloadRecord.decodeString("") + bArr[0]);
            }
            separatorIdx = 2;
        }

        // Skip the padding up to and including the zero separator
        for (int scanned = 0; scanned < bArr.length - 2; scanned++) {
            byte current = bArr[separatorIdx];
            separatorIdx++;
            if (current == 0) {
                break;
            }
        }

        // This check catches a block with no zero separator, because the last scanned byte is then
        // non-zero.
        if (bArr[separatorIdx - 1] != 0) {
            throw new CryptoException(BigNumber.xorDecode(""));
        }
        // Starting from index 1, separatorIdx >= 8 means the zero sits at index 7 or later, so at
        // least six padding bytes are required.
        if (separatorIdx < 8) {
            throw new CryptoException(PayloadRecord.decodeString(""));
        }

        // Everything after the separator is the recovered message, and it may be empty.
        byte[] result = new byte[bArr.length - separatorIdx];
        System.arraycopy(bArr, separatorIdx, result, 0, bArr.length - separatorIdx);
        return result;
    }


    public byte[] padSignatureBlock(byte[] bArr, int i) throws CryptoException {
        byte[] encBuf;
        int tLen;
        // Fixed 15-byte prefix that is joined with the 20-byte SHA-1 digest to form the 35-byte
        // record.
        byte[] hashBytes = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};

        Sha1Digest sha1 = new Sha1Digest();
        byte[] digest = new byte[20];
        sha1.update(bArr, 0, bArr.length);
        sha1.doFinal(digest, 0);

        byte[] digestInfo = new byte[35];
        System.arraycopy(hashBytes, 0, digestInfo, 0, 15);
        System.arraycopy(digest, 0, digestInfo, 15, 20);

        // The block needs 35 record bytes plus the type byte, the separator and at least 8 0xFF
        // bytes. With i = 127, paddingLen2 = 90.
        if (i < 45) {
            throw new CryptoException(BigNumber.xorDecode("") + i);
        }

        int paddingLen2 = i - 35 - 2;
        byte[] padding = new byte[paddingLen2];
        for (int j = 0; j < paddingLen2; j++) {
            padding[j] = -1;
        }

        encBuf = new byte[i];
        encBuf[0] = (byte) 1;
        System.arraycopy(padding, 0, encBuf, 1, paddingLen2);
        encBuf[1 + paddingLen2] = 0;
        tLen = 1 + paddingLen2 + 1;
        System.arraycopy(digestInfo, 0, encBuf, tLen, digestInfo.length);
        return encBuf;
    }

    public int[] modExpPublic(BigNumber bigNumber, int[] iArr) throws CryptoException {
        BigNumberMath math = new BigNumberMath();
        // Input is measured in int limbs against the modulus limb count.
        if (iArr.length > bigNumber.modulusLength) {
            throw new CryptoException(BigNumber.xorDecode("") + iArr.length + PayloadRecord.decodeString("") + bigNumber.modulusLength);
        }
        return math.modPow(iArr, iArr.length, bigNumber.exponent, bigNumber.exponent.length, bigNumber.modulus, bigNumber.modulus.length);
    }

    public int[] modExpPrivateCrt(IntegerParser crtKey, int[] iArr) throws CryptoException {
        int i;
        BigNumberMath math = new BigNumberMath();
        if (iArr.length > crtKey.modulusLength) {
            throw new CryptoException(PayloadRecord.decodeString("") + iArr.length);
        } else if (crtKey.exponentPLength == 0 || crtKey.exponentQLength == 0 || crtKey.coefficientLength == 0) {
            return math.modPowDirect(iArr, crtKey.privateExponentValues, crtKey.modulusValues);
        } else {
            // Chinese remainder theorem: m2 + q * ((m1 - m2) * qInv mod p)
            int[] work = new int[iArr.length];
            System.arraycopy(iArr, 0, work, 0, iArr.length);
            int[] m1 = math.reduce(work, work.length, crtKey.primePValues, crtKey.primePLength);
            int[] m1c = math.modPow(m1, m1.length, crtKey.exponentPValues, crtKey.exponentPLength, crtKey.primePValues, crtKey.primePLength);
            // work is refilled from iArr so the reduction mod q starts from the original input.
            System.arraycopy(iArr, 0, work, 0, iArr.length);
            int[] m2 = math.reduce(work, work.length, crtKey.primeQValues, crtKey.primeQLength);
            int[] m2c = math.modPow(m2, m2.length, crtKey.exponentQValues, crtKey.exponentQLength, crtKey.primeQValues, crtKey.primeQLength);
            // p is added to m1c before m2c is subtracted to avoid a negative difference. add and
            // subtract leave their results in sumBuffer and differenceBuffer and return the used
            // lengths.
            int i2 = math.add(m1c, m1c.length, crtKey.primePValues, crtKey.primePLength);
            int dfLen = math.subtract(math.sumBuffer, i2, m2c, m2c.length);
            // If the difference still exceeds p, one subtraction of p brings it back into range
            // before the multiplication by the coefficient.
            if (math.compare(math.differenceBuffer, dfLen, crtKey.primePValues, crtKey.primePLength) > 0) {
                i = math.subtract(math.differenceBuffer, dfLen, crtKey.primePValues, crtKey.primePLength);
            } else {
                i = dfLen;
            }
            // Computes h = (difference * coefficient) mod p, then h * q.
            int[] hiq = math.multiply(math.differenceBuffer, i, crtKey.coefficientValues, crtKey.coefficientLength);
            int[] hiq2 = math.reduce(hiq, hiq.length, crtKey.primePValues, crtKey.primePLength);
            int[] hiq3 = math.multiply(hiq2, hiq2.length, crtKey.primeQValues, crtKey.primeQLength);
            // The final sum m2c + h*q is copied out of the shared sumBuffer at its used length i3.
            int i3 = math.add(m2c, m2c.length, hiq3, hiq3.length);
            int[] result = new int[i3];
            System.arraycopy(math.sumBuffer, 0, result, 0, i3);
            return result;
        }
    }

    public int[] modExpPrivateChecked(IntegerParser crtKey, int[] iArr) throws CryptoException {
        if (iArr.length > crtKey.modulusLength) {
            throw new CryptoException(PayloadRecord.decodeString("") + iArr.length);
        }
        return modExpPrivateCrt(crtKey, iArr);
    }

    public int[] modExpPublicChecked(BigNumber bigNumber, int[] iArr) throws CryptoException {
        if (iArr.length > bigNumber.modulusLength) {
            throw new CryptoException(BigNumber.xorDecode(""));
        }
        return modExpPublic(bigNumber, iArr);
    }

    public static int[] bytesToInts(byte[] bArr) {
        // Big-endian bytes become little-endian 32-bit limbs. For example, {01,02,03,04,05} gives
        // limb0 = 0x02030405 and limb1 = 0x01.
        int[] iArr = new int[(bArr.length + 3) / 4];
        for (int i = 0; i < bArr.length; i++) {
            int j = i >>> 2;
            iArr[j] = iArr[j] ^ ((bArr[(bArr.length - i) - 1] & 255) << ((i & 3) * 8));
        }
        return iArr;
    }

    public static int[] bytesToIntsOffset(byte[] bArr, int i) {
        // Same conversion, but the first i bytes of the array are left out.
        int[] iArr = new int[((bArr.length - i) + 3) / 4];
        for (int i2 = 0; i2 < bArr.length - i; i2++) {
            int i3 = i2 >>> 2;
            iArr[i3] = iArr[i3] ^ ((bArr[(bArr.length - i2) - 1] & 255) << ((i2 & 3) * 8));
        }
        return iArr;
    }

    public static byte[] intsToBytes(int[] iArr, int i) {
        // Inverse of bytesToInts: it writes exactly i big-endian bytes, taking the low-order bytes
        // first. iArr must hold at least ceil(i/4) limbs, and any higher bytes are dropped.
        byte[] bArr = new byte[i];
        for (int i2 = 0; i2 < i; i2++) {
            bArr[(i - i2) - 1] = (byte) ((iArr[i2 >>> 2] >>> ((i2 & 3) << 3)) & 255);
        }
        return bArr;
    }

    public static int verifyWithNative(byte[] signBytes, byte[] plainBytes, byte[] pubKeyBytes) throws Exception {
        SignedRecord record = new SignedRecord(pubKeyBytes);
        byte[] signature = record.getFBytes();
        // The native digest code is 2, 20 or 0, chosen by which literal the parsed digestAlgorithm
        // equals.
        int algCode = record.digestAlgorithm.equals("") ? 2 : record.digestAlgorithm.equals("") ? 20 : 0;
        int verifyResult = KSNative.nativePkcs1Verify(signBytes, signBytes.length, signature, signature.length, plainBytes, plainBytes.length, algCode);
        // A negative native result throws, and any other value is returned as the verification
        // outcome.
        if (verifyResult < 0) {
            throw new Exception(BigNumber.xorDecode("") + verifyResult);
        }
        return verifyResult;
    }

    public static String unscrambleString(String obfuscated) {
        int len = obfuscated.length();
        char[] result = new char[len];
        int src = len - 1;
        // Walks from the last character backward, XORing characters alternately with 40 and 92.
        // For length 3, index 2 is XORed with 40, index 1 with 92 and index 0 with 40.
        while (src >= 0) {
            int dst1 = src - 1;
            result[src] = (char) (obfuscated.charAt(src) ^ 40);

            if (dst1 < 0) {
                break;
            }
            int dst2 = dst1 - 1;
            result[dst1] = (char) (obfuscated.charAt(dst1) ^ 92);
            src = dst2;
        }
        return new String(result);
    }
}
