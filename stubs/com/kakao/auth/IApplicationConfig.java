// Stand-in for the Kakao SDK's com.kakao.auth.IApplicationConfig (not served; a sign-in service, not rebuilt).
package com.kakao.auth;

public interface IApplicationConfig {
}
