/*
 * Pairs a byte array with a destination file, with equality, hashing and the string form all based
 * on the array's contents rather than its identity, so two instances holding equal bytes and the
 * same file compare equal.
 */
package syvitec.selvolio.model

import java.io.File

class WriteFileFromByteArr(private var byteArr: ByteArray, var destFile: File) {
    val bytes: ByteArray
        get() = byteArr

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WriteFileFromByteArr

        if (!byteArr.contentEquals(other.byteArr)) return false
        if (destFile != other.destFile) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 combination of the content hash and the file hash, so it
        // agrees with equals.
        return byteArr.contentHashCode() * 31 + destFile!!.hashCode()
    }

    override fun toString(): String {
        return "WriteFileFromByteArr(byteArr=${byteArr.contentToString()}, destFile=$destFile)"
    }
}
