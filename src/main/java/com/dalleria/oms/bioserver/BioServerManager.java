package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The bio server's requests: the server's answers (BioServerResponseHandler) go on to the client's
 * handler. Its text decoders, whose texts the first commit hid, return their argument.
 */
public class BioServerManager {
    final String tag = "BioServerManager";
    private final Handler clientHandler;

    public BioServerManager(Handler clientHandler) {
        this.clientHandler = clientHandler;
    }

    void sendResultToClient(Bundle result) {
        Message msg = clientHandler.obtainMessage();
        msg.setData(result);
        clientHandler.sendMessage(msg);
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decodeBioServerManagerText(String s) {
        return s;
    }
}
