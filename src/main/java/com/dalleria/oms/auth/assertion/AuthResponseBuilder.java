/*
 * Turns an encoded authentication request into an encoded response: either one signed assertion or
 * a list of matching key entries. processRequest and processRequestWithTee parse the request, load
 * the authenticator record and its stored config from AuthDatabase, and unwrap the request's key
 * handles through selectKeyHandles. They then branch on how many handles match. A single match
 * yields an assertion from buildAssertion (software key) or buildTeeAssertion (TEE signing), each
 * of which also advances the stored sign counter; several matches return the entries for the
 * caller to choose from. Most failures come back as an encoded response carrying only a nonzero
 * status, and the TEE path needs two calls for a single match: one to learn the key id, then one
 * to sign.
 */
package com.dalleria.oms.auth.assertion;

import android.content.Context;
import android.os.Build;

import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.database.EncryptedBlob;
import com.dalleria.oms.auth.database.PaletteColumns;
import com.dalleria.oms.auth.database.TokenBundle;
import com.dalleria.oms.auth.utility.WrappedKeyBlob;
import com.dalleria.oms.auth.tlv.SignCommand;
import com.dalleria.oms.auth.tlv.KeyMessage;
import com.dalleria.oms.auth.tlv.AuthResponse;

import etri.fido.auth.assertion.AuthAssertion;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.common.Tags;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.utility.Base64URLHelper;
import etri.fido.utility.android.AndroidFileHelper;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;

import setting.RaonLog;

/**
 * The builder holds no fields of its own; every call reloads the authenticator record, config and
 * key info from AuthDatabase, so calls share no state through this object.
 */
public class AuthResponseBuilder {
    private final static String LOG_TAG = "";

    /**
     * Builds and signs one assertion for the single matched key, returning status 1 with no
     * assertion on any failure before signing. The authenticator's getSignature() value is used
     * both as AAID and as the lookup key, with the matched blob's getChallenge() as key id. The
     * signing key is rebuilt from the blob's getPublicKey() bytes, using the algorithm from
     * getMajor().
     */
    private static AuthResponse buildAssertion(
                                                SignCommand authMessage,
                                                AuthDatabase authDatabase,
                                                AuthenticatorRecord authenticatorRecord,
                                                WrappedKeyBlob authenticator) {
        AuthResponse response = new AuthResponse();

        // The key info bundle holds the sign counter; with no stored row for this AAID and key id
        // pair, nothing can be counted, so the method stops here with status 1.
        TokenBundle bundle = authDatabase.loadKeyInfo(authenticatorRecord.getSignature(), authenticator.getChallenge());
        if (null == bundle) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString(""));
            response.setStatus((short) 1);
            return response;
        }
        AuthAssertion assertion = new AuthAssertion();
        assertion.setAAID(authenticatorRecord.getSignature());
        assertion.setAuthenticatorVersion(authenticatorRecord.getScheme());
        // Aux data selects transaction-confirmation mode and puts its SHA-256 hash into the
        // assertion; without aux, the mode is plain user verification and the hash field is set to
        // null.
        if (null != authMessage.getAux()) {
            assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Confirm_Tranaction_Content);
            try {
                byte[] trContentHash = CryptoHelper.hashWithSHA256(authMessage.getAux());
                assertion.setTrContentHash(trContentHash);
            } catch (AuthException e) {
                RaonLog.e(LOG_TAG, GetInfoOut.decryptString(""));
                response.setStatus((short) 1);
                return response;
            }
        } else {
            assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
            assertion.setTrContentHash(null);
        }
        assertion.setSignatureAlgAndEncoding(authenticatorRecord.getMajor());
        // Each assertion gets a fresh 20-byte random nonce; if the random source throws, the
        // method returns status 1 before anything is signed.
        byte[] nonce = new byte[20];
        try {
            CryptoHelper.generateRandom(nonce);
        } catch (AuthException e) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString(""));
            response.setStatus((short) 1);
            return response;
        }
        assertion.setAuthnrNonce(nonce);
        assertion.setFinalChallenge(authMessage.getPayload());
        assertion.setKeyId(authenticator.getChallenge());
        // The assertion carries the counter as currently stored, and it is incremented only after
        // a signature exists. For example, a stored value of 5 puts 5 in the assertion and leaves
        // 6 in the database.
        assertion.setSignCounter(bundle.getSize());
        byte[] signature = null;
        try {
            // Every assertion field above is set before encode_SignedData, because the bytes it
            // returns are the ones handed to sign; the signature itself is attached only
            // afterwards.
            byte[] signedData = assertion.encode_SignedData();
            short alg = authenticatorRecord.getMajor();
            RaonLog.i(LOG_TAG, GetInfoOut.decryptString(""));
            signature = CryptoHelper.sign(
                    CryptoHelper.getPrivateKeyfromBytes(authenticator.getPublicKey(), alg),
                    signedData,
                    alg);
            RaonLog.i(LOG_TAG, PaletteColumns.decodeString(""));
        } catch (AuthException e) {
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") + e.getMessage());
            response.setStatus((short) 1);
            return response;
        }
        assertion.setSignature(signature);
        response.setStatus((short) 0);
        response.setAssertion(assertion);
        // If the counter cannot be written back, the response keeps the signed assertion but its
        // status becomes 1, so callers must go by the status, not by whether an assertion is
        // present.
        bundle.setSize(bundle.getSize() + 1);
        if (!authDatabase.updateKeyInfo(bundle)) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") +
                    bundle.toString());
            response.setStatus((short) 1);
        }
        return response;
    }

    /*
    buildAssertion과 같지만 서명은 TEE에서 만듭니다.
     */
    private static AuthResponse buildTeeAssertion(SignCommand authMessage, AuthDatabase authDatabase, AuthenticatorRecord authenticatorRecord, WrappedKeyBlob authenticator, TEE tee) {
        AuthResponse response = new AuthResponse();

        TokenBundle bundle = authDatabase.loadKeyInfo(authenticatorRecord.getSignature(), authenticator.getChallenge());
        if (null == bundle) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString(""));
            response.setStatus((short) 1);
            return response;
        }

        AuthAssertion assertion = new AuthAssertion();
        assertion.setAAID(authenticatorRecord.getSignature());
        assertion.setAuthenticatorVersion(authenticatorRecord.getScheme());
        if (null != authMessage.getAux()) {
            assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Confirm_Tranaction_Content);
            try {
                byte[] trContentHash = CryptoHelper.hashWithSHA256(authMessage.getAux());
                assertion.setTrContentHash(trContentHash);
            } catch (AuthException e) {
                RaonLog.e(LOG_TAG, GetInfoOut.decryptString(""));
                response.setStatus((short) 1);
                return response;
            }
        } else {
            assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
            assertion.setTrContentHash(null);
        }
        assertion.setSignatureAlgAndEncoding(authenticatorRecord.getMajor());
        byte[] nonce = new byte[20];
        try {
            CryptoHelper.generateRandom(nonce);
        } catch (AuthException e) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString(""));
            response.setStatus((short) 1);
            return response;
        }
        assertion.setAuthnrNonce(nonce);
        assertion.setFinalChallenge(authMessage.getPayload());
        assertion.setKeyId(authenticator.getChallenge());
        // Same counter rule as the software path: the assertion gets the stored value and the
        // bundle is incremented only after the TEE returns a signature.
        assertion.setSignCounter(bundle.getSize());
        byte[] signature = null;
        try {
            byte[] signedData = assertion.encode_SignedData();
            authenticatorRecord.getMajor();
            try {
                // A SignatureException from the TEE is handled inside and returns early. An
                // AuthException from encode_SignedData falls through to the outer catch and yields
                // status 1.
                signature = tee.Sign(signedData);
            } catch (SignatureException e) {
                e.printStackTrace();
                RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") + e.getMessage());
                // Only API level 26 gets the distinct status 0xfd; every other level reports the
                // generic status 1 for a TEE signing failure.
                if (Build.VERSION.SDK_INT == 26) {
                    response.setStatus((short) 0xfd);
                    return response;
                }
                response.setStatus((short) 1);
                return response;
            }
        } catch (AuthException e) {
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString(""));
            response.setStatus((short) 1);
            return response;
        }
        assertion.setSignature(signature);
        response.setStatus((short) 0);
        response.setAssertion(assertion);
        bundle.setSize(bundle.getSize() + 1);
        // As in buildAssertion, a failed counter update leaves the signed assertion attached but
        // turns the status to 1.
        if (!authDatabase.updateKeyInfo(bundle)) {
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") +
                    bundle.toString());
            response.setStatus((short) 1);
        }
        return response;
    }

    /**
     * Writes the encoded assertion twice, as raw bytes and as a Base64URL string, to two files
     * named from fileName plus fixed suffixes. If encoding fails, it prints the stack trace and
     * writes neither file.
     */
    private static void saveAssertion(AuthAssertion assertion, String fileName) {
        byte[] data;
        try {
            data = assertion.encode();
        } catch (AuthException e) {
            e.printStackTrace();
            return;
        }
        AndroidFileHelper.outputSDFile(data, fileName + PaletteColumns.decodeString(""));
        AndroidFileHelper.writeSDFile(Base64URLHelper.encodeToString(data), fileName + GetInfoOut.decryptString(""), "");
    }

    /**
     * Wraps a bare status into an encoded response with no assertion or entries. It returns null
     * when even that cannot be encoded, so the public methods can pass null back to their callers.
     */
    private static byte[] buildErrorResponse(short status) {
        AuthResponse response = new AuthResponse();
        response.setStatus(status);
        try {
            return response.encode();
        } catch (AuthException e) {
            return null;
        }
    }

    /**
     * Unwraps each key handle with appID and keeps those whose inner key handle equals challenge.
     * The decoded blob and a KeyMessage for the same handle sit at the same index in the two
     * returned arrays. Handles that fail to decrypt or parse are skipped, so three handles with
     * one corrupt and one matching give arrays of length one. keyHandles itself must not be null.
     */
    private AuthInfoHolder selectKeyHandles(byte[] appID, byte[][] keyHandles, byte[] challenge) {
        int entryLen = keyHandles.length;

        ArrayList<WrappedKeyBlob> list = new ArrayList<>();
        ArrayList<KeyMessage> keyMessageArr = new ArrayList<>();
        int count = 0;
        WrappedKeyBlob wkb;

        for (int i = 0; i < entryLen; i++) {
            try {
                wkb = WrappedKeyBlob.decryptAndParse(appID, keyHandles[i]);
                // The match is a byte-by-byte Arrays.equals against the request value, so a handle
                // that decodes but belongs to another challenge is silently dropped.
                if (Arrays.equals(wkb.getKeyHandle(), challenge)) {
                    list.add(wkb);
                    // KeyMessage pairs the decoded blob's app id with the original wrapped handle
                    // bytes, not the decoded ones.
                    KeyMessage km = new KeyMessage(wkb.getAppId(), keyHandles[i]);
                    keyMessageArr.add(km);
                    ++count;
                }
            } catch (AuthException e) {
                continue;
            }
        }
        // The arrays are sized from count, which always equals the list size, so toArray fills the
        // given arrays instead of allocating new ones.
        WrappedKeyBlob[] authenticators = new WrappedKeyBlob[count];
        list.toArray(authenticators);
        KeyMessage[] entries = new KeyMessage[count];
        keyMessageArr.toArray(entries);

        AuthInfoHolder holder = new AuthInfoHolder(this);
        holder.setAuthenticators(authenticators);
        holder.setAttributes(entries);

        return holder;
    }

    /**
     * Handles a software-key request in order: parse, look up the authenticator and its config,
     * check the token, match key handles, then build a response by match count. When data2 is
     * non-null, it replaces the authenticator's getPublicKey() bytes as the app id used to unwrap
     * handles.
     */
    public byte[] processRequest(Context context, byte[] data1, byte[] data2) {
        RaonLog.d(LOG_TAG, GetInfoOut.decryptString("") + ByteHelper.byteArrayToHexString(data1));
        SignCommand authRequest = null;
        try {
            authRequest = SignCommand.parse(data1);
        } catch (AuthException e) {
            byte[] response = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") + ByteHelper.byteArrayToHexString(response));
            return response;
        }
        AuthResponse response = new AuthResponse();
        AuthDatabase authDatabase = AuthDatabase.getInstance(context);

        // byteValue narrows the request mode to a byte, which then serves as the authenticator
        // index for the database lookup.
        byte authnrIndex = authRequest.getMode().byteValue();

        AuthenticatorRecord authenticatorRecord = authDatabase.loadAuthenticatorByIndex(authnrIndex);
        if (null == authenticatorRecord) { // authenticator null
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("")
                    + authRequest.getMode() +
                    PaletteColumns.decodeString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }
        // The config is keyed by the same getSignature() value used for key info; a missing config
        // ends the request with status 1.
        EncryptedBlob vcBlob = authDatabase.loadConfig(authenticatorRecord.getSignature());
        if (null == vcBlob) {
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        // The trailer is checked against the stored config before any key handle is unwrapped; a
        // rejected token yields status 2 rather than 1.
        if (!TokenVerifier.checkTokenValidity(vcBlob, authRequest.getTrailer())) {
            // create error response
            byte[] errRet = buildErrorResponse((short) 2);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("")
                    + ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        byte[][] keyHandles = authRequest.getEntries();
        AuthInfoHolder holder = null;
        if (null != data2) {
            holder = selectKeyHandles(data2, keyHandles, authRequest.getSignature());
        } else {
            holder = selectKeyHandles(authenticatorRecord.getPublicKey(), keyHandles, authRequest.getSignature());
        }

        if (null == holder) { // holder null
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        WrappedKeyBlob[] authenticators = holder.getAuthenticators();
        int count = authenticators.length;

        // Zero matches gives status 2, like a token failure, and one match signs at once. Two or
        // more matches skip signing and return status 0 with one KeyMessage per match. For
        // example, two matching handles give two entries, no assertion and an unchanged counter.
        if (0 == count) { // no matching key handle
            byte[] errRet = buildErrorResponse((short) 2);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        } else if (1 == count) {
            response = buildAssertion(authRequest, authDatabase, authenticatorRecord, authenticators[0]);
        } else if (count >= 2) {
            KeyMessage[] keyMessages = holder.getAttributes();
            response.setStatus((short) 0);
            response.setEntries(keyMessages);
        }
        // An encoding failure replaces whatever was built, including a signed assertion, with a
        // status-1 error, while the counter already advanced in buildAssertion stays advanced.
        byte[] ret = null;
        try {
            ret = response.encode();
        } catch (AuthException e) {
            // create error response
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }
        // Both branches return the same bytes; the status only chooses which message is logged.
        if (0 == response.getStatus()) {
            RaonLog.d(LOG_TAG, PaletteColumns.decodeString("") +
                    ByteHelper.byteArrayToHexString(ret));
            return ret;
        } else {
            RaonLog.d(LOG_TAG, GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(ret));
            return ret;
        }
    }

    /**
     * TEE를 사용하여 인증을 수행 할 때 사용됩니다.
     * 키 핸들이 하나만 일치하고 keyHandles[0]이 비어 있으면 그 키 ID를 keyHandles[0]에 넣고 null을 반환합니다.
     *
     * @param context     Context
     * @param data1       인증 요청
     * @param tee         서명에 사용할 TEE
     * @param keyHandles  키 ID를 받을 배열
     * @return 인코딩된 응답
     */

    public byte[] processRequestWithTee(Context context, byte[] data1, TEE tee, byte[][] keyHandles) {
        RaonLog.d(LOG_TAG, GetInfoOut.decryptString(""));
        RaonLog.d(LOG_TAG, PaletteColumns.decodeString("") +
                ByteHelper.byteArrayToHexString(data1));
        SignCommand authRequest;

        try {
            authRequest = SignCommand.parse(data1);
        } catch (AuthException e) {
            byte[] response = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(response));
            return response;
        }

        AuthResponse response = new AuthResponse();
        AuthDatabase authDatabase = AuthDatabase.getInstance(context);

        byte authnrIndex = authRequest.getMode().byteValue();

        AuthenticatorRecord authenticatorRecord = authDatabase.loadAuthenticatorByIndex(authnrIndex);
        if (null == authenticatorRecord) {
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") + authRequest.getMode() +
                    GetInfoOut.decryptString("") +
                    ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        EncryptedBlob vcBlob = authDatabase.loadConfig(authenticatorRecord.getSignature());
        if (null == vcBlob) {
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") + ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        // This path has no data2 override: handles are always unwrapped with the authenticator
        // record's own getPublicKey() bytes.
        byte[][] entries = authRequest.getEntries();
        // key handles are unwrapped with the authenticator's wrap key, as registration wrapped them
        byte[] TA = authenticatorRecord.getPublicKey();
        AuthInfoHolder holder = null;
        holder = selectKeyHandles(TA, entries, authRequest.getSignature());

        if (null == holder) { // Error : holder is null
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, GetInfoOut.decryptString("") + ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }
        WrappedKeyBlob[] authenticators = holder.getAuthenticators();
        int count = authenticators.length;

        if (0 == count) { // Error : no matching key handle
            byte[] errRet = buildErrorResponse((short) 2);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") + ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        } else if (1 == count) {
            // Only null is tested: if keyHandles[0] already holds any bytes, the method signs
            // without comparing them to the matched key id, and the array must have at least one
            // slot. For example, a first call with a one-slot null array fills the slot with the
            // key id and returns null; a second call with the same array parses, matches and signs
            // again through the TEE.
            if (keyHandles[0] == null) {
                keyHandles[0] = new byte[authenticators[0].getChallenge().length]; // 첫번째 키 핸들에 기입.
                System.arraycopy(authenticators[0].getChallenge(), 0, keyHandles[0], 0, authenticators[0].getChallenge().length);

                RaonLog.d(LOG_TAG, GetInfoOut.decryptString(""));
                return null;
            } else {
                response = buildTeeAssertion(authRequest, authDatabase, authenticatorRecord, authenticators[0], tee);
            }
        } else if (count >= 2) {
            // Several matches return their entries without signing and leave keyHandles untouched.
            KeyMessage[] keyMessages = holder.getAttributes();
            response.setStatus((short) 0);
            response.setEntries(keyMessages);
        }

        byte[] ret;
        try {
            // As in processRequest, a failed encoding turns any built response into a status-1
            // error, even after the TEE signed and the counter moved.
            ret = response.encode();
        } catch (AuthException e) {
            // create error response
            byte[] errRet = buildErrorResponse((short) 1);
            RaonLog.e(LOG_TAG, PaletteColumns.decodeString("") + ByteHelper.byteArrayToHexString(errRet));
            return errRet;
        }

        // The status only selects the log message; ret is returned in both cases.
        if (0 == response.getStatus()) {
            RaonLog.d(LOG_TAG, GetInfoOut.decryptString("") + ByteHelper.byteArrayToHexString(ret));
        } else {
            RaonLog.d(LOG_TAG, PaletteColumns.decodeString("") + ByteHelper.byteArrayToHexString(ret));
        }
        RaonLog.d(LOG_TAG, GetInfoOut.decryptString(""));
        return ret;
    }
}
