package syvitec.selvolio.utility

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class Encryption {
    companion object {
        private val className = (Encryption::class as Any).javaClass.simpleName

        private var key: String? = null

        fun setKey(key: String?) {
            Encryption.key = key
        }

        fun getKey(): String? {
            return key
        }

        fun decryptFile(inputfile: File): String {
            return ""
        }

        @Throws(IOException::class)
        fun isEncryptedFile(inputfile: File): Boolean {
            val fis = FileInputStream(inputfile)
            // A two-byte buffer is enough for mark(2) to cover both header bytes.
            val bis = BufferedInputStream(fis, 2)
            bis.mark(2)
            val char0 = bis.read()
            val char1 = bis.read()
            bis.reset()
            bis.close()
            // A file counts as encrypted only when its first byte is 1 and its second is 1 or 2. A
            // file shorter than two bytes gives -1 from read() and returns false.
            return (char0 == 1) && (char1 == 1 || char1 == 2)
        }

        fun openDecryptedStream(inputfile: File): InputStream? {
            return null
        }

        fun readDecryptedText(inputfile: File): String {
            return ""
        }

        fun encryptFile(inputfile: File, outfile: File) {

        }

        fun encryptStreamToFile(rawData: InputStream, outfile: File) {

        }

        fun encryptBytesToFile(rawData: ByteArray, outfile: File) {

        }
    }
}
