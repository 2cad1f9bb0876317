/*
 * Base for request objects sent to the biometric server: subclasses supply fields and a command
 * name, and toJSON serializes the whole object with Gson, encrypts it and wraps it in a JSON
 * packet. A fresh 16-byte AES key encrypts the serialized fields, and the key itself is
 * RSA-encrypted. Both ciphertexts go into the packet Base64URL-encoded beside the command name.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonHelper;
import com.dalleria.oms.bioserver.CryptoUtil;

import org.json.JSONObject;

public abstract class BaseRequestContext {

    public final String COMMAND = "command";
    public final String ENC_DATA = "";
    public final String ENC_KEY = "";

    public abstract String getCommand();

    public String toJSON() {
        try {
            String jsonString = JsonHelper.gson.toJson(this);
            // A new key per call means each packet is decrypted with its own key, which the
            // receiver can recover only from the RSA-wrapped copy.
            byte[] randomnKeyforAes = CryptoUtil.generateRandomBytes(16); //★ an identical 128-bit key to use in both encoding and decoding
            byte[] encData = CryptoUtil.encryptAes(randomnKeyforAes, jsonString.getBytes());
            byte[] encryptedRandomNumber = CryptoUtil.encryptRsa(randomnKeyforAes);

            JSONObject packet = new JSONObject();
            packet.put(COMMAND, getCommand());
            packet.put(ENC_DATA, Base64URLHelper.encodeToString(encData));
            packet.put(ENC_KEY, Base64URLHelper.encodeToString(encryptedRandomNumber));

            // Any exception during serialization, encryption or packing is printed and null is
            // returned, so callers must handle a null packet.
            return packet.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // XORs characters from the end alternately with 0x0A and 0x6E.
    public static String decodeString(String value) {
        // Pairs are taken from the last index down, so a character's mask depends on its distance
        // from the end; for length 4, indices 3 and 1 use 0x0A, and indices 2 and 0 use 0x6E.
        int length = value.length();
        char[] charArray = new char[length];
        int i = length - 1;
        while (i >= 0) {
            charArray[i] = (char) (value.charAt(i) ^ 0xA);
            int next = i - 1;
            // With an odd length, index 0 takes the 0x0A step and next becomes -1, so the loop
            // stops here instead of reading index -1.
            if (next < 0) {
                break;
            }
            charArray[next] = (char) (value.charAt(next) ^ 0x6E);
            i = next - 1;
        }
        return new String(charArray);
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
