/*
 * Issues and checks user verification tokens kept in each authenticator's stored config.
 * generateVerificationToken loads the config and, for listed authenticators with certain timeout
 * values, first checks the given auth token by decrypting it with the config's IV. It then creates
 * a fresh token and stores it along with the current time. verifyToken loads the same config and
 * checks a presented token against the stored key and its time window. isKeyRegistered reports
 * whether a config exists whose count is zero.
 */
package com.dalleria.oms.auth.assertion;

import android.content.Context;

import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.EncryptedBlob;
import com.dalleria.oms.auth.utility.crypto.SignedBlob;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;

import java.util.Arrays;

import setting.RaonLog;

public class TokenVerifier {
    private static final String TAG;

    static {

        TAG = "";
    }

    /**
     * Rules in order: flags 0 accepts any token, even null; otherwise the token must equal the
     * stored key; a count of 0 then means no expiry; otherwise the count is a number of seconds
     * after the stored timestamp. Example: a timestamp of 1,000,000 ms and a count of 30 accept
     * calls up to 1,030,000 ms inclusive.
     */
    static boolean checkTokenValidity(EncryptedBlob config, byte[] userVerificationToken) {
        if (config.getFlags() == 0) {
            return true;
        }

        if (userVerificationToken == null) {
            return false;
        }

        if (!Arrays.equals(config.getKey(), userVerificationToken)) {
            return false;
        }

        if (config.getCount() == 0) {
            return true;
        }

        if (System.currentTimeMillis() <= config.getTimestamp() + config.getCount() * 1000) {
            return true;
        }

        return false;
    }

    /**
     * False both when no config exists for authId and when its count is nonzero.
     */
    public boolean isKeyRegistered(Context context, byte[] authId) {
        EncryptedBlob config = AuthDatabase.getInstance(context).loadConfig(authId);
        if (config != null && config.getCount() == 0) {
            return true;
        }

        return false;
    }

    public boolean verifyToken(Context context, byte[] userVerificationToken, byte[] authId) {
        AuthDatabase db = AuthDatabase.getInstance(context);
        EncryptedBlob config = db.loadConfig(authId);

        if (config == null) {
            RaonLog.e(TAG, SignedBlob.xorDecode(""));
            return false;
        }

        return checkTokenValidity(config, userVerificationToken);
    }


    /**
     * Returns null on any failure. The stored key and timestamp are written only at the final
     * step, after every check has passed.
     */
    public byte[] generateVerificationToken(Context context, byte[] authToken, byte[] authId) {
        AuthDatabase db = AuthDatabase.getInstance(context);
        EncryptedBlob config = db.loadConfig(authId);

        if (config == null) {
            RaonLog.e(TAG, GetInfoOut.decryptString(""));
            return null;
        }

        int timeout;
        byte[] userVerificationToken;
        boolean isPassed = false;

        // authId is compared with each listed string's bytes in the platform default charset.
        for (int i = 0; i < AsmConstants.EMPTY_STRINGS_A.length; i++) {
            if (Arrays.equals(authId, AsmConstants.EMPTY_STRINGS_A[i].getBytes())) {
                isPassed = true;
                break;
            }
        }

        // Only listed authenticators have their auth token checked against the stored wrap key
        if (isPassed) {

            // Timeouts 0x0002, 0x0004 and 0x0200 require the decrypted auth token to match; 0x0010
            // and any other value skip the check, the latter with a debug log.
            timeout = db.loadAuthenticator(authId).getTimeout();
            switch (timeout) {
                case 0x0002:
                case 0x0004:
                case 0x0200:
                    try {
                        byte[] digest = "".getBytes();
                        if (!Arrays.equals(digest, CryptoHelper.decryptwithWrapKey(authToken, config.getIv()))) {
                            RaonLog.e(TAG, SignedBlob.xorDecode(""));
                            return null;
                        }
                    } catch (AuthException ex) {
                        return null;
                    }
                    break;

                case 0x0010:
                    break;

                default:
                    RaonLog.d(GetInfoOut.decryptString(""),
                            SignedBlob.xorDecode(""));
                    break;
            }
        }
        try {
            // A new token is made on each call and replaces the stored one, so only the newest
            // token passes verifyToken.
            userVerificationToken = CryptoHelper.generateUserVerificationToken();
        } catch (AuthException ex) {
            RaonLog.e(TAG, GetInfoOut.decryptString(""));
            return null;
        }

        // The stored time starts the expiry window that checkTokenValidity measures with the
        // config's count.
        config.setTimestamp(System.currentTimeMillis());
        config.setKey(userVerificationToken);
        if (!db.updateConfig(config)) {
            RaonLog.e(TAG, SignedBlob.xorDecode(""));
            return null;
        }

        return userVerificationToken;
    }
}
