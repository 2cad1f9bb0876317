/*
 * Groups string encoding helpers around configurable settings. encryptAes builds a cipher from the
 * key, iv, charset, algorithm and transformation fields. encryptToBase64 wraps that output in
 * Base64. transformList and base64EncodeList apply these to each string of a list. The two XOR
 * methods undo each other under the same key, and randomAlphanumeric draws from a fixed alphabet
 * with SecureRandom. Key and iv have no defaults, so setKey and setIv or setIvValue must run
 * before encrypting.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {
    private String algorithm;
    private String charset;
    private String iv;
    private String key;
    private String secondaryKey;
    private String transformation;

    // Reverses the text, then XORs it with the repeated key
    public String xorDecode(String text, String xorKey) {
        // Empty text or key gives an empty string. The modulo repeats a shorter key, so with a
        // 2-character key, text index 3 uses key index 3 % 2 = 1.
        if (!text.equals("") && !xorKey.equals("")) {
            try {
                char[] keyChars = xorKey.toCharArray();
                // Reversing first undoes the final reversal done by xorEncode. XORing each index
                // with the same key character then restores the original text.
                char[] textChars = new StringBuffer().append(text).reverse().toString().toCharArray();
                int length = textChars.length;
                int keyLength = keyChars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; ++i) {
                    result[i] = (char)(textChars[i] ^ keyChars[i % keyLength]);
                }
                return new String(result);
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public StringCipher() {
        this.initDefaults();
    }

    /**
     * Empty strings pass through unchanged. Each other string is encoded in the charset and
     * encrypted, optionally to Base64. The resulting bytes become a string through ISO-8859-1,
     * which maps each byte to one character.
     */
    public List<String> transformList(List<String> list, Boolean base64) {
        if (list == null) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String value : list) {
            if (!value.equals("")) {
                try {
                    byte[] bytes = value.getBytes(this.charset);
                    value = new String(base64.booleanValue() ? this.encryptToBase64(bytes) : this.encryptAes(bytes), "ISO-8859-1");
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    // One failing element makes the whole call return null rather than a partial
                    // list.
                    return null;
                }
            }
            arrayList.add(value);
        }
        return arrayList;
    }

    public byte[] encryptAes(byte[] data) {
        try {
            // The iv bytes use the platform default charset, while the key bytes use the
            // configured charset.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(this.iv.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(this.key.getBytes(this.charset), this.algorithm);
            Cipher cipher = Cipher.getInstance(this.transformation);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, such as an unset key or an iv length the transformation rejects,
            // returns null instead of throwing.
            return null;
        }
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public byte[] encryptToBase64(byte[] data) {
        try {
            return this.base64Encode(this.encryptAes(data));
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public List<String> base64EncodeList(List<String> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String value : list) {
            // Unlike transformList, an element that fails to encode is kept in its original form
            // and the loop goes on.
            if (!value.equals("")) {
                try {
                    byte[] bytes = value.getBytes(this.charset);
                    value = new String(this.base64Encode(bytes));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            arrayList.add(value);
        }
        return arrayList;
    }

    // XORs the text with the repeated key, then reverses the result
    public static String xorEncode(String text, String xorKey) {
        if (!text.equals("") && !xorKey.equals("")) {
            try {
                char[] keyChars = xorKey.toCharArray();
                char[] textChars = text.toCharArray();
                int length = textChars.length;
                int keyLength = keyChars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; ++i) {
                    result[i] = (char)(textChars[i] ^ keyChars[i % keyLength]);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(new String(result));
                stringBuilder.reverse();
                return stringBuilder.toString();
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public byte[] base64Encode(byte[] data) {
        // Flag 0 is Base64.DEFAULT, whose output wraps lines and ends with a newline.
        return Base64.encode(data, 0);
    }

    public String base64EncodeString(String text) {
        try {
            return new String(this.base64Encode(text.getBytes(this.charset)), this.charset);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * The constructor calls this, and only algorithm, charset and transformation get starting
     * values here.
     */
    private void initDefaults() {
        this.algorithm = "AES";
        this.charset = "UTF-8";
        this.transformation = "AES/CBC/PKCS5Padding";
    }

    public void setIvValue(String iv) {
        this.iv = iv;
    }

    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String randomAlphanumeric(int n) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            // Each character is picked independently with nextInt over the alphabet length. An n
            // of zero or less gives an empty string.
            stringBuilder.append("ABCDE0123456789FGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(secureRandom.nextInt("ABCDE0123456789FGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
        }
        return stringBuilder.toString();
    }
}
