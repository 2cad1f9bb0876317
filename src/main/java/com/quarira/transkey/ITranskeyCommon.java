/*
 * Turns a key code from one of six key tables into a short label, and builds a hex device key from
 * the phone's identifiers. decode looks up an encoded word in a TransKeyActivity table chosen by
 * tableNo and decrypts it with TransKeyCipher.DEC_WORD. It then sorts the character into
 * lowercase, uppercase, digit, space or other, and joins one of the static prefixes with an index.
 * deriveDeviceKey reads the SIM serial and device ID from TelephonyManager and zero-pads each to
 * at least 20 bytes. It hashes them with DeviceKeyHash.compute into 20 bytes and returns these as
 * hex.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.quarira.transkey.text.StringDecoder;

public class ITranskeyCommon {
    static String emptyValue = "";

    /**
     * decode reads index 0 for lowercase, 1 for uppercase, 2 for digits and for key codes 10 to
     * 20, and 3 for other symbols.
     */
    static String[] prefixes = new String[]{
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),

    };

    /**
     * keyCode -4 returns before any lookup. Other values index the table directly, so a negative
     * or too-large code throws ArrayIndexOutOfBoundsException. A tableNo outside 4 to 9 leaves
     * encoded at 0, which still goes through DEC_WORD.
     */
    public static String decode(int tableNo, int keyCode) {
        if (keyCode == -4) {
            return StringDecoder.decode("");
        }
        String buf = "";
        int encoded = 0;
        String decodeBuf = "";
        switch (tableNo) {
            case 4:
                encoded = TransKeyActivity.STRING_TABLE4[keyCode];
                break;
            case 5:
                encoded = TransKeyActivity.STRING_TABLE5[keyCode];
                break;
            case 6:
                encoded = TransKeyActivity.STRING_TABLE6[keyCode];
                break;
            case 7:
                encoded = TransKeyActivity.STRING_TABLE7[keyCode];
                break;
            case 8:
                encoded = TransKeyActivity.STRING_TABLE8[keyCode];
                break;
            case 9:
                encoded = TransKeyActivity.STRING_TABLE9[keyCode];
                break;
        }

        // The decrypted word is narrowed to a char, so only its low 16 bits decide which branch
        // runs.
        int hRet = (char) TransKeyCipher.DEC_WORD(encoded);
        if (Character.isLowerCase((char) hRet)) {
            // 소문자
            hRet -= 97;
            buf = prefixes[0];
            decodeBuf = new StringBuilder().insert(0, buf).append(hRet).toString();
        } else if (Character.isUpperCase((char) hRet)) {
            // 대문자
            hRet -= 65;
            buf = prefixes[1];
            decodeBuf = new StringBuilder().insert(0, buf).append(hRet).toString();
        } else if (Character.isDigit((char) hRet)) {
            // 숫자
            buf = prefixes[2];
            // Digits use the raw keyCode as the index, not the decrypted digit.
            decodeBuf = new StringBuilder().insert(0, buf).append(keyCode).toString();
        } else if (Character.isSpace((char) hRet)) {
            // 공백
            decodeBuf = StringDecoder.decode("");
        } else {
            // 특수문자
            if (keyCode >= 10 && keyCode < 21) {
                buf = prefixes[2];
                decodeBuf = new StringBuilder().insert(0, buf).append(keyCode).toString();
            } else {
                if (keyCode >= 21) {
                    // Codes from 21 up are shifted down by 11, so 21 becomes 10 and 25 becomes 14.
                    // Codes below 10 are kept as they are.
                    keyCode -= 11;
                }
                buf = prefixes[3];
                decodeBuf = new StringBuilder().insert(0, buf).append(keyCode).toString();
            }
        }
        return decodeBuf;
    }

    public static String deriveDeviceKey(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));

        byte[] simNumbers = null;
        byte[] deviceIds = null;
        String simNumber = telephonyManager.getSimSerialNumber();
        String deviceId = telephonyManager.getDeviceId();

        // Either identifier being null makes the method return an empty string.
        if (null != simNumber) {
            // The buffer is at least 20 bytes: a 15-character serial gets a 20-byte array whose
            // last 5 bytes stay zero.
            simNumbers = simNumber.length() < 20 ? new byte[20] : new byte[simNumber.length()];
        } else {
            return "";
        }

        if (null != deviceId) {
            deviceIds = deviceId.length() < 20 ? new byte[20] : new byte[deviceId.length()];
        } else {
            return "";
        }
        // As many bytes as the string has chars are copied from getBytes().
        System.arraycopy(simNumber.getBytes(), 0, simNumbers, 0,
                simNumber.length());
        System.arraycopy(deviceId.getBytes(), 0, deviceIds, 0,
                deviceId.length());

        byte[] result = new byte[20];
        DeviceKeyHash.compute(result, simNumbers,
                deviceIds, 20);

        return TransKeyCipher.asHexString(result);

    }
}
