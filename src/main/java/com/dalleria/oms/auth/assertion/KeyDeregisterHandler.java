/*
 * Removes one stored key for an authenticator and answers with an encoded status message.
 * deregisterKey parses the request and finds the authenticator record by the index in the
 * request's mode field. It then loads the key info by the authenticator's signature and the
 * request's data block, checks the request's trailer against the stored key handle, and deletes
 * the entry. Matching authenticators also drop the key from the fingerprint key chain, and once no
 * key infos remain the authenticator's config is reset. deregisterKeyWithTee runs the same steps
 * and removes the key from a supplied TEE only on success.
 */
package com.dalleria.oms.auth.assertion;

import android.content.Context;

import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.database.KeyInfoColumns;
import com.dalleria.oms.auth.database.TokenBundle;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;
import com.dalleria.oms.auth.tlv.KeyAuthMessage;
import com.dalleria.oms.auth.tlv.ShortValueMessage;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

import java.util.Arrays;

import setting.RaonLog;

public class KeyDeregisterHandler {
    private static final String TAG;

    static {

        TAG = "";
    }

    /**
     * Encodes a status-only message; returns null if encoding throws, and callers pass that on as
     * is.
     */
    private static byte[] buildStatusResponse(short status) {
        ShortValueMessage message = new ShortValueMessage();
        message.setStatus(status);

        byte[] result;

        try {
            result = message.encode();
        } catch (AuthException ex) {
            result = null;
        }

        return result;
    }

    /**
     * Each failing step returns at once, so later steps run only after all earlier lookups and
     * checks pass. Status 0x0002 is returned only for a key handle mismatch; 0x0001 covers every
     * other failure.
     */
    public byte[] deregisterKey(Context context, byte[] rawMessage) {
        byte[] result; // value of ShortValueMessage

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0, KeyInfoColumns.decodeString(""))
                        .append(ByteHelper.byteArrayToHexString(rawMessage))
                        .toString());

        KeyAuthMessage message;
        try {
            message = KeyAuthMessage.parse(rawMessage);
        } catch (AuthException ex) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    RsaCipher.unscrambleString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());
            return result;
        }

        AuthDatabase db = AuthDatabase.getInstance(context);
        // The mode value is narrowed to a byte, so only its low eight bits pick the record; for
        // example, 0x0102 selects index 2.
        AuthenticatorRecord service = db.loadAuthenticatorByIndex(message.getMode().byteValue());

        if (service == null) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0, KeyInfoColumns.decodeString(""))
                            .append(message.getMode())
                            .append(RsaCipher.unscrambleString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }
        // Key info is keyed by the pair of authenticator signature and request data block; the
        // deletion below uses the same pair.
        TokenBundle db_ki = db.loadKeyInfo(service.getSignature(), message.getDataBlock());
        if (db_ki == null) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0, KeyInfoColumns.decodeString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        // Arrays.equals compares contents and is also true when both sides are null.
        if (!Arrays.equals(message.getTrailer(), db_ki.getKeyHandle())) {
            result = buildStatusResponse((short) 0x0002);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    RsaCipher.unscrambleString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        // Deletion happens only after the key handle check passes, so a wrong handle leaves the
        // entry in place.
        if (!db.deleteKeyInfo(service.getSignature(), message.getDataBlock())) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    KeyInfoColumns.decodeString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        // Authenticators backed by the fingerprint key chain also drop their key there
        for (int i = 0; i < AsmConstants.EMPTY_STRINGS_C.length; i++) {
            // Signature bytes are compared with each listed string's getBytes() in the platform
            // default charset; the first match removes the key and ends the search.
            if (Arrays.equals(service.getSignature(), AsmConstants.EMPTY_STRINGS_C[i].getBytes())) {
                FingerKeyChain fc = new FingerKeyChain();
                fc.removeKey(message.getDataBlock());
                break;
            }
        }

        // The reset runs only when the key info count is zero after this deletion. A failed reset
        // is logged and the call continues to the success reply.
        if (db.countKeyInfos() == 0) {
            if (!db.resetConfig(service.getSignature())) {
                result = buildStatusResponse((short) 0x0001);
                RaonLog.e(TAG,
                        new StringBuilder()
                                .insert(0,
                                        RsaCipher.unscrambleString(""))
                                .append(ByteHelper.byteArrayToHexString(result)).toString());
            }
        }

        // Reached only after the entry was deleted, so status 0x0000 reports a completed
        // deregistration.
        ShortValueMessage m = new ShortValueMessage();

        m.setStatus((short) 0x0000);
        try {
            result = m.encode();
        } catch (AuthException ex) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    KeyInfoColumns.decodeString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0, RsaCipher.unscrambleString(""))
                        .append(ByteHelper.byteArrayToHexString(result)).toString());

        return result;
    }

    /**
     * Parses the request here only to get the data block for the TEE; deregisterKey parses it
     * again and performs all checks itself.
     */
    public byte[] deregisterKeyWithTee(Context context, byte[] rawMessage, TEE getTee) {
        byte[] result;
        KeyAuthMessage message;

        try {
            message = KeyAuthMessage.parse(rawMessage);
        } catch (AuthException e) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    RsaCipher.unscrambleString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        result = deregisterKey(context, rawMessage);
        // Success is detected by comparing the reply bytes with a freshly encoded status 0x0000
        // message, so the TEE key is removed only after a full deregistration.
        if (Arrays.equals(result, buildStatusResponse((short) 0x0000))) {
            getTee.removeKey(message.getDataBlock());
        }
        return result;
    }
}
