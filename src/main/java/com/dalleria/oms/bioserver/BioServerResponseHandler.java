/*
 * Turns a server reply, delivered as an Android Message, into a result Bundle and hands it to the
 * owning BioServerManager. The message's data bundle carries COMMAND_ID, RESULT, ERRORCODE,
 * ERRORMSG and, on success, a JSON string under DATA, and each value is logged before use. On
 * success the JSON fields resultCode, resultMsg and resultData are copied across when present. On
 * failure the numeric error code and the message fill resultCode and resultMsg instead.
 */
package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.auth.database.KeyInfoColumns;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

import org.json.JSONObject;

import setting.RaonLog;

class BioServerResponseHandler extends Handler {

    final BioServerManager manager;

    /**
     * The manager is kept so every reply can be logged under its tag and returned through
     * sendResultToClient.
     */
    BioServerResponseHandler(BioServerManager request_manager) {
        manager = request_manager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        RaonLog.i(manager.tag, CryptoBox.xorDecode(""));

        String command_id = message.getData().getString("COMMAND_ID");
        // getBoolean yields false when RESULT is absent, so a message without it takes the failure
        // branch.
        Boolean serverResponseResult = message.getData().getBoolean("RESULT");
        int serverResponseResultCode = message.getData().getInt("ERRORCODE");
        String serverResponseResultMsg = message.getData().getString("ERRORMSG");

        RaonLog.i(manager.tag, KeyInfoColumns.decodeString("") + command_id);
        RaonLog.i(manager.tag, CryptoBox.xorDecode("") + serverResponseResult);
        RaonLog.i(manager.tag, KeyInfoColumns.decodeString("") + serverResponseResultCode);
        RaonLog.i(manager.tag, CryptoBox.xorDecode("") + serverResponseResultMsg);

        // The int is turned into text so both branches store resultCode as a string; for example,
        // ERRORCODE 7 becomes "7".
        String resultCode = String.valueOf(serverResponseResultCode);
        Bundle bundleResult = new Bundle();
        if(serverResponseResult) {
            try {
                String data = message.getData().getString("DATA");
                RaonLog.i(manager.tag, KeyInfoColumns.decodeString("") + data);
                // A null or malformed DATA string throws here, so control leaves the try block and
                // an empty Bundle is still sent below.
                JSONObject jsonObject = new JSONObject(data);

                // Each key is copied only if the JSON has it, so a reply without resultData gives
                // a Bundle lacking that key rather than holding a null entry.
                if (jsonObject.has("resultCode")) {
                    bundleResult.putString("resultCode", jsonObject.getString("resultCode"));
                }
                if (jsonObject.has("resultMsg")) {
                    bundleResult.putString("resultMsg", jsonObject.getString("resultMsg"));
                }
                if (jsonObject.has("resultData")) {
                    bundleResult.putString("resultData", jsonObject.getString("resultData"));
                }
            } catch (Exception e) { }
        } else {
            bundleResult.putString("resultCode", resultCode);
            bundleResult.putString("resultMsg", serverResponseResultMsg);
        }

        // Reached on both branches, so the client gets a Bundle whether the server reported
        // success or failure.
        manager.sendResultToClient(bundleResult);
    }
}
