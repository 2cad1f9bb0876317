package com.dalleria.oms.asm.utility;

import android.content.Context;
import android.os.Process;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.utility.Base64URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The ASM's helpers: the UAF caller and persona IDs, the KHAccessToken, hashing, unwrapping a key
 * handle, and the final challenge rebuilt around a custom challenge.
 */
public class ASMUtility {

    /** The UAF CallerID: the calling app, by its package name. */
    public static byte[] getCallerID(Context context) {
        return context.getPackageName().getBytes(StandardCharsets.UTF_8);
    }

    /** The UAF PersonaID: the Android user that the app runs as. */
    public static byte[] getPersonaId(Context context) {
        return String.valueOf(Process.myUserHandle().hashCode()).getBytes(StandardCharsets.UTF_8);
    }

    /** KHAccessToken = SHA-256(AppID | ASMToken | PersonaID | CallerID), as UAF binds a key handle. */
    public static byte[] generateKHAccessToken(byte[] appId, byte[] asmToken, byte[] personaId, byte[] callerId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : new byte[][] {appId, asmToken, personaId, callerId}) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        try {
            return hashWithSHA256(out.toByteArray());
        } catch (AuthException e) {
            return null;
        }
    }

    public static byte[] hashWithSHA256(byte[] data) throws AuthException {
        return CryptoHelper.hashWithSHA256(data);
    }

    public static byte[] decryptwithWrapKey(byte[] wrapKey, byte[] data) throws AuthException {
        return CryptoHelper.decryptwithWrapKey(wrapKey, data);
    }

    /**
     * The final challenge (Base64URL of the FinalChallengeParams JSON) with its challenge replaced by
     * the custom challenge; null when the final challenge cannot be read.
     */
    public static String getNewFinalChallengeParmas(String finalChallenge, String customChallenge) {
        try {
            JSONObject params = new JSONObject(new String(Base64URLHelper.decode(finalChallenge), StandardCharsets.UTF_8));
            params.put("challenge", customChallenge);
            return Base64URLHelper.encodeToString(params.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether the Samsung Pass SDK is present in the app. */
    public static boolean isLoadedSamsungPass() {
        try {
            Class.forName("com.samsung.android.authfw.pass.sdk.PassService");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
