// Stand-in for the Kakao SDK's com.kakao.auth.AuthType (not served; a sign-in service, not rebuilt).
package com.kakao.auth;

public enum AuthType { KAKAO_TALK, KAKAO_STORY, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL }
