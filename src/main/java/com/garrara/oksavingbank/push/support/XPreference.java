package com.garrara.oksavingbank.push.support;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the push values (FCMToken, DVCID, safeTokenCheckNull) from the app's default
 * SharedPreferences, where they are written. A missing string reads as "", a missing flag as false.
 */
public class XPreference {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
