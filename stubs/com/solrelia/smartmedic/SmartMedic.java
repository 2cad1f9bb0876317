// Stand-in for the SmartMedic SDK's entry com.solrelia.smartmedic.SmartMedic (not served; a device
// scanner, not rebuilt): its settings, and an init that starts nothing.
package com.solrelia.smartmedic;

import android.app.Activity;

public class SmartMedic {
    public static boolean useDbSubdirectory = false;
    public static String libraryPath = "";

    public static void init(Activity activity) {
    }
}
