// Stand-in for the AdBrix SDK's com.igaworks.v2.core.AdBrixRm (not served; an ad/attribution service,
// not rebuilt): it accepts the calls and reports no deferred deep link.
package com.igaworks.v2.core;

import android.app.Activity;

import com.igaworks.v2.core.result.OnDeferredDeeplinkResult;

public final class AdBrixRm {
    public enum AdBrixEventUploadTimeInterval { MIN, NORMAL, MAX }

    public interface onDeferredDeeplinkListener {
        void onReceive(OnDeferredDeeplinkResult result);
    }

    private AdBrixRm() {
    }

    public static void setOnDeferredDeeplinkListener(onDeferredDeeplinkListener listener) {
    }

    public static void deeplinkEvent(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void login(String userId) {
    }

    public static void setEventUploadTimeInterval(AdBrixEventUploadTimeInterval interval) {
    }

    public static void event(String eventName) {
    }
}
