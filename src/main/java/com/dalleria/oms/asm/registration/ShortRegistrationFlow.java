/*
 * Registers an authenticator from bundled assets and checks a registered one. It follows the same
 * steps as RegistrationFlow but passes 4 where RegistrationFlow passes 16 to checkRegistration and
 * saveAuthenticator. The metadata statement and two asset byte arrays are loaded and a random
 * challenge is made before any database work. The registration check, the save and the index
 * update then run inside transactions on both the auth and ASM databases. Each failure inside them
 * ends both transactions without the commit and success calls and returns false.
 */
package com.dalleria.oms.asm.registration;

import android.content.Context;

import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.utility.AuthenticatorVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.utility.AssetMetadataLoader;
import com.dalleria.oms.auth.utility.AuthenticatorChecker;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;
import com.dalleria.oms.auth.utility.crypto.KeyStreamGenerator;

import etri.fido.common.MetadataStatement;

import common.strings.messages.MessageStrings;

import setting.RaonLog;

public class ShortRegistrationFlow {

    public static final String metadataFile = "";
    public static final String publicKeyFile = "";
    public static final String keyAlias = "";
    public static final String appId = "";
    public static final String checkProtocolFamily = "";
    public static final String verifyTarget = "";
    public static final String facetId = "";
    public static final String protocolFamily = "";
    public static final String channelBinding = "";

    private static final String logTag;

    static {
        logTag = "";
    }

    public static boolean registerAuthenticatorShort(final Context context) {
        final MetadataStatement statement = AssetMetadataLoader.loadMetadataStatement(context, "");

        if (statement == null) {
            RaonLog.d(logTag,
                    CryptoBox.xorDecode(""));
            return false;
        }

        // checkRegistration takes the key as a one-element array of byte arrays; only its single
        // element is null-checked.
        byte[][] pk = { AssetMetadataLoader.readAssetBytes(context, "") };

        if(pk[0] == null){
            return false;
        }

        byte[] pkDer = AssetMetadataLoader.readAssetBytes(context, "");
        if(pkDer == null){
            return false;
        }

        // Generate a random 32-byte challenge.
        byte[] challenge = new KeyStreamGenerator().generate(32);
        if(challenge == null){
            return false;
        }

        AuthDatabase authDb = AuthDatabase.getInstance(context);
        AsmDatabase asmDb = AsmDatabase.getInstance(context);

        // Read outside the transactions; the later byte cast keeps only the low 8 bits, so a
        // stored 300 becomes 44.
        short authIndex = asmDb.getConfigAuthIndex();

        // From here on, every return ends both transactions, auth first, so neither stays open.
        authDb.beginTransaction();
        asmDb.beginTransaction();
        // Check Authenticator and Register
        if(!AuthenticatorChecker.checkRegistration(context, statement, pkDer, pk, challenge, (short) 64, (byte) 10, (short) 4))
        {
            authDb.endTransaction();
            asmDb.endTransaction();
            return false;
        }

        // The 4 must stay in step with the last checkRegistration argument above.
        if(!AuthenticatorVerifier.saveAuthenticator(context, statement, 4, "", ""))
        {
            authDb.endTransaction();
            asmDb.endTransaction();
            return false;
        }
        byte[] aaid = statement.getAaid().getBytes();
        if (!authDb.updateAuthenticatorIndex(aaid, (byte) authIndex)) {
            authDb.endTransaction();
            asmDb.endTransaction();
            return false;
        }

        // The auth database commits and the ASM database is marked successful only after the index
        // update succeeds.
        authDb.commitTransaction();
        asmDb.setTransactionSuccessful();
        authDb.endTransaction();
        asmDb.endTransaction();
        return true;
    }

    /**
     * Checks the key with a channel binding made from a literal string's bytes, then runs the
     * verifier. The first failing step logs a message, ends both transactions and returns false.
     */
    public static boolean checkAuthenticatorShort(Context context) {
        AuthDatabase authDb = AuthDatabase.getInstance(context);
        AsmDatabase asmDb = AsmDatabase.getInstance(context);

        byte[] fakeChannelBinding = "".getBytes();
        authDb.beginTransaction();
        asmDb.beginTransaction();
        if(!AuthenticatorChecker.checkKey(context, fakeChannelBinding)){
            RaonLog.d(logTag, MessageStrings.decodeString(""));
            authDb.endTransaction();
            asmDb.endTransaction();
            return false;
        }

        if(!AuthenticatorVerifier.verify(context, "")) {
            RaonLog.d(logTag,
                    CryptoBox.xorDecode(""));
            authDb.endTransaction();
            asmDb.endTransaction();
            return false;
        }

        authDb.commitTransaction();
        asmDb.setTransactionSuccessful();
        authDb.endTransaction();
        asmDb.endTransaction();

        return true;
    }
}
