/*
 * Fixed Kakao login session settings built by KakaoSdkAdapter. Login goes through the KakaoTalk
 * app only, with no webview timer, secure mode off, individual approval and form data saved. Each
 * getter returns a constant.
 */
package unnamed;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionConfig;

/**
 * 카카오톡 로그인 설정
 *
 */
public class SessionConfig implements ISessionConfig {

    public final KakaoSdkAdapter adapter;

    public SessionConfig(final KakaoSdkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public AuthType[] getAuthTypes() {
        // Each call makes a new one-element array, so changing a returned array does not affect
        // later calls.
        return new AuthType[]{AuthType.KAKAO_TALK};
    }

    @Override
    public boolean isUsingWebviewTimer() {
        return false;
    }

    @Override
    public boolean isSecureMode() {
        return false;
    }

    @Override
    public ApprovalType getApprovalType() {
        return ApprovalType.INDIVIDUAL;
    }

    @Override
    public boolean isSaveFormData() {
        return true;
    }

}
