/*
 * Static helpers for byte-level file I/O and a few byte and character conversions. Each write
 * method opens its own FileOutputStream, writes, and always passes the stream to closeQuietly in a
 * finally block, so a failed open or write still ends with the stream handled. I/O errors are
 * printed and swallowed rather than thrown, so callers cannot tell from the return whether a read
 * or write succeeded. The other methods are pure functions of their arguments with no shared
 * state.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{
    public FileUtil() {
    }
    //FileOutputStream stream  파일 스트림을 닫습니다.
    public static void closeQuietly(final FileOutputStream fileOutputStream) {
        // Null is accepted because callers pass the stream variable even when its constructor
        // threw before assignment.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    //FileInputStream stream  파일 스트림을 닫습니다.
    public static void closeQuietly(final FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    //파일을 생성(쓰기)
    public static void writeFile(final String s, final byte[] array) {
        FileOutputStream fileOutputStream = null;
        try {
            // The second constructor argument is true, so this always appends; writeFileAppend
            // lets the caller choose.
            fileOutputStream = new FileOutputStream(s, true);
            fileOutputStream.write(array);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        finally {
            closeQuietly(fileOutputStream);
        }
    }

    public static void writeFileAppend(final String s, final byte[] array, final boolean append) {
        FileOutputStream fileOutputStream = null;
        try {
            // With append false the file is truncated before the write.
            fileOutputStream = new FileOutputStream(s, append);
            fileOutputStream.write(array);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        finally {
            closeQuietly(fileOutputStream);
        }
    }

    public static void writeFileSegment(final String s, final byte[] array, final int n, final int n2) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(s, true);
            // Writes n2 bytes starting at index n; n and n2 must fall within the array, or write
            // throws IndexOutOfBoundsException, which is not caught here.
            fileOutputStream.write(array, n, n2);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        finally {
            closeQuietly(fileOutputStream);
        }
    }

    public static byte[] readFile(final String s) {
        // The buffer is sized from the file length before opening, so a missing file (length 0)
        // gives an empty array, and after any caught error the caller still gets this buffer.
        final byte[] array = new byte[(int)new File(s).length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(s);
            fileInputStream.read(array);
            return array;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return array;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            return array;
        }
        finally {
            closeQuietly(fileInputStream);
        }
    }

    // day count from six ASCII digits YYMMDD
    public static int parseDate(final byte[] array) {
        // Each digit is its byte minus 48 ('0'); e.g. "240301" gives year 24, month 3, day 1.
        final int year = (array[0] - 48) * 10 + array[1] - 48;
        final int month = (array[2] - 48) * 10 + array[3] - 48;
        final int day = (array[4] - 48) * 10 + array[5] - 48;
        // Year*365 plus the days before the month from the cumulative table plus the day: for
        // "240301", 8760 + 59 + 1 = 8820. A month outside 1..12 makes the lookup throw.
        final int days = year * 365 + (new int[] {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334})[month - 1] + day;
        final int leapDays = year / 4;
        // Adds year/4 leap days, plus one more when past February or the year is not a multiple of
        // 4; "240301" adds 6 + 1, giving 8827.
        return days + (month > 2 || year % 4 != 0 ? leapDays + 1 : leapDays);
    }

    public static int dateDiff(final byte[] array, final byte[] array2) {
        // Positive when the second date is later than the first.
        return parseDate(array2) - parseDate(array);
    }

    public static char[] decodeUtf8(final byte[] array, final int n) {
        // Each input position yields at most one char, so this buffer always has room for the
        // chars plus the terminator.
        final char[] array2 = new char[n * 2 + 2];
        int n2 = 0;
        int n3 = 0;
        while (n2 < n) {
            if ((array[n2] & 0x80) == 0x0) {
                array2[n3++] = (char)array[n2];
            }
            else if ((array[n2] & 0xE0) == 0xC0) {
                // Two-byte form: five low bits of the lead byte then six of the next; e.g. 0xC3
                // 0xA9 gives (0x03<<6) + 0x29 = 0xE9. The pre-increment consumes the continuation
                // byte, and the shared ++n2 below moves past it.
                array2[n3++] = (char)(((char)((array[n2] & 0x1F) << 6) + (array[++n2] & 0x3F)));
            }
            else if ((array[n2] & 0xF0) == 0xE0) {
                array2[n3++] = (char)(((char)((array[n2] & 0xF) << 12) + ((array[++n2] & 0x3F) << 6)) + (array[++n2] & 0x3F));
            }
            else {
                // Four-byte leads and stray continuation bytes each become one '?'.
                array2[n3++] = '?';
            }
            ++n2;
        }
        // The appended '\0' makes the returned array one longer than the decoded text.
        array2[n3++] = '\0';
        final char[] array3 = new char[n3];
        System.arraycopy(array2, 0, array3, 0, n3);
        return array3;
    }

    public static boolean arraysEqual(final byte[] array, final byte[] array2) {
        if (array.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    public static char toDigitChar(final int n, final int n2) {
        if (n >= n2 || n < 0 || n2 < 2 || n2 > 36) {
            return '\0';
        }
        // Values 10 and up map to lower-case letters: n = 11 in radix 16 gives 87 + 11 = 98, 'b'.
        return (char)((n < 10) ? (48 + n) : (87 + n));
    }

    public static boolean isNonPrintable(final char c) {
        // True for C0 controls 0x00-0x1F and for DEL plus C1 controls 0x7F-0x9F.
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }

    // the four big-endian bytes of n
    public static byte[] emptyBytes(final int n) {
        // Unsigned shifts keep sign bits out of the upper bytes; e.g. -1 gives four 0xFF bytes.
        return new byte[] {(byte)(n >>> 24), (byte)(n >>> 16), (byte)(n >>> 8), (byte)n};
    }
}
