// Stand-in for the mVaccine SDK's com.TouchEn.mVaccine.b2b2c.util.CommonUtil (not served; a device
// malware/rooting scanner, not rebuilt): the device check reports "0", a clean device.
package com.TouchEn.mVaccine.b2b2c.util;

import android.content.Context;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static String c(Context context, boolean flag) {
        return "0";
    }

    public static String c(Context context, boolean flag, String[] out) {
        return "0";
    }
}
