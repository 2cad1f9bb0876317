/*
 * Answers a request for the list of stored authenticators. getAuthenticatorList first validates
 * the raw request. It then builds one info message per database authenticator record, each
 * carrying the record's fields, codes derived from its verified and enabled flags, and policy
 * messages with their triples loaded from the database. The result message is serialized to bytes.
 * A failed validation or serialization returns an encoded status 0x0001 message instead. Database
 * load failures are logged and leave that part of the reply empty rather than failing the call.
 */
package com.dalleria.oms.auth.assertion;

import android.content.Context;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.database.PngHeader;
import com.dalleria.oms.auth.database.AuthData;
import com.dalleria.oms.auth.tlv.AckMessage;
import com.dalleria.oms.auth.tlv.AuthenticatorInfoMessage;
import com.dalleria.oms.auth.tlv.ShortTriple;
import com.dalleria.oms.auth.tlv.PolicyMessage;
import com.dalleria.oms.auth.tlv.ResultMessage;
import com.dalleria.oms.common.ErrorText;

import etri.fido.auth.common.AuthConst;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

import setting.RaonLog;

public class AuthenticatorListHandler {
    private static final String TAG;

    static {

        TAG = "";
    }

    /**
     * Returns null when the database yields no authenticator array; otherwise one entry per
     * record, in database order. Each entry gets its record fields before copyKeyInfo runs,
     * because that method looks up descriptors by the nonce copied here.
     */
    private static AuthenticatorInfoMessage[] buildAuthenticatorInfos(Context context) {
        AuthDatabase db = AuthDatabase.getInstance(context);
        AuthenticatorRecord[] auth = db.getAuthenticators();

        if (auth == null) {
            RaonLog.e(TAG, Extension.decryptString(""));
            return null;
        }

        AuthenticatorInfoMessage[] result = new AuthenticatorInfoMessage[auth.length];

        for (int i = 0; i < auth.length; i++) {
            result[i] = new AuthenticatorInfoMessage();
            copyAuthenticatorInfo(auth[i], result[i]);
            copyKeyInfo(db, result[i]);
        }

        return result;
    }

    /**
     * Builds the generic failure reply: a result message carrying only status 0x0001. Returns null
     * if even that cannot be serialized, so callers may log and return a null array.
     */
    private static byte[] buildErrorResponse() {
        ResultMessage message = new ResultMessage();
        message.setStatus((short) 0x0001);

        byte[] result;

        try {
            result = message.toBytes();
        } catch (AuthException ex) {
            RaonLog.e(TAG, ErrorText.decodeString(""));
            result = null;
        }

        return result;
    }

    /**
     * Copies record fields one to one into the message, under setter names that differ from the
     * getter names. The payload is always the assertion scheme constant.
     */
    private static void copyAuthenticatorInfo(AuthenticatorRecord auth, AuthenticatorInfoMessage result) {
        result.setType(auth.getFlags());
        result.setNonce(auth.getSignature());
        result.setKeyId(auth.getAttestationType());
        result.setMode(auth.getProtection());
        result.setTimestamp(auth.getTimeout());
        result.setFlags(auth.getVersion());
        result.setVersion(auth.getMinor());
        result.setSessionId(auth.getEncoding());
        result.setSequence(auth.getMajor());
        result.setExtra(auth.getAaguid());
        result.setPayload(AuthConst.Assertion_Scheme);

        boolean verified = auth.isVerified();
        boolean enabled = auth.isEnabled();

        // Codes follow the two flags: both set gives {0x3e07, 0x3e08}, only verified gives
        // {0x3e07}, and only enabled gives {0x3e08}. With neither flag set, setCodes is not called
        // and the message keeps its default.
        if (verified && enabled) {
            result.setCodes(new Short[] {(short) 0x3e07, (short) 0x3e08});
        } else if (verified) {
            result.setCodes(new Short[] {(short) 0x3e07});
        } else if (enabled) {
            result.setCodes(new Short[] {(short) 0x3e08});
        }
    }

    /**
     * Relies on the nonce set by copyAuthenticatorInfo as the lookup key, so it must run after
     * that method. If descriptors fail to load or come back null, the items stay unset; otherwise
     * the message gets one policy message per descriptor.
     */
    private static void copyKeyInfo(AuthDatabase db, AuthenticatorInfoMessage auth) {
        byte[] signature = auth.getNonce();
        PngHeader[] descriptors;

        try {
            descriptors = db.loadDescriptors(signature);
        } catch (AuthException ex) {
            RaonLog.e(TAG, Extension.decryptString(""));
            descriptors = null;
        }

        if (descriptors == null) {
            return;
        }

        PolicyMessage[] result = new PolicyMessage[descriptors.length];
        AuthData[] palettes;

        for (int i = 0; i < descriptors.length; i++) {
            result[i] = new PolicyMessage();
            result[i].setTimestamp(descriptors[i].getWidth());
            result[i].setSequence(descriptors[i].getSequence());
            result[i].setKind(descriptors[i].getColorType());
            result[i].setSubType(descriptors[i].getBitDepth());
            result[i].setCode(descriptors[i].getCompression());
            result[i].setOption(descriptors[i].getFilter());
            result[i].setLevel(descriptors[i].getInterlace());

            // Palettes are looked up by the descriptor's payload and height. On a failed or null
            // load the policy message stays in the array without entries, so one bad descriptor
            // does not drop the others.
            try {
                palettes = db.loadPalettes(descriptors[i].getPayload(), descriptors[i].getHeight());

            } catch (AuthException ex) {
                RaonLog.e(TAG, ErrorText.decodeString(""));
                palettes = null;
            }

            if (palettes == null) {
                continue;
            }

            ShortTriple[] entries = new ShortTriple[palettes.length];

            for (int j = 0; j < palettes.length; j++) {
                entries[j] = new ShortTriple();
                entries[j].setFirst(palettes[j].getType());
                entries[j].setSecond(palettes[j].getProtection());
                entries[j].setThird(palettes[j].getAlg());
            }

            result[i].setEntries(entries);
        }

        auth.setItems(result);
    }

    /**
     * Apart from the validation call, rawMessage only feeds the debug log; the reply content comes
     * entirely from the database.
     */
    public byte[] getAuthenticatorList(Context context, byte[] rawMessage) {
        byte[] result; // value of ResultMessage

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0, ErrorText.decodeString(""))
                        .append(ByteHelper.byteArrayToHexString(rawMessage))
                        .toString());

        ResultMessage message = new ResultMessage();

        try {
            // An AuthException here ends the call with the failure reply before the database is
            // touched.
            AckMessage.isValid(rawMessage);

        } catch (AuthException ex) {
            result = buildErrorResponse();
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    Extension.decryptString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());
            return result;
        }

        message.setCode((byte) 1);
        // Items may be null when the database returns no authenticators; the message is still
        // serialized with status 0x0000.
        message.setItems(buildAuthenticatorInfos(context));
        message.setStatus((short) 0x0000);

        try {
            result = message.toBytes();

        } catch (AuthException ex) {
            // The fallback reply from buildErrorResponse may itself be null.
            result = buildErrorResponse();

            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    ErrorText.decodeString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());
            return result;
        }

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0, Extension.decryptString(""))
                        .append(ByteHelper.byteArrayToHexString(result)).toString());

        return result;
    }
}
