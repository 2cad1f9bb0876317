// Stand-in for the SmartMedic SDK's logger com.solrelia.smartmedic.VLog (not served): to android.util.Log.
package com.solrelia.smartmedic;

import android.util.Log;

public class VLog {
    public static void d(String tag, String msg) {
        Log.d(tag == null ? "SmartMedic" : tag, String.valueOf(msg));
    }
}
