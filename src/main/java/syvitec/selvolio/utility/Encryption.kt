/*
 * Reads and writes files in one encrypted format and tests whether files use it. All write helpers
 * end in encryptStreamToFile, and all read helpers end in openDecryptedStream. Both get a fresh
 * Cipher from cipher(), which derives the AES key from the shared mutable key at call time, so key
 * must be set before any encrypt or decrypt call. isEncryptedFile only peeks at the first two
 * header bytes. isInvalidEncrypted combines that check with isEncryptionTarget from HybridUtil.
 */
package syvitec.selvolio.utility

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Resource files are stored encrypted as the header bytes 1, 1, a 16-byte IV, then AES/CBC of the
 * content under the SHA-256 of [key] (set from the InstanceID at start).
 */
class Encryption {
    companion object {
        private val className = (Encryption::class as Any).javaClass.simpleName

        /**
         * Read anew on every cipher() call, so changing it affects later reads and writes; while
         * null, cipher() throws through the !! operator.
         */
        var key: String? = null

        /**
         * Returns the companion object itself, so calls made through instance share the same key
         * and functions.
         */
        val instance get() = this

        private fun cipher(mode: Int, iv: ByteArray): Cipher {
            // SHA-256 always gives 32 bytes, so any key string, even a five-character one, becomes
            // a 256-bit AES key.
            val secret = MessageDigest.getInstance("SHA-256").digest(key!!.toByteArray(Charsets.UTF_8))
            return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(secret, "AES"), IvParameterSpec(iv)) }
        }

        fun decryptFile(inputfile: File): String {
            return readDecryptedText(inputfile)
        }

        @Throws(IOException::class)
        fun isEncryptedFile(inputfile: File): Boolean {
            val fis = FileInputStream(inputfile)
            val bis = BufferedInputStream(fis, 2)
            bis.mark(2)
            val char0 = bis.read()
            val char1 = bis.read()
            bis.reset()
            bis.close()
            // read() returns -1 at end of file, so a file shorter than two bytes gives false; a
            // second byte of 2 is accepted even though the writers here only write 1.
            return (char0 == 1) && (char1 == 1 || char1 == 2)
        }

        /** Throws when the file is not in the encrypted form or no key is set. */
        fun openDecryptedStream(inputfile: File): InputStream? {
            val input = FileInputStream(inputfile)
            val header = ByteArray(18)
            // Applies the same header rule as isEncryptedFile, and also rejects files too short to
            // hold the two marker bytes plus the 16-byte IV.
            if (input.readNBytes(header, 0, 18) < 18 || header[0].toInt() != 1 || header[1].toInt() !in 1..2) {
                input.close()
                throw IOException("not an encrypted file: $inputfile")
            }
            return try {
                // Bytes 2 to 17 are the IV; the stream is now at byte 18, so the CipherInputStream
                // reads only ciphertext, and closing it closes the file.
                CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, header.copyOfRange(2, 18)))
            } catch (e: Exception) {
                // If building the cipher fails, for example with no key set, the already-opened
                // file is closed before the exception is passed on.
                input.close()
                throw e
            }
        }

        fun readDecryptedText(inputfile: File): String {
            // Loads the whole decrypted file into memory before decoding it as UTF-8; use closes
            // the stream even when reading fails.
            return openDecryptedStream(inputfile)!!.use { String(it.readBytes(), Charsets.UTF_8) }
        }

        fun encryptFile(inputfile: File, outfile: File) {
            FileInputStream(inputfile).use { encryptStreamToFile(it, outfile) }
        }

        fun encryptStreamToFile(rawData: InputStream, outfile: File) {
            outfile.parentFile?.mkdirs()
            // A new random IV for each file makes identical content encrypt differently; it is
            // stored unencrypted after the header so readers can recover it.
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            FileOutputStream(outfile).use { out ->
                out.write(byteArrayOf(1, 1))
                out.write(iv)
                // The header and IV were written to out directly, so they stay plaintext; closing
                // the cipher stream writes the final padded block and closes out, but rawData is
                // left for the caller to close.
                CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv)).use { rawData.copyTo(it) }
            }
        }

        fun encryptBytesToFile(rawData: ByteArray, outfile: File) {
            encryptStreamToFile(ByteArrayInputStream(rawData), outfile)
        }

        fun writeEncrypted(rawData: InputStream, outfile: File) = encryptStreamToFile(rawData, outfile)

        fun writeEncrypted(rawData: ByteArray, outfile: File) = encryptBytesToFile(rawData, outfile)

        fun encryptToFile(rawData: ByteArray, outfile: File) = encryptBytesToFile(rawData, outfile)

        fun openDecrypted(inputfile: File): InputStream = openDecryptedStream(inputfile)!!

        /** A file that is not an encryption target but carries the encrypted header. */
        fun isInvalidEncrypted(inputfile: File): Boolean = inputfile.exists() && !isEncryptionTarget(inputfile) && isEncryptedFile(inputfile)
    }
}
