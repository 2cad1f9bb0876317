package com.dalleria.oms;

/**
 * The FIDO client's settings for the ASM's screens; nothing in this app changes them, so each keeps
 * its default: the local failure count, the layouts of the library's own, the Samsung Pass version
 * that the screen itself requires.
 */
public class OMSManager {

    /** Whether a failed PIN is reported to the server, which then keeps the failure count. */
    public static boolean IsUseVerifyCountFromServer() {
        return false;
    }

    /** The client's layout for the named certificate view; 0 for the library's own. */
    public static int GetViewCertficateInfoViewResID(String name) {
        return 0;
    }

    /** The least Samsung Pass major version; negative for the screen's own. */
    public static int getSamsungPassMajorVer() {
        return -1;
    }

    /** The least Samsung Pass minor version; negative for the screen's own. */
    public static int getSamsungPassMinorVer() {
        return -1;
    }
}
