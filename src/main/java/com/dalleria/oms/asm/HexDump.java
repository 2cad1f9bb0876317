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

    private static char toHexDigit(int i, int i2) {
        if (i >= i2 || i < 0 || i2 < 2 || i2 > 36) {
            return '\u0000';
        }
        if (i < 10) {
            return (char) (i + 48);
        }
        return (char) (i + 87);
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

    public static void hexDump(byte[] bArr) {
        int length = bArr.length;
        int i = length / 16;
        RaonLog.e(LOG_TAG, XorCodec.xorDecode(""));
        RaonLog.e(LOG_TAG, BaseRequestContext.decodeString(""));
        int i2 = 0;
        while (i2 <= i) {
            StringBuffer stringBuffer2 = new StringBuffer(83);
            int i3 = i2 * 16;
            int padding = 16;
            int min = Math.min(16, length - i3);
            int i4 = 0;
            while (i4 < min) {
                int i5 = i3 + i4;
                char hexDigit = toHexDigit((bArr[i5] >> 4) & 15, 16);
                char hexDigit2 = toHexDigit(bArr[i5] & 15, 16);
                stringBuffer2.append(Character.toUpperCase(hexDigit));
                stringBuffer2.append(Character.toUpperCase(hexDigit2));
                stringBuffer2.append(':');
                i4++;
            }
            while (padding >= min) {
                padding--;
                stringBuffer2.append(XorCodec.xorDecode(""));
            }
            for (int i6 = 0; i6 < min; i6++) {
                char c = (char) bArr[i3 + i6];
                if (isNonPrintable(c)) {
                    stringBuffer2.append('.');
                } else {
                    stringBuffer2.append(c);
                }
            }
            StringBuilder builder = new StringBuilder().insert(0, BaseRequestContext.decodeString(""));
            i2++;
            RaonLog.e(LOG_TAG, builder.append(stringBuffer2).toString());
        }
    }
}
