package unnamed;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

public class KakaoSdkAdapter extends KakaoAdapter {

    private KakaoSdkAdapter() {
    }

    public KakaoSdkAdapter(final KakaoAdapterAccess holder) {
        this();
    }

    /**
     * Session 설정값 변경시 사용
     *
     * @return 설정값을 포함한 Session Config 반환
     */
    @Override
    public ISessionConfig getSessionConfig() {
        // A new SessionConfig is built on every call, each with the same fixed settings.
        return new SessionConfig(this);
    }

    /**
     * Application 설정값
     *
     * @return Application 설정 정보를 포함한 ApplicationConfig 반환
     */
    @Override
    public IApplicationConfig getApplicationConfig() {
        // Likewise a new AppConfig on every call.
        return new AppConfig(this);
    }
}
