package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.SeedDbCipher;
import com.dalleria.crypto.Sha1Hasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Encrypts files for this app: the SHA-1 of the content, then the content, SEED-CBC encrypted with
 * SeedDbCipher under a key and IV made from the package name.
 */
public final class RSKSWFileManager {
    private static RSKSWFileManager instance;
    private final byte[] keyId;

    private RSKSWFileManager(Context context) {
        keyId = context.getPackageName().getBytes();
    }

    public static synchronized RSKSWFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new RSKSWFileManager(context);
        }
        return instance;
    }

    private static byte[] read(String path) throws RSKSWException {
        if (!new File(path).isFile()) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND);
        }
        try {
            return RSKSWUtils.readFile(path);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL);
        }
    }

    private static void write(String path, byte[] data) throws RSKSWException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_IO_FAIL);
        }
    }

    public int encrypt(String src, String dst) throws RSKSWException {
        byte[] plain = read(src);
        if (plain.length == 0) {
            return RSKSWException.RSKSW_ERR_FM_EMPTY_FILE;
        }
        byte[] hash = new Sha1Hasher().digest(plain);
        byte[] content = new byte[hash.length + plain.length];
        System.arraycopy(hash, 0, content, 0, hash.length);
        System.arraycopy(plain, 0, content, hash.length, plain.length);
        byte[] encrypted = new SeedDbCipher(null).KSH_SEED_CBC_Encrypt_DB(content, null, null, keyId, keyId);
        if (encrypted == null) {
            return RSKSWException.RSKSW_ERR_FM_ENCRYPT_FAIL;
        }
        write(dst, encrypted);
        return 0;
    }

    public int decrypt(String src, String dst) throws RSKSWException {
        byte[] content = new SeedDbCipher(null).KSH_SEED_CBC_Decrypt_DB(read(src), null, null, keyId, keyId);
        if (content == null || content.length < Sha1Hasher.DIGEST_LENGTH) {
            return RSKSWException.RSKSW_ERR_FM_DECRYPT_FAIL;
        }
        byte[] plain = Arrays.copyOfRange(content, Sha1Hasher.DIGEST_LENGTH, content.length);
        if (!MessageDigest.isEqual(new Sha1Hasher().digest(plain), Arrays.copyOf(content, Sha1Hasher.DIGEST_LENGTH))) {
            return RSKSWException.RSKSW_ERR_FM_WRONG_HASH;
        }
        write(dst, plain);
        return 0;
    }
}
