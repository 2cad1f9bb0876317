/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using Base64 text on the
 * outside and UTF-8 bytes inside. Each public call derives a key from the fixed pass phrase and
 * hex salt with PBKDF2-HMAC-SHA1. It then initialises the shared cipher with the fixed hex IV and
 * runs it once. Because key, salt and IV never change, equal plaintexts always give equal
 * ciphertexts, which BasePref relies on to rebuild preference keys. Calls on one instance must not
 * overlap, since init and doFinal share one Cipher object.
 */
package com.garrara.oksavingbank.util

import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Hex

/**
 * AES 128 bit Encrypt/Decrypt 암호화 util
 */
class AESUtil {

    /**
     * A missing transformation is rethrown unchecked, so construction fails instead of leaving the
     * field unset.
     */
    private var cipher: Cipher = try {
        Cipher.getInstance("AES/CBC/PKCS5Padding")
    } catch (e: Exception) {
        throw RuntimeException(e)
    }

    @Throws(Exception::class)
    private fun decrypt(salt: String, iv: String, passPhrase: String, cipherText: String): String {

        val key = generateKey(salt, passPhrase)
        // The input must be Base64 text as produced by encrypt, and the decrypted bytes are read
        // as UTF-8.
        val decrypted = doFinal(Cipher.DECRYPT_MODE, key, iv, decodeBase64(cipherText))
        return String(decrypted, Charset.forName("UTF-8"))
    }

    @Throws(Exception::class)
    private fun encrypt(salt: String, iv: String, passPhrase: String, plainText: String): String {

        val key = generateKey(salt, passPhrase)
        val encrypted = doFinal(Cipher.ENCRYPT_MODE, key, iv, plainText.toByteArray(Charset.forName("UTF-8")))
        return encodeBase64(encrypted)
    }

    @Throws(Exception::class)
    fun decrypt(ciphertext: String): String {
        val decStr = decrypt(salt, iv, passPhrase, ciphertext)
        return decStr
    }

    @Throws(Exception::class)
    private fun generateKey(salt: String, passPhrase: String): SecretKey {

        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        // keySize counts bits, so the derived key is 16 bytes, giving AES-128.
        val spec = PBEKeySpec(passPhrase.toCharArray(), decodeHex(salt), iterationCount, keySize)

        val key = factory.generateSecret(spec)
        return SecretKeySpec(key.encoded, "AES")
    }

    @Throws(Exception::class)
    fun encrypt(plaintext: String): String {
        val encStr = encrypt(salt, iv, passPhrase, plaintext)
        return encStr
    }

    @Throws(Exception::class)
    private fun doFinal(encryptMode: Int, key: SecretKey, iv: String, bytes: ByteArray): ByteArray {

        // Initialising on every call resets the cipher, so each doFinal handles exactly one whole
        // message.
        cipher.init(encryptMode, key, IvParameterSpec(decodeHex(iv)))
        return cipher.doFinal(bytes)
    }

    companion object {
        private const val salt : String = "YOUR_SALT_HEX" //SECRET
        private const val iv : String = "YOUR_IV_HEX" //SECRET
        private const val passPhrase : String= "YOUR_PASS_PHRASE"

        /**
         * A higher iteration count makes every encrypt and decrypt call slower, because the key is
         * derived again on each call.
         */
        private const val iterationCount = 10000
        private const val keySize = 128

        private fun decodeBase64(str: String): ByteArray {
            return Util.getBase6DecodeByteArray(str)
        }

        private fun getRandomHexString(length: Int): String {
            val randomBytes = ByteArray(length)

            val random = SecureRandom()
            random.nextBytes(randomBytes)

            return encodeHex(randomBytes)
        }

        private fun encodeBase64(bytes: ByteArray): String {
            return Util.getBase64EncodeString(bytes)
        }

        private fun encodeHex(bytes: ByteArray): String {

            return Hex.encodeHexString(bytes)
        }

        private fun decodeHex(str: String): ByteArray {

            return Hex.decodeHex(str.toCharArray())
        }
    }
}
