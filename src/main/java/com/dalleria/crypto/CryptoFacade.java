/*
 * Wraps a native crypto module, reached through KSNative.getInstance(), in static methods for
 * asymmetric encryption, signing and verification (plain and KCDSA), symmetric encryption,
 * hashing, HMAC, random bytes, RSA key pairs and module state. Each method rejects null or empty
 * inputs, calls the native function with an output buffer sized in advance, and turns a failing
 * return code into an RSKSWException carrying that code and a detail text. On success the reported
 * length is copied out of the oversized buffer into an exact-size array. Streaming hashes need
 * hashInit, then hashUpdate calls, then hashFinal, and HMAC follows the same pattern; no handle is
 * passed, so running state lives in the native instance. Generated RSA keys land in two static
 * fields read back through getters.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class CryptoFacade implements CryptoCommon {
   /**
    * Public key bytes from the latest successful generateKeyPairRSA; null before the first one,
    * shared by every caller and replaced by each later generation.
    */
   public static byte[] pubkeySeq;
   public static byte[] prikeySeq;

   /**
    * Any negative native result is reported as the fixed code -8002, not the native code, so the
    * cause of the failure is not passed on.
    */
   public static void changeCmvpState(int state) throws RSKSWException {
      if(KSNative.getInstance().changeState(state) < 0) {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Asymmetric decryption into a 2048-byte buffer, so the plaintext must fit in it. Only a
    * negative length is an error; a zero length returns an empty array, unlike hash or symDecrypt,
    * which reject zero.
    */
   public static byte[] decode(byte[] data, byte[] key, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && key != null && key.length != 0) {
         byte[] out = new byte[2048];
         int length = KSNative.getInstance().asym_decrypt(out, data, data.length, key, key.length, padding);
         if(length < 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * The three codes -5001, -3041 and -3033 count as a failed match and return false. Any other
    * negative code throws, and zero or above returns true. For example, -3041 gives false, but
    * -3000 throws.
    */
   public static boolean kcdsaVerify(byte[] data, byte[] signature, byte[] publicKey, byte[] params, int alg, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && signature != null && signature.length != 0 && publicKey != null && publicKey.length != 0 && params != null && params.length != 0) {
         int status = KSNative.getInstance().asym_verify_kcdsa(data, data.length, signature, signature.length, publicKey, publicKey.length, params, params.length, alg, padding);
         if(status != -5001 && status != -3041 && status != -3033) {
            if(status < 0) {
               throw new RSKSWException(status, RSKSWException.anyValidIdentifierName("") + getErrorDetail(status));
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * One-shot HMAC into a 1024-byte buffer; a zero or negative length both throw, so an empty MAC
    * is never returned.
    */
   public static byte[] hmac(byte[] key, byte[] data, int alg) throws RSKSWException {
      if(key != null && key.length != 0 && data != null && data.length != 0) {
         byte[] out = new byte[1024];
         int length = KSNative.getInstance().hmac(out, key, key.length, data, data.length, alg);
         if(length <= 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * The native call fills the array in place, and its status is only checked for sign, so the
    * whole requested length is returned. For example, generateRandom(16) yields 16 bytes, and 0 or
    * -1 gives -8002.
    */
   public static byte[] generateRandom(int length) throws RSKSWException {
      if(length <= 0) {
         throw new RSKSWException(-8002);
      } else {
         byte[] random = new byte[length];
         int status = KSNative.getInstance().getRandom(random, length);
         if(status < 0) {
            throw new RSKSWException(status, RSKSWException.anyValidIdentifierName("") + getErrorDetail(status));
         } else {
            return random;
         }
      }
   }

   /**
    * Starts a streaming hash and takes no data, so the only check is the native status; call it
    * before hashUpdate and hashFinal.
    */
   public static void hashInit(int alg) throws RSKSWException {
      int status = KSNative.getInstance().hash_init(alg);
      if(status < 0) {
         throw new RSKSWException(status, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(status));
      }
   }

   /**
    * An empty chunk throws -8002 instead of being skipped, so callers must leave empty pieces out
    * of the stream.
    */
   public static void hashUpdate(byte[] data) throws RSKSWException {
      if(data != null && data.length != 0) {
         int status = KSNative.getInstance().hash_update(data, data.length);
         if(status < 0) {
            throw new RSKSWException(status, RSKSWException.anyValidIdentifierName("") + getErrorDetail(status));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Mirror of decode using asym_encrypt with the same 2048-byte limit. Bad input throws an
    * exception built from a message alone rather than the -8002 code.
    */
   public static byte[] encode(byte[] data, byte[] key, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && key != null && key.length != 0) {
         byte[] out = new byte[2048];
         int length = KSNative.getInstance().asym_encrypt(out, data, data.length, key, key.length, padding);
         if(length < 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
      }
   }

   /**
    * The output buffer is the input length plus 256 bytes, so 100 input bytes give a 356-byte
    * buffer. The IV must be non-empty for every alg and mode passed, and a zero result length
    * throws.
    */
   public static byte[] symDecrypt(byte[] data, byte[] key, byte[] iv, int alg, int mode, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && key != null && key.length != 0 && iv != null && iv.length != 0) {
         byte[] out = new byte[data.length + 256];
         int length = KSNative.getInstance().sym_decrypt(out, data, data.length, key, key.length, iv, iv.length, alg, mode, padding);
         if(length <= 0) {
            throw new RSKSWException(length, RSKSWException.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * One-shot digest into a 1024-byte buffer; the digest length comes from the native return
    * value, not from alg.
    */
   public static byte[] hash(byte[] data, int alg) throws RSKSWException {
      if(data != null && data.length != 0) {
         byte[] out = new byte[1024];
         int length = KSNative.getInstance().hash(out, data, data.length, alg);
         if(length <= 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Uses the same input-plus-256 buffer as symDecrypt, leaving room for any growth the native
    * call adds beyond the input length.
    */
   public static byte[] symEncrypt(byte[] data, byte[] key, byte[] iv, int alg, int mode, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && key != null && key.length != 0 && iv != null && iv.length != 0) {
         byte[] out = new byte[data.length + 256];
         int length = KSNative.getInstance().sym_encrypt(out, data, data.length, key, key.length, iv, iv.length, alg, mode, padding);
         if(length <= 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Starts a streaming HMAC with the key; the key is not passed again to hmacUpdate or hmacFinal.
    */
   public static void hmacInit(byte[] key, int alg) throws RSKSWException {
      if(key != null && key.length != 0) {
         int status = KSNative.getInstance().hmac_init(key, key.length, alg);
         if(status < 0) {
            throw new RSKSWException(status, RSKSWException.anyValidIdentifierName("") + getErrorDetail(status));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Only 1024 or 2048 bits are accepted, and other sizes throw before any native call. The native
    * function writes both keys into 2048-byte buffers and their lengths into lengths[0] (public)
    * and lengths[1] (private).
    */
   public static void generateKeyPairRSA(int bits) throws RSKSWException {
      if(bits != 1024 && bits != 2048) {
         throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
      } else {
         byte[] pubOut = new byte[2048];
         byte[] priOut = new byte[2048];
         int[] lengths = new int[2];
         int status = KSNative.getInstance().generateKeyPairRSA(pubOut, priOut, lengths, bits);
         if(status < 0) {
            throw new RSKSWException(status, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(status));
         } else {
            // The fields are replaced only after a non-negative status, so a failed generation
            // leaves the previous pair in place.
            pubkeySeq = new byte[lengths[0]];
            prikeySeq = new byte[lengths[1]];
            System.arraycopy(pubOut, 0, pubkeySeq, 0, pubkeySeq.length);
            System.arraycopy(priOut, 0, prikeySeq, 0, prikeySeq.length);
         }
      }
   }

   /**
    * Returns the static array itself, not a copy, so changes made by a caller are seen by every
    * later reader.
    */
   public static byte[] getGenPubKey() {
      return pubkeySeq;
   }

   public static byte[] getGenPriKey() {
      return prikeySeq;
   }

   /**
    * Takes no algorithm; it finishes whatever hashInit started, and the length comes from the
    * native call.
    */
   public static byte[] hashFinal() throws RSKSWException {
      byte[] out = new byte[1024];
      int length = KSNative.getInstance().hash_final(out);
      if(length <= 0) {
         throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
      } else {
         byte[] result = new byte[length];
         System.arraycopy(out, 0, result, 0, length);
         return result;
      }
   }

   /**
    * Asymmetric signature into a 2048-byte buffer; as in decode, only a negative length is an
    * error.
    */
   public static byte[] sign(byte[] data, byte[] key, int alg, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && key != null && key.length != 0) {
         byte[] out = new byte[2048];
         int length = KSNative.getInstance().asym_sign(out, data, data.length, key, key.length, alg, padding);
         if(length < 0) {
            throw new RSKSWException(length, RSKSWException.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] hmacFinal() throws RSKSWException {
      byte[] out = new byte[1024];
      int length = KSNative.getInstance().hmac_final(out);
      if(length <= 0) {
         throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
      } else {
         byte[] result = new byte[length];
         System.arraycopy(out, 0, result, 0, length);
         return result;
      }
   }

   /**
    * Needs the private key, the public key and the params, all non-empty, and the signature must
    * fit in 2048 bytes.
    */
   public static byte[] kcdsaSign(byte[] data, byte[] privateKey, byte[] publicKey, byte[] params, int alg, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && privateKey != null && privateKey.length != 0 && publicKey != null && publicKey.length != 0 && params != null && params.length != 0) {
         byte[] out = new byte[2048];
         int length = KSNative.getInstance().asym_sign_kcdsa(out, data, data.length, privateKey, privateKey.length, publicKey, publicKey.length, params, params.length, alg, padding);
         if(length < 0) {
            throw new RSKSWException(length, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(length));
         } else {
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Builds the detail text from getCmvpErrorMsg(code) and the numeric code between fixed
    * fragments; each failure path that has a native code appends it.
    */
   private static String getErrorDetail(int code) {
      return RSKSWException.anyValidIdentifierName("") + getCmvpErrorMsg(code) + SeedDbCipher.anyValidIdentifierName("") + code + RSKSWException.anyValidIdentifierName("");
   }

   /**
    * Six codes have their own cases, and every other code, including positive ones, falls to the
    * default text.
    */
   public static String getCmvpErrorMsg(int code) {
      switch(code) {
      case -6114:
         return SeedDbCipher.anyValidIdentifierName("");
      case -6069:
         return RSKSWException.anyValidIdentifierName("");
      case -6066:
         return RSKSWException.anyValidIdentifierName("");
      case -6062:
         return SeedDbCipher.anyValidIdentifierName("");
      case -2511:
         return SeedDbCipher.anyValidIdentifierName("");
      case -2501:
         return RSKSWException.anyValidIdentifierName("");
      default:
         return RSKSWException.anyValidIdentifierName("");
      }
   }

   /**
    * Passes the native state value through unchanged, with no range check and no exception.
    */
   public static int getCmvpState() {
      return KSNative.getInstance().getState();
   }

   /**
    * Maps -3033, -3041 and -5001 to false in the same way as kcdsaVerify. Bad input throws a
    * message-only exception, not -8002.
    */
   public static boolean verify(byte[] data, byte[] signature, byte[] key, int alg, int padding) throws RSKSWException {
      if(data != null && data.length != 0 && signature != null && signature.length != 0 && key != null && key.length != 0) {
         int status = KSNative.getInstance().asym_verify(data, data.length, signature, signature.length, key, key.length, alg, padding);
         if(status != -3033 && status != -3041 && status != -5001) {
            if(status < 0) {
               throw new RSKSWException(status, RSKSWException.anyValidIdentifierName("") + getErrorDetail(status));
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         throw new RSKSWException(SeedDbCipher.anyValidIdentifierName(""));
      }
   }

   /**
    * Like hashUpdate, an empty chunk throws -8002, and it depends on an earlier hmacInit.
    */
   public static void hmacUpdate(byte[] data) throws RSKSWException {
      if(data != null && data.length != 0) {
         int status = KSNative.getInstance().hmac_update(data, data.length);
         if(status < 0) {
            throw new RSKSWException(status, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(status));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   /**
    * Never throws for a native failure: any negative status returns false, so a native error
    * cannot be told apart from a mismatched pair.
    */
   public static boolean checkKeyPairRSA(byte[] publicKey, byte[] privateKey) throws RSKSWException {
      if(publicKey != null && publicKey.length != 0 && privateKey != null && privateKey.length != 0) {
         int status = KSNative.getInstance().checkKeyPairRSA(publicKey, publicKey.length, privateKey, privateKey.length);
         return status >= 0;
      } else {
         throw new RSKSWException(-8002);
      }
   }
}
