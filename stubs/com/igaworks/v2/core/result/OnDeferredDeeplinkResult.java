// Stand-in for the AdBrix SDK's deferred deep link result (not served).
package com.igaworks.v2.core.result;

public class OnDeferredDeeplinkResult {
    private final String deeplink;

    public OnDeferredDeeplinkResult(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
