/*
 * Decrypts keypad-encrypted bytes for SASManager's crypto interface along two paths chosen by a
 * fixed prefix. Prefixed input keeps its six bytes after the prefix and decrypts the remainder
 * with a SEED TransKeyCipher keyed by secureKey. Any other input is decrypted whole through
 * RSKSWUtils with pbkdf2Key.
 */
package org.apache.cordova.coocon

import com.dalleria.ksw.RSKSWUtils
import com.quarira.transkey.TransKeyCipher
import kr.co.coocon.sasapi.crypt.AbstractCrypto

class TransKeyForServerDecrypto(val secureKey: ByteArray, val pbkdf2Key: ByteArray) : AbstractCrypto() {

    private val PREFIX_PART2_RRNO_AFTER = hexToByteArray("")

    /**
     * The cipher is keyed once at construction and shared by every prefixed decryption.
     */
    private val cipher: TransKeyCipher = TransKeyCipher("SEED").apply {
        setSecureKey(this@TransKeyForServerDecrypto.secureKey)
    }

    fun startWith(src: ByteArray, arr: ByteArray): Boolean {
        if (src.size < arr.size) {
            return false;
        }

        ArrayList<Byte>().apply {
            for (i in arr.indices) {
                if (src[i] != arr[i])
                    this.add(arr[i])
            }
        }.also {
            return it.isEmpty()
        }
    }
    override fun innerDecrypt(src: ByteArray): ByteArray {
        return if (startWith(src, PREFIX_PART2_RRNO_AFTER)) {
            val decrypted = src.slice(PREFIX_PART2_RRNO_AFTER.size .. src.size -1)
            val rrnoC = decrypted.slice(0..5).toByteArray()
            // The remainder is passed to the cipher as hex and decrypted into a fixed 7-byte
            // buffer, so this path always returns 6 + 7 = 13 bytes.
            rrnoC + ByteArray(7).apply {
                cipher.getDecryptCipherDataEx(byteArrayToHex(decrypted.slice(6 until decrypted.size).toByteArray()) , this)
            }
        } else {
            RSKSWUtils.getPasswdFromTranskeyEncData(pbkdf2Key, src)
        }
    }

    override fun innerEncrypt(src: ByteArray): ByteArray {
        TODO("not implemented")
    } 
}
