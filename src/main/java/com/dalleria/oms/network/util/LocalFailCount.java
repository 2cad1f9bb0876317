/*
 * Reports a local authentication failure when a Bundle is given. It copies the transaction, job,
 * device, package and aaid values into a FailAuthContext with result code 241, serializes it to
 * JSON and passes it, with the handler, to RaonHTTPRequest.response under the name
 * reportLocalAuthFail for the bundle's serviceURL.
 */
package com.dalleria.oms.network.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;
import com.dalleria.oms.auth.utility.crypto.XorCodec;
import com.dalleria.oms.network.http.RaonHTTPRequest;

import setting.RaonLog;

public class LocalFailCount {
    private static final String TAG = "LocalFailCount";

    public void sendToServerFailAuth(Context context, Bundle bundles, Handler handler) {
        RaonLog.i(TAG, XorCodec.xorDecode(""));
        // Without a bundle there is no server URL or transaction data, so only the first log line
        // is written and nothing is sent.
        if (bundles != null) {
            FailAuthContext fContext = new FailAuthContext();
            fContext.setTrId(bundles.getString("transaction_id"));
            fContext.setJob(bundles.getString("job"));
            fContext.setDeviceMac(bundles.getString("device_id"));
            fContext.setPackageNm(bundles.getString("packageNm"));
            fContext.setAaid(bundles.getString("aaid"));
            fContext.setResultCode(241);
            fContext.setResultMsg(CryptoBox.xorDecode(""));
            fContext.setReflectFlag(XorCodec.xorDecode(""));
            String data = fContext.toJSON();
            RaonHTTPRequest.response(context, bundles.getString("serviceURL"), "reportLocalAuthFail", data, handler);
            RaonLog.i(TAG, CryptoBox.xorDecode(""));
        }
    }
}
