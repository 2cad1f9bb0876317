// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter (not served; a sign-in service, not rebuilt):
// the settings an app hands to the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
