/*
 * Answers a service info request. The raw request is parsed only to check it, and the reply is a
 * short TLV carrying the constant value 6. A parse or encoding failure yields an encoded status
 * 0x0001 message, which is null if that encoding also fails.
 */
package com.dalleria.oms.auth.assertion;

import android.content.Context;

import com.dalleria.oms.auth.tlv.ServiceInfoRequest;
import com.dalleria.oms.auth.tlv.ShortTlv;
import com.dalleria.oms.auth.tlv.ShortValueMessage;
import com.dalleria.oms.auth.utility.crypto.NativeSigner;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

import setting.RaonLog;

public class ServiceInfoHandler {
    private static final String TAG;

    static {

        TAG = "";
    }

    /**
     * Encodes a status-only message and returns null when encoding throws.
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
     * Every request that parses gets the same reply bytes; only the logs mention its contents.
     */
    public byte[] getServiceInfo(Context context, byte[] rawMessage) {
        byte[] result;

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0, NativeSigner.xorDecode(""))
                        .append(ByteHelper.byteArrayToHexString(rawMessage))
                        .toString());

        try {
            // The parsed object is discarded; whether an AuthException is thrown is the only thing
            // used.
            ServiceInfoRequest.parse(rawMessage);
        } catch (AuthException ex) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    RsaCipher.unscrambleString(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        ShortTlv info = new ShortTlv();
        info.setValue((short) 6);

        try {
            // If the TLV cannot be encoded, the reply falls back to status 0x0001.
            result = info.encode();
        } catch (AuthException ex) {
            result = buildStatusResponse((short) 0x0001);
            RaonLog.e(TAG,
                    new StringBuilder()
                            .insert(0,
                                    NativeSigner.xorDecode(""))
                            .append(ByteHelper.byteArrayToHexString(result)).toString());

            return result;
        }

        RaonLog.d(TAG,
                new StringBuilder()
                        .insert(0,
                                RsaCipher.unscrambleString(""))
                        .append(ByteHelper.byteArrayToHexString(result)).toString());

        return result;
    }
}
