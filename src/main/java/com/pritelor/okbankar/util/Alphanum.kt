/*
 * Orders HoData by honame in natural order, so runs of digits compare by numeric size rather than
 * character by character. compare walks both names in step, cutting each into alternating digit
 * and non-digit runs with getChunk. It returns at the first pair of runs that differs. Text runs
 * compare with String.compareTo, and when one name runs out first, the length difference decides.
 */
package com.pritelor.okbankar.util

import com.pritelor.okbankar.structure.HoData

import java.util.Comparator

// 호수 정렬
class Alphanum : Comparator<HoData> {
    /**
     * Returns the longest run starting at marker that is either all ASCII digits or all
     * non-digits, depending on its first character; marker must be below slength.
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

    override fun compare(s1 : HoData, s2 : HoData) : Int {
        var thisMarker = 0
        var thatMarker = 0
        val s1Length = s1.honame.length
        val s2Length = s2.honame.length

        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk = getChunk(s1.honame, s1Length, thisMarker)
            thisMarker += thisChunk.length

            val thatChunk = getChunk(s2.honame, s2Length, thatMarker)
            thatMarker += thatChunk.length

            // If both chunks contain numeric characters, sort them numerically
            var result: Int
            // A longer digit run ranks higher, and runs of equal length compare digit by digit. So
            // "A2" sorts before "A10": the runs "2" and "10" give 1 − 2 = −1. Leading zeros count
            // toward the length.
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
                // A mixed pair, where one run is digits and the other is text, also lands here and
                // compares by character codes.
                result = thisChunk.compareTo(thatChunk)
            }

            if (result != 0)
                return result
        }

        // Reached when one name is used up or every run matched. Empty names skip the loop, so ""
        // sorts before any non-empty name.
        return s1Length - s2Length
    }

    /**
     * 48 to 57 are the ASCII codes of '0' to '9'; digits from other scripts are treated as text.
     */
    private fun isDigit(ch : Char) : Boolean {
        return ch >= 48.toChar() && ch <= 57.toChar()
    }
}
