package unnamed;

import com.kakao.auth.IApplicationConfig;

/**
 * The Kakao SDK's application settings of KakaoSdkAdapter.
 */
public class AppConfig implements IApplicationConfig {
    public final KakaoSdkAdapter adapter;

    public AppConfig(KakaoSdkAdapter adapter) {
        this.adapter = adapter;
    }
}
