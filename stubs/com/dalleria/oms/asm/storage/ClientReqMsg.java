// Stand-in for the hidden-string decoder ClientReqMsg: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.asm.storage;

public final class ClientReqMsg {
    private ClientReqMsg() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
