package com.dalleria.ksw;

import com.dalleria.crypto.Base64Codec;
import com.dalleria.crypto.HexCodec;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.MessageTranslator;
import com.dalleria.crypto.PemCodec;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Helpers of the module. Encodings: 1 hex, 2 and 3 Base64 (one line), 4 PEM (decode only).
 */
public final class RSKSWUtils {
    private RSKSWUtils() {
    }

    public static String getVersion() {
        return "RSKSW 1.0";
    }

    public static MessageTranslator getTranslator() {
        return Locale.getDefault().getLanguage().equals("ko") ? MessageTranslator.KOREAN : MessageTranslator.ENGLISH;
    }

    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static char forDigit(int digit, int radix) {
        return Character.forDigit(digit, radix);
    }

    public static String encode(byte[] data, int type) throws RSKSWException {
        if (data == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        switch (type) {
            case 1:
                return data.length == 0 ? "" : HexCodec.encodeLower(data);
            case 2:
            case 3:
                return new String(Base64Codec.encode(data));
            default:
                throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
    }

    public static byte[] decode(String text, int type) throws RSKSWException {
        byte[] data = null;
        if (text != null) {
            switch (type) {
                case 1:
                    data = text.matches("([0-9a-fA-F]{2})*") ? HexCodec.decode(text) : null;
                    break;
                case 2:
                case 3:
                    data = Base64Codec.decode(text);
                    break;
                case 4:
                    data = PemCodec.decode(text);
                    break;
                default:
                    break;
            }
        }
        if (data == null) {
            throw new RSKSWException(type == 1 ? RSKSWException.RSKSW_ERR_HEX_DECODE_FAIL : RSKSWException.RSKSW_ERR_BASE64_DECODE_FAIL);
        }
        return data;
    }

    /**
     * The password that the secure keypad encrypted for this module: SEED-CBC (zero IV, PKCS#5 padding)
     * under the 16-byte key PBKDF2-HMAC-SHA1(pbkdf2Key, no salt, 1024 rounds).
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] pbkdf2Key, byte[] encData) throws RSKSWException {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(pbkdf2Key, new byte[0], 1024);
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        byte[] out = new byte[encData.length + 16];
        int len = KSNative.getInstance().sym_decrypt(out, encData, encData.length, key, key.length, new byte[16], 16, 2, 2, 4);
        if (len < 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_MTRANKEY_DECRYPT_FAILED);
        }
        return Arrays.copyOf(out, len);
    }
}
