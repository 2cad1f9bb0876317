package com.dalleria.oms.asm;

import com.dalleria.oms.auth.utility.crypto.XorCodec;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

import setting.RaonLog;

public class HexDump {
    public static final String LOG_TAG = "acme";

    public static void logHexDump(String message, byte[] bytes) {
        RaonLog.e(LOG_TAG, message);
        hexDump(bytes);
    }

    private static char toHexDigit(int digit, int radix) {
        if (digit >= radix || digit < 0 || radix < 2 || radix > 36) {
            return '\u0000';
        }
        if (digit < 10) {
            return (char) (digit + 48);
        }
        return (char) (digit + 87);
    }

    public static String decodeXor(String str) {
        char[] cArr = new char[str.length()];
        int i = str.length() - 1;
        while (i >= 0) {
            int i2;
            cArr[i] = (char) (str.charAt(i) ^ 97);
            i2 = i - 1;
            if (i2 >= 0) {
                i = i2 - 1;
                cArr[i2] = (char) (str.charAt(i2) ^ 111);
            } else {
                return new String(cArr);
            }
        }
        return new String(cArr);
    }

    private static boolean isNonPrintable(char c) {
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }

    public static void hexDump(byte[] bytes) {
        int length = bytes.length;
        int lastRow = length / 16;
        RaonLog.e(LOG_TAG, XorCodec.xorDecode(""));
        RaonLog.e(LOG_TAG, BaseRequestContext.decodeString(""));
        int row = 0;
        while (row <= lastRow) {
            StringBuffer line = new StringBuffer(83);
            int rowStart = row * 16;
            int padding = 16;
            int min = Math.min(16, length - rowStart);
            int column = 0;
            while (column < min) {
                int index = rowStart + column;
                char hexDigit = toHexDigit((bytes[index] >> 4) & 15, 16);
                char hexDigit2 = toHexDigit(bytes[index] & 15, 16);
                line.append(Character.toUpperCase(hexDigit));
                line.append(Character.toUpperCase(hexDigit2));
                line.append(':');
                column++;
            }
            while (padding >= min) {
                padding--;
                line.append(XorCodec.xorDecode(""));
            }
            for (int i = 0; i < min; i++) {
                char c = (char) bytes[rowStart + i];
                if (isNonPrintable(c)) {
                    line.append('.');
                } else {
                    line.append(c);
                }
            }
            StringBuilder builder = new StringBuilder().insert(0, BaseRequestContext.decodeString(""));
            row++;
            RaonLog.e(LOG_TAG, builder.append(line).toString());
        }
    }
}
