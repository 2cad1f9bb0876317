/*
 * Turns keypad-encrypted bytes back into plain bytes for SASManager's crypto interface, using
 * pbkdf2Key with RSKSWUtils. innerDecrypt first tests for a fixed prefix: prefixed input keeps the
 * six bytes after the prefix as they are and decrypts only the rest, while any other input is
 * decrypted whole.
 */
package org.apache.cordova.coocon

import android.content.Context
import com.dalleria.ksw.RSKSWCertManager
import com.dalleria.ksw.RSKSWUtils
import kr.co.coocon.sasapi.crypt.AbstractCrypto

class TransKeyDecrypto(val pbkdf2Key: ByteArray, context: Context) : AbstractCrypto() {

    init {
        // The certificate manager instance is obtained with the context at construction, before
        // any decryption call.
        RSKSWCertManager.getInstance(context)
    }

    private val PREFIX_PART2_RRNO_AFTER = hexToByteArray("")

    /**
     * Collects mismatching bytes and returns true only when none differ; a prefix longer than src
     * gives false.
     */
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
            // Fewer than six bytes after the prefix makes this slice throw.
            val rrnoC = decrypted.slice(0..5).toByteArray()
            val rrnoD = decrypted.slice(6 until decrypted.size).toByteArray()
            rrnoC + RSKSWUtils.getPasswdFromTranskeyEncData(pbkdf2Key, rrnoD)
        } else {
            RSKSWUtils.getPasswdFromTranskeyEncData(pbkdf2Key, src)
        }
    }

    override fun innerEncrypt(src: ByteArray): ByteArray {
        TODO("not implemented")
    }
}
