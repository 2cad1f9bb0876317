/*
 * Sorts AreaListviewData entries by their value string in natural order, using the same
 * chunk-by-chunk algorithm as Alphanum. compare cuts both values into alternating digit and
 * non-digit runs through getChunk and stops at the first pair that differs. Digit runs compare by
 * length and then per digit, other runs compare by String.compareTo, and leftover length breaks
 * ties.
 */
package com.pritelor.okbankar.util

import com.pritelor.okbankar.structure.AreaListviewData

import java.util.Comparator

// 면적 목록 정렬
class AreaAlphanum : Comparator<AreaListviewData> {
    /**
     * Collects consecutive characters of the same kind as the one at marker; the caller keeps
     * marker below slength, so s[marker] is always valid.
     */
    private fun getChunk(s: String, slength: Int, marker: Int): String {
        var marker = marker
        val chunk = StringBuilder()
        var c = s[marker]
        chunk.append(c)
        marker++
        if (isDigit(c)) {
            while (marker < slength) {
                c = s[marker]
                if (!isDigit(c))
                    break
                chunk.append(c)
                marker++
            }
        } else {
            while (marker < slength) {
                c = s[marker]
                if (isDigit(c))
                    break
                chunk.append(c)
                marker++
            }
        }
        return chunk.toString()
    }

    override fun compare(s1 : AreaListviewData, s2 : AreaListviewData) : Int {
        var thisMarker = 0
        var thatMarker = 0
        val s1Length = s1.value.length
        val s2Length = s2.value.length

        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk = getChunk(s1.value, s1Length, thisMarker)
            thisMarker += thisChunk.length

            val thatChunk = getChunk(s2.value, s2Length, thatMarker)
            thatMarker += thatChunk.length

            // If both chunks contain numeric characters, sort them numerically
            var result: Int
            // Example: "84.5" against "112" compares "84" with "112", and 2 − 3 = −1 puts 84.5
            // first. "84.5" against "84.12" matches "84" and ".", then "5" is shorter than "12",
            // so "84.5" sorts first even though it is the larger number.
            if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                // Simple chunk comparison by length.
                val thisChunkLength = thisChunk.length
                result = thisChunkLength - thatChunk.length
                // If equal, the first different number counts
                if (result == 0) {
                    for (i in 0 until thisChunkLength) {
                        result = thisChunk[i] - thatChunk[i]
                        if (result != 0) {
                            return result
                        }
                    }
                }
            } else {
                // The text runs "." and "㎡" here compare by UTF-16 code.
                result = thisChunk.compareTo(thatChunk)
            }

            if (result != 0)
                return result
        }

        // Names that match on every compared run fall back to length, so "84" sorts before "84A".
        return s1Length - s2Length
    }

    /**
     * Only ASCII '0' to '9' start or extend a numeric run.
     */
    private fun isDigit(ch : Char) : Boolean {
        return ch >= 48.toChar() && ch <= 57.toChar()
    }
}
