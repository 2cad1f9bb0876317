/*
 * Signs files and byte data through open and seal inherited from EnvelopeCipher, and screens a PIN
 * before signing a file. signAndSaveFile is the full path: the PIN must pass validatePin's five
 * checks, then the file at filePath plus a fixed suffix is read. signInternal opens that file with
 * userId and seals the signature and digest with the PIN, and the result is written back to the
 * same path. The other public methods return 0 or -102, or a signature or null, depending on
 * whether open returns a result; signData also keeps that result for getLastResult.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.Request;

import java.io.IOException;

import common.strings.text.MessageText;

// ================================================================
// 전자서명 서비스
// ================================================================
public class SignatureService extends EnvelopeCipher {

    SignedBlob signedBlob;
    /**
     * Set only by signData on success, and read through getLastResult.
     */
    SignedBlob lastResult;
    static final String EMPTY_TEXT = "";
    static final String BLANK_TEXT = "";
    /**
     * Read once, when the class loads.
     */
    static final String systemProperty = System.getProperty(Request.decodeRequestText(""));

    public SignatureService() {
        this.lastResult = null;
    }

    public int signWithPassword(final byte[] path, final String password) throws CryptoException {
        // Only success is checked; the open result itself is not kept.
        final SignedBlob signResult = this.open(path, password.getBytes());
        if (signResult == null) {
            return -102;
        }
        return 0;
    }

    public int signFileBytes(final String filePath, final byte[] userId) throws CryptoException, IOException {
        final StringBuilder sb = new StringBuilder();
        // The path read is filePath followed by a fixed decoded suffix, as in signAndSaveFile.
        sb.insert(0, filePath);
        sb.append(MessageText.decodeMessageText(""));
        final byte[] fileData = FileUtil.readFile(sb.toString());
        final SignedBlob signResult = this.open(fileData, userId);
        if (signResult == null) {
            return -102;
        }
        return 0;
    }

    private byte[] signInternal(final byte[] fileData, final byte[] userId, final byte[] pin) throws CryptoException, IOException {
        final SignedBlob blob = this.open(fileData, userId);
        if (blob == null) {
            return null;
        }
        // Seals the signature using the PIN and the blob's digest; a null open result skips
        // sealing.
        return this.seal(blob.getSignature(), pin, blob.getDigest());
    }

    public int signAndSaveFile(final String filePath, final byte[] userId, final byte[] pin) throws CryptoException, IOException {
        final int n = pin.length;
        // A negative check code (-401 to -405) is returned as is, before any file is read.
        final int validateResult = this.validatePin(pin, n);
        if (validateResult < 0) {
            return validateResult;
        }
        final StringBuilder sb = new StringBuilder();
        sb.insert(0, filePath);
        sb.append(MessageText.decodeMessageText(""));
        final String fullPath = sb.toString();
        final byte[] fileData = FileUtil.readFile(fullPath);
        CryptoLog.logBytes(Request.decodeRequestText(""), fileData);
        final byte[] signed = this.signInternal(fileData, userId, pin);
        if (signed != null) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.insert(0, MessageText.decodeMessageText(""));
            sb2.append(fullPath);
            sb2.append(Request.decodeRequestText(""));
            CryptoLog.log(sb2.toString());
            // The sealed bytes go to the same path the input was read from.
            FileUtil.writeFileAppend(fullPath, signed, false);
        } else {
            CryptoLog.log(MessageText.decodeMessageText(""));
            return -102;
        }
        return 0;
    }

    public byte[] signToBytes(final byte[] signature, final String userId) throws CryptoException {
        return this.signData(signature, userId.getBytes());
    }

    public byte[] signData(final byte[] signature, final byte[] digest) throws CryptoException {
        final SignedBlob signResult = this.open(signature, digest);
        if (signResult == null) {
            return null;
        }
        this.lastResult = signResult;
        return signResult.getSignature();
    }

    public SignedBlob getLastResult() throws CryptoException {
        // Throws until a signData call has succeeded on this instance.
        if (this.lastResult == null) {
            throw new CryptoException(Request.decodeRequestText(""));
        }
        return this.lastResult;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: -401 all same, -402
     * sequential, -403 repeated pairs, -404 missing character class, -405 too many repeated
     * digits. A return of 1 means the PIN passed.
     */
    private int validatePin(final byte[] pin, final int length) {
        if (this.checkAllSame(pin, length) < 0) {
            return -401;
        }
        if (this.checkSequential(pin, length) < 0) {
            return -402;
        }
        if (this.checkPairs(pin, length) < 0) {
            return -403;
        }
        if (this.checkCharClasses(pin, length) < 0) {
            return -404;
        }
        if (this.checkRepeats(pin, length) < 0) {
            return -405;
        }
        return 1;
    }

    private int checkAllSame(final byte[] array, final int n) {
        // Returns -1 when each of the first n bytes equals the first, e.g. "7777"; any difference
        // gives 1. A one-byte PIN counts as all same.
        final byte b = array[0];
        int n2 = 1;
        while (true) {
            if (n2 >= n) {
                return -1;
            }
            if (array[n2] != b) {
                break;
            }
            ++n2;
        }
        return 1;
    }

    private int checkAscending(final byte[] array, final int n) {
        // Returns -1 when each byte is one above the previous, with '9' followed by '0' also
        // allowed. So "7890" gives -1 and "1357" gives 1.
        int n2 = 1;
        while (true) {
            if (n2 >= n) {
                return -1;
            }
            if (array[n2] != 48 || array[n2 - 1] != 57) {
                if (array[n2] != array[n2 - 1] + 1) {
                    break;
                }
            }
            ++n2;
        }
        return 1;
    }

    private int checkDescending(final byte[] array, final int n) {
        // Mirrors checkAscending: returns -1 when each byte is one below the previous, with '0'
        // followed by '9' allowed, e.g. "2109".
        int n2 = 1;
        while (true) {
            if (n2 >= n) {
                return -1;
            }
            if (array[n2] != 57 || array[n2 - 1] != 48) {
                if (array[n2] != array[n2 - 1] - 1) {
                    break;
                }
            }
            ++n2;
        }
        return 1;
    }

    private int checkSequential(final byte[] array, final int n) {
        // A run in either direction fails the PIN.
        if (this.checkAscending(array, n) < 0) {
            return -1;
        }
        if (this.checkDescending(array, n) < 0) {
            return -1;
        }
        return 1;
    }

    private int checkPairs(final byte[] array, final int n) {
        final int n2 = 2;
        // Only even lengths are checked; odd lengths pass.
        if (n % n2 != 0) {
            return 1;
        }
        int i = 0;
        // Returns -1 when every pair at positions 0–1, 2–3 and so on holds two equal bytes, e.g.
        // "aabb11".
        while (i < n) {
            if (array[i] != array[i + 1]) {
                return 1;
            }
            i += 2;
        }
        return -1;
    }

    /**
     * Counts ASCII digits '0'–'9' (48–57).
     */
    private int countDigits(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; i++)
        if (array[i] >= 48) {
            if (array[i] <= 57) { ++n2; }
        }
        return n2;
    }

    /**
     * Counts ASCII 'A'–'Z' (65–90).
     */
    private int countUpper(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; i++) {
            if (array[i] >= 65) {
                if (array[i] <= 90) {
                    ++n2;
                }
            }
        }
        return n2;
    }

    /**
     * Counts ASCII 'a'–'z' (97–122).
     */
    private int countLower(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; i++)
        if (array[i] >= 97) {
            if (array[i] <= 122) { ++n2; }
        }
        return n2;
    }

    private int checkCharClasses(final byte[] array, final int n) {
        final int digits = this.countDigits(array, n);
        final int upper = this.countUpper(array, n);
        final int lower = this.countLower(array, n);
        final int n2 = 0;
        // A PIN with no digit gives -1 and one with digits but no letter gives -2; validatePin
        // maps both to -404.
        if (digits == n2) {
            return -1;
        }
        if (upper == n2 && lower == n2) {
            return -2;
        }
        return 1;
    }

    private int checkAllValid(final byte[] array, final int n) {
        final int digits = this.countDigits(array, n);
        final int upper = this.countUpper(array, n);
        if (digits + upper + this.countLower(array, n) != n) {
            return -1;
        }
        return 1;
    }

    private int checkRepeats(final byte[] a, final int n) {
        final StringBuilder sb = new StringBuilder();
        final String decodeMessageText = MessageText.decodeMessageText("");
        final int length = a.length;
        final String decodeRequestText = Request.decodeRequestText("");
        sb.insert(0, decodeMessageText);
        sb.append(length);
        sb.append(decodeRequestText);
        sb.append(n);
        sb.append(MessageText.decodeMessageText(""));
        // Logs the array length and n before counting.
        CryptoLog.log(sb.toString());
        int i = 0;
        // Counts adjacent pairs of equal digits, and overlapping pairs each count. "1112" counts
        // 2, while "11122" counts 3, which exceeds 2 and fails.
        for (int j = 0; j < n - 1; ++j) {
            if (a[j] >= 48 && a[j] <= 57 && a[j + 1] >= 48 && a[j + 1] <= 57) {
                if (a[j] == a[j + 1]) {
                    ++i;
                }
            }
        }
        if (i > 2) {
            return -1;
        }
        return 1;
    }
}
