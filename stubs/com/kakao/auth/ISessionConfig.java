// Stand-in for the Kakao SDK's com.kakao.auth.ISessionConfig (not served; a sign-in service, not rebuilt).
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    boolean isSecureMode();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
