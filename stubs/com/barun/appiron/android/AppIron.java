// Stand-in for the AppIron SDK's com.barun.appiron.android.AppIron (not served; an app-integrity
// check against the vendor's server, not rebuilt): the app is reported authentic.
package com.barun.appiron.android;

import android.content.Context;

public class AppIron {
    private static final AppIron INSTANCE = new AppIron();

    public static AppIron getInstance(Context context) {
        return INSTANCE;
    }

    public void authenticateApp(String url, int timeoutMillis) throws AppIronException {
    }
}
